/*
 * Writes a tab-separated biomass file to dirName/fileName, with one block per selected calculator
 * and one line per species. init must set the scene, and the dialog must set the calculators and
 * file names, before execute runs. The stems are summed again for each calculator, so a stem
 * counts in every block whose calculator accepts its species. The report gains the file path only
 * after a write that does not throw.
 */
package jeeb.simeo.module.lollymangrove.extension.export;

import capsis.kernel.GScene;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.sketch.extension.Export;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManScene;
import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;

/**
 * Stand biomass export: for each selected biomass calculator, the sums of the biomass
 * compartments of the living stems of each species it accepts (kg, and t/ha on the plot).
 */
public class LManExport implements Export {

	static {
		Translator.addBundle("jeeb.simeo.module.lollymangrove.LManLabels");
	}

	public static final String NAME = Translator.swap("LManExport");

	public LManScene scene;
	public List<BiomassCalculator> selectedCalculators = new ArrayList<BiomassCalculator>();
	public String dirName;
	public String fileName;

	/**
	 * Starts with the export's name, and each successful execute appends one line to it.
	 */
	private StringBuffer report = new StringBuffer(NAME);

	public static boolean matchWith(Object referent) {
		return referent instanceof LManScene;
	}

	public String getName() {
		return NAME;
	}

	@Override
	public void init(GScene scene) {
		this.scene = (LManScene) scene;
	}

	@Override
	public LManExportDialog getDialog(JFrame mother) {
		return new LManExportDialog(mother, this);
	}

	@Override
	public LManExportDialog getDialog(JDialog mother) {
		return new LManExportDialog(mother, this);
	}

	@Override
	public File getExportFile() {
		return new File(dirName, fileName);
	}

	@Override
	public String getReport() {
		return report.toString();
	}

	@Override
	public void activate() {
	}

	@Override
	public int execute() throws Exception {
		// Plot area in ha from the plot's x and y sizes in m: 200 m by 50 m gives 10000 m2, that
		// is 1 ha.
		double area_ha = scene.getPlot().getXSize() * scene.getPlot().getYSize() / 10000d;
		// FileWriter replaces an existing file. The finally block closes it even when a calculator
		// throws, and in that case the report is left as it was.
		BufferedWriter out = new BufferedWriter(new FileWriter(getExportFile()));
		try {
			out.write("# Lollymangrove stand biomass export, plot: " + scene.plotName + ", area (ha): " + area_ha + ", date: "
					+ new Date());
			out.newLine();
			for (BiomassCalculator calc : selectedCalculators) {
				LManSpeciesSums sums = new LManSpeciesSums();
				for (LManStem t : scene.getTrees()) {
					LManSpecies sp = t.getSpecies();
					// Dead stems, stems with no species and species this calculator does not
					// accept are left out of this block.
					if (!t.isAlive() || sp == null || !calc.acceptsSpecies(sp)) {
						continue;
					}
					sums.addBtot(sp, calc.getBtot_kg(t));
					sums.addBtrunk(sp, calc.getBtrunk_kg(t));
					sums.addBbranches(sp, calc.getBbranches_kg(t));
					sums.addBleaves(sp, calc.getBleaves_kg(t));
					sums.addBroots(sp, calc.getBroots_kg(t));
				}
				out.newLine();
				out.write("# " + calc.getAuthor());
				out.newLine();
				out.write("# Species\tBtot(kg)\tBtrunk(kg)\tBbranches(kg)\tBleaves(kg)\tBroots(kg)\tBtot(t/ha)");
				out.newLine();
				// Species lines are written in the order sums.getSpecies gives; s[0] to s[4] fill
				// the five kg columns of the header, and s[0] is the one turned into t/ha.
				for (LManSpecies sp : sums.getSpecies()) {
					double[] s = sums.getSums(sp);
					out.write(sp.code + "\t" + s[0] + "\t" + s[1] + "\t" + s[2] + "\t" + s[3] + "\t" + s[4] + "\t"
							+ (area_ha > 0 ? s[0] / 1000d / area_ha : 0));
					out.newLine();
				}
			}
		} finally {
			out.close();
		}
		report.append("\n" + Translator.swap("LManExport.wroteIn") + " " + getExportFile());
		Log.println("LManExport: wrote " + getExportFile());
		return 0;
	}

}

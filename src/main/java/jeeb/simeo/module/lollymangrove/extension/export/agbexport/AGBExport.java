/*
 * Writes an above-ground biomass table for a Lollymangrove scene to a tab-separated text file,
 * using one biomass calculator per species. init binds the export to the scene and sets a default
 * output location, and getDialog lets the user replace the calculator map and the location.
 * execute then writes a dated header, one comment line per species with its calculator, a column
 * header and one row per tree sorted by id then dbh. Rows of species missing from the calculator
 * map are skipped, so the dialog should have filled the map before execute runs.
 */
package jeeb.simeo.module.lollymangrove.extension.export.agbexport;

import capsis.defaulttype.Tree;
import capsis.kernel.GScene;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.sketch.extension.Export;
import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.RecordSet;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManIdThenDbhComparator;
import jeeb.simeo.module.lollymangrove.model.LManInitialParameters;
import jeeb.simeo.module.lollymangrove.model.LManScene;
import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;

public class AGBExport extends RecordSet implements Export {

	static {
		// Static initializers run in textual order, so the bundle is registered before NAME and
		// DESCRIPTION are translated below.
		Translator.addBundle("jeeb.simeo.module.lollymangrove.extension.export.agbexport.AGBExport");
	}
	public static final String NAME = Translator.swap("AGBExport");
	public static final String DESCRIPTION = Translator.swap("AGBExport.description");
	public static final String AUTHOR = "J. Doe, R. Roe";
	public static final String VERSION = "1.0";

	double biomassToCarbon = .48;

	protected LManScene scene;
	protected LManInitialParameters initialParameters;
	private StringBuffer report;
	private NumberFormat f = DefaultNumberFormat.getInstance ();

	/**
	 * Species to calculator; empty after init and replaced as a whole by AGBExportDialog.okAction.
	 */
	protected Map<LManSpecies, BiomassCalculator> biomassCalculators;
	protected String dirName;
	protected String fileName;

	public AGBExport () {
		report = new StringBuffer();
	}

	/**	Will be called once to initialize the Export
	*/
	public void init (GScene scene) {
		this.scene = (LManScene) scene;
		initialParameters = (LManInitialParameters) scene.getStep().getProject().getModel().getSettings();
		biomassCalculators = new HashMap<LManSpecies, BiomassCalculator>();

		// initialize default values
		dirName = PathManager.getInstallDir() + "/tmp";
		fileName = "Lollymangrove.export";
	}

	/**	A static method that returns true if the Export can manage the referent as an input.
	*/
	static public boolean matchWith (Object referent) {
		try {
			// A non-GScene referent throws ClassCastException, which is logged and answered with
			// false; a null referent passes the cast, fails instanceof and returns false without a
			// log entry.
			GScene scene = (GScene) referent;
			return scene instanceof LManScene;

		} catch (Exception e) {
			Log.println (Log.ERROR, "AGBExport.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	/**	Returns a settings dialog for this export.
	*/
	public AGBExportDialog getDialog (JFrame mother) {return new AGBExportDialog (mother, this);}

	/**	Returns a settings dialog for this export.
	*/
	public AGBExportDialog getDialog (JDialog mother) {return new AGBExportDialog (mother, this);}

	/** Obtain an optional created file */
	public File getExportFile () {
		return new File (dirName+File.separator+fileName);
	}

	/**	Returns the report of the export.
	 */
	public String getReport() {return report.toString();}

	/** The export will effectively execute here.
	*/
	public int execute() {
		// this is the general entry point of the Export

		try {
			// FileWriter creates or overwrites the file; a missing directory throws here and
			// execute returns 1.
			BufferedWriter out = new BufferedWriter (new FileWriter (dirName+File.separator+fileName));

			out.write ("# Lollymangrove Configurable Above Ground Biomass Export, date: "+new Date());
			out.newLine ();
			out.newLine ();

			// The TreeSet copy writes species lines in natural species order rather than HashMap
			// order.
			for (LManSpecies sp : new TreeSet<LManSpecies> (biomassCalculators.keySet ())) {
				BiomassCalculator calc = biomassCalculators.get (sp);
				out.write ("# "+sp.toString ()+" : "+calc.toString ());
				out.newLine ();
			}

			out.newLine ();
			out.write ("# TreeId\tSpecies\tRho(kg/m3)\tDbh(cm)\tHeight(m)\tcrownDiameter(m)\tcrownVolume(m3)\tBtot(kg)");
			out.newLine ();

			// Sorting a copy leaves the scene's own tree collection in its order.
			List<Tree> trees = new ArrayList<Tree>(scene.getTrees());
			boolean ascending = true;
			Collections.sort(trees, new LManIdThenDbhComparator(ascending));

			for (Tree tree : trees) {
				LManStem t = (LManStem) tree;
				LManSpecies sp = t.getSpecies ();
				// A species absent from the map gives a null calculator; writeLine then throws,
				// logs and skips only that tree's row.
				BiomassCalculator calc = biomassCalculators.get (sp);
				writeLine (t, sp, calc, out);
			}


			out.flush ();
			out.close();

			StatusDispatcher.print (Translator.swap ("AGBExport.saveFinished")+" : "+dirName+File.separator+fileName);

			// 0 means success; 1 means an exception outside writeLine stopped the export.
			return 0;	//	...ok
		} catch (Exception e) {
			Log.println (Log.ERROR, "AGBExport.execute ()", "Exception", e);
		}

		return 1;	//	problem...
	}

	private void writeLine (LManStem t, LManSpecies sp, BiomassCalculator calc, BufferedWriter out) throws Exception {
		// The row is built completely before it is written, so a failing calculator leaves no
		// partial line in the file.
		try {
			StringBuffer b = new StringBuffer ();

			double Btot = calc.getBtot_kg (t);

			b.append (t.getId ()); b.append ('\t');
			b.append (t.getSpecies ().name); b.append ('\t');
			// Rho is appended unformatted, unlike the other numeric columns that go through f; the
			// column order matches the header written in execute.
			b.append (t.getSpecies ().getRho ()); b.append ('\t');
			b.append (f.format (t.getDbh ())); b.append ('\t');
			b.append (f.format (t.getHeight ())); b.append ('\t');
			b.append (f.format (t.getCrownDiameter ())); b.append ('\t');
			b.append (f.format (t.getCrownVolume ())); b.append ('\t');
			b.append (f.format (Btot));

			out.write (b.toString ());
			out.newLine ();

		} catch (Exception e) {
			Log.println (Log.ERROR, "AGBExport.exportScene ()", "Exception", e);
		}
	}

	public void activate() {}
}

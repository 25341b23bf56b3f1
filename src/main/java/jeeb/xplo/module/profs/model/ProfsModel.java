package jeeb.xplo.module.profs.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

import jeeb.lib.formats.OPFLoaderV2;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

/**
 * ProfsModel computes one step of evolution for a growing plant, simulated with
 * model amapsim. It produces ProfsScene instances.
 */
public class ProfsModel extends GModel {
	/**
	 * Set to true once the amapsim process has finished.
	 */
	boolean toBeRefreshed = false;

	public boolean isToBeRefreshed() {
		return toBeRefreshed;
	}

	public void setToBeRefreshed(boolean toBeRefreshed) {
		this.toBeRefreshed = toBeRefreshed;
	}

	static {
		Translator.addBundle("jeeb.xplo.module.profs.profsLabels");
	}

	//////////////////////
	//// BEGIN init //////
	//////////////////////
	/**
	 * Constructor.
	 */
	public ProfsModel() throws Exception {
		setSettings(new ProfsInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	/**
	 * Initializes the model and runs the evolution from the initial scene.
	 */
	public Step initializeModel(InitialParameters initialParameters) throws Exception {
		super.initializeModel(initialParameters);
		ProfsScene sce = (ProfsScene) initialParameters.getInitScene();
		Step Dstep = sce.getStep();
		// Evolution reads the live settings. The scene keeps a deep copy so later edits to the
		// settings leave it unchanged.
		ProfsInitialParameters drp = (ProfsInitialParameters) settings;
		ProfsInitialParameters clonedParameters = (ProfsInitialParameters) DeepCopy.copy(drp);

		//Store a copy of the parameters inside the scene.
		sce.setInitialParameters(clonedParameters);

		double numberOfYears = 15;
		double outputStep = 1;

		//Launch a multiple evolution
		try {
			Step step1;
			// With growth on, the initial scene is year 1 and years 2 to 15 are loaded. With
			// growth off, it is year 15 and the loop adds nothing.
			step1 = processEvolution(drp, Dstep, numberOfYears, outputStep);

			Project project = Dstep.getProject();
			project.setVisibilityFrequency(1);
			return step1;
		} catch (Exception e) {
			e.printStackTrace();
			return Dstep;
		}

	}

	//////////////////////
	//// BEGIN step //////
	//////////////////////

	/**
	 * Given a previous step and a set of evolution parameters (
	 * ProfsInitialParameters is the class used by ProfsModel), it computes
	 * the next steps.
	 */
	public Step processEvolution(Step stp, EvolutionParameters parameters) throws Exception {
		ProfsInitialParameters drp = (ProfsInitialParameters) parameters;

		// gaspp ran only for the 15 years of the climate, so no evolution goes past year 15.
		double numberOfYears = 15;
		double outputStep = 1;
		return processEvolution(drp, stp, numberOfYears, outputStep);
	}

	/**
	 * This does the job of evolving: loads the plant computed for each year and
	 * adds a new step for it.
	 * 
	 * @param dp
	 *            Parameters, cloned into each new scene
	 * @param stp
	 *            The step to evolve from
	 * @param numberOfYears
	 *            Last year to reach
	 * @param outputStep
	 *            Number of years between each observation
	 * @throws Exception
	 *             If the evolution fails
	 */
	public Step processEvolution(ProfsInitialParameters dp, Step stp, double numberOfYears, double outputStep)
			throws Exception {
		int originDate = stp.getScene().getDate();
		int currentAge = originDate;
		Step previousStep = stp;

		// Keeps at least one iteration. For example, 15 years with step 20 becomes step 14.
		if (outputStep >= numberOfYears) {
			outputStep = numberOfYears - 1;
		}

		// Reset progress bar by defining min and max values, initialize cursor
		ProgressDispatcher.setMinMax(originDate, (int) numberOfYears);
		// The first loaded year is one step after the origin. The origin scene itself is never
		// reloaded.
		int ind = currentAge + (int) outputStep;
		if (outputStep > 0) {
			// For every step, the plant computed by amapsim is loaded
			for (int i = ind; i <= numberOfYears; i += outputStep) {
				// When interrupted, it returns the last step added so far.
				if (java.lang.Thread.currentThread().isInterrupted()) {
					return previousStep;
				}

				ArchiTree clonedPlant = null;
				ProfsInitialParameters clonedParameters = null;

				// Clean dirty memory
				System.gc();

				// This name must match what gaspp writes with -o <tmpdir>/amapsim, the same
				// pattern computeInitialScene loads.
				String FileName = System.getProperty("java.io.tmpdir") + File.separator + "amapsim" + "_" + i + "_"
						+ this.getSettings().Seed + ".opf";
				OPFLoaderV2 loader = new OPFLoaderV2(FileName);
				try {
					clonedPlant = loader.load();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Clone init parameters
				clonedParameters = (ProfsInitialParameters) DeepCopy.copy(dp);

				if (null != clonedPlant && null != clonedParameters) {
					ProfsScene newScene = new ProfsScene(clonedPlant, clonedParameters);
					newScene.setDate(i);
					String reason = "Evolution for " + i + " steps";

					ProgressDispatcher.setValue(i);

					Step newStp = previousStep.getProject().processNewStep(previousStep, newScene, reason);
					previousStep = newStp;
				}

				// Make sure the last year is reached
				if ((i < numberOfYears) && (i + outputStep > numberOfYears)) {
					i = (int) (numberOfYears - outputStep);
				}
			}
			return previousStep;
		}
		return previousStep;
	}

	///////////////////////
	//// BEGIN getter /////
	///////////////////////
	public ProfsInitialParameters getSettings() {
		return (ProfsInitialParameters) settings;
	}

	public GScene computeInitialScene() {
		ProfsInitialParameters drp = (ProfsInitialParameters) settings;

		// gaspp reads this file through the -e option. The file is rewritten on every call.
		String filename = Settings.getProperty("xplo.root", "") + File.separator + "data" + File.separator + "amapsim"
				+ File.separator + "paramprofs";
		try {
			FileWriter fw = new FileWriter(filename);
			String lig = "POLYCYCLISME " + drp.tempSensitivity + "\n";
			fw.write(lig);
			lig = "POUSSE " + drp.tempSensitivity + "\n";
			fw.write(lig);
			lig = "RAMIF " + drp.tempSensitivity + "\n";
			fw.write(lig);
			lig = "ORGAN " + drp.waterSensitivity + "\n";
			fw.write(lig);
			// One TEMPERATURE-PLUIE line per year, in year order, using enum constant names.
			for (int i = 0; i < 15; i++) {
				lig = "TEMPERATURE-PLUIE " + drp.climate.get(i).temperature + " " + drp.climate.get(i).pluie + "\n";
				fw.write(lig);
			}
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Clean dirty memory
		System.gc();

		// Init variables
		double numberOfYears = 15;
		double outputStep = 1;

		// Adjust step
		if (outputStep >= numberOfYears) {
			outputStep = numberOfYears;
		}

		// The amapsim commands

		String OSName = System.getProperty("os.name");
		String OSArch = System.getProperty("os.arch");
		String tmp = System.getProperty("java.io.tmpdir") + File.separator + "amapsim";
		// Any architecture name containing 64 selects the linux64 or windows64 binaries.
		if (OSArch.contains("64")) {
			OSArch = "64";
		} else {
			OSArch = "";
		}
		String file;
		if (this.getSettings().species == Species.pin_d_alep) {
			file = "1pinewnewV28.fpa";
		} else {
			file = "merisier.fpa";
		}

		String command = "";
		// -gl sets the output interval. With 1, each year gets a file. With 15, only year 15 does,
		// and the initial scene takes that date.
		if (this.getSettings().growth)
			outputStep = 1.0;
		else
			outputStep = 15.0;

		// For any other OS name the command stays empty. Starting an empty command fails and no
		// initial scene is built.
		if (OSName.toLowerCase().startsWith("lin")) {
			command = Settings.getProperty("xplo.root", "") + File.separator + "ext" + File.separator + "linux" + OSArch
					+ File.separator + "gaspp " + Settings.getProperty("xplo.root", "") + File.separator + "data"
					+ File.separator + "amapsim" + File.separator + file + " " + numberOfYears + " "
					+ this.getSettings().Seed + " -s0" + " -S0" + " -delta0" + " -gl" + outputStep + " -o" + tmp
					+ " -c" + Settings.getProperty("xplo.root", "") + File.separator + "ext" + File.separator + "linux"
					+ OSArch + File.separator + "libProfs.so" + " -e" + Settings.getProperty("xplo.root", "")
					+ File.separator + "data" + File.separator + "amapsim" + File.separator + "paramprofs";
		} else if (OSName.toLowerCase().startsWith("win")) {
			command = Settings.getProperty("xplo.root", "") + File.separator + "ext" + File.separator + "windows"
					+ OSArch + File.separator + "gaspp " + " \"" + Settings.getProperty("xplo.root", "") + File.separator
					+ "data" + File.separator + "amapsim" + File.separator + file + "\"" + " " + numberOfYears + " "
					+ this.getSettings().Seed + " -s0" + " -S0" + " -delta0" + " -gl" + outputStep + " -o\"" + tmp
					+ "\"" + " -c" + "\"" + Settings.getProperty("xplo.root", "") + File.separator + "ext"
					+ File.separator + "windows" + OSArch + File.separator + "profs.dll\"" + " -e" + "\""
					+ Settings.getProperty("xplo.root", "") + File.separator + "data" + File.separator + "amapsim"
					+ File.separator + "paramprofs\"";
		}

		try {
			System.out.println(command);
			Process p = new ProcessBuilder(command.split("\\s+")).redirectErrorStream(true).start();
			InputStream stdin = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// Stdout, with stderr merged into it, is drained before waitFor so the child cannot block on a
			// full pipe.
			while ((line = br.readLine()) != null) {
				System.out.println(line);
			}
			br.close();
			// A failed run writes no file, and one that an earlier run left must not be loaded.
			if (p.waitFor() != 0) {
				return null;
			}
			setToBeRefreshed(true);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Loads the first output year, with the same name pattern as processEvolution.
		String FileName = tmp + "_" + (int) outputStep + "_" + this.getSettings().Seed + ".opf";
		OPFLoaderV2 loader = new OPFLoaderV2(FileName);
		ArchiTree plant;
		try {
			plant = loader.load();
			ProfsScene scene = new ProfsScene(plant, this.getSettings());
			scene.setDate((int) outputStep);
			return scene;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when writing the parameters, running gaspp or loading fails. buildInitScene then
		// stores null as the initial scene.
		return null;
	}
}
//// END ProfsModel ///

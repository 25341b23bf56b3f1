/*
 * Drives the external gaspp simulator and turns its output into project steps. computeInitialScene
 * builds a gaspp command from the settings, runs it once up to the full age, and loads the first
 * output file as the initial scene. gaspp writes output files into the temporary directory, named
 * amapsim_<year>_<seed>.opf. initializeModel and processEvolution then read the later files in
 * year order, wrapping each one in a new AmapSimScene that has its own parameter copy and chaining
 * it as a step after the previous one.
 */
package jeeb.xplo.module.amapsim.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import jeeb.lib.formats.OPFLoaderV2;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

/**
* The tree model for Xplo
*/
public class AmapSimModel extends GModel {
	static {
		Translator.addBundle("jeeb.xplo.module.amapsim.AmapSimLabels");
	}
	

	public AmapSimModel() throws Exception {
		super ();
		// Default settings are installed here because the relay fills its initialisation dialog
		// from getSettings before any scene exists.
		setSettings(new AmapSimInitialParameters());
	}


	/**
	 * Not used in this version.
	 */
	@Override
	protected MethodProvider createMethodProvider () {

		return null;
	}


	/**
	* Initializes the model
	*/
	@Override
	public Step initializeModel(InitialParameters p) throws Exception {

		super.initializeModel(p);

		// The scene was built by buildInitScene, and its step is where the chain of evolution
		// steps starts.
		AmapSimScene scene=(AmapSimScene)p.getInitScene();

		Step startStep = scene.getStep();
		AmapSimInitialParameters params = (AmapSimInitialParameters) settings;

		// The initial scene gets its own copy of the parameters, so later edits to the shared
		// settings do not change what it records.
		AmapSimInitialParameters clonedParameters = (AmapSimInitialParameters)DeepCopy.copy(params);
		scene.setInitialParameters(clonedParameters);

		double numberOfYears = params.age;
		double outputStep = params.OutputStep;

		// Any failure while loading the later years is printed and the initial step is returned,
		// so the project still opens with that step; the visibility frequency is then left
		// unchanged.
		try {
			Step step1 = processEvolution(params,startStep, numberOfYears, outputStep);


			Project project = startStep.getProject ();
			project.setVisibilityFrequency(1);

			return step1;

		} catch (Exception e) {
			e.printStackTrace ();
		}
		return startStep;
	}



	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		AmapSimInitialParameters params = (AmapSimInitialParameters) p;
		// gaspp ran only up to the age, so no evolution goes past it.
		double numberOfYears = params.age;
		double outputStep = params.OutputStep;
		return processEvolution(params, stp, numberOfYears, outputStep);
	}

	public Step processEvolution(AmapSimInitialParameters params,Step stp, double numberOfYears, double outputStep) throws Exception {

		
		int originDate = stp.getScene().getDate();

		int currentAge = originDate;
		Step currentStep = stp;
		
		int i=1;
		
		// Example: with age 5 and OutputStep 5, the step becomes 4; the initial scene is dated 5,
		// so the loop starts at 9 and adds no step. A step of 0 or below skips the loop entirely.
		if ( outputStep>=numberOfYears )
			outputStep=numberOfYears-1;
		// Dates are whole years: a step below one year would never move i.
		if (outputStep>0 && outputStep<1)
			outputStep=1;

		// Progress runs from the start date up to the age, and each loaded year sets its value.
		ProgressDispatcher.setMinMax(originDate, (int)numberOfYears);
		
		// Trace with age 10 and OutputStep 3: the initial scene is dated 3, and i takes 6 and then
		// 9. The end check then sets i to 7, so the next pass loads year 10, giving steps dated 3,
		// 6, 9 and 10. Non-integer steps are truncated when added, so a step of 2.5 from date 2
		// gives 4 and then 6.
		if (outputStep>0)
			for (i=currentAge+(int)outputStep; i<=numberOfYears; i=(int)(i+outputStep)) {

				// An interrupted thread stops early and returns the last step built, keeping the
				// steps already added.
				if (Thread.currentThread().isInterrupted())
					return currentStep;

				ArchiTree clonedPlant = null;
				AmapSimInitialParameters clonedParameters = null;

				System.gc();
				// The name must match what gaspp wrote for this year: the -o prefix from
				// computeInitialScene, the year, and the seed, which is read here from the model
				// settings rather than from params.
				String FileName=System.getProperty("java.io.tmpdir")+File.separator+"amapsim"+"_"+i+"_"+getSettings().Seed+".opf";
				OPFLoaderV2 loader = new OPFLoaderV2(FileName);
				
				// A missing or unreadable file is printed and that year adds no step; currentStep
				// stays the same and the loop goes on with the next year.
				try {
					clonedPlant = loader.load();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				clonedParameters = (AmapSimInitialParameters)DeepCopy.copy(params);

				if (clonedPlant != null && clonedParameters != null) {
					AmapSimScene newScene = new AmapSimScene(clonedPlant, clonedParameters);
					newScene.setDate(i);
					String reason = "Evolution for " + i + " steps";
					ProgressDispatcher.setValue(i);
					// processNewStep links the new scene after currentStep, and that new step
					// becomes the parent for the next year.
					Step newStp = currentStep.getProject().processNewStep(currentStep, newScene, reason);
					currentStep = newStp;
				}

				if (i<numberOfYears && i+outputStep>numberOfYears) {
					//always simulate to the end if numberOfYears is not a multiple of step
					i=(int)(numberOfYears-outputStep);

				}
			}

		return currentStep;
	}
	
	@Override
	public AmapSimInitialParameters getSettings() {
		return (AmapSimInitialParameters) settings;
	}

	/**
	 * Runs gaspp synchronously and loads its first output as the initial scene. Returns null if
	 * gaspp fails or that file cannot be loaded.
	 */
	public GScene computeInitialScene() {
		System.gc();
		
		double numberOfYears=getSettings().age;
		double outputStep=getSettings().OutputStep;
		
		// Clamping to the age keeps the loaded file among the years gaspp wrote: age 4 with
		// OutputStep 6 loads year 4. The limit here is the age itself, while processEvolution uses
		// the age minus one.
		if ( outputStep>=numberOfYears ) {
			outputStep=numberOfYears;
		}
		String osName=System.getProperty("os.name");
		String sysArch=System.getProperty("os.arch");
		String tmpFile=System.getProperty("java.io.tmpdir")+File.separator+"amapsim";
		// Any architecture name that contains 64, such as amd64, selects the linux64 or windows64
		// directory; any other name selects the plain one.
		if (sysArch.contains("64"))
			sysArch="64";
		else
			sysArch="";
		// On any other OS the command stays empty, its start throws, and no initial scene is
		// built.
		String command="";
		if (osName.toLowerCase().startsWith("lin")) {
			// numberOfYears is a double, so it is passed as text such as 10.0, while -gl receives
			// the unclamped OutputStep.
			command=Settings.getProperty("xplo.root","")+File.separator+"ext"+File.separator+"linux"+sysArch+File.separator+"gaspp"+" "+getSettings().paramFileName+" "+numberOfYears+" "+getSettings().Seed+" -s"+getSettings().GeomSimplif+" -S"+getSettings().TopoSimplif+" -delta"+getSettings().TopoThreshold+" -gl"+getSettings().OutputStep+" -o"+tmpFile;
			if (getSettings().pluginFileName1.length()>0) {
				command+=" -c"+getSettings().pluginFileName1;
				if (getSettings().pluginParameterFileName1.length()>0) {
					command+=" -e"+getSettings().pluginParameterFileName1;
				}
			}
			if (getSettings().pluginFileName2.length()>0) {
				command+=" -c"+getSettings().pluginFileName2;
				if (getSettings().pluginParameterFileName2.length()>0) {
					command+=" -e"+getSettings().pluginParameterFileName2;
				}
			}
			
		} else if (osName.toLowerCase().startsWith("win")) {
			// Same arguments as on Linux, with the file paths wrapped in double quotes.
			command=Settings.getProperty("xplo.root","")+File.separator+"ext"+File.separator+"windows"+sysArch+File.separator+"gaspp"+" \""+getSettings().paramFileName+"\" "+numberOfYears+" "+getSettings().Seed+" -s"+getSettings().GeomSimplif+" -S"+getSettings().TopoSimplif+" -delta"+getSettings().TopoThreshold+" -gl"+getSettings().OutputStep+" -o\""+tmpFile+"\"";
			if (getSettings().pluginFileName1.length()>0) {
				command+=" -c\""+getSettings().pluginFileName1+"\"";
				if (getSettings().pluginParameterFileName1.length()>0) {
					command+=" -e\""+getSettings().pluginParameterFileName1+"\"";
				}
			}
			if (getSettings().pluginFileName2.length()>0) {
				command+=" -c\""+getSettings().pluginFileName2+"\"";
				if (getSettings().pluginParameterFileName2.length()>0) {
					command+=" -e\""+getSettings().pluginParameterFileName2+"\"";
				}		
			}
		}

		try {
			System.out.println(command);
	
			// The command string is split on whitespace into the program and its arguments, with
			// no shell involved.
			Process process = new ProcessBuilder(command.split("\\s+")).redirectErrorStream(true).start();
			InputStream inputStream = process.getInputStream();
			InputStreamReader is = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(is);
			String line;
			// Output, with the error stream merged into it, is drained before waitFor, so gaspp cannot
			// block on a full pipe.
			while ((line = reader.readLine()) != null) {
				System.out.println(line);

			}
			reader.close();
			// A failed run writes no file, and one that an earlier run left must not be loaded.
			if (process.waitFor() != 0) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Example: OutputStep 2.0 and seed 7 load amapsim_2_7.opf from the temporary directory,
		// and the scene is dated 2, which processEvolution later uses as its origin date.
		String FileName=tmpFile+"_"+(int)outputStep+"_"+getSettings().Seed+".opf";
		OPFLoaderV2 loader = new OPFLoaderV2(FileName);
		ArchiTree plant;
		try {
			plant = loader.load();
			// The scene holds the settings object itself, and initializeModel later replaces it
			// with a copy.
			AmapSimScene scene=new AmapSimScene(plant,getSettings());
			scene.setDate((int)outputStep);
			return scene;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

}

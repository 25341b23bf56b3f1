package jeeb.workspace.sunrapp.kernel;

import capsis.commongui.DefaultRelay;
import capsis.commongui.command.InitializeTask;
import capsis.kernel.Engine;
import capsis.kernel.ModelManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Translator;
import jeeb.lib.util.extensionmanager.ExtensionManager;
import jeeb.lib.util.task.TaskManager;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.module.sunreditor.model.SunRInitialParameters;
import jeeb.workspace.sunrapp.module.sunreditor.model.SunRModel;

/**
 * SunR application starter.
 */
public class SunRAppStarter {

	public static String SUNR_VERSION = "1.0";
	
	/**
	 * Static, so the guard holds across instances.
	 */
	private static boolean wasCalled;

	private SunRAppOptions sunrOptions;	// command line options
		
	/**
	 * Constructor, initializes options
	 */
	public SunRAppStarter(String[] args) {

	  // Constructor is called once only by main
		if (wasCalled) {
			// A second construction returns here with sunrOptions left null; start still works
			// through Engine.getInstance.
			return;
		}
		else
			wasCalled = true;

		try {
			// Options to start the application - command line takes precedence
			//
			String optionsFileName = PathManager.getDir("app/sunrapp/etc")+"/sunrapp.options";
			// null means no properties file is read.
			String propertiesFileName = null;  // no properties here
			// Options come first; -c or a missing directory exits inside this call.
			sunrOptions = new SunRAppOptions ("SunR", SUNR_VERSION, optionsFileName, propertiesFileName, args);
			
			printShortNotice ();
			
			// Options which prevail on the options file : pilot and its arguments
			//
			String pilotname = sunrOptions.getPilotName ();
			String[] pilotArguments = sunrOptions.getPilotArguments ();

			// Engine
			String applicationName = "SunRApp";
			String root = "jeeb.workspace.sunrapp";
			String pilot = pilotname;
			String modelsFileName =  PathManager.getDir("app/sunrapp/etc")+"/sunrapp.models";
			// The extension manager must exist before the Engine, which receives it.
			ExtensionManager extMan = SunRAppExtensionManager.getInstance ();
			Log.println (extMan.toString());
			new Engine (applicationName, root, pilot, pilotArguments, modelsFileName, extMan, SUNR_VERSION);
			
			// Extension search mode: stop once the engine is set up
			//
			if (sunrOptions.isSearchExtension ()) {
				List<String> packages = new ArrayList<String> ();
				packages.add ("jeeb");
				System.exit (0);
			}

			
		} catch (Exception e) {
			// A setup failure exits with status 1; start uses 2, so the exit code tells which
			// phase failed.
			Log.println (Log.ERROR, "SunRAppStarter.c ()", "Exception in SunRAppStarter", e);
			System.out.println ("SunRAppStarter.c (): could not start, details may be found in var/xplo.log");
			System.exit (1);
		}
	}

	

	/**
	 * Start the initialized application.<br>
	 * Start the pilot, then create a new empty project.
	 */
	public void start () {
		// Runs the pilot before any project is created; a failure here exits before
		// newProjectScene.
		try {
			
			// Start the pilot
			//
					
			Engine.getInstance ().getPilot ().start ();
			
		} catch (Exception e) {
			Log.println (Log.ERROR, "SunRAppStarter.start ()", "Exception in SunRAppStarter", e);
			System.out.println ("SunRAppStarter.start (): could not start, see var/sunr.log");
			System.exit (2);

		}
		
		// With -f, the project starts on the given file
		if (sunrOptions != null && sunrOptions.getFileName () != null)
			this.initializeScene (sunrOptions.getFileName ());
		else
			this.newProjectScene();
		
	}

	/*
	 * Print basic notice about sunr
	 */
	private void printShortNotice () {
		StringBuffer b = new StringBuffer ();
		b.append ("SunR " + SUNR_VERSION);
		b.append (", (c) 2015 Alex Martin et al.\n");
		b.append ("This program comes with ABSOLUTELY NO WARRANTY;\n");
		System.out.println (b.toString ());

	}

	
	public void initializeScene(final String fileName ) {
			// With no file name nothing is loaded and no task is queued.
			if (fileName == null)
				return;
			
		//create initial project
		try {
			// invokeAndWait runs the block on the Swing event thread and blocks the caller until
			// it ends; errors inside are printed, not rethrown.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						
						/* call the initSunR model */
						SunRModel model = (SunRModel) ModelManager.getInstance ()
								.loadModel("jeeb.workspace.sunrapp.module.sunreditor");

						// Relay
						model.setRelay (new DefaultRelay (model));
						
						SunRInitialParameters settings = model.getSettings();
						
						if (fileName != null) {
							// settings.files expects an array; here it holds only the given file.
							settings.files = new File[1];				// we need an array
							settings.files[0] = new File(fileName);
							// the loader follows the file extension (OPS when it is none of them)
							String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase();
							for (SunRInitialParameters.FileFormat f : SunRInitialParameters.FileFormat.values())
								if (f.name().equals(ext)) settings.format = f;
						}
	
						// The initial scene is built before the task is queued.
						settings.buildInitScene(model);
						
						// Launch the init task
						String name = "Info : "+Translator.swap("NewProject.initializingProject") + " ...";
						InitializeTask task = null;
						if (fileName != null) {
							task = new InitializeTask(name, fileName, settings, model,
									MainFrame.getInstance());
						} else {
							task = new InitializeTask(name, "", settings, model,
									MainFrame.getInstance());
						}
						// Only queues the task; TaskManager runs the initialization.
						TaskManager.getInstance().add(task);
						
					} catch (ClassNotFoundException e) {
						reportInitError(e);
					} catch (InstantiationException e) {
						reportInitError(e);
					} catch (IllegalAccessException e) {
						reportInitError(e);
					} catch (Exception e) {
						reportInitError(e);
					}
				}
			});
		}catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	private static void reportInitError(Exception e) {
		e.printStackTrace();
		// Writes the error in the log too.
		MessageDialog.print(null, "Could not initialize the project", e);
	}
	
	public void newProjectScene() {
		//create initial project
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						
						/* call the initSunR model */
						SunRModel model = new SunRModel();

						// Relay
						model.setRelay (new DefaultRelay (model));
						
						SunRInitialParameters settings = model.getSettings();
						settings.buildInitScene(model);
						
						// Launch the init task
						String name = "Info : "+Translator.swap("NewProject.initializingProject") + " ...";
						InitializeTask task = null;
						// The model is built directly rather than through ModelManager, and the
						// project is named "NoName".
						task = new InitializeTask(name, "NoName", settings, model,
									MainFrame.getInstance());
						TaskManager.getInstance().add(task);
						
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/*
	 * Main.
	 */
	public static void main(String[] args) {

		// The constructor parses options and sets up the engine; start then launches the pilot and
		// an empty project.
		SunRAppStarter starter = new SunRAppStarter(args);
		starter.start();
	}

}

/*
 * Command that runs the external gaspp program on one FTA file for a given age and seed, writing
 * its outputs under an output directory. The constructor stores and validates the arguments.
 * execute assembles an OS-specific command line from them and hands it to a Launcher together with
 * the caller and its request, working in the FTA file's directory. Three booleans choose the
 * output formats, each mapped to a command-line flag.
 */
package jeeb.simeo.module.amapsim.model;

import java.io.File;

import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Command;
import jeeb.lib.util.Launcher;
import jeeb.lib.util.Log;
import jeeb.lib.util.Notifiable;
import jeeb.lib.util.Settings;

/**
 * A Command that will launch gaspp on a given FTA file.
 */
public class GasppLauncher implements Command {

	private String ftaFileName;
	private int age;
	private int seed;
	private String outputDir;
	private String filePrefix;
	private boolean doLig;
	private boolean doOpf;
	private boolean doMtg;
	
	private Notifiable caller;
	private Object callerRequest;
	
	
	/**
	 * Fields are assigned before the checks, which throw on an age of 0 or below, a missing FTA
	 * file or output directory, or a null or empty prefix.
	 */
	public GasppLauncher (String ftaFileName, int age, int seed, 
			String outputDir, String filePrefix, 
			boolean doLig, boolean doOpf, boolean doMtg, 
			Notifiable caller, Object callerRequest) throws Exception {
		this.ftaFileName = ftaFileName;
		this.age = age;
		this.seed = seed;
		this.outputDir = outputDir;
		this.filePrefix = filePrefix;
		this.doLig = doLig;
		this.doOpf = doOpf;
		this.doMtg = doMtg;
		this.caller = caller;
		this.callerRequest = callerRequest;
		
		// Sanity checks
		if (age <= 0) {
			throw new Exception ("GasppLauncher, wrong age: "+age);
		}
		if (!new File (ftaFileName).exists ()) {
			throw new Exception ("GasppLauncher, wrong ftaFileName: "+ftaFileName);
		}
		if (!new File (outputDir).exists ()) {
			throw new Exception ("GasppLauncher, wrong outputDir: "+outputDir);
		}
		if (filePrefix == null || filePrefix.length () <= 0) {
			throw new Exception ("GasppLauncher, wrong filePrefix: "+filePrefix);
		}
	}
	
	/**
	 * Returns 0 once Launcher.execute returns, or 1 after logging any Throwable thrown while
	 * building or launching the command.
	 */
	@Override
	public int execute () {

		try {
			String workingDir = new File (ftaFileName).getParent ();
			String fileName = new File (ftaFileName).getName ();
			String ftaFileNameWithoutExt = AmapTools.removeFileExtension (fileName);
			// Example: outputDir /out, prefix p_ and FTA /d/oak.fta give /out/p_ followed by the
			// result of removeFileExtension on oak.fta, while /d becomes the working directory.
			String outputPath = "" + outputDir + File.separator + filePrefix + ftaFileNameWithoutExt;
			System.out.println ("GasppLauncher outputPath = "+outputPath);

			// Each flag, with its leading space, is appended only when requested: -g for lig, -gl
			// for opf, -a for mtg.
			String ligOption = doLig ? " -g" : "";
			String opfOption = doOpf ? " -gl" : "";
			String mtgOption = doMtg ? " -a" : "";

			String osName = System.getProperty ("os.name");
			String command = "";
			
			// The executable lives under simeo.root/ext/<os>/gaspp, with an empty root when the
			// property is unset. The Windows form quotes the executable, the FTA path and the
			// output path so spaces in them survive, and -o is followed directly by the path.
			if (osName.toLowerCase ().startsWith ("lin")) {
				command = "" + Settings.getProperty ("simeo.root", "") + File.separator + 
						"ext" + File.separator + "linux" + File.separator + "gaspp"+
						" " +ftaFileName+ " " +age+ " " +seed+ ligOption + opfOption + mtgOption + 
						" -o" + outputPath;

			} else if (osName.toLowerCase ().startsWith ("win")) {
				// gaspp [OPTIONS] filename age [seed]
				command = "\""+Settings.getProperty ("simeo.root", "")+File.separator + 
						"ext" + File.separator + "windows" + File.separator + "gaspp"+"\""
						+" "+"\""+ftaFileName+"\""+" "+age+" "+seed + ligOption + opfOption + mtgOption + 
						" -o" + "\"" + outputPath + "\"";
			}

			System.out.println ("workingDir: "+workingDir);
			System.out.println ("Complete command before launch: \n"+command);

			Launcher l = new Launcher (command, caller, callerRequest);
			l.setWorkingDirectory (workingDir);
			l.execute ();

		} catch (Throwable t) {
			Log.println (Log.ERROR, "GasppLauncher.execute ()", "Error while running gaspp on: "+ftaFileName+" for target age: "+age, t);
			return 1;
		}

		return 0;
	}

}

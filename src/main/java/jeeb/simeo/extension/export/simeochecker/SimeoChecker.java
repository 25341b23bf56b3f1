package jeeb.simeo.extension.export.simeochecker;

import capsis.kernel.GScene;
import capsis.kernel.Project;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.sketch.extension.Export;
import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.command.ExportReporter;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

public class SimeoChecker implements Export {
	public static final String NAME;
	public static final String DESCRIPTION;
	public static final String AUTHOR = "J. Doe";
	public static final String VERSION = "1.0";

	protected ExportReporter exportReporter;
	
	// Number format for output
	private NumberFormat nf = DefaultNumberFormat.getInstance (); 
	
	protected EditoScene editoScene;
	protected Project project;
	
	protected List<EditoMockup> mockups;
	
	protected String report;
	
	/**
	 * Default report path under the install dir, replaced by the form constructor. FileWriter
	 * truncates an existing file on each export.
	 */
	protected String fileName = PathManager.getInstallDir ()+"/tmp/SimeoChecker.out"; // output file for the report
	
	static {
		// The bundle must be registered before the swap calls below, or NAME and DESCRIPTION would
		// not come from it.
		Translator.addBundle ("jeeb.simeo.extension.export.simeochecker.SimeoChecker");
		
		NAME = Translator.swap ("SimeoChecker");
		DESCRIPTION = Translator.swap ("SimeoChecker.description");
	}
	
	/**	
	*	Empty constructor.
	*/
	public SimeoChecker () {}
	
	/**	Constructor from the edito export form. 
	*/
	public SimeoChecker (boolean onlySelectedMockups, boolean writeOpsInTheOpfDir, String opsDir, String fileName) {
		this ();
		
		this.fileName = fileName;
		
		
	}
	
	/**	Init from a GScene. 
	*/
	public void init (GScene model) throws Exception {
		// A cast to EditoScene, so only EditoScene models can be used. matchWith admits only
		// those.
		this.editoScene = (EditoScene) model;
		this.project= editoScene.getStep().getProject();
		// A copy of the scene elements, so changes to this list leave the scene's own collection
		// untouched.
		this.mockups = new ArrayList (editoScene.getElements ());
	}

	/**	Does this export match with this referent ? 
	*/
	static public boolean matchWith(Object referent) {
		try {
			// A referent that is not a GScene fails this cast, is logged and gives false. A null
			// referent passes the cast and gives false without logging.
			GScene model = (GScene) referent;
			return model instanceof EditoScene;
		} catch (Exception e) {
			Log.println (Log.ERROR, "SimeoChecker.matchWith ()", "Error in matchWith () (returned false)", e);
		}
		return false;
	}

	/**	Create a simeoChecker dialog linked to this extension.
	*/
	public SimeoCheckerDialog getDialog(JFrame f) {
		return new SimeoCheckerDialog(f, this);
	}
	public SimeoCheckerDialog getDialog(JDialog d) {
		return new SimeoCheckerDialog(d, this);
	}

	/**	Get the export file name
	*/
	public File getExportFile() {
		return new File(fileName);
	}
	/**	Get the Report
	*/
	public String getReport() {
		return report;
	}

	/**	Write the report to the export file.
	*/
	public int execute() throws Exception {
		System.out.println ("SimeoChecker...");
		
		try {
			
		System.out.println("fileName: "+fileName);
			// --- Write the report file -------------------------------------------------------
			BufferedWriter out = new BufferedWriter (new FileWriter (new File (fileName)));
			
			// report must have been set before execute, normally by the dialog's OK action. Any
			// Throwable is logged and rethrown wrapped as "Export error".
			try {
				out.write (report);
				out.newLine ();
			} finally {
				out.close ();
			}
			return 0;
			
		} catch (Throwable e) {
			// Log to the log console
			Log.println (Log.ERROR, "SimeoChecker.execute ()", "Exception", e);
			throw new Exception ("Export error", e);
		}
	}

	
	/**	Activated by extension manager.
	*/
	public void activate () {}
	
}

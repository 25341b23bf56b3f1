package jeeb.simeo.extension.export.plantxtract;

import capsis.kernel.GScene;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.scene.item.ElementList;
import jeeb.lib.sketch.scene.item.FileElement;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.lib.util.FileCopier;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;

/**
 * An export copying the .lig files of the scene into a chosen directory.
 */
public class PlantxtractExport implements Export {
	
	static {
		// The bundle is registered in a static block so that NAME and DESCRIPTION can be
		// translated when the class loads. Static initializers run in textual order, so this block
		// must stay above those fields.
		Translator.addBundle ("jeeb.simeo.extension.export.plantxtract.PlantxtractExport");
	}
	
	public static final String NAME = Translator.swap ("PlantxtractExport"); 
	public static final String DESCRIPTION = Translator.swap ("PlantxtractExport.description"); 
	public static final String AUTHOR = "A. Martin, B. Durand, C. Petit";
	public static final String VERSION = "1.1";
	
	protected ElementList scene;
	protected Collection<SketchSceneElement> elements;
	
	private double xMin, yMin, zMin, xMax, yMax, zMax;
	private double voxelXSize, voxelYSize, voxelZSize;
	
	protected String densityFile;
	protected String directory;
	
	protected StringBuffer report = new StringBuffer ();

	
	/**
	 * Constructor.
	 */
	public PlantxtractExport () {
		
	}
	

	/**
	 * Sets the scene to be exported.
	 */
	public void init (GScene scene) {
		// A scene that is not an ElementList throws ClassCastException here. matchWith uses the
		// same cast.
		this.scene = (ElementList) scene;
	}


	/**
	 * Does this Prog can match with a capsis scene ?
	 */
	static public boolean matchWith (Object referent) {
		try {
			ElementList scene = (ElementList) referent;  // scene is a ElementList 
			
			// presence of vegetation
			List<FileElement> files = SketchSceneElements.getFileElements (scene, ".lig");
			// A scene matches only if it holds at least one element with a .lig file. Any
			// exception, a failed cast included, makes matchWith return false.
			return !files.isEmpty ();
				
		} catch (Exception e) {
			Log.println (Log.ERROR, "PlantxtractExport.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	
	/**
	 * Returns a dialog associated with this Prog.
	 */
	public PlantxtractExportDialog getDialog (JFrame mother) {return new PlantxtractExportDialog (mother, this);}
	public PlantxtractExportDialog getDialog (JDialog mother) {return new PlantxtractExportDialog (mother, this);}


	@Override
	public void activate () {
	}

	/**
	 * Returns the export directory.
	 */
	public File getExportFile () {
		// The directory is filled in by the dialog when OK is accepted. Until then it is null.
		return new File (directory);
	}


	/**
	 * Returns an information string about the process execution
	 */
	public String getReport () {
		return report.toString ();
	}

	
	/**
	 * Copies the .lig files of the scene (the elements the dialog found) into the export directory.
	 */
	@Override
	public int execute () {
		try {
		
			// Try to run the copy
			FileCopier copier = new FileCopier ();
			SketchSceneElement e;
			FileElement fe;
			// Every element is cast to FileElement. Any throwable from this loop or from the
			// copy is logged and turns into return code 1.
			for (Iterator<SketchSceneElement> it = elements.iterator(); it.hasNext ();) {
				e = it.next ();
				fe = (FileElement) e;
				String ligPath = fe.getFile (".lig");
				copier.addEntry (ligPath, directory);
			}
			copier.execute ();	  	// That's it for a copy process...
			
			// The report is appended to and not cleared, so repeated runs accumulate text.
			report.append (copier.getReport ());
			
			// 0 means success and 1 means failure.
			return 0;
		
		} catch (Throwable e) {
			Log.println (Log.ERROR, "PlantxtractExport.execute ()", "Exception", e);
			return 1;
		}
		
		
	}
	
	
	
	
}

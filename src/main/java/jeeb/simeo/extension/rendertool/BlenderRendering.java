package jeeb.simeo.extension.rendertool;

import capsis.kernel.GScene;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.sketch.extension.RenderTool;
import jeeb.lib.sketch.scene.item.ArchiTreeElement;
import jeeb.lib.sketch.scene.item.ElementList;
import jeeb.lib.sketch.scene.item.FileElement;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Launcher;
import jeeb.lib.util.Log;
import jeeb.lib.util.Notifiable;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.extension.export.objformat.ObjFormatExport;

/**
* Simeo Blender Rendering extension.
 * 
 * The scene is exported to a temporary obj file, then Blender is launched.
*
* input and output files are defined in etc/blenderrendering/render.data
*/

public class BlenderRendering implements RenderTool, Notifiable {
	public static final String NAME;
	public static final String DESCRIPTION;
	public static final String AUTHOR="J. Doe, R. Roe";
	public static final String VERSION="1.0";

	static {
		Translator.addBundle ("jeeb.simeo.extension.rendertool.BlenderRendering");

		NAME = Translator.swap ("BlenderRendering.name");
		DESCRIPTION= Translator.swap ("BlenderRendering.description");
	}


	protected ElementList scene;
	protected Collection<SketchSceneElement> elements;   
	protected Vertex3d povEye;
	protected Vertex3d povPoint;
	protected boolean exportTerrain;
	protected String tmpDir; // tmp dir for the .obj file
	protected String wDir;   // the Blender working directory
	protected String outputDir; // outputDir is "etc/blenderrendering/" by default and then can be changed by the user via the GUI
	protected String imageName;
	protected double imageRatio; // ratio used for the picture height
	protected String imageFilePath;
	

	/**	
	* Init method.
	*/
	public void init (GScene model) {
		try {
		// Any failure in init is only logged, never thrown. execute then works with whatever
		// fields were set before the failure.
		this.scene = (ElementList) model;  

		 // create an empty temp directory
		tmpDir = System.getProperty ("java.io.tmpdir")+File.separator+"blenderrendering"+Long.toString (System.nanoTime ());
		new File (tmpDir).mkdir ();

		wDir=PathManager.getDir("etc")+"/blenderrendering";

		// default value for GUI
		outputDir = Settings.getProperty ("BlenderRendering.output.dir",wDir);
		imageName = Settings.getProperty ("BlenderRendering.image.name", "simeo-blender-image");

		// default point of view
		povEye = new Vertex3d (0d,-10d,1d);	
		povPoint = new Vertex3d (0d,0d,0d);
		
		}catch(Exception e) {
			Log.println(Log.ERROR,"BlenderRendering.init ()","Could not init ()",e);
		}
	}     

	/**
	* reports if option is available for this scene.
	*/
	public static boolean matchWith (Object referent) {
		try {
			GScene model= (GScene) referent;
			if (!(model instanceof ElementList)) {
				return false;
			}
			
			ElementList list= (ElementList) model;
			
			List<ArchiTreeElement> archiTreeElements= SketchSceneElements.getArchiTreeElements (list); 
			List<FileElement> fileElements= SketchSceneElements.getFileElements (list, ".opf");
			
			// Offered only for an ElementList holding at least one ArchiTree element or one .opf
			// file element.
			if (archiTreeElements.isEmpty () && fileElements.isEmpty ()) {
				return false;
			}
			
			return true;
			
		} catch (Exception e) {
			Log.println (Log.ERROR, "BlenderRendering.matchWith ()", "Error in matchWith () (returned false)", e);
			
		}
		return false;
	}


	/**	
	* Nothing to do at activation
	*/
	public void activate () {
	}

	/**
	 * Sets the point of view: eye and target points
	 */
	public void setPov (Vertex3d eyePoint, Vertex3d targetPoint) {
		this.povEye = eyePoint;
		this.povPoint = targetPoint;
	}


	/**
	* Called by option manager to get the GUI
	*/
	public AmapDialog initUI(JFrame parent) {
		return new BlenderRenderingDialog(parent,this);
	}
	public AmapDialog initUI(JDialog parent) {
		return new BlenderRenderingDialog(parent,this);
	}

	/**	
	* Get the plants to render
	*/
	protected List<SketchSceneElement> getPlantList () {
		List<SketchSceneElement> list = new ArrayList ();
		for (SketchSceneElement e : scene.getElements ()) {
			// && binds tighter than ||, so every ArchiTreeElement is kept. A FileElement is kept
			// only if it has an .opf file.
			if (e instanceof ArchiTreeElement || e instanceof FileElement && ((FileElement) e).getFile (".opf") != null) {
				list.add (e);
			}
		}
				
		return list;
	}

	/**	
	 * Call the Blender rendering: 
	* - export the scene to an obj file 
	* - create the render.data file for render.py 
	* - launch Blender
	*/
	public int execute () throws Exception{
		
		System.out.println ();
		System.out.println ("[BlenderRendering] preparing Blender call... ");
		String render_data=null;
		try {
			
			
			// save data for next use
			Settings.setProperty ("BlenderRendering.output.dir", outputDir);
			Settings.setProperty ("BlenderRendering.image.name", imageName);
			
			
			// 1 - export the scene
	        // === Export to .obj with ObjFormatExport ===
			System.out.println ("[BlenderRendering] exporting scene in a .obj file... ");
	        List<SketchSceneElement> list = getPlantList ();
	        boolean withTerrain = true;
	        StringBuffer report = new StringBuffer ("Blender rendering, obj export report...");
	        ElementList elementList=scene;
	        
	        String fullObjPath = ObjFormatExport.export (elementList, list, tmpDir, "scene", withTerrain, report);
	        System.out.println ("[BlenderRendering] wrote .obj file: "+fullObjPath);
	        
	        
	        // 2 - write the render.data file with the needed data
	        System.out.println ("[BlenderRendering] creating the render.data file for render.py... ");
	        render_data=wDir+"/render.data";
	        // render.data sits in the shared wDir and is overwritten on each call. Its three lines
	        // are written in the order pov, input, output.
	        BufferedWriter out= new BufferedWriter(new FileWriter(render_data));
	        try {
	        // format: pov: <eyex> <eyey> <eyez> <targetx> <targety> <targetz> <image_width> <image_height>
	        int resolution_x = 1024; 
	        // Width is fixed at 1024 and height follows imageRatio, truncated. A ratio of 1.5
	        // gives 1024/1.5 = 682.67, written as 682.
	        int resolution_y = (int) (resolution_x/imageRatio);
	        String line1 = "pov: "+povEye.x+" "+povEye.y+" "+povEye.z+" "+povPoint.x+" "+povPoint.y+" "+povPoint.z+" "+resolution_x+" "+resolution_y;
	        out.write (line1);
	        out.newLine ();
	        System.out.println ("[BlenderRendering] "+line1);
	        // format: input: <obj_file>, full path to file to render 
	        String line2 = "input: "+fullObjPath;
	        out.write (line2);
	        out.newLine ();
	        System.out.println ("[BlenderRendering] "+line2);
	        // format: output: <output_filepath>, full path and file name to file rendered
	        System.out.println ("[BlenderRendering] checking image name... ");
	        // The settings above were stored before this suffix is added, so the saved name keeps
	        // what the user typed. Only the field now ends in .png.
	        if (!imageName.endsWith (".png")) { // add "png" format as default to the file provided by the GUI
	        	imageName = imageName+".png";
	        } 
	        imageFilePath = new File (outputDir).getAbsolutePath ()+"/"+imageName; // construct the full path (Blender runs in wDir)
	        String line3 = "output: "+imageFilePath;
	        out.write (line3);
	        out.newLine ();
	        System.out.println ("[BlenderRendering] "+line3);
	        } finally {
	        	out.close ();
	        }
	        
	        
			// 3 - call Blender
	        String blenderCommand = "blender -b -P \"" + wDir + "/render.py\"";
	        
	        Object callerRequest=null;
	        // this is handed to the Launcher as the Notifiable, so the Blender outcome arrives
	        // through notify rather than through the return value.
	        Launcher launcher = new Launcher (blenderCommand,this,callerRequest);
	        launcher.setWorkingDirectory(wDir);
	        System.out.println ("[BlenderRendering] blender working dir: "+wDir);
	        System.out.println ("[BlenderRendering] blender command: "+blenderCommand);
	        System.out.println ("[BlenderRendering] launching blender...");
			System.out.println ("[BlenderRendering] eye:    "+povEye); // xyz coordinates of the camera
			System.out.println ("[BlenderRendering] target: "+povPoint); // xyz coordinates of the target
			launcher.execute ();
		}
		catch(Throwable e) {
			// Any Throwable from the export, the file writing or the launch is logged and rethrown
			// wrapped in one Exception.
			Exception ee = new Exception ("Error while preparing/calling Blender", e);
			Log.println(Log.ERROR,"BlenderRendering.callBlender ()","Could not launch Blender",ee);
			throw ee;		
		}
		
		return -1; // no exit code
		
		

	}

	
	/*
	 * Notifiable interface.
	 */
	public void notify (Object source, boolean success, Object callerRequest, Object message) { 
		//if Blender exits properly, open default image file viewer 
		String status = success ? Translator.swap ("BlenderRendering.success") : Translator.swap ("BlenderRendering.failed");

		// The image is opened only on success. imageFilePath is the path built by the last
		// execute.
		if (success) {
			StatusDispatcher.print (Translator.swap ("BlenderRendering.renderingTerminated") + " : "+status+" - " + imageFilePath);
			try {
				AmapTools.open (imageFilePath);
			} catch (Exception e) {
				Log.println (Log.ERROR, "BlenderRendering.notify ()", "Could not open "+imageFilePath, e);
			}
			
		} else {
			StatusDispatcher.print (Translator.swap ("BlenderRendering.renderingTerminated") + " : "+status+" - " + imageFilePath);
			
		}
		System.out.println ("[BlenderRendering] end of process");
	}


	public String getImageFileName () {
		return this.imageFilePath;
	}


	public static void main (String[] args) {
		
	}




}

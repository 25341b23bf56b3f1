package jeeb.simeo.module.edito.model;

import java.io.File;

import jeeb.lib.formats.ElasticLineLoader;
import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.formats.ObjMeshLoader;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.edito.sketch.EditoFriendlyType;

/**
 * An EditoMockup defined by an external file (obj, lig or gwa).
 * 
 */
public class EditoFile extends EditoMockup {

	/**
	 * Also used as the source path of every file built from a path, so getBackupAbsPath returns
	 * this pin file.
	 */
	public static final String GWA_BLUE_PIN_PATH = PathManager.getInstallDir () + "/etc/editoBluePin.gwa";

	private ArchiTree archiTree;
	private EditoMockupOutline outline;
	
	private String externalFilePath;
	private String externalFileName;
	private boolean friendlyFormat;

	/**
	 * Constructor based on an external file, can be of formats supported by the
	 * ib libs (lig, obj or gwa).
	 */
	protected EditoFile(String externalFilePath) {
		// Failures are only logged, so the object still exists, and archiTree and outline may be
		// null.
		super (GWA_BLUE_PIN_PATH);
		try {
			this.externalFilePath = externalFilePath;
			this.externalFileName = new File(externalFilePath).getName();
			
			// Friendly files are loaded as their own geometry. Other files are shown as the blue
			// pin.
			this.friendlyFormat = EditoFriendlyType.isFriendly (externalFileName);

			init();

		} catch (Exception e) {
			Log.println(Log.ERROR, "EditoFile.c ()", "Error while loading an EditoFile, please check this file: " + externalFilePath);
			System.out.println ("EditoFile: *** error while loading an EditoFile, please check this file: " + externalFilePath);
		}

	}

	private void init() throws Exception {
		if (isFriendlyFormat()) {

			// A friendly name ending in neither .lig nor .obj loads nothing here and leaves
			// archiTree and outline unchanged.
			if (externalFileName.endsWith(".lig")) {
				// Load the lig file (for elastic lines)
				ElasticLineLoader l = new ElasticLineLoader(externalFilePath, null);
				l.setLoadMaterial (false);
				archiTree = l.load();
				
				// Make the outline
				outline = new EditoMockupOutline (this, archiTree);

			} else if (externalFileName.endsWith(".obj")) {

				// Load the obj file
				ObjMeshLoader loader = new ObjMeshLoader(externalFilePath);
				Mesh mesh = loader.load();

				// Load mesh into a GWA object
				GeometryWithAttribute gwa = new GeometryWithAttribute();
				// The whole mesh goes into one node with id 1.
				int defaultId = 1;
				gwa.addNode(defaultId, externalFileName, mesh, 0);
				archiTree = gwa.getArchiTree();

				// Make the outline
				outline = new EditoMockupOutline (this, archiTree);
				
			}

		} else {
			// Load the gwa file
			GWALoader l = new GWALoader(GWA_BLUE_PIN_PATH);
			archiTree = l.load();
			
			// Make the outline
			outline = new EditoMockupOutline (this, archiTree);

		}

		// Runs last, once archiTree and outline hold their new values.
		updateBoundingBox();
	}
	
	@Override
	public void reload () {
		System.out.println ("EditoFile reloading mockup " + getId () + "...");
		// If init fails partway, fields it has not yet set keep their previous values.
		try {
			init ();
			
		} catch (Exception e) {
			Log.println(Log.ERROR, "EditoFile.reload ()", "Error while reloading an EditoFile, please check this file: " + externalFilePath);
			System.out.println ("EditoFile.reload (): *** error while reloading an EditoFile, please check this file: " + externalFilePath);
		}
	}

	/**
	 * Constructor based on another EditoFile.
	 */
	public EditoFile(EditoFile toBeCopied) {
		// The copy has the same source path, external file path, name and format.
		super (toBeCopied.getSourcePath());
		this.externalFilePath = toBeCopied.externalFilePath;
		this.externalFileName = toBeCopied.externalFileName;
		this.friendlyFormat = toBeCopied.friendlyFormat;
	
		// The tree and outline objects are shared, not copied, so edits through either mockup show
		// in both.
		this.archiTree =toBeCopied.archiTree;
		this.outline =toBeCopied.outline;
		
		updateBoundingBox();

	}
	
	@Override
	public ArchiTree getReadOnlyArchiTree() {
		return archiTree;
	}

	/**
	 * Returns the archiTree itself, the parameter is ignored.
	 */
	@Override
	public ArchiTree getRewritableArchiTree(boolean copy) {
		// Edits to the returned tree change this mockup and any copy made from it.
		return archiTree;
	}	

	
	@Override
	public EditoMockupOutline getOutline() {
		return outline;
	}



	@Override
	public String getBackupAbsPath() {
		return getSourcePath ();
	}
	
	@Override
	public String getPrefix() {
		return "";
	}
	
	@Override
	public String getName () {
		return Translator.swap ("FileObject.file") + " " + id + ": " + externalFileName;
	}

	@Override
	public void setName(String name) {
		// name cannot be set for an external file
	}

	
	@Override
	public String getExternalFilePath () {
		return externalFilePath;
	}
	
	@Override
	public String getExternalFileName () {
		return externalFileName;
	}

	
	public boolean isFriendlyFormat () {
		return friendlyFormat;
	}
	
}

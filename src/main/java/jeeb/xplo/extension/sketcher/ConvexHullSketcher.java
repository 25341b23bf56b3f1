/*
 * Builds convex-hull meshes from the items of an architecture tree and attaches them as mesh
 * geometry to tree nodes, so the inherited mesh rendering draws them. With orderHull set, each
 * node of order 2 gets one hull over its descendants. Otherwise a single hull over all items of
 * the sketch type is placed on the root. createSceneDisplayList rebuilds the hulls every time
 * before the superclass builds the display list, and ConvexHullSketcherPanel sets the flags and
 * render mode read here.
 */
package jeeb.xplo.extension.sketcher;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.media.opengl.GLAutoDrawable;
import javax.vecmath.Vector3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.convexhull.ConvexHullFactory;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;

public class ConvexHullSketcher extends MeshSketcher2 {
	
	/** Decide whether nodes are empty or not.  */
	public boolean isEmpty = false;
	
	/** The instant panel to show on screen. */
	protected InstantPanel instantPanel;

	/** Default color for archi tree. */
	protected SmartColor archiLineColor = new SmartColor(128, 77, 179);

	/** Should order have a hull or not. */
	public boolean orderHull = true;
	
	/** Show a global hull. */
	public boolean globalHull = false;

	public static final String VERSION = "1.0";

	public ConvexHullSketcher() {
		super();
	}
	
	static {
		// Registers the translation bundle once per class load, so the keys passed to
		// Translator.swap resolve.
		Translator.addBundle("jeeb.xplo.extension.sketcher.ConvexHullSketcher");
	}

	/**
	 * Construct a new ConvexHullSketcher with given referent.
	 * 
	 * @param referent
	 *            The new referent.
	 */
	public ConvexHullSketcher(Object referent) throws Exception {
		super(referent);
		restore();
		reset();
		// Set after restore() and reset(), so a new sketcher starts in alpha mode whatever render
		// mode restore() may have set.
		renderOption = RenderMode.RENDER_ALPHA;
	}

	public String getName() {
		return Translator.swap("ConvexHullSketcher.name");
	}
	public String getVersion() {
		return VERSION;
	}
	public String getAuthor() {
		return "J. Doe & R. Roe";
	}

	public String getDescription() {
		return Translator.swap("ConvexHullSketcher.description");
	}
	public int createSceneDisplayList(GLAutoDrawable drawable) {
		// Hulls are rebuilt first, so the display list reflects the current tree content and the
		// current hull option.
		computeConvexHull();
		return super.createSceneDisplayList(drawable);
	}
	
	/** Create or update convex hull geometry from node content. */
	public void computeConvexHull() {
		
		// The cast sits outside the try block, so a model that is not an ArchiModel throws to the
		// caller instead of being printed.
		ArchiTree tree = ((ArchiModel)getModel()).getArchiTree();
		if (tree == null)
			return;
		Collection<Item> subjects = null;
		ArchiNode currentNode = null;
		try {
			 subjects = tree.getItems(sketchType);
			 if(subjects == null) return;
			 if(orderHull == true){
				 // Compute order hull
				 for (Item item : subjects) {
					 if (item instanceof ArchiNode) {
						 currentNode = (ArchiNode) item;
						 // Only nodes of order 2 get a hull; every other item is skipped.
						 if(currentNode.getOrder() != 2) continue;
						 Collection<?> nodes = currentNode.getDescendants();
						 List<Vector3d> vertexList = ConvexHullFactory.buildVertexList((Collection<Item>) nodes);
						 Mesh mesh = ConvexHullFactory.getMesh(vertexList);
						 mesh.setEnableScaling(false);
						 mesh.computeNormals();
						 // The node already contains geometry, just update.
						 if(currentNode.getGeometry() != null){
							 // Reset to identity so no earlier transformation is applied on top of
							 // the newly built hull mesh.
							 currentNode.getGeometry().getTransformation().setIdentity();
						 }
						 else{
							 currentNode.setGeometry(new MeshGeometry());
							 currentNode.getGeometry().getTransformation().setIdentity();
						 }
						 ((MeshGeometry)currentNode.getGeometry()).setMesh(mesh);
					 }
				 }
				 
			 }
			 // Which branch runs depends only on orderHull; the global hull is built from every
			 // item returned for the sketch type.
			 if(orderHull == false){
				 // Compute global hull
				 currentNode = tree.getRoot();
				 List<Vector3d> vertexList = ConvexHullFactory.buildVertexList(subjects);
				 Mesh mesh = ConvexHullFactory.getMesh(vertexList);
				 mesh.setEnableScaling(false);
				 mesh.computeNormals();
				 
				 // The node already contains geometry, just update.
				 if(currentNode.getGeometry() != null){
					 currentNode.getGeometry().getTransformation().setIdentity();
				 }
				 else{
					 currentNode.setGeometry(new MeshGeometry());
					 currentNode.getGeometry().getTransformation().setIdentity();
				 }
				 // Only the global hull has its normals reversed, and only in alpha render mode.
				 if (renderOption == RenderMode.RENDER_ALPHA) mesh.reverseNormals();
				 ((MeshGeometry)currentNode.getGeometry()).setMesh(mesh);
			 }
			
		} catch (Exception e) {
			// Errors are printed and swallowed. An exception inside the loop stops the remaining
			// nodes from being updated, yet createSceneDisplayList still goes on to build the
			// display list.
			e.printStackTrace();
		}
	}
	

	public void actionPerformed(ActionEvent evt) {		
		
		// Update sketch.
		super.actionPerformed(evt);
		
	}
	
	public InstantPanel getInstantPanel() {
		// Created on first request and reused afterwards.
		if (instantPanel == null)
			instantPanel = new ConvexHullSketcherPanel(this);
		return instantPanel;
	}

}

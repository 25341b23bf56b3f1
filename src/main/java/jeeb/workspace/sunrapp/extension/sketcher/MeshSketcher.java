/*
 * Draws the nodes of one architecture type (sketchType) from the model's ArchiTree as OpenGL
 * display lists. The scene list walks those nodes and draws each one with a material picked by
 * materialOption and a polygon style picked by renderOption. A node is drawn as a mesh, or as a
 * position-to-top line segment in skeleton mode or when it has no mesh. The selection list redraws
 * only selected nodes, in wireframe with the selection colour and their bounding boxes. Normal and
 * local-axis overlays live in their own lists, rebuilt in draw3D when the superclass is about to
 * rebuild. Options are read from and written to the project's SunRAppSettings under keys suffixed
 * by the sketch type's name.
 */
package jeeb.workspace.sunrapp.extension.sketcher;

import capsis.commongui.projectmanager.Current;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.gl2.GLUgl2;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.workspace.sunrapp.kernel.SunRAppSettings;

/**
 * Sketcher for ArchiNode collections; the superclass drives display-list creation and calls
 * createSceneDisplayList and createSelectionDisplayList.
 */
public class MeshSketcher extends Sketcher {
	public static final String VERSION = "1.0";
	/**
	 * Selects the material branch in the per-node traceGeometry: MATERIAL_DEFAULT_COLOR uses
	 * meshDefaultColor for every node, the other two values use the node colour, then the mesh
	 * material, then meshDefaultColor.
	 */
	public MaterialMode materialOption = MaterialMode.MATERIAL_NODE_COLOR;
	public RenderMode renderOption = RenderMode.RENDER_FILLED;
	/**
	 * Fallback mesh colour; restore() replaces it with the stored value for this sketch type.
	 */
	protected SmartColor meshDefaultColor = new SmartColor(102,153,0);
	/**
	 * Shared across nodes during one trace: replaced at the start of each scene build, then
	 * mutated or reassigned per node by traceGeometry.
	 */
	public MeshMaterial defaultMaterial = new MeshMaterial();
	public float minValueColor = 0;
	public float maxValueColor = 100;
	/**
	 * Texture file name set on the shared material in node-colour and texture modes, and by
	 * updateMaterial.
	 */
	public String meshDefaultTexture;

	static {
		// Registers the translation bundle so the getName and getDescription keys resolve.
		Translator.addBundle("jeeb.workspace.sunrapp.extension.sketcher.MeshSketcher");
	}


	protected int selection = -1;
	/**
	 * Display-list id of the normal overlay, -1 until drawNormal generates one.
	 */
	protected int normal = -1;
	/**
	 * Display-list id of the local-axis overlay, -1 until drawLocalAxis generates one.
	 */
	protected int localAxis = -1;
	/**
	 * Raised by draw3D whenever the superclass rebuilds; the overlay list is recompiled only while
	 * this is true and the overlay is shown.
	 */
	protected boolean axisPending = false;
	protected boolean normalPending = false;
	protected InstantPanel instantPanel;
	/**
	 * Set to true before each scene trace and cleared as soon as one node with a geometry is
	 * drawn.
	 */
	public boolean isEmpty = false;
	public boolean renderAxis = false;
	public boolean renderNormal = false;
	/**
	 * When true, every mesh drawn in the scene has reverseNormals() called on it before it is sent
	 * to GL.
	 */
	public boolean reverseNormal = false;
	/**
	 * Persisted by restore and store under the sketch-type key.
	 */
	public float meshScale = 1;

	// empty constructor
	public MeshSketcher () {
		super ();
	}

	/**	Constructor.
	 */
	public MeshSketcher (Object referent) throws Exception {
		super (referent);
		// restore builds its keys from sketchType.getName(), so it must run after super(referent);
		// reset then runs with the restored options in place.
		restore ();

		reset ();
	}


	@Override
	public void actionPerformed (ActionEvent evt) {
		super.actionPerformed (evt);

	}

	@Override
	public void draw3D (GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();

		// Any condition that makes the superclass rebuild its lists also marks both overlays
		// stale, so they match the regenerated scene.
		if (initPending || isMute () || clearPending) {
			// regenerate normals and axis by precaution
			normalPending = true;
			axisPending = true;
		}
		// regenerate display list by precaution (clear(), cut(), ...)
		super.draw3D(drawable);

		// The push/pop pair keeps overlay state from leaking into later drawing.
		gl.glPushMatrix();
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		if(renderNormal){
			if(normalPending){
				drawNormal(drawable);
			}
			gl.glCallList(normal);
			// Cleared after the call so following frames replay the compiled list without
			// rebuilding it.
			normalPending = false;
		}

		if(renderAxis){
			if(axisPending){
				drawLocalAxis(drawable);
			}
			gl.glCallList(localAxis);
			axisPending = false;
		}
		gl.glPopAttrib();
		gl.glPopMatrix();

	}

	@Override
	protected int createSelectionDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// An id is generated even when nothing is selected; the early returns hand back this
		// uncompiled, empty list.
		int selection = gl.glGenLists(1);
		if (model.getSelection().isEmpty()) return selection;

		Collection<Item> selectionCollection = model.getSelection();
		// Keeps only selected items that this sketcher draws, so selections in other sketchers are
		// ignored.
		selectionCollection.retainAll (getItems ());
		if (selectionCollection.isEmpty ()) return selection;

		// The remaining items are treated as ArchiNode; traceGeometry then casts each node's
		// geometry to MeshGeometry.
		Collection<ArchiNode> nodeSelectionCollection = (Collection<ArchiNode>) (Collection<?>) selectionCollection;
		gl.glNewList(selection, GL2.GL_COMPILE);

			gl.glPushMatrix();
			gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
				// Culling off and line mode on both faces make the selected meshes show as full
				// wireframes, including back faces.
				gl.glDisable(GL2.GL_CULL_FACE);
				gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);

				// Selection mode swaps in the selection colour, uses line width 5 and adds each
				// node's bounding box.
				traceGeometry(gl,nodeSelectionCollection, true);
			gl.glPopAttrib();
			gl.glPopMatrix();

		gl.glEndList();

		return selection;
	}

	private void drawLocalAxis(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// A fresh list is generated on every rebuild and registered through addDisplayList with
		// the superclass.
		localAxis = gl.glGenLists(1);
		addDisplayList(localAxis);
		gl.glNewList(localAxis, GL2.GL_COMPILE);

			gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

				gl.glDisable(GL2.GL_LIGHTING);
				gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
				gl.glLineWidth(2);

				ArchiTree tree = ((ArchiModel) getModel()).getArchiTree ();
				// Copies the node collection before iterating; nodes are filtered again by type
				// below.
				Collection<ArchiNode> subjects = new ArrayList<ArchiNode>(tree.getNodes (sketchType));
				ArchiNode currentNode = null;
				for(Item item : subjects){
					if(item instanceof ArchiNode){
						// Loads the node id as the GL name so picking can map hits back to nodes.
						gl.glLoadName(item.getItemId());
						currentNode = (ArchiNode)item;
						if(currentNode.getType().equals(sketchType)){
							SimpleGeometry currentSimpleGeometry  = currentNode.getGeometry();
							if(currentSimpleGeometry == null){
								continue;
							}
							// position du noeud
							Vector4f position = currentSimpleGeometry.getPosition();
							Vector4f x = new Vector4f();
							currentSimpleGeometry.getTransformation().getColumn(0, x);

							// The y and z axes are normalised and scaled to the length of the x
							// column, so all three segments are equally long; for example x column
							// (2,0,0,0) and y column (0,5,0,0) give a y segment of (0,2,0,0).
							float length = x.length();

							Vector4f y = new Vector4f();
							currentSimpleGeometry.getTransformation().getColumn(1, y);
							y.normalize();
							y.scale(length);

							Vector4f z = new Vector4f();
							currentSimpleGeometry.getTransformation().getColumn(2, z);
							z.normalize();
							z.scale(length);

							// rouge
							gl.glColor3d(1, 0, 0);
							// Red segment: position plus the first transformation column.
							gl.glBegin(GL2.GL_LINES);
								gl.glVertex3d(position.x, position.y, position.z);
								gl.glVertex3d(position.x + x.x, position.y + x.y, position.z + x.z);
							gl.glEnd();

							// vert
							gl.glColor3d(0, 1, 0);
							gl.glBegin(GL2.GL_LINES);
								gl.glVertex3d(position.x, position.y, position.z);
								gl.glVertex3d(position.x + y.x, position.y + y.y, position.z + y.z);
							gl.glEnd();


							// bleu
							gl.glColor3d(0, 0, 1);
							gl.glBegin(GL2.GL_LINES);
								gl.glVertex3d(position.x, position.y, position.z);
								gl.glVertex3d(position.x + z.x, position.y + z.y, position.z + z.z);
							gl.glEnd();


						}
					}
				}
				// Restores the default width inside the list, before the attribute pop.
				gl.glLineWidth(1);
			gl.glPopAttrib();
		gl.glEndList();

	}

	private void drawNormal (GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// Like the axis list, a new list is generated and registered on each rebuild.
		normal = gl.glGenLists(1);
		addDisplayList(normal);
		gl.glNewList(normal, GL2.GL_COMPILE);
			gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

				gl.glDisable(GL2.GL_LIGHTING);
				gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
				gl.glColor3d(1, 0, 0);

				ArchiTree tree = ((ArchiModel) getModel()).getArchiTree ();
				Collection<ArchiNode> subjects = new ArrayList<ArchiNode>(tree.getNodes (sketchType));
				ArchiNode currentNode = null;
				for(Item item : subjects){
					if(item instanceof ArchiNode){
						gl.glLoadName(item.getItemId());
						currentNode = (ArchiNode)item;
						if(currentNode.getType().equals(sketchType)){
							SimpleGeometry currentSimpleGeometry  = currentNode.getGeometry();
							if(currentSimpleGeometry == null){
								continue;
							}

							// Uses the transformed mesh, so segments are in the same space as the
							// drawn geometry.
							Mesh mesh = currentSimpleGeometry.getTransformedMesh();
							if(mesh != null && mesh.getNormals() != null){
								Vector3f[] normals = mesh.getNormals();
								Point3f[] vertex = mesh.getPoints();
								// One segment per vertex, from the point to point plus normal;
								// normals are indexed like points, so the normals array must be at
								// least as long as the points array.
								for(int cpt = 0; cpt < vertex.length; cpt++){
									gl.glBegin(GL2.GL_LINES);
										gl.glVertex3d(vertex[cpt].x, vertex[cpt].y, vertex[cpt].z);
										gl.glVertex3d(vertex[cpt].x + normals[cpt].x, vertex[cpt].y + normals[cpt].y, vertex[cpt].z + normals[cpt].z);

									gl.glEnd();
								}
							}
						}
					}
				}

			gl.glPopAttrib();
		gl.glEndList();

	}


	/**
	 * Asks GL for one new texture name and returns it.
	 */
	protected int genTexture(GL2 gl) {
	  int[] tmp = new int[1];
	  gl.glGenTextures(1, tmp, 0);
	  return tmp[0];
	}

	/**	CapsisExtension method.
	 */
	@Override
	public String getAuthor () {

		return "J. Dupont";
	}

	/**	CapsisExtension method.
	 */
	@Override
	public String getDescription () {

		return Translator.swap ("MeshSketcher.description");
	}

	/**	CapsisExtension method.
	 */
	@Override
	public InstantPanel getInstantPanel () {
		// The panel is created on first request and the same instance is reused afterwards.
		if (instantPanel == null) {
			instantPanel = new MeshSketcherPanel (this);
		}
		return instantPanel;
	}

	/**	CapsisExtension method.
	 */
	@Override
	public String getName () {

		return Translator.swap ("MeshSketcher.name");
	}

	/**	CapsisExtension method.
	 */
	@Override
	public String getVersion () {
		return VERSION;
	}

	@Override
	public int createSceneDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// The GLUgl2 instance is not kept.
		new GLUgl2 ();

		int scene = gl.glGenLists(1);

		// list with compile mode
		gl.glNewList(scene, GL2.GL_COMPILE);


		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
			gl.glPushMatrix();

				gl.glDisable(GL2.GL_LIGHTING);
				gl.glDisable(GL2.GL_CULL_FACE);

				int polygonMode = GL2.GL_FILL;

				// Skeleton and outline both draw lines; alpha keeps fill but enables standard
				// source-alpha blending and back-face culling.
				switch(renderOption){
					case RENDER_SKELETON:
						polygonMode = GL2.GL_LINE;
						break;
					case RENDER_FILLED:
						polygonMode = GL2.GL_FILL;
						break;
					case RENDER_OUTLINE:
						polygonMode = GL2.GL_LINE;
						break;
					case RENDER_ALPHA:
						polygonMode = GL2.GL_FILL;
						gl.glEnable(GL2.GL_BLEND);
						gl.glEnable(GL2.GL_CULL_FACE);
						gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
						break;
				}

				gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, polygonMode);

				// Clockwise winding is front-facing while the scene is compiled; it is set back to
				// GL_CCW before the list ends.
				int frontFace = GL2.GL_CW;
				gl.glFrontFace(frontFace);

				// GL_NORMALIZE rescales normals distorted by transforms so lighting stays correct.
				gl.glEnable(GL2.GL_NORMALIZE);

				ArchiTree tree = ((ArchiModel) getModel()).getArchiTree ();
				// Each early return must pop the matrix and attributes and end the list in the
				// same order as the normal exit, or the list would be left open.
				if(tree == null){
					gl.glPopMatrix();
					gl.glPopAttrib();
					gl.glEndList();
					return scene;
				}
				Collection<ArchiNode> subjects = null ;
				try {
					subjects = tree.getNodes (sketchType);
					if(subjects == null){
						gl.glPopMatrix();
						gl.glPopAttrib();
						gl.glEndList();
						return scene;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Resetting both before the trace keeps colour choices from the previous build out
				// of this one.
				isEmpty = true;
				defaultMaterial = new MeshMaterial();
				traceGeometry(gl, subjects, false);

				// Turns off the states that traceGeometry and the alpha mode may have enabled
				// before the attribute pop.
				gl.glDisable(GL2.GL_TEXTURE_2D);
				gl.glDisable(GL2.GL_BLEND);
				gl.glDisable(GL2.GL_POLYGON_OFFSET_LINE);
				gl.glFrontFace(GL2.GL_CCW);
				gl.glPopMatrix();
			gl.glLineWidth(1);
			gl.glPopAttrib();
		gl.glEndList();
		return scene;
	}

	/**
	 * Returns true when no node in subjects had a geometry; every non-null geometry must be a
	 * MeshGeometry or the cast throws ClassCastException.
	 */
	private boolean traceGeometry(GL2 gl, Collection<ArchiNode> subjects, boolean selection) {
		boolean isEmpty = true;
		for (ArchiNode currentNode : subjects) {

			gl.glLoadName(currentNode.getItemId ());
			MeshGeometry currentSimpleGeometry  = (MeshGeometry) currentNode.getGeometry();
			if (currentSimpleGeometry != null) {
				isEmpty = false;
				traceGeometry(gl, currentNode, currentSimpleGeometry, selection);
			}

			// In selection mode every node gets its bounding box, including nodes with no
			// geometry.
			if(selection){
				BoundingBox3d bbox = currentNode.computeBBox(true);
				drawBbox(gl,bbox);
			}
		}
		return isEmpty;
	}

	/**
	 * Draws the twelve box edges: one loop at min.z, one loop at max.z, and four segments joining
	 * them; a null box only sets colour and width.
	 */
	private void drawBbox(GL2 gl, BoundingBox3d bbox) {
		SmartColor selectionColor = panel3D.getSelectionColor();
		gl.glLineWidth(2);
		gl.glColor4f(selectionColor.getRedf(), selectionColor.getGreenf(), selectionColor.getBluef(), 0);

		if(bbox != null){
			Point3d min = bbox.getMin();
			Point3d max = bbox.getMax();

			// les 4 bords de la face 1
			gl.glBegin(GL2.GL_LINE_LOOP);
			gl.glVertex3d(min.x, min.y, min.z);
			gl.glVertex3d(min.x, max.y, min.z);
			gl.glVertex3d(max.x, max.y, min.z);
			gl.glVertex3d(max.x, min.y, min.z);
			gl.glEnd();

			// les 4 bords de la face 2 (parallèle à la face 1)
			gl.glBegin(GL2.GL_LINE_LOOP);
			gl.glVertex3d(min.x, min.y, max.z);
			gl.glVertex3d(min.x, max.y, max.z);
			gl.glVertex3d(max.x, max.y, max.z);
			gl.glVertex3d(max.x, min.y, max.z);
			gl.glEnd();

			// les 4 arêtes reliant les faces parallèles
			// Ça dessine les lignes du bas vers le haut, comme pour un mur, le long d’un axe

			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(min.x, min.y, min.z);
			gl.glVertex3d(min.x, min.y, max.z);

			gl.glVertex3d(min.x, max.y, min.z);
			gl.glVertex3d(min.x, max.y, max.z);

			gl.glVertex3d(max.x, max.y, min.z);
			gl.glVertex3d(max.x, max.y, max.z);

			gl.glVertex3d(max.x, min.y, min.z);
			gl.glVertex3d(max.x, min.y, max.z);
			gl.glEnd();
		}
	}

	/**
	 * Picks the node's material, applies selection overrides, then draws a line segment or the
	 * mesh.
	 */
	private void traceGeometry(GL2 gl, ArchiNode currentNode, SimpleGeometry currentSimpleGeometry, boolean selectionMode) {
		if (currentSimpleGeometry != null ) {
			float[] color = new float[4];
			isEmpty = false;
			Mesh mesh = currentSimpleGeometry.getTransformedMesh();
			Vector4f currentPosition = currentSimpleGeometry.getPosition();
			Vector4f topPosition = currentSimpleGeometry.getTopPosition();


			MeshMaterial material = null;
			if(mesh != null && mesh.getMaterial() != null){
				material = new MeshMaterial(mesh.getMaterial());
			}
			boolean isGradientColor = false;
			// Because of the enclosing condition, this branch is only reached in
			// MATERIAL_DEFAULT_COLOR mode.
			if(!materialOption.equals(MaterialMode.MATERIAL_NODE_COLOR) && !materialOption.equals(MaterialMode.MATERIAL_TEXTURE)){
				if(materialOption.equals(MaterialMode.MATERIAL_DEFAULT_COLOR)){
					defaultMaterial.setDiffuse(meshDefaultColor.getColor4f());
					defaultMaterial.setAmbiant(meshDefaultColor.getComponents(null));
					defaultMaterial.setSpecular(meshDefaultColor.getComponents(null));
					material = defaultMaterial;
				}

			}else{
				// Priority: the node's own colour, then the mesh material, then meshDefaultColor;
				// the chosen values go into the shared defaultMaterial.
				Color defaultColor = (Color)currentNode.get(ArchiNode.defaultColorAttribute);

				if(defaultColor != null){
					defaultMaterial.setAmbiant(defaultColor.getComponents(null));
					defaultMaterial.setDiffuse(defaultColor.getComponents(null));
					defaultMaterial.setSpecular(defaultColor.getComponents(null));
					// A node colour with alpha 0 selects gradient drawing: for example (255,0,0,0)
					// sends a plain glColor and skips the lighting and material setup below.
					if(defaultColor.getAlpha() == 0){
						isGradientColor = true;
					}
				}else{
					if(material != null){
						defaultMaterial = material;
					}else{
						defaultMaterial.setAmbiant(meshDefaultColor.getComponents(null));
						defaultMaterial.setDiffuse(meshDefaultColor.getComponents(null));
						defaultMaterial.setSpecular(meshDefaultColor.getComponents(null));

					}
				}
				material = defaultMaterial;
				material.setTextureFileName(meshDefaultTexture);
			}

			// Selection mode discards the chosen material for one built from the selection colour,
			// and uses thicker lines (5 instead of 2).
			if(selectionMode){
				SmartColor selectionColor = panel3D.getSelectionColor();
				material = new MeshMaterial();
				material.setDiffuse(selectionColor.getComponents(null));
				material.setAmbiant(selectionColor.getComponents(null));
				material.setSpecular(selectionColor.getComponents(null));
				gl.glLineWidth(5);
			}else{
				gl.glLineWidth(2);
			}
			color = material.getDiffuse();

			// Skeleton mode and mesh-less nodes draw a position-to-top segment, but only for nodes
			// without linked components; a missing alpha component becomes 0.
			if(renderOption.equals(RenderMode.RENDER_SKELETON)  || mesh == null){
				if(!currentNode.hasLinkedComponents()){
					gl.glColor4d(color[0], color[1], color[2], color.length == 4? color[3]: 0);
					gl.glBegin(GL2.GL_LINES);
						gl.glVertex3d(currentPosition.x, currentPosition.y, currentPosition.z);
						gl.glVertex3d(topPosition.x, topPosition.y, topPosition.z);
					gl.glEnd();
				}
			}else{
				if(mesh != null){
					if(reverseNormal){
						mesh.reverseNormals();
					}
					if (isGradientColor) {
						gl.glColor4d(color[0], color[1], color[2], color.length == 4? color[3]: 0);
					} else {
						gl.glEnable(GL2.GL_LIGHTING);
						if(renderOption.equals(RenderMode.RENDER_ALPHA)){
							float[] diffuse = material.getDiffuse();
							// Arrays shorter than four are padded with zeros so alpha can be
							// written; for example diffuse {0.4,0.6,0} becomes {0.4,0.6,0,0.5}.
							if(diffuse.length < 4){
								diffuse = Arrays.copyOf(diffuse, 4);
							}
							float[] ambiant = material.getAmbiant();
							if(ambiant.length < 4){
								ambiant = Arrays.copyOf(ambiant, 4);
							}
							float[] specular = material.getSpecular();
							if(specular.length < 4){
								specular = Arrays.copyOf(specular, 4);
							}
							diffuse[3] = 0.5f;
							ambiant[3] = 0.5f;
							specular[3] = 0.5f;
							material.setDiffuse(diffuse);
							material.setAmbiant(ambiant);
							material.setSpecular(specular);
						}
						// Material values apply to front faces only, which are clockwise in the
						// scene list.
						gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT, material.getAmbiant(), 0 );
						gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_DIFFUSE, material.getDiffuse(), 0 );
						gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_SPECULAR, material.getSpecular(), 0 );
						gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_EMISSION, material.getEmission(), 0 );
						gl.glMaterialf(GL2.GL_FRONT, GL2.GL_SHININESS, material.getShininess() );
					}

					drawMesh(mesh,gl);
				}

			}
		}
	}

	private void drawMesh(Mesh mesh, GL2 gl) {
		int glMode = GL2.GL_TRIANGLES;
		// Maps the mesh draw mode to a GL primitive, falling back to triangles.
		switch (mesh.getDrawMode()) {
		case TRIANGLES:
			glMode = GL2.GL_TRIANGLES;
			break;
		case TRIANGLE_STRIP:
			glMode = GL2.GL_TRIANGLE_STRIP;
			break;
		case TRIANGLE_FAN:
			glMode = GL2.GL_TRIANGLE_FAN;
			break;
		case POLYGON:
			glMode = GL2.GL_POLYGON;
			break;
		case POINTS:
			glMode = GL2.GL_POINTS;
			break;

		default:
			glMode = GL2.GL_TRIANGLES;
			break;
		}

		Point3f[] pts3d = mesh.getPoints();
		Vector3f[] norm3d = mesh.getNormals();
		Point2f[] uv = mesh.getUVTexture();
		int[][] faces = mesh.getPaths();

		gl.glPushMatrix();
		int numFace = 0;
		// Each face gets its own glBegin/glEnd, so strips, fans and polygons never join across
		// faces.
		for(int[] face : faces){
			gl.glBegin(glMode);
			for(int index = 0; index < face.length; index++){
				// Texture coordinate and normal are set before the vertex because GL attaches the
				// current attributes when the vertex is issued; null entries are skipped.
				if (uv != null && uv[face[index]] != null) {
					gl.glTexCoord2f(uv[face[index]].getX(), uv[face[index]].getY());
				}
				if(norm3d != null && norm3d[face[index]] != null){
					gl.glNormal3f(norm3d[face[index]].getX(), norm3d[face[index]].getY(), norm3d[face[index]].getZ());
				}
				if(pts3d != null && pts3d[face[index]] != null){
					gl.glVertex3d(pts3d[face[index]].getX(), pts3d[face[index]].getY(), pts3d[face[index]].getZ());
				}
			}
			numFace++;
			gl.glEnd();
		}
		gl.glPopMatrix();
	}



	/**	Returns true if e is a collection of compatible trees.
	 */
	@Override
	public boolean matchWith (Object referent) {
		try {
			if (referent instanceof Collection) {

				Collection c = (Collection) referent;
				if (c.isEmpty ()) return false;

				Collection reps = AmapTools.getRepresentatives (c);
				Iterator i = reps.iterator ();
				while (i.hasNext ()) {
					Object o = i.next ();
					// it must be tree nodes
					if (!(o instanceof ArchiNode))
						return false;

				}
				return true;

			}
		} catch (Exception e) {
			Log.println (Log.ERROR, "MeshSketcher.matchWith ()", "Error in matchWith () (returned false)", e);
		}
		return false;
	}

	/**
	 * Gives every mesh of this sketch type the same material built from meshDefaultColor and
	 * meshDefaultTexture; nodes without a MeshGeometry or a mesh are skipped.
	 */
	public void updateMaterial(){
		ArchiModel model = (ArchiModel) getModel();
		Collection<ArchiNode> subjects = null ;
		try {
			subjects = model.getNodes ((ArchiType) sketchType);
			if(subjects == null){
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MeshMaterial material = new MeshMaterial();
		// If meshDefaultColor is null, a plain new material is shared instead.
		if (meshDefaultColor != null) {
			material.setAmbiant(meshDefaultColor.getComponents(null));
			material.setDiffuse(meshDefaultColor.getComponents(null));
			material.setSpecular(meshDefaultColor.getComponents(null));
			material.setTextureFileName(meshDefaultTexture);
		}
		ArchiNode currentNode = null;
		for (ArchiNode item : subjects) {
			currentNode = item;
			SimpleGeometry currentSimpleGeometry  = currentNode.getGeometry();
			if(currentSimpleGeometry == null || !(currentSimpleGeometry instanceof MeshGeometry)){
				continue;
			}
			if(((MeshGeometry)currentSimpleGeometry).getMesh() == null){
				continue;
			}
			((MeshGeometry)currentSimpleGeometry).getMesh().setMaterial(material);
		}
	}

	/**	Returns the items to select for the specified uniqueIds.
	 */
	@Override
	public Collection select3D (Collection uniqueIds) {
		// Each id must be an Integer; ids not found in the model cache, or naming a node of
		// another type, are dropped.
		Collection result = new ArrayList();
		if (uniqueIds == null) return result;

		((ArchiModel) getModel()).getArchiTree ();

		Iterator i = uniqueIds.iterator ();
		while (i.hasNext ()) {
			int uniqueId = (Integer) i.next ();

			// The uniqueId refers to a node
			ArchiNode node = ((ArchiModel) model).getCache ().getNode (uniqueId);
			if (node != null  && node.getType ().equals (sketchType)) {
				result.add (node);
			}
		}

		return result;
	}

	/**	CapsisExtension method.
	 */
	@Override
	public void restore () {
		SunRAppSettings settings = (SunRAppSettings) Current.getInstance ().getProject ().getModel ().getSettings ();

		// All parameters are stored with this prefix
		meshDefaultColor = new SmartColor (settings.getProperty ("MeshSketcher.meshColor." + sketchType.getName (), meshDefaultColor));
		meshScale = settings.getProperty ("MeshSketcher.meshScale." + sketchType.getName (), meshScale);
		// valueOf needs the stored text to match a MaterialMode constant name exactly, or it
		// throws IllegalArgumentException.
		materialOption = MaterialMode.valueOf(settings.getProperty ("MeshSketcher.materialOption." + sketchType.getName (), materialOption));
		reverseNormal = settings.getProperty ("MeshSketcher.reverseNormal." + sketchType.getName (), reverseNormal);

	}

	/**	CapsisExtension method.
	 */
	@Override
	public void store () {
		// Writes the same four keys that restore reads; renderOption is not persisted.
		SunRAppSettings settings = (SunRAppSettings) Current.getInstance ().getProject ().getModel ().getSettings ();

		// All parameters are stored with this prefix
		settings.setProperty ("MeshSketcher.meshColor." + sketchType.getName (), meshDefaultColor);
		settings.setProperty ("MeshSketcher.meshScale." + sketchType.getName (), meshScale);
		settings.setProperty ("MeshSketcher.materialOption." + sketchType.getName (), materialOption);
		settings.setProperty ("MeshSketcher.reverseNormal." + sketchType.getName (), reverseNormal);

	}

	/**	Comparable interface.
	 */
	@Override
	public int compareTo (Object o) {
		// Orders MeshSketchers by sketch type; any other object sorts before this one.
		if (o instanceof MeshSketcher) {
			Sketcher s = (Sketcher) o;

			return sketchType.compareTo (s.getSketchType ());
		}

		return 1; // this is after
	}

	/* Material and render mode enumerations */




	public enum MaterialMode {
		MATERIAL_NODE_COLOR,
		MATERIAL_DEFAULT_COLOR,
		MATERIAL_TEXTURE;
	}

	/**
	 * Polygon style applied in createSceneDisplayList; skeleton also switches traceGeometry to
	 * line segments.
	 */
	public enum RenderMode {
		RENDER_SKELETON,
		RENDER_FILLED,
		RENDER_OUTLINE,
		RENDER_ALPHA;
	}


}

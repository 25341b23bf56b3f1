/*
 * Renders the architecture nodes of one sketch type as OpenGL display lists. The scene list draws
 * each node's transformed mesh. In skeleton mode, or when a node has no mesh, it draws a line from
 * the node's position to its top position instead. The selection list outlines the selected nodes
 * with bounding boxes and wireframes in the selection color, and optional lists show vertex
 * normals and local axes. draw3D lets the superclass draw the scene, then rebuilds the normal and
 * axis lists only when they are flagged pending, and calls them. restore and store keep the color,
 * scale, material mode and normal reversal in the project settings, under keys ending with the
 * sketch type name.
 */
package jeeb.xplo.extension.sketcher;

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
import jeeb.xplo.kernel.XploSettings;

/**
 * MeshSketcher draws a mesh in the 3D view
 *
 */
public class MeshSketcher2 extends Sketcher {

	static {
		// Registers the translation bundle when the class loads, so getName and getDescription can
		// resolve their keys.
		Translator.addBundle("jeeb.xplo.extension.sketcher.MeshSketcher2");
	}
	public static final String VERSION = "1.0";
	/**
	 * Chooses where traceGeometry takes each node's material from; restore and store keep it by
	 * enum name.
	 */
	public  enum MaterialMode {
		MATERIAL_NODE_COLOR, MATERIAL_DEFAULT_COLOR, MATERIAL_TEXTURE
	}
	/**
	 * createSceneDisplayList maps each value to a polygon mode; RENDER_SKELETON also makes
	 * traceGeometry draw lines instead of meshes.
	 */
	public  enum RenderMode{
		RENDER_SKELETON,
		RENDER_FILLED,
		RENDER_OUTLINE,
		RENDER_ALPHA
	}
	public MaterialMode materialOption = MaterialMode.MATERIAL_NODE_COLOR;
	public RenderMode renderOption = RenderMode.RENDER_FILLED;
	/**
	 * Fallback color, used when a node has neither a default color attribute nor a mesh material,
	 * and always used in MATERIAL_DEFAULT_COLOR mode.
	 */
	protected SmartColor meshDefaultColor = new SmartColor(53, 152, 48);
	/**
	 * Shared material whose components traceGeometry overwrites for each node;
	 * createSceneDisplayList replaces it before every scene build so values from a previous build
	 * do not carry over.
	 */
	public MeshMaterial defaultMaterial = new MeshMaterial();

	public float minValueColor = 0f;
	public float maxValueColor = 100f;
	public String meshDefaultTexture;
	/**
	 * Display-list ids; -1 means no list has been generated yet, and drawNormal and drawLocalAxis
	 * store their generated ids in normal and localAxis.
	 */
	protected int selection = -1;
	protected int normal = -1;
	protected int localAxis = -1;
	/**
	 * Set in draw3D when the superclass is about to rebuild, and cleared once the lists are
	 * called, so each auxiliary list is compiled once per rebuild rather than every frame.
	 */
	protected boolean axisPending = false, normalPending = false;
	protected InstantPanel instantPanel;
	
	/**
	 * Set to true at the start of a scene build; the per-node traceGeometry sets it to false as
	 * soon as one node has a geometry.
	 */
	public boolean isEmpty = false;
	
	public boolean renderAxis = false;
	public boolean renderNormal=false;
	public boolean reverseNormal=false;
	public boolean lightBackface=false;
	public float meshScale = 1.0f;
	// Empty constructor for Swaper
	public MeshSketcher2() {

	}
	/**
	 * Default
	 */
	public MeshSketcher2(Object referent) throws Exception {
		super(referent);

		// restore reads the inherited sketchType to build its keys, so it must run after
		// super(referent); reset then refreshes the sketcher with the restored values.
		restore(); // loads preference for this sketcher

		reset(); // sketcher's state and gui forced resetting (refresh)
	}
	/**
	 * From ActionListener.
	 */
	public void actionPerformed(ActionEvent evt) {
		super.actionPerformed(evt);
	}
	/**
	 * Visible display list construction.
	 */
	public void draw3D(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// After an update with a new model in reference
		if (initPending || isMute() || clearPending) {
			// A pending initialisation, mute state or clear means the node set may change, so both
			// auxiliary lists are marked stale and rebuilt from the new nodes.
			normalPending = true;
			axisPending = true;
		}

		// Draw the scene display list
		super.draw3D(drawable);
		// Pushing the matrix and all attributes keeps the state changes of the auxiliary lists
		// from leaking into later drawing.
		gl.glPushMatrix();
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

		// The list is compiled only while its pending flag is set; later frames just call the
		// cached id.
		if(renderNormal) {
			if (normalPending) {
				drawNormal(drawable);
			}
			gl.glCallList(normal);
			normalPending = false;
		}
		if(renderAxis) {
			if (axisPending) {
				drawLocalAxis(drawable);
			}
			gl.glCallList(localAxis);
			axisPending = false;
		}
		gl.glPopAttrib();
		gl.glPopMatrix();
	}
	/**
	 * Selection display list construction. This step is achieved after a new
	 * selection.
	 */
	protected int createSelectionDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();

		// Draw the selection in a list that will be called whenever
		// rotation, panning and zooming are made, not regenerated.
		// This reduces slightly the speed but the feeling of
		// immediateness is good.
		int selection = gl.glGenLists(1);

		// No selection: just exit
		if (model.getSelection().isEmpty()) {
			// The generated id is returned even when nothing is selected; it is simply never
			// compiled.
			return selection;
		}

		// There's a selection, collect and retain nodes managed by this
		// Sketcher (no other types)
		Collection selectionCollection = ((Collection) model.getSelection());
		// Keeps only the selected items that are among this sketcher's own items, so nodes drawn
		// by other sketchers are not highlighted.
		selectionCollection.retainAll(getItems());
		if (selectionCollection.isEmpty()) {
			return selection;
		}
		Collection<ArchiNode> nodeSelectionCollection = selectionCollection;
		// Highlight the selected nodes in a display list.

		gl.glNewList(selection, GL2.GL_COMPILE);
		gl.glPushMatrix();
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

		// With culling and lighting off and polygons drawn as lines, selected meshes appear as
		// wireframes in the flat selection color whichever way they face.
		gl.glDisable(GL2.GL_CULL_FACE);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);

		// Passing true makes traceGeometry draw each node's bounding box, load name 0 and force
		// the selection color.
		traceGeometry(gl, nodeSelectionCollection, true);

		gl.glPopAttrib();
		gl.glPopMatrix();
		gl.glEndList();

		return selection;
	}
	/**
	 * Rotation axis display list construction.
	 */
	private void drawLocalAxis(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		localAxis = gl.glGenLists(1);
		addDisplayList(localAxis);

		gl.glNewList(localAxis, GL2.GL_COMPILE);
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
		gl.glLineWidth(2);
		ArchiTree tree = ((ArchiModel) getModel()).getArchiTree();
		// Nodes are fetched by sketchType; the exact type test below drops any other types the
		// tree returns.
		Collection<ArchiNode> subjects = new ArrayList<ArchiNode>(tree.getNodes(sketchType));
		ArchiNode currentNode = null;
		for (Item item : subjects) {
			if (!(item instanceof ArchiNode)) {
				continue;
			}
			// Loads the item id as the GL name, which only takes effect when the view is rendered
			// in selection mode.
			gl.glLoadName(item.getItemId());
			currentNode = (ArchiNode) item;
			if (currentNode.getType().equals(sketchType)) {
				SimpleGeometry currentSimpleGeometry = currentNode.getGeometry();
				if (currentSimpleGeometry == null)
					continue;
				Vector4f position = currentSimpleGeometry.getPosition();
				Vector4f x = new Vector4f();
				currentSimpleGeometry.getTransformation().getColumn(0, x);
				// The three axes share the length of the X column. For example, an X column
				// (2,0,0) and a Y column (0,5,0) give a Y axis of (0,2,0).
				float length = x.length();
				Vector4f y = new Vector4f();
				currentSimpleGeometry.getTransformation().getColumn(1, y);
				y.normalize();
				y.scale(length);
				Vector4f z = new Vector4f();
				currentSimpleGeometry.getTransformation().getColumn(2, z);
				z.normalize();
				z.scale(length);

				// X is drawn in red, Y in green and Z in blue, each starting at the node position.
				gl.glColor3d(1f, 0f, 0f);
				gl.glBegin(GL2.GL_LINES);
				gl.glVertex3d(position.x, position.y, position.z);
				gl.glVertex3d(position.x + x.x, position.y + x.y, position.z + x.z);
				gl.glEnd();
				gl.glColor3d(0f, 1f, 0f);
				gl.glBegin(GL2.GL_LINES);
				gl.glVertex3d(position.x, position.y, position.z);
				gl.glVertex3d(position.x + y.x, position.y + y.y, position.z + y.z);
				gl.glEnd();
				gl.glColor3d(0f, 0f, 1f);
				gl.glBegin(GL2.GL_LINES);
				gl.glVertex3d(position.x, position.y, position.z);
				gl.glVertex3d(position.x + z.x, position.y + z.y, position.z + z.z);
				gl.glEnd();

			}
		}
		gl.glLineWidth(1);
		gl.glPopAttrib();
		gl.glEndList();
	}
	/**
	 * Normal display list construction.
	 */
	private void drawNormal (GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		normal = gl.glGenLists(1);
		addDisplayList(normal);

		gl.glNewList(normal, GL2.GL_COMPILE);
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);

		gl.glColor3d(1f, 0f, 0f);
		ArchiTree tree = ((ArchiModel) getModel()).getArchiTree();
		Collection<ArchiNode> subjects = new ArrayList<ArchiNode>(tree.getNodes(sketchType));
		ArchiNode currentNode = null;
		for (Item item : subjects) {
			if (!(item instanceof ArchiNode)) {
				continue;
			}
			gl.glLoadName(item.getItemId());
			currentNode = (ArchiNode) item;
			if (currentNode.getType().equals(sketchType)) {
				SimpleGeometry currentSimpleGeometry = currentNode.getGeometry();
				if (currentSimpleGeometry == null)
					continue;
				Mesh mesh = currentSimpleGeometry.getTransformedMesh();
				if (mesh != null) {
					Vector3f[] normals = mesh.getNormals();
					Point3f[] vertex = mesh.getPoints();

					// A mesh without normals draws nothing; otherwise each point is paired with
					// the normal at the same index.
					for (int cpt=0; normals != null && cpt<vertex.length; cpt++) {
						gl.glBegin(GL2.GL_LINES);
						gl.glVertex3d(vertex[cpt].x, vertex[cpt].y, vertex[cpt].z);
						// Display a short normal (0.1 times the normal vector)
						gl.glVertex3d(vertex[cpt].x+(normals[cpt].x*0.1), vertex[cpt].y+(normals[cpt].y*0.1), vertex[cpt].z+(normals[cpt].z*0.1));
						gl.glEnd();
					}
				}
			}
		}
		gl.glPopAttrib();
		gl.glEndList();
	}
	/**
	 * Asks GL for one texture name and returns it.
	 */
	protected int genTexture(GL2 gl) {
		int[] tmp = new int[1];
		gl.glGenTextures(1, tmp, 0);
		return tmp[0];
	}
	/**
	 * Info.
	 */
	public String getAuthor() {
		return "J. Doe";
	}
	/**
	 * Info.
	 */
	public String getDescription() {
		return Translator.swap("MeshSketcher2.description");
	}
	/**
	 * There is an instantPannel for personal settings. It will appear when
	 * "Settings" button is actionned
	 */
	public InstantPanel getInstantPanel() {
		// The panel is created on first request and reused afterwards.
		if (instantPanel == null)
			instantPanel = new MeshSketcherPanel2(this);
		return instantPanel;
	}
	/**
	 * Info.
	 */
	public String getName() {
		return Translator.swap("MeshSketcher2.name");
	}
	/**
	 * Info.
	 */
	public String getVersion() {
		return VERSION;
	}

	public int createSceneDisplayList (GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		new GLUgl2();

		int scene = gl.glGenLists(1);

		gl.glNewList(scene, GL2.GL_COMPILE);
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glPushMatrix();
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_CULL_FACE);
		int polygonMode = GL2.GL_FILL;
		// SKELETON and OUTLINE both use line polygons. ALPHA fills the polygons and enables
		// blending with source-alpha weighting, and culling so that back faces are not blended
		// over front faces.
		switch (renderOption){
		case RENDER_SKELETON:
			polygonMode = GL2.GL_LINE;
			break;
		case RENDER_FILLED:
			polygonMode = GL2.GL_FILL;
			break;
		case RENDER_OUTLINE:
			polygonMode = GL2.GL_LINE;break;
		case RENDER_ALPHA:
			polygonMode = GL2.GL_FILL;
			gl.glEnable(GL2.GL_BLEND);
			gl.glEnable(GL2.GL_CULL_FACE);
			gl.glBlendFunc (GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
			break;
		}
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, polygonMode);
		int frontFace = GL2.GL_CCW;
		gl.glFrontFace(frontFace);
		// GL_NORMALIZE rescales normals after transformation so that scaled meshes still light
		// correctly.
		gl.glEnable(GL2.GL_NORMALIZE);


		ArchiModel model = ((ArchiModel) getModel());
		ArchiTree tree = model.getArchiTree();
		// Without a tree, the list is closed empty and its id is still returned.
		if (tree == null) {
			gl.glPopMatrix();
			gl.glPopAttrib();
			gl.glEndList();
			return scene;
		}

		Collection subjects = null;
		try {
			subjects = tree.getNodes(sketchType);
			if (subjects == null) {
				return scene;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset here; traceGeometry sets it to false as soon as a node has a geometry.
		isEmpty=true;
		// temporary application of a new default material
		defaultMaterial = new MeshMaterial();

		traceGeometry(gl, subjects, false);
		// These resets happen inside the list; glPopAttrib then restores the state that was saved
		// at its start.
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
	 * Loads each node's item id as the GL name for picking in scene mode, or name 0 plus a
	 * bounding box in selection mode, then draws every node that has a geometry. Returns true when
	 * no node has a geometry.
	 */
	private boolean traceGeometry(GL2 gl, Collection<ArchiNode> subjects, boolean selection) {
		boolean isEmpty = true;
		for (ArchiNode currentNode : subjects) {
			if(!selection)
				gl.glLoadName(currentNode.getItemId());
			else {
				gl.glLoadName(0);// coz non-primitive items should not be selectable
				BoundingBox3d bbox = currentNode.computeBBox(true);
				drawBbox(gl, bbox);
			}

			// try to get geometry of any node type
			SimpleGeometry currentSimpleGeometry = currentNode.getGeometry();
			if (currentSimpleGeometry != null) {
				isEmpty = false;
				traceGeometry(gl, currentNode, currentSimpleGeometry, selection);
			}
		}
		return isEmpty;
	}
	/**
	 * Draws the 12 box edges: one rectangle at min.z and one at max.z, then four lines joining
	 * their corners. Line width and color are set even when bbox is null, and the alpha is 0.
	 */
	private void drawBbox (GL2 gl, BoundingBox3d bbox) {
		// Get selection color
		SmartColor selectionColor = panel3D.getSelectionColor();
		gl.glLineWidth(2);
		gl.glColor4f(selectionColor.getRedf(), selectionColor.getGreenf(), selectionColor.getBluef(), 0f);
		if (bbox != null) {
			Point3d min = bbox.getMin();
			Point3d max = bbox.getMax();
			gl.glBegin(GL2.GL_LINE_LOOP);
			gl.glVertex3d(min.x, min.y, min.z);
			gl.glVertex3d(min.x, max.y, min.z);
			gl.glVertex3d(max.x, max.y, min.z);
			gl.glVertex3d(max.x, min.y, min.z);
			gl.glEnd();

			gl.glBegin(GL2.GL_LINE_LOOP);
			gl.glVertex3d(min.x, min.y, max.z);
			gl.glVertex3d(min.x, max.y, max.z);
			gl.glVertex3d(max.x, max.y, max.z);
			gl.glVertex3d(max.x, min.y, max.z);
			gl.glEnd();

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
	 * Picks a material according to materialOption, overrides it when drawing a selection, then
	 * draws either a skeleton line or the lit or flat-colored mesh.
	 */
	private void traceGeometry(GL2 gl, ArchiNode currentNode, SimpleGeometry currentSimpleGeometry, boolean selectionMode) {
		if (currentSimpleGeometry != null) {
			float[] color=new float[4];
			isEmpty = false;
			Mesh mesh = currentSimpleGeometry.getTransformedMesh();

			Vector4f currentPosition = currentSimpleGeometry.getPosition();
			Vector4f topPosition = currentSimpleGeometry.getTopPosition();

			MeshMaterial material = null;
			if(mesh != null && mesh.getMaterial()!=null) {
				material = new MeshMaterial(mesh.getMaterial());
			}

			boolean isGradientColor=false;
			// Try to get a material from the mesh or the model
			if(materialOption.equals(MeshSketcher2.MaterialMode.MATERIAL_NODE_COLOR) || materialOption.equals(MeshSketcher2.MaterialMode.MATERIAL_TEXTURE)) {
				Color defaultColor = (Color) currentNode.get(ArchiNode.defaultColorAttribute);
				if(defaultColor!= null){
					defaultMaterial.setAmbiant(defaultColor.getComponents(null));
					defaultMaterial.setDiffuse(defaultColor.getComponents(null));
					defaultMaterial.setSpecular(defaultColor.getComponents(null));
					// A node color with alpha 0 marks a gradient color; its mesh is then drawn
					// with a plain glColor instead of lit material properties.
					if(defaultColor.getAlpha()==0){
						isGradientColor=true;
					}
				} else if(material!=null) {
					defaultMaterial=material;
				} else {
					defaultMaterial.setAmbiant(meshDefaultColor.getComponents(null));
					defaultMaterial.setDiffuse(meshDefaultColor.getComponents(null));
					defaultMaterial.setSpecular(meshDefaultColor.getComponents(null));
				}
				material = defaultMaterial;
				material.setTextureFileName(meshDefaultTexture);
			} else if(materialOption.equals(MaterialMode.MATERIAL_DEFAULT_COLOR)){
				defaultMaterial.setDiffuse(meshDefaultColor.getColor4f());
				defaultMaterial.setAmbiant(meshDefaultColor.getComponents(null));
				defaultMaterial.setSpecular(meshDefaultColor.getComponents(null));
				material=defaultMaterial;
			}

			// Force material in case of selection
			if(selectionMode) {
				SmartColor selectionColor = panel3D.getSelectionColor();
				material = new MeshMaterial();
				material.setDiffuse(selectionColor.getComponents(null));
				material.setAmbiant(selectionColor.getComponents(null));
				material.setSpecular(selectionColor.getComponents(null));

				gl.glLineWidth(5);
			} else {
				gl.glLineWidth(2);
			}
			// The diffuse color is used for skeleton lines and for gradient-colored meshes.
			color =	material.getDiffuse();

			// Draws a line from the node position to the top position when in skeleton mode or
			// when the node has no mesh; nodes with linked components draw nothing here.
			if(renderOption.equals(RenderMode.RENDER_SKELETON) || mesh == null) {
				// only to check when primitives used...

				if(!currentNode.hasLinkedComponents())	{
					// A diffuse array with only three components gets alpha 0.
					gl.glColor4d(color[0], color[1], color[2], color.length==4 ? color[3] : 0);
					gl.glBegin(GL2.GL_LINES);
					gl.glVertex3d(currentPosition.x, currentPosition.y, currentPosition.z);
					// line from node position to top node position
					gl.glVertex3d(topPosition.x, topPosition.y, topPosition.z);
					gl.glEnd();
				}
			} else {
				// Set the material depending on the mode

				if(mesh!=null){
					// The reversal is applied to the transformed mesh just before it is drawn.
					if(reverseNormal) {
						// Reverse the mesh
						mesh.reverseNormals();
					}
					// Two-sided lighting is switched on only for this mesh and switched off again
					// after drawMesh.
					if(lightBackface)
						gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1);

					if(isGradientColor) {
						gl.glColor4d(color[0], color[1], color[2], color.length==4 ? color[3] : 0);
					} else {
						gl.glEnable(GL2.GL_LIGHTING);
						// In alpha mode, ambient, diffuse and specular are padded to four
						// components (the padding is 0), then given alpha 0.5. For example,
						// diffuse {0.2,0.6,0.2} becomes {0.2,0.6,0.2,0.5}.
						if(renderOption.equals(RenderMode.RENDER_ALPHA)){
							float[] diffuse = material.getDiffuse();
							if(diffuse.length<4)
								diffuse=Arrays.copyOf(diffuse,4);
							float[]	ambiant = material.getAmbiant();
							if(ambiant.length<4)
								ambiant=Arrays.copyOf(ambiant,4);
							float[] specular = material.getSpecular();
							if(specular.length<4)
								specular=Arrays.copyOf(specular,4);
							diffuse[3]=.5f;
							ambiant[3]=.5f;
							specular[3]=.5f;
							material.setDiffuse(diffuse);
							material.setAmbiant(ambiant);
							material.setSpecular(specular);
						}
						// Set front material
						int matMode = GL2.GL_FRONT;
						// When back faces are lit, the material is applied to both faces so that
						// they shade alike.
						if(lightBackface){
							matMode = GL2.GL_FRONT_AND_BACK;
						}
						gl.glMaterialfv(matMode, GL2.GL_AMBIENT, material.getAmbiant(), 0);
						gl.glMaterialfv(matMode, GL2.GL_DIFFUSE, material.getDiffuse(), 0);
						gl.glMaterialfv(matMode, GL2.GL_SPECULAR, material.getSpecular(), 0);
						gl.glMaterialfv(matMode, GL2.GL_EMISSION, material.getEmission(), 0);
						gl.glMaterialf(matMode, GL2.GL_SHININESS, material.getShininess());

					}
					drawMesh(mesh, gl);

					if(lightBackface)
						gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 0);
				}
			}
		}
	}
	/**
	 * Maps the mesh draw mode to a GL primitive, using triangles by default, and issues one
	 * glBegin/glEnd block per face path. Each index in a path selects a texture coordinate, a
	 * normal and a point; these are emitted in that order, because GL attaches the current
	 * coordinate and normal to the next vertex. Null arrays or entries are skipped.
	 */
	private void drawMesh (Mesh mesh, GL2 gl) {
		int glMode = GL2.GL_TRIANGLES;
		switch(mesh.getDrawMode()) {
		case TRIANGLES :  glMode = GL2.GL_TRIANGLES; break;
		case TRIANGLE_STRIP :  glMode = GL2.GL_TRIANGLE_STRIP; break;
		case TRIANGLE_FAN :  glMode = GL2.GL_TRIANGLE_FAN; break;
		case POLYGON :  glMode = GL2.GL_POLYGON; break;
		case POINTS :  glMode = GL2.GL_POINTS; break;
		default :  glMode = GL2.GL_TRIANGLES; break;
		}
		Point3f[] pts3d = mesh.getPoints();
		Vector3f[] norm3d = mesh.getNormals();
		Point2f[] uv = mesh.getUVTexture();
		int[][] faces = mesh.getPaths();
		gl.glPushMatrix();
		// Draw each face with the selected primitive
		int numFace=0;
		for (int[] face : faces) {
			gl.glBegin(glMode);
			for (int i=0; i<face.length; ++i) {
				if (uv!=null && uv[face[i]]!=null)
					gl.glTexCoord2f(uv[face[i]].getX(), uv[face[i]].getY());
				if (norm3d!=null && norm3d[face[i]]!=null)
					gl.glNormal3f(norm3d[face[i]].getX(), norm3d[face[i]].getY(), norm3d[face[i]].getZ());
				if (pts3d!=null && pts3d[face[i]]!=null)
					gl.glVertex3d(pts3d[face[i]].getX(), pts3d[face[i]].getY(), pts3d[face[i]].getZ());
			}
			numFace++;
			gl.glEnd();
		}

		gl.glPopMatrix();
	}
	/**
	 * Will this Sketcher suit to the current project ? (when used in GScene)
	 */
	public boolean matchWith (Object referent) {
		try {
			if (referent instanceof Collection) {
				Collection c = (Collection) referent;
				if (c.isEmpty())
					return false;
				Collection reps = AmapTools.getRepresentatives(c);

				for (Iterator i = reps.iterator(); i.hasNext();) {
					Object o = i.next();
					if (!(o instanceof ArchiNode))
						return false;
				}
				return true;
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "MeshSketcher2.matchWith ()", "Error in matchWith () (returned false)", e);
		}
		return false;
	}
	/**
	 *	Update the materials and texture of the meshes.
	 */ 
	public void updateMaterial() {
		ArchiModel model = (ArchiModel) getModel();
		Collection subjects = null;
		try {
			subjects = model.getNodes((ArchiType) sketchType);
			if (subjects == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MeshMaterial material = new MeshMaterial();
		if(meshDefaultColor!=null){
			material.setAmbiant(meshDefaultColor.getComponents(null));
			material.setDiffuse(meshDefaultColor.getComponents(null));
			material.setSpecular(meshDefaultColor.getComponents(null));
			material.setTextureFileName(meshDefaultTexture);
		}
		ArchiNode currentNode = null;
		Iterator geomIt = subjects.iterator();
		while (geomIt.hasNext()) {
			currentNode = (ArchiNode) geomIt.next();
			SimpleGeometry currentSimpleGeometry = currentNode.getGeometry();
			if( currentSimpleGeometry == null
				|| !(currentSimpleGeometry instanceof MeshGeometry)
				|| ((MeshGeometry) currentSimpleGeometry).getMesh()==null) {
				continue;
			}
			((MeshGeometry) currentSimpleGeometry).getMesh().setMaterial(material);
		}
	}
	/**
	 * @return the currently selected items among given representative ids.
	 */
	public Collection select3D(java.util.Collection uniqueIds) {
		// Maps each picked id to a node through the model cache and keeps only nodes of the sketch
		// type; a null argument gives an empty list. Each id must be an Integer, or the cast
		// fails.
		Collection result = new ArrayList();
		if (uniqueIds == null) {
			return result;
		}
		((ArchiModel) getModel()).getArchiTree();
		for (Iterator i = uniqueIds.iterator(); i.hasNext();) {
			int uniqueId =   (Integer) i.next();
			ArchiNode node = ((ArchiModel) model).getCache().getNode(uniqueId);
			if (node != null && node.getType().equals(sketchType))
				result.add(node);
		}
		return result;
	}
	/**
	 * Each setting is read with the current field value as its default, so missing keys leave the
	 * field unchanged. Keys end with the sketch type name, giving each type its own settings.
	 */
	public void restore() {
		XploSettings settings = (XploSettings) Current.getInstance().getProject().getModel().getSettings();
		this.meshDefaultColor = new SmartColor(settings.getProperty("MeshSketcher2.meshColor."+sketchType.getName(),
				this.meshDefaultColor));
		this.meshScale = settings.getProperty ("MeshSketcher2.meshScale." + sketchType.getName(), 
				this.meshScale);
		this.materialOption = MaterialMode.valueOf(settings.getProperty ("MeshSketcher2.materialOption." + sketchType.getName(),
				this.materialOption)) ;
		this.reverseNormal = settings.getProperty("MeshSketcher2.reverseNormal."+sketchType.getName(), reverseNormal);
	}
	/**
	 * Writes the same four keys that restore reads.
	 */
	public void store() {
		XploSettings settings = (XploSettings) Current.getInstance().getProject().getModel().getSettings();
		settings.setProperty("MeshSketcher2.meshColor."+sketchType.getName(), this.meshDefaultColor);
		settings.setProperty("MeshSketcher2.meshScale."+sketchType.getName(), this.meshScale);
		settings.setProperty("MeshSketcher2.materialOption."+sketchType.getName(), this.materialOption);
        settings.setProperty("MeshSketcher2.reverseNormal."+sketchType.getName(), this.reverseNormal);
	}

	@Override
	public int compareTo(Object o) {
		if (o instanceof MeshSketcher2) {
			Sketcher s = (Sketcher) o;
			return sketchType.compareTo(s.getSketchType());
		}
		return 1;
	}
}

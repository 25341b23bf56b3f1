/*
 * Builds the geometry for one rotating panel and picks its rotation angle. Each constructor makes
 * a rectangular panel mesh and a smaller cell mesh. It then lays a grid of translated cell copies
 * over the panel as numbered, attributed nodes in gwaPanelUnit. The row builders copy those nodes
 * along Y into gwaRow or a new container, optionally adding a support mesh. The angle-selection
 * methods test each whole angle in [-angleRange, angleRange] by rotating cellMesh and reading its
 * first normal, and score that normal against a sun direction or an IncidentRadiation.
 * setRotatingAngle then turns gwaDynamicRow, which is filled only through setGwaDynamicRow, by the
 * change from the current angle.
 */
package jeeb.workspace.sunrapp.geometry.elements;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.ExtrudedShape;
import jeeb.lib.archimed1.light.IncidentRadiation;
import jeeb.lib.archimed1.util.Colouring;

/**
 * Uses getRotatedMeshWithRotationAxis, getRotAxis, getPositionAxis, getRotatedGWA and the
 * current-angle accessors, which are not declared here and come from RotatingShape or its
 * ancestors.
 */
public class Panel extends RotatingShape {
	/**
	 * Node 1 holds the panel mesh and nodes 2 onwards hold one cell each, numbered by nodeId.
	 */
	private GeometryWithAttribute gwaPanelUnit; // Used to stock all GWA nodes
												// with cells' attributes
	private GeometryWithAttribute gwaRow; // Used to stock all row cells
	private GeometryWithAttribute gwaDynamicRow; // Used to stock all rotated
													// row
	private SimpleMesh cellMesh;
	/**
	 * Set to +Z by createCellsNodesOnPanel; checkNormals compares every row geometry against it.
	 */
	private Vector3f normal;
	private SimpleMesh panelMesh;
	private float panelLength;
	private float panelWidth;
	private int cellNbrX;
	private int cellNbrY;
	private float cellDimensionX;
	private float cellDimensionY;
	private float axisRotationZPosition;
	/**
	 * Next free node ID in gwaPanelUnit. It is never reset, so a second call to
	 * createCellsNodesOnPanel continues the numbering.
	 */
	private int nodeId = 1;
	private int rowId;
	private String name;
	private boolean tube = false;
	private Point3f position;
	/**
	 * Truncated to an int by the scanning methods, so 50.7 scans -50..50 in steps of one.
	 */
	private float angleRange;
	private float rowSpacing;

	/**
	 * The full constructor; tube, position, angleRange and rowSpacing are supplied here instead of
	 * defaulted.
	 */
	public Panel(float lenPanel, float widPanel, int nbrX, int nbrY, float dimX, float dimY, float height, int rowId, String name, boolean tube,
			Point3f position, float angleRange, float rowSpacing) {

		this.panelLength = lenPanel;
		this.panelWidth = widPanel;
		this.cellNbrX = nbrX;
		this.cellNbrY = nbrY;
		this.cellDimensionX = dimX;
		this.cellDimensionY = dimY;
		this.axisRotationZPosition = height;
		this.rowId = rowId;
		this.name = name;
		this.position = position;
		this.angleRange = angleRange;
		this.rowSpacing = rowSpacing;
		
		
		gwaPanelUnit = new GeometryWithAttribute();
		gwaRow = new GeometryWithAttribute();
		gwaDynamicRow = new GeometryWithAttribute();

		panelMesh = createMesh(panelLength, panelWidth, height);
		// The cell mesh sits 0.01 above the panel plane, before the ×100 scale, so the cells are
		// drawn over the panel surface rather than in it.
		cellMesh = createMesh(cellDimensionX, cellDimensionY, height + 0.01f);
		
		this.tube = tube;

		// Must run after both meshes exist, because it copies cellMesh and inserts panelMesh.
		createCellsNodesOnPanel();

	}

	public Point3f getPosition() {
		return position;
	}

	public void setPosition(Point3f position) {
		this.position = position;
	}

	

	/**
	 * Copies the dimensions and settings, but normal and position are assigned by reference and so
	 * shared with base. The meshes and cell nodes are rebuilt, and gwaRow and gwaDynamicRow start
	 * empty.
	 */
	public Panel(Panel base) {
		this.panelLength = base.panelLength;
		this.panelWidth = base.panelWidth;
		this.cellNbrX = base.cellNbrX;
		this.cellNbrY = base.cellNbrY;
		this.cellDimensionX = base.cellDimensionX;
		this.cellDimensionY = base.cellDimensionY;
		this.axisRotationZPosition = base.axisRotationZPosition;
		this.rowId = base.rowId;
		this.name = base.name;
		this.normal = base.normal;
		this.tube = base.tube;
		this.angleRange = base.angleRange;
		this.position = base.position;
		this.rowSpacing = base.rowSpacing;

		this.gwaPanelUnit = new GeometryWithAttribute();
		this.gwaRow = new GeometryWithAttribute();
		this.gwaDynamicRow = new GeometryWithAttribute();

		this.panelMesh = createMesh(panelLength, panelWidth, axisRotationZPosition);
		this.cellMesh = createMesh(cellDimensionX, cellDimensionY, axisRotationZPosition + 0.01f);

		createCellsNodesOnPanel();

	}

	/**
	 * Shorter constructor: angleRange defaults to 50, tube is false, rowSpacing stays 0 and
	 * position stays null. setPosition must be called before setRotatingAngleAndPosition.
	 */
	public Panel(float lenPanel, float widPanel, int nbrX, int nbrY, float dimX, float dimY, float height, int rowId, String name) {
		this.panelLength = lenPanel;
		this.panelWidth = widPanel;
		this.cellNbrX = nbrX;
		this.cellNbrY = nbrY;
		this.cellDimensionX = dimX;
		this.cellDimensionY = dimY;
		this.axisRotationZPosition = height;
		this.rowId = rowId;
		this.name = name;

		this.angleRange = 50.f;

		gwaPanelUnit = new GeometryWithAttribute();
		gwaRow = new GeometryWithAttribute();
		gwaDynamicRow = new GeometryWithAttribute();

		panelMesh = createMesh(panelLength, panelWidth, height);
		cellMesh = createMesh(cellDimensionX, cellDimensionY, height + 0.01f);
		tube = false;

		createCellsNodesOnPanel();

	}

	/**
	 * Returns a len × wid rectangle at height hei, centred on the origin in X and Y and scaled by
	 * 100 after translation.
	 */
	public Mesh createMesh(float len, float wid, float hei) {
		Point3f translation = new Point3f(-len * 0.5f, -wid * 0.5f, hei);

		ArrayList<Point3f> polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(0.0f, 0.0f, 0.0f));
		polygon.add(new Point3f(0.0f, wid, 0.0f));
		polygon.add(new Point3f(len, wid, 0.0f));
		polygon.add(new Point3f(len, 0.0f, 0.0f));

		// build mesh using a polygon definition
		Point3f[] polPts = new Point3f[polygon.size()];
		for (int p = 0; p < polPts.length; p++) {
			polPts[p] = polygon.get(p);
		}

		// Fan triangulation from vertex 0: four corners give two triangles, {0,1,2} and {0,2,3}.
		int[][] polConnections = new int[polygon.size() - 2][];
		int n = 0;
		for (int f = 0; f < polPts.length - 2; f++) {
			polConnections[f] = new int[3];

			polConnections[f][0] = 0;
			polConnections[f][1] = n + 1;
			polConnections[f][2] = n + 2;
			n++;
		}
		Mesh mesh = new Mesh(polPts, polConnections);

		// center on the origin and lift to the given height
		mesh.translate(translation);
		mesh.scale(100f);
		mesh.computeNormals();

		return mesh;
	}

	/**
	 * Places nbrY copies of every mesh node of singlePanel side by side along Y into gwaRow. The
	 * node IDs run from 1 in visiting order, and each node's attributes are copied under its new
	 * ID.
	 */
	public void createRowFromSinglePanel(int nbrY, GeometryWithAttribute singlePanel) {

		ArchiTree gwaTree = singlePanel.getArchiTree();
		SimpleMesh returnMesh = new SimpleMesh();
		int index = 1;

		for (int i = 0; i < nbrY; i++) {
			// The Y offset is (i - nbrY/2 + 0.5) × panelWidth × 100, which centres the copies on
			// 0. For nbrY = 3 and panelWidth = 1, the offsets are -100, 0 and 100.
			Point3f translation = new Point3f(-panelLength * 0.5f,
					i * panelWidth * 100 - (nbrY) * panelWidth * 0.5f * 100 + 0.5f * panelWidth * 100, 0f);

			for (ArchiNode nd : gwaTree.getNodes()) {

				// Only mesh-bearing nodes are copied; other nodes do not use up an index.
				if (nd.getGeometry() instanceof MeshGeometry && nd.getMesh() != null) {

					returnMesh = nd.getMesh();
					returnMesh.translate(translation);
					gwaRow.addNode(index, nd.getName(), returnMesh);

					if (nd.getAllAttributeValues() != null) {

						for (NodeAttribute att : nd.getAllAttributeValues()) {

							gwaRow.setAttribute(index, att.getKey(), att.getValue());
						}

					}

					index++;
				}
			}
		}
		// Add tubes
		if (tube) {
			Color col = Colouring.grey(0.2f);

			// The support node takes the next ID after the last copied mesh and gets a dark grey
			// colour attribute.
			returnMesh = verticalSupportMesh(nbrY * panelLength / 100, 20, axisRotationZPosition - 0.01f);
			gwaRow.addNode(index, "tube", returnMesh);
			gwaRow.setAttribute(index, "Color", col);

			index++;

		}
	}

	/**
	 * Same as the two-argument version, except that every copy and the support are also shifted by
	 * v_translation × 100 in Y. The support here measures panelWidth × 0.5 by nbrY × panelLength ×
	 * 0.5.
	 */
	public void createRowFromSinglePanel(int nbrY, GeometryWithAttribute gwa, float v_translation) {

		ArchiTree gwaTree = gwa.getArchiTree();
		SimpleMesh returnMesh = new SimpleMesh();
		int index = 1;

		for (int i = 0; i < nbrY; i++) {
			Point3f translation = new Point3f(-panelLength * 0.5f,
					i * panelWidth * 100 - (nbrY) * panelWidth * 0.5f * 100 + 0.5f * panelWidth * 100 + v_translation * 100, 0f);

			for (ArchiNode nd : gwaTree.getNodes()) {

				if (nd.getGeometry() instanceof MeshGeometry && nd.getMesh() != null) {

					returnMesh = nd.getMesh();
					returnMesh.translate(translation);
					gwaRow.addNode(index, nd.getName(), returnMesh);

					if (nd.getAllAttributeValues() != null) {

						for (NodeAttribute att : nd.getAllAttributeValues()) {

							gwaRow.setAttribute(index, att.getKey(), att.getValue());
						}
					}
					index++;
				}
			}
		}
		// Add tubes
		if (tube) {
			Color col = Colouring.grey(0.2f);
			returnMesh = verticalSupportMesh(panelWidth * 0.5f, nbrY * panelLength * 0.5f, axisRotationZPosition - 0.01f);
			returnMesh.translate(new Point3f(0, v_translation * 100, 0));
			gwaRow.addNode(index, "tube", returnMesh);
			gwaRow.setAttribute(index, "Color", col);
			index++;
		}
	}

	/**
	 * Same placement as createRowFromSinglePanel(int, GeometryWithAttribute), but into a new
	 * container that is returned; gwaRow is left untouched.
	 */
	public GeometryWithAttribute returnGwaRowFromSinglePanel(int nbrY, GeometryWithAttribute gwa) {

		GeometryWithAttribute gwaReturn = new GeometryWithAttribute();

		ArchiTree gwaTree = gwa.getArchiTree();
		SimpleMesh returnMesh = new SimpleMesh();
		int index = 1;

		for (int i = 0; i < nbrY; i++) {
			Point3f translation = new Point3f(-panelLength * 0.5f,
					i * panelWidth * 100 - (nbrY) * panelWidth * 0.5f * 100 + 0.5f * panelWidth * 100, 0f);

			for (ArchiNode nd : gwaTree.getNodes()) {

				if (nd.getGeometry() instanceof MeshGeometry && nd.getMesh() != null) {

					returnMesh = nd.getMesh();
					returnMesh.translate(translation);
					gwaReturn.addNode(index, nd.getName(), returnMesh);

					if (nd.getAllAttributeValues() != null) {

						for (NodeAttribute att : nd.getAllAttributeValues()) {

							gwaReturn.setAttribute(index, att.getKey(), att.getValue());
						}

					}

					index++;
				}
			}
		}
		// Add tubes
		if (tube) {
			Color col = Colouring.grey(0.2f);

			returnMesh = verticalSupportMesh(nbrY * panelLength / 100, 20, axisRotationZPosition - 0.01f);
			gwaReturn.addNode(index, "tube", returnMesh);
			gwaReturn.setAttribute(index, "Color", col);
			index++;

		}
		return gwaReturn;
	}

	/**
	 * Builds an l × w rectangle centred on the origin, passes it with 0 and h to ExtrudedShape,
	 * and scales the result by 100. The material sets only a 0.1 blue component in its ambient,
	 * diffuse and specular terms.
	 */
	public SimpleMesh verticalSupportMesh(float l, float w, float h) {
		float x = l * 0.5f;
		float y = w * 0.5f;

		ArrayList<Point3f> polygon = new ArrayList<Point3f>();
		polygon.add(new Point3f(-x, -y, 0.0f));
		polygon.add(new Point3f(x, -y, 0.0f));
		polygon.add(new Point3f(x, y, 0.0f));
		polygon.add(new Point3f(-x, y, 0.0f));

		ExtrudedShape wheat = new ExtrudedShape(polygon, 0, h);
		Mesh mesh = wheat.getMesh();
		mesh.scale(100f);
		MeshMaterial material = new MeshMaterial();

		float ambiant[] = { 0.f, 0.f, 0.1f, 0f };
		float diffuse[] = { 0f, 0f, 0.1f, 0.f };
		float specular[] = { 0.f, 0.f, 0.1f, 0.f };

		material.setAmbiant(ambiant);
		material.setDiffuse(diffuse);
		material.setSpecular(specular);
		mesh.setMaterial(material);

		return mesh;

	}

	/**
	 * Writes to directory/name.gwa and prints the path only when save reports success; exceptions
	 * from the writer propagate to the caller.
	 */
	public static void outGWA(String directory, GeometryWithAttribute gwa, String name) throws Exception {
		ArchiTree gwaTree = gwa.getArchiTree();

		GWAWriter gwaWriter = new GWAWriter(directory + "/" + name + ".gwa");
		if (gwaWriter.save(gwaTree)) {
			System.out.println(directory + "/" + name + ".gwa created.");
		}

	}

	/**
	 * Same as the other outGWA, but the full file path is given directly.
	 */
	public static void outGWA(String absPath, GeometryWithAttribute gwa) throws Exception {
		ArchiTree gwaTree = gwa.getArchiTree();
		GWAWriter gwaWriter = new GWAWriter(absPath);
		if (gwaWriter.save(gwaTree)) {

			System.out.println(absPath);
		}

	}

	/**
	 * Adds the panel node and then a cellNbrX × cellNbrY grid of cell copies. The gaps around and
	 * between cells are equal in each direction. Oversized cells only trigger a printed warning,
	 * after which the gaps go negative and the cells overlap.
	 */
	public void createCellsNodesOnPanel() {
		Point3f translation = new Point3f(0.0f, 0.0f, 0.0f);
		if (cellDimensionY * cellNbrY > panelWidth) {
			System.out.println("Sizing cells is larger than sizing panel in Y");
		}

		if (cellDimensionX * cellNbrX > panelLength) {
			System.out.println("Sizing cells is larger than sizing panel in X");

		}

		// Leftover length that is shared out equally: deltaX / (cellNbrX + 1) per gap, counting
		// the gaps at both ends.
		float deltaX = panelLength - cellDimensionX * cellNbrX;
		float deltaY = panelWidth - cellDimensionY * cellNbrY;

		Color col = Colouring.grey(0.2f);

		gwaPanelUnit.addNode(nodeId, "panel", panelMesh, 0);
		gwaPanelUnit.setAttribute(nodeId, "Color", col);
		nodeId++;

		normal = new Vector3f(0.0f, 0.0f, 1.0f);

		for (float i = 0.f; i < cellNbrX; i++) {

			for (float j = 0.f; j < cellNbrY; j++) {

				// Cell centre = (-L + cx)/2 + gap + (gap + cx)·i, times 100 to match the mesh
				// scale. For L = 1, cx = 0.2 and 3 cells: deltaX = 0.4 and gap = 0.1, giving
				// centres at -0.3, 0 and 0.3.
				translation = new Point3f(
						((-panelLength + cellDimensionX) * 0.5f + deltaX / (cellNbrX + 1)
								+ (deltaX / (cellNbrX + 1) + cellDimensionX) * i) * 100,
						((-panelWidth + cellDimensionY) * 0.5f + deltaY / (cellNbrY + 1)
								+ (deltaY / (cellNbrY + 1) + cellDimensionY) * j) * 100,
						0f);

				SimpleMesh newPvMesh = cellMesh.getTranslatedCopy(translation);

				 // The last argument is 0 for the panel node and 1 for cell nodes.
				 gwaPanelUnit.addNode(nodeId, "cell", newPvMesh, 1);
				 
				 // The loop counters are floats, so the grid positions are stored as float
				 // attributes.
				 gwaPanelUnit.setAttribute(nodeId, "cellPositionX", i); 
				 gwaPanelUnit.setAttribute(nodeId, "cellPositionY", j);
				 gwaPanelUnit.setAttribute(nodeId, "rowID", rowId);
				 
				col = Colouring.rainbow(0.f);
				gwaPanelUnit.setAttribute(nodeId, "Color", col);
				nodeId++;
			}
		}

	}

	/**
	 * Prints a warning for each geometry in gwaRow whose normal is not exactly equal to the first
	 * one's or to +Z. gwaRow must hold at least one geometry, or get(0) throws.
	 */
	public void checkNormals() {

		ArrayList<SimpleGeometry> gwaNormal = gwaRow.getArchiTree().getAllSimpleGeometries();

		Vector3f normal0 = gwaNormal.get(0).getNormal();

		for (SimpleGeometry a : gwaNormal) {

			if (a.getNormal().x == normal0.x && a.getNormal().y == normal0.y && a.getNormal().z == normal0.z
					&& normal0.x == normal.x && normal0.y == normal.y && normal0.z == normal.z) {
				continue;
			} else {
				System.out.println("Be careful, Normals of cell don't be the same");
			}

		}

	}

	/**
	 * Returns the whole angle whose rotated cell normal has the largest positive dot product with
	 * sunDirection. Strict > keeps the first, most negative, of tied angles. If no angle gives a
	 * positive dot, it returns 0.
	 */
	public float trackingDirectBeam(Vector3f sunDirection) {

		float dot = 0.f;
		float angle = 0.f;

		int range = (int) angleRange;

		for (int i = -range; i <= range; i++) {

			SimpleMesh cellMeshRotated = getRotatedMeshWithRotationAxis(cellMesh, i, getRotAxis(), getPositionAxis());

			if (cellMeshRotated.getNormals()[0].dot(sunDirection) > dot) {
				dot = cellMeshRotated.getNormals()[0].dot(sunDirection);
				angle = i;
			}
		}
		return angle;

	}

	/**
	 * Same search as trackingDirectBeam, but skips any angle at which the sun's elevation in the
	 * OXZ plane is below the elevation that angle needs to clear the next row.
	 */
	public float trackingDirectBeamWithBackTracking(Vector3f sunDirection) {

		float dot = 0.f;
		float angle = 0.f;
		

		int range = (int) angleRange;

		for (int i = -range; i <= range; i++) {
			boolean shading;
			
			SimpleMesh cellMeshRotated = getRotatedMeshWithRotationAxis(cellMesh, i, getRotAxis(), getPositionAxis());
			float dotSunDir = cellMeshRotated.getNormals()[0].dot(sunDirection);
			float alphaAngleSunProj = sunAngleInOXZPlan(sunDirection);
			
			// Both values are in radians: elevationMinimum uses atan, and sunAngleInOXZPlan uses
			// acos.
			float elevationMin = elevationMinimum(rowSpacing, i);
			if(alphaAngleSunProj < elevationMin) {
				shading = true;

				
				
			} else {
				shading = false;
			}
			
			if (cellMeshRotated.getNormals()[0].dot(sunDirection) > dot && !shading) {
				dot = cellMeshRotated.getNormals()[0].dot(sunDirection);
				angle = i;
			}
		}
		return angle;

	}

	/**
	 * Returns the angle in degrees between the normal rotated by slope and sunDir. The arccos is
	 * only meaningful when both are unit vectors, so that the dot stays within [-1, 1].
	 */
	public float getNormalFromSlopeAndSun(float slope, Vector3f sunDir) {

		SimpleMesh cellMeshRotated = getRotatedMeshWithRotationAxis(cellMesh, slope, getRotAxis(), getPositionAxis());
		float cosD = cellMeshRotated.getNormals()[0].dot(sunDir);

		float angleInDeg = (float) Math.toDegrees(Math.acos(cosD));
		return angleInDeg;

	}

	/**
	 * Picks the angle whose normal is closest to perpendicular to the sun, that is, the smallest
	 * |dot|. Starting at 1 means the result stays 0 unless some angle gives a |dot| below 1.
	 */
	public float minimizeDirectBeam(Vector3f sunDirection) {

		float dot = 1.f;
		float angle = 0.f;

		int range = (int) angleRange;
		for (int i = -range; i <= range; i++) {

			SimpleMesh cellMeshRotated = getRotatedMeshWithRotationAxis(cellMesh, i, getRotAxis(), getPositionAxis());
			float dotnew = Math.abs(cellMeshRotated.getNormals()[0].dot(sunDirection));
			if (dotnew < dot) {
				dot = dotnew;
				angle = i;
			}
		}
		return angle;

	}

	/**
	 * For each angle, sums the flux of every radiation direction the rotated cell faces, weighted
	 * by the dot product, and returns the angle with the largest sum. It returns 0 if no sum is
	 * positive.
	 */
	public float getBetterChoiceInTurtle(IncidentRadiation ir, float yToNorthAngle_CW_rad) {

		float angle = 0.f;

		float angleDiff = 0.f;
		float max = 0.f;

		int range = (int) angleRange;

		for (int i = -range; i <= range; i++) {

			SimpleMesh cellMeshRotated = getRotatedMeshWithRotationAxis(cellMesh, i, getRotAxis(), getPositionAxis());

			float totIntercepted = 0.f;

			float dirFlux = 0.f;

			for (int j = 0; j < ir.getDirections().length; j++) {

				// orient around z
				Vector3f direction = aroundZ(ir.directions[j], -yToNorthAngle_CW_rad);

				float dot = cellMeshRotated.getNormals()[0].dot(direction);

				if (dot > 0.f) {

					// Passing the unrotated direction is equivalent here, because a rotation about
					// Z leaves the z component unchanged.
					dirFlux = directionalFlux(ir.getDirectionalValues()[j], ir.getDirections()[j]);

					totIntercepted += dirFlux * Math.abs(dot);
				}
			}

			if (totIntercepted > max) {
				max = totIntercepted;
				angleDiff = i;
			}

		}
		angle = angleDiff;

		return angle;

	}

	/**
	 * Divides the value by the direction's z component, so z = 0.5 doubles it. Horizontal
	 * directions (z = 0) contribute 0 instead of dividing by zero.
	 */
	public float directionalFlux(float value, Vector3f direction) {

		if (direction.z != 0) {
			return value / direction.z;

		} else
			return 0.f;
	}

	public float getAngleRange() {
		return angleRange;
	}

	/**
	 * One scanned angle's data: the sun dot product, the normalised intercepted fraction, the sun
	 * elevation in OXZ and the shading flag.
	 */
	protected class DataRotation {
		protected float angle;
		protected float dot;
		protected float totIntercepted;
		protected float alphaSunDirProjeOxz;
		protected boolean shading;

		DataRotation(float i, float dot, float totIntercepted, float alphaAngleSunProj, boolean shading) {
			this.angle = i;
			this.dot = dot;
			this.totIntercepted = totIntercepted;
			this.alphaSunDirProjeOxz = alphaAngleSunProj;
			this.shading = shading;
		}
		

	}

	/**
	 * Scores each angle by the fraction of ir.global the cell intercepts, using 0 for shaded
	 * angles. It finds the angle closest to interceptionRate on the non-negative side and on the
	 * negative side, and returns the closer of the two. When their gaps differ by no more than
	 * 0.01, it returns whichever is nearer the current angle.
	 */
	public float getAngleAccordingInstructionsBacktracking(IncidentRadiation ir, float interceptionRate, Vector3f sunDir, float yToNorthAngle_CW_rad) {

		float threshold = 0.01f;
		
		ArrayList<DataRotation> tableData = new ArrayList<DataRotation>();
		HashMap<Integer, Float> table = new HashMap<Integer, Float>();
	
		float totIntercepted = 0.0f;
		float dirFlux = 0.0f;

		int range = (int) angleRange;

		for (int i = -range; i <= range; i++) {
			
			
			totIntercepted = 0.0f;
			SimpleMesh cellMeshRotated = getRotatedMeshWithRotationAxis(cellMesh, i, getRotAxis(), getPositionAxis());

			for (int j = 0; j < ir.getDirections().length; j++) {

				// orient around z
				Vector3f direction = aroundZ(ir.directions[j], -yToNorthAngle_CW_rad);

				float dot = cellMeshRotated.getNormals()[0].dot(direction);

				if (dot > 0.0f) {

					dirFlux = directionalFlux(ir.getDirectionalValues()[j], ir.getDirections()[j]);

					totIntercepted += dirFlux * Math.abs(dot);
					
				}
			}
			totIntercepted /= ir.global;
			
			float dotSunDir = cellMeshRotated.getNormals()[0].dot(sunDir);
			float alphaAngleSunProj = sunAngleInOXZPlan(sunDir);
			float elevationMin = elevationMinimum(rowSpacing, i);
			boolean shading;
			
			if(alphaAngleSunProj < elevationMin) {
				shading = true;
			} else {
				shading = false;
			}
				
			
			tableData.add(new DataRotation(i, dotSunDir, totIntercepted, alphaAngleSunProj, shading));
			
			if(shading) {
				table.put(i, new Float(0));

			} else {
				table.put(i, totIntercepted);

			}			
		}	
		

		 // Defaults for a side with no candidates. For example, with range 0 the negative side
		 // stays at -99 with a gap of MAX_VALUE, so the positive angle wins the threshold test.
		 int positiveAngle = 99;
		 int negativeAngle = -99;
		 
		 float deltaPositiveAngle = Float.MAX_VALUE;
		 float deltaNegativeAngle = Float.MAX_VALUE;
		

		for (int i = -range; i <= range; i++) {
			if(i>= 0) {
				if (Math.abs(table.get(i) - interceptionRate) < deltaPositiveAngle) {
					deltaPositiveAngle = Math.abs(table.get(i) - interceptionRate);
					positiveAngle = i;
				}
			}else {
				if (Math.abs(table.get(i) - interceptionRate) < deltaNegativeAngle) {
					deltaNegativeAngle = Math.abs(table.get(i) - interceptionRate);
					negativeAngle = i;
				}	
			}
		}
		
		
		float deltaDifference = Math.abs(deltaPositiveAngle - deltaNegativeAngle);
		
		boolean positive = true;
		
		float deltaMin = deltaPositiveAngle;
		
		// Strict >, so equal gaps count as positive. In that case, however, deltaDifference is 0
		// and the current-angle rule decides.
		if (deltaMin > deltaNegativeAngle ) {
			deltaMin = deltaNegativeAngle;
			positive = false;
		} 
		
		if (deltaDifference > threshold) {
			if (positive) {
				return positiveAngle;
			}
			else return negativeAngle;
		}else {
			float currentToPositiveAngle = Math.abs(positiveAngle - getCurrentRotatedAngle());
			float currentToNegativeAngle = Math.abs(negativeAngle - getCurrentRotatedAngle());
			
			// A tie in distance goes to the negative angle. With the current angle at 0 and
			// candidates at 10 and -10, the method returns -10.
			if(currentToPositiveAngle < currentToNegativeAngle) {
				return positiveAngle;
			}
			else return negativeAngle;
		}
		
		

	}
	
	/**
	 * Uses exactly the same scoring, zeroing of shaded angles and selection as
	 * getAngleAccordingInstructionsBacktracking.
	 */
	public float getAngleAccordingCropInstructions(IncidentRadiation ir, float interceptionRate, Vector3f sunDir, float yToNorthAngle_CW_rad) {

		float threshold = 0.01f;
		
		ArrayList<DataRotation> tableData = new ArrayList<DataRotation>();
		HashMap<Integer, Float> table = new HashMap<Integer, Float>();
	
		float totIntercepted = 0.0f;
		float dirFlux = 0.0f;

		int range = (int) angleRange;

		for (int i = -range; i <= range; i++) {
			
			
			totIntercepted = 0.0f;
			SimpleMesh cellMeshRotated = getRotatedMeshWithRotationAxis(cellMesh, i, getRotAxis(), getPositionAxis());

			for (int j = 0; j < ir.getDirections().length; j++) {

				// orient around z
				Vector3f direction = aroundZ(ir.directions[j], -yToNorthAngle_CW_rad);

				float dot = cellMeshRotated.getNormals()[0].dot(direction);

				if (dot > 0.0f) {

					dirFlux = directionalFlux(ir.getDirectionalValues()[j], ir.getDirections()[j]);

					totIntercepted += dirFlux * Math.abs(dot);
					
				}
			}
			totIntercepted /= ir.global;
			
			float dotSunDir = cellMeshRotated.getNormals()[0].dot(sunDir);
			float alphaAngleSunProj = sunAngleInOXZPlan(sunDir);
			float elevationMin = elevationMinimum(rowSpacing, i);
			boolean shading;
			
			if(alphaAngleSunProj < elevationMin) {
				shading = true;
			} else {
				shading = false;
			}
				
			
			tableData.add(new DataRotation(i, dotSunDir, totIntercepted, alphaAngleSunProj, shading));
			
			if(shading) {
				table.put(i, new Float(0));

			} else {
				table.put(i, totIntercepted);

			}			
		}	
		

		 int positiveAngle = 99;
		 int negativeAngle = -99;
		 
		 float deltaPositiveAngle = Float.MAX_VALUE;
		 float deltaNegativeAngle = Float.MAX_VALUE;
		

		for (int i = -range; i <= range; i++) {
			if(i>= 0) {
				if (Math.abs(table.get(i) - interceptionRate) < deltaPositiveAngle) {
					deltaPositiveAngle = Math.abs(table.get(i) - interceptionRate);
					positiveAngle = i;
				}
			}else {
				if (Math.abs(table.get(i) - interceptionRate) < deltaNegativeAngle) {
					deltaNegativeAngle = Math.abs(table.get(i) - interceptionRate);
					negativeAngle = i;
				}	
			}
		}
		
		
		float deltaDifference = Math.abs(deltaPositiveAngle - deltaNegativeAngle);
		
		boolean positive = true;
		
		float deltaMin = deltaPositiveAngle;
		
		if (deltaMin > deltaNegativeAngle ) {
			deltaMin = deltaNegativeAngle;
			positive = false;
		} 
		
		if (deltaDifference > threshold) {
			if (positive) {
				return positiveAngle;
			}
			else return negativeAngle;
		}else {
			float currentToPositiveAngle = Math.abs(positiveAngle - getCurrentRotatedAngle());
			float currentToNegativeAngle = Math.abs(negativeAngle - getCurrentRotatedAngle());
			
			if(currentToPositiveAngle < currentToNegativeAngle) {
				return positiveAngle;
			}
			else return negativeAngle;
		}
		
		

	}
	
	/**
	 * Same selection as the backtracking variant, but every angle keeps its intercepted fraction.
	 * Shading is computed only for the DataRotation record and does not exclude any angle.
	 */
	public float getAngleAccordingInstructions(IncidentRadiation ir, float interceptionRate, Vector3f sunDir, float yToNorthAngle_CW_rad) {

		float threshold = 0.01f;
		
		ArrayList<DataRotation> tableData = new ArrayList<DataRotation>();
		HashMap<Integer, Float> table = new HashMap<Integer, Float>();
	
		float totIntercepted = 0.0f;
		float dirFlux = 0.0f;

		int range = (int) angleRange;

		for (int i = -range; i <= range; i++) {
			
			
			totIntercepted = 0.0f;
			SimpleMesh cellMeshRotated = getRotatedMeshWithRotationAxis(cellMesh, i, getRotAxis(), getPositionAxis());

			for (int j = 0; j < ir.getDirections().length; j++) {

				// orient around z
				Vector3f direction = aroundZ(ir.directions[j], -yToNorthAngle_CW_rad);

				float dot = cellMeshRotated.getNormals()[0].dot(direction);

				if (dot > 0.0f) {

					dirFlux = directionalFlux(ir.getDirectionalValues()[j], ir.getDirections()[j]);

					totIntercepted += dirFlux * Math.abs(dot);
					
				}
			}
			totIntercepted /= ir.global;
			
			float dotSunDir = cellMeshRotated.getNormals()[0].dot(sunDir);
			float alphaAngleSunProj = sunAngleInOXZPlan(sunDir);
			float elevationMin = elevationMinimum(rowSpacing, i);
			boolean shading;
			
			if(alphaAngleSunProj < elevationMin) {
				shading = true;
			} else {
				shading = false;
			}
				
			
			tableData.add(new DataRotation(i, dotSunDir, totIntercepted, alphaAngleSunProj, shading));
			
			
			table.put(i, totIntercepted);
			
						
		}	
		

		 int positiveAngle = 99;
		 int negativeAngle = -99;
		 
		 float deltaPositiveAngle = Float.MAX_VALUE;
		 float deltaNegativeAngle = Float.MAX_VALUE;
		

		for (int i = -range; i <= range; i++) {

			if(i>= 0) {
				if (Math.abs(table.get(i) - interceptionRate) < deltaPositiveAngle) {
					deltaPositiveAngle = Math.abs(table.get(i) - interceptionRate);
					positiveAngle = i;
				}
			}else {
				if (Math.abs(table.get(i) - interceptionRate) < deltaNegativeAngle) {
					deltaNegativeAngle = Math.abs(table.get(i) - interceptionRate);
					negativeAngle = i;
				}	
			}
		}
				
		float deltaDifference = Math.abs(deltaPositiveAngle - deltaNegativeAngle);
		
		boolean positive = true;
		
		float deltaMin = deltaPositiveAngle;
		
		if (deltaMin > deltaNegativeAngle ) {
			deltaMin = deltaNegativeAngle;
			positive = false;
		} 
		
		if (deltaDifference > threshold) {
			if (positive) {
				return positiveAngle;
			}
			else return negativeAngle;
		}else {
			float currentToPositiveAngle = Math.abs(positiveAngle - getCurrentRotatedAngle());
			float currentToNegativeAngle = Math.abs(negativeAngle - getCurrentRotatedAngle());
			
			if(currentToPositiveAngle < currentToNegativeAngle) {
				return positiveAngle;
			}
			else return negativeAngle;
		}
		
		

	}
	
	
	
	
	/**
	 * Rotates a copy, so the caller's vector, here a shared IncidentRadiation direction, is not
	 * modified.
	 */
	public Vector3f aroundZ(Vector3f tuple, double angle_rad) {

		Vector3f tupleCopy = new Vector3f(tuple);

		// rotate the copy around the Z axis
		Matrix3f mat = new Matrix3f();
		mat.setIdentity();
		mat.rotZ((float) angle_rad);
		mat.transform(tupleCopy);

		return tupleCopy;
	}

	/**
	 * Builds the elevationMinimum value in radians for every whole angle in range. Because result
	 * is not reset inside the loop, an angle with s - c ≤ 0 repeats the previous entry, which is 0
	 * until the first positive case.
	 */
	public HashMap<Integer, Float> elevationMinimumPerAngle(float rowSpacing) {
		HashMap<Integer, Float> table = new HashMap<Integer, Float>();

		float result = 0.0f;
		float a = panelLength * 0.5f;
		float s = rowSpacing * 0.5f;

		int range = (int) angleRange;

		for (int i = -range; i <= range; i++) {

			float rad = (float) Math.toRadians(Math.abs(i));
			float c = (float) (a * Math.cos(rad));

			float d = (float) (a * Math.sin(rad));

			if (s - c > 0.0f) {
				result = (float) (Math.atan(d / (s - c)));
			}
			
			table.put(i, result);

		}
		return table;
	}
	
	/**
	 * Models the tilted panel's raised half-length a: it rises d = a·sin θ and reaches c = a·cos θ
	 * horizontally, and s is half the row spacing. For panelLength 2, rowSpacing 4 and 30°,
	 * atan(0.5/1.134) ≈ 0.415 rad. It returns 0 at 0°, when s ≤ c, and whenever rowSpacing is 0.
	 */
	public float elevationMinimum(float rowSpacing, float angle) {

		float result = 0.0f;
		float a = panelLength * 0.5f;
		float s = rowSpacing * 0.5f;



			float rad = (float) Math.toRadians(Math.abs(angle));
			float c = (float) (a * Math.cos(rad));

			float d = (float) (a * Math.sin(rad));

			if (s - c > 0.0f) {
				result = (float) (Math.atan(d / (s - c)));
			}
		
		return result;
	}

	/**
	 * Returns the sun's elevation in the XZ plane, from 0 to π/2, using absolute values so the
	 * sign of x does not matter; (1, 0, 1) gives π/4. A direction with x = z = 0 gives NaN, and
	 * callers then treat the angle as unshaded because NaN < x is false.
	 */
	public static float sunAngleInOXZPlan(Vector3f sunDir) {

		Vector2f project = new Vector2f(Math.abs(sunDir.x), Math.abs(sunDir.z));

		project.normalize();

		return (float) Math.acos((double) project.x);

	}

	/**
	 * Rotates by the difference from the current angle, so going from 10 to 25 turns by 15. The
	 * current angle must be updated afterwards, or the next call would compute its turn from a
	 * stale value.
	 */
	public void setRotatingAngle(float angle) {
		gwaDynamicRow = getRotatedGWA(gwaDynamicRow, angle - getCurrentRotatedAngle());
		setCurrentRotatedAngle(angle);
	}

	public void setRotatingAngleAndPosition(float angle) {
		gwaDynamicRow = getRotatedGWA(gwaDynamicRow, angle - getCurrentRotatedAngle());
		setCurrentRotatedAngle(angle);
		// Also places the row's tree at position with zero rotation; position must not be null at
		// this point.
		gwaDynamicRow.getArchiTree().setPositionAndRotation(this.position.x, this.position.y, this.position.z, 0.0, 0.0, 0.0,
				false);

	}

	/**
	 * Copies attributes node by node under the same IDs, so both containers must use matching node
	 * numbering.
	 */
	private void copyAttributes(GeometryWithAttribute gwaToSetAttributes, GeometryWithAttribute gwaToGetAttributes) {

		ArchiTree tree = gwaToGetAttributes.getArchiTree();

		for (ArchiNode node : tree.getNodes()) {
			if (node.getAllAttributeValues() != null) {
				for (NodeAttribute att : node.getAllAttributeValues()) {
					gwaToSetAttributes.setAttribute(node.getId(), att.getKey(), att.getValue());
				}
			}
		}

	}

	public GeometryWithAttribute getGwaRow() {
		return gwaRow;
	}

	public void setGwaRow(GeometryWithAttribute gwaRow) {
		this.gwaRow = gwaRow;
	}

	public GeometryWithAttribute getGwaPVUnit() {
		return gwaPanelUnit;
	}

	public void setGwaPVUnit(GeometryWithAttribute gwaPVUnit) {
		this.gwaPanelUnit = gwaPVUnit;
	}

	public GeometryWithAttribute getGwaDynamicRow() {
		return gwaDynamicRow;
	}

	public int getRowId() {
		return rowId;
	}

	public void setGwaDynamicRow(GeometryWithAttribute gwaDynamicRow) {
		this.gwaDynamicRow = gwaDynamicRow;
	}

	public String getName() {
		return name;
	}

	public SimpleMesh getCellMesh() {
		return cellMesh;
	}

	public float getPanelLength() {
		return panelLength;
	}

	public float getPanelWidth() {
		return panelWidth;
	}

	

}

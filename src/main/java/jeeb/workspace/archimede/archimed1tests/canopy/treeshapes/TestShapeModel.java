/*
 * Command-line check that builds one of several crown shapes picked by the selection variable. It
 * fits the shape into a fixed, translated box, trims it below and above fixed heights, fits it
 * again, and saves the mesh as the crown of a one-plant tree in an OPF file. The order matters:
 * the cut heights are absolute, so they only make sense after the first fit has placed the shape
 * in the box's z range, and the second fit stretches the trimmed shape back to the whole box.
 */
package jeeb.workspace.archimede.archimed1tests.canopy.treeshapes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class TestShapeModel {
    public static void main(String args[]) {

	MeshGeometry sg = new MeshGeometry();

	String shapeName = null;

	ShapeModel shape = null;

	// Just a counter
	int i = 0;
	// Each constant takes the next counter value, from 0 for ellipsoid up to 9 for wrapping. The
	// branches compare by these names, so only their distinctness matters.
	final int ellipsoid = i++;
	final int coneUp = i++;
	final int coneDown = i++;
	final int cylinder = i++;
	final int revolutionShape = i++;
	final int concaveShape = i++;
	final int ring = i++;
	final int silhouettes = i++;
	final int extrusion = i++;
	final int wrapping = i++;

	// Only this branch runs; change the value to try another shape.
	int selection = coneDown;

	if (selection == ellipsoid) {
	    shapeName = "ellipsoid";
	    shape = new RevolutionShape().sphere();
	} else if (selection == coneUp) {
	    shapeName = "coneUp";
	    shape = new RevolutionShape().coneUp();
	} else if (selection == coneDown) {
	    shapeName = "coneDown";
	    shape = new RevolutionShape().coneDown();
	} else if (selection == cylinder) {
	    shapeName = "cylinder";
	    shape = new RevolutionShape().cylinder();
	} else if (selection == revolutionShape) {
	    shapeName = "revolutionShape";
	    ArrayList<Point2f> verticalProfile = new ArrayList<Point2f>();
	    verticalProfile.add(new Point2f(0F, 5.6f));
	    verticalProfile.add(new Point2f(1.4f, 5.0f));
	    verticalProfile.add(new Point2f(2.3f, 4.0f));
	    verticalProfile.add(new Point2f(1.5f, 3.0f));
	    verticalProfile.add(new Point2f(1.8f, 2.0f));
	    verticalProfile.add(new Point2f(1.0f, 1.0f));
	    verticalProfile.add(new Point2f(0.0f, 0.0f));

	    shape = new RevolutionShape(verticalProfile);
	} else if (selection == concaveShape) {
	    shapeName = "concaveShape";
	    ArrayList<Point2f> verticalProfile = new ArrayList<Point2f>();
	    verticalProfile.add(new Point2f(0.0f, 950.0f));
	    verticalProfile.add(new Point2f(200, 800.f));
	    verticalProfile.add(new Point2f(300, 600.f));
	    verticalProfile.add(new Point2f(300, 400.f));
	    verticalProfile.add(new Point2f(200, 400.f));
	    verticalProfile.add(new Point2f(150, 650.f));
	    verticalProfile.add(new Point2f(0, 850.0f));
	    shape = new RevolutionShape(verticalProfile);
	} else if (selection == ring) {
	    shapeName = "ring";
	    ArrayList<Point2f> verticalProfile = new ArrayList<Point2f>();
	    verticalProfile.add(new Point2f(1.0f, 2.0f));
	    verticalProfile.add(new Point2f(2.0f, 1.0f));
	    verticalProfile.add(new Point2f(3.0f, 2.0f));
	    verticalProfile.add(new Point2f(2.0f, 3.0f));

	    shape = new RevolutionShape(verticalProfile);
	} else if (selection == silhouettes) {
	    shapeName = "silhouettes";
	    // Slices are listed from top to bottom. The top and bottom slices have zero extent, so
	    // each meshes as a single point that closes the crown.
	    ArrayList<Float[]> pointList = new ArrayList<Float[]>();
	    // xMin, xMax, yMin, yMax, z
	    pointList.add(new Float[] { 0F, 0F, 0F, 0F, 600F });
	    pointList.add(new Float[] { -100F, 100F, -100F, 100F, 500F });
	    pointList.add(new Float[] { -200F, 150F, -230F, 100F, 400F });
	    pointList.add(new Float[] { -150F, 300F, -250F, 250F, 300F });
	    pointList.add(new Float[] { -200F, 100F, -120F, 200F, 200F });
	    pointList.add(new Float[] { -100F, 100F, -100F, 150F, 100F });
	    pointList.add(new Float[] { 0F, 0F, 0F, 0F, 0F });

	    shape = new SilhouettesShape(pointList);
	} else if (selection == extrusion) {
	    shapeName = "extrusion";
	    ArrayList<Point3f> pts = new ArrayList<Point3f>();
	    pts.add(new Point3f(0F, 0F, 0F));
	    pts.add(new Point3f(100F, 0F, 0F));
	    pts.add(new Point3f(50F, 50F, 0F));
	    pts.add(new Point3f(30F, 50F, 0F));
	    pts.add(new Point3f(100F, 100F, 0F));
	    pts.add(new Point3f(0F, 100F, 0F));
	    shape = new ExtrudedShape(pts);
	} else if (selection == wrapping) {
	    String filename = "data/opf/mod_Koriba_7.opf";
	    OPFLoader loader = new OPFLoader(filename);
	    ArchiTree atree = new ArchiTree();
	    try {
		atree = loader.load();
	    } catch (Exception e) {
		System.out.println("Can't open " + filename);
		e.printStackTrace();
	    }

	    Collection<ArchiNode> nodes = atree.getNodes();
	    List<Point3f> points = new ArrayList<Point3f>();
	    for (ArchiNode node : nodes) {
		SimpleGeometry sgeom = node.getGeometry();
		// Only mesh geometries contribute points to the hull.
		if (sgeom == null || !(sgeom instanceof MeshGeometry)) {
		    continue;
		}
		Point3f pts[] = ((MeshGeometry) sgeom).getTransformedMesh().getPoints();
		for (int p = 0; p < pts.length; p++) {
		    points.add(pts[p]);
		}
	    }
	    shapeName = "wrapping";
	    shape = new WrappingShape(points);
	}

	// For silhouettes, each getBoundingBox call builds the whole mesh.
	System.out.println(shape.getBoundingBox().min + "\t" + shape.getBoundingBox().max);
	BoundingBox3f bb = new BoundingBox3f();
	Point3f bbMin = new Point3f(0, 0, 0);
	// A 130 by 180 by 200 box, shifted by the translation to min (75,-90,30) and max (205,90,230).
	Point3f bbMax = new Point3f(130, 180, 200);
	Point3f translation = new Point3f(75F, -90F, 30F);
	bbMin.add(translation);
	bbMax.add(translation);

	bb.setMin(bbMin);
	bb.setMax(bbMax);
	System.out.println("Bounding box: " + bb.min + "\t" + bb.max);
	shape.fitInBoundingBox(bb);
	// With the box's z range of 30 to 230, these cuts keep heights from 45 to 170, and the next
	// fit stretches that part back to 30 to 230.
	shape.cutBelow(45F);
	shape.cutAbove(170F);
	shape.fitInBoundingBox(bb);
	ArchiTree tree = new ArchiTree();
	tree.setName(shapeName);
	ArchiNode plant = new ArchiNode(ArchiType.PLANT);
	tree.setRoot(plant);
	plant.setName(shapeName);

	ArchiType CROWN = new ArchiType("Crown", 2);
	ArchiNode crown = new ArchiNode(CROWN);

	// For silhouettes, this builds the mesh again from the cut and fitted slices.
	Mesh mesh = shape.getMesh();
	sg.setMesh(mesh);
	crown.setGeometry(sg);

	tree.addComponent(tree.getRoot(), crown);

	System.out.println("Writing D:/Mes Donnees/Simuls/archiShapes/" + shapeName + ".opf");
	OPFWriterV2 writer = new OPFWriterV2("D:/Mes Donnees/Simuls/archiShapes/" + shapeName + ".opf");
	writer.save(tree);
    }
}

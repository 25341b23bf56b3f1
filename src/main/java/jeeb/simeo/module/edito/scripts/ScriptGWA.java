/*
 * Builds a small test assembly of one cylinder, two pillar boxes and two spheres as meshes,
 * registers each as a numbered node in a GeometryWithAttribute, colours each node by its id, and
 * writes the resulting tree to a .gwa file; main only calls createBoard.
 */
package jeeb.simeo.module.edito.scripts;

import java.awt.Color;

import javax.vecmath.Point3f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;

/**
 * A script for tests.
 */
public class ScriptGWA {

	// -----------------------------------------------------------------------------------------
	// Main entry
	// -----------------------------------------------------------------------------------------
	public static void main(String[] args) throws Exception {
		createBoard();
	}
	
	private static void createBoard() throws Exception {
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		
		//Create the top arc
		SimpleMesh c1 = SimpleMeshFactory.createCylinder(0, 0, 0, 5, 100, 12, 3, true);
		
		// Equal radii of 10 on all three axes make these ellipsoids spheres, placed symmetrically
		// at y = +10 and y = -10, both at height 150.
		SimpleMesh s1 = SimpleMeshFactory.createEllipsoid(0, 0, 0, 10, 10, 10, 4, 4);
		s1.translate(new Point3f(0, 10, 150));
		SimpleMesh s2 = SimpleMeshFactory.createEllipsoid(0, 0, 0, 10, 10, 10, 4, 4);
		s2.translate(new Point3f(0, -10, 150));
		
		//Create 2 side pillars
		SimpleMesh p1 = SimpleMeshFactory.makeRichParallelepiped(100, 2.5, 100);
		// The two boxes are the same shape, moved 100 up and mirrored at y = +3 and y = -3.
		p1.translate(new Point3f(0, 3, 100));
		SimpleMesh p2 = SimpleMeshFactory.makeRichParallelepiped(100, 2.5, 100);
		p2.translate(new Point3f(0, - 3, 100));
		
		//Add all nodes - 1: top arc / 2, 3: side pillars
		gwa.addNode(1, "Cylinder", c1, 1);
		gwa.addNode(2, "Parallelepiped", p1, 0);
		gwa.addNode(3, "Parallelepiped", p2, 0);
		gwa.addNode(4, "Sphere", s1, 3);
		gwa.addNode(5, "Sphere", s2, 3);
		
		//Add attribute to sub-elements
		Color orange = new Color(255, 222, 139);
		Color green = new Color(137, 253, 132);
		// Attributes are keyed by the node ids passed to addNode above.
		gwa.setAttribute(1, "Color", orange);
		gwa.setAttribute(2, "Color", green);
		gwa.setAttribute(3, "Color", green);
		gwa.setAttribute(4, "Color", orange);
		gwa.setAttribute(5, "Color", orange);
		
		//Export GWA
		ArchiTree gwatree = gwa.getArchiTree();
		// The relative path is resolved against the working directory.
		GWAWriter gwawriter = new GWAWriter("./data/gwa/board.gwa");
		gwawriter.save(gwatree);
		
	}

}

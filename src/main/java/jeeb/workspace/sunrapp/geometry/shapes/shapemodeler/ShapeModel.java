/*
 * Declares what a shape model offers: building a mesh, cutting it at a height and fitting it into
 * a box. The default extendMesh and translateMesh change the points of whatever getMesh returns in
 * place. They therefore affect the model only if getMesh returns a mesh it keeps.
 */
package jeeb.workspace.sunrapp.geometry.shapes.shapemodeler;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public abstract class ShapeModel {

	public abstract Mesh getMesh();

	public abstract void cutAbove(float cutHeight);

	public abstract void cutBelow(float cutHeight);

	public abstract void fitInBoundingBox(BoundingBox3f bb);

	public void extendMesh(Mesh mesh, float height, float width, float depth) {
		for (Point3f pt : mesh.getPoints()) {
			pt.x *= width;
			pt.y *= depth;
			pt.z *= height;
		}
	}

	public void extendMesh(float height, float width, float depth) {
		Mesh mesh = getMesh();
		for (Point3f pt : mesh.getPoints()) {
			pt.x *= width;
			pt.y *= depth;
			pt.z *= height;
		}
	}

	public void translateMesh(Mesh mesh, Point3f position) {
		for (Point3f pt : mesh.getPoints()) {
			pt.add(position);
		}
	}

	public void translateMesh(Point3f position) {
		for (Point3f pt : getMesh().getPoints()) {
			pt.add(position);
		}
	}

}

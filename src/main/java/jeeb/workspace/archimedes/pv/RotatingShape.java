/*
 * Rotates meshes about an axis. The instance method rotates every mesh in a GeometryWithAttribute;
 * the static method rotates one mesh about an axis placed at a given point. Instances default to
 * the y axis through the origin and keep a running total, in degrees, of the angles they apply.
 */
package jeeb.workspace.archimedes.pv;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.archimed2.geometry.Transformations;

public class RotatingShape {
	private float currentRotatedAngle=0.0f;
	private Vector3f rotAxis;
	private Point3f positionAxis;
	
	public RotatingShape(){
		this.rotAxis=new Vector3f(0.0f, 1.0f, 0.0f);
		this.positionAxis=new Point3f(0.0f, 0.0f, 0.0f);
	}
	
	public RotatingShape(Vector3f rotAxis, Point3f positionAxis){
		this.rotAxis=rotAxis;
		this.positionAxis=positionAxis;
	}
	
	/**
	 * Builds a new set holding a rotated mesh for each node that has one, keeping its id and name.
	 * Meshless nodes and attributes are not carried over. The rotation uses rotAxis with no
	 * translation, unlike getRotatedMeshWithRotationAxis.
	 */
	public GeometryWithAttribute getRotatedMesh(GeometryWithAttribute gwa, float angle){
    	GeometryWithAttribute gwaReturn = new GeometryWithAttribute();
    	SimpleMesh returnMesh= new SimpleMesh();
    	ArchiTree gwaTree = gwa.getArchiTree();
    	float anglerRadianY = (float) Math.toRadians(angle);
		for (ArchiNode nd : gwaTree.getNodes()) {
			if (nd.getMesh()!=null){
				Transformations rotationMatrix= new Transformations();
				rotationMatrix.setRotationAroundAxis(rotAxis,anglerRadianY);
				returnMesh= nd.getMesh().transform(rotationMatrix.getMatrix());
				gwaReturn.addNode(nd.getId(), nd.getName(), returnMesh);
				
			}
		}
		// The total grows even when no node has a mesh; for example, two calls with 45 give 90.
		currentRotatedAngle+=angle;
    	return gwaReturn;
    }
	
	public static SimpleMesh getRotatedMeshWithRotationAxis(SimpleMesh mesh, float angle, Vector3f rotationAxis, Point3f rotationAxisPosition) {
		
		SimpleMesh rotatedMesh= new SimpleMesh();
		
		// Works on a new mesh filled by copyFrom rather than on the argument.
		rotatedMesh.copyFrom(mesh);
		
		float anglerRadianY = (float) Math.toRadians(angle);
		
		Transformations rotationMatrix= new Transformations();
		rotationMatrix.setRotationAroundAxis(rotationAxis,anglerRadianY);

		// Moving the pivot to the origin, rotating, then moving it back turns the mesh about the
		// line through rotationAxisPosition, so a point at the pivot stays fixed.
		rotatedMesh.translate(new Point3f(-rotationAxisPosition.x,-rotationAxisPosition.y,-rotationAxisPosition.z));
		rotatedMesh.transform(rotationMatrix.getMatrix());
		rotatedMesh.translate(rotationAxisPosition);
		
		return rotatedMesh;
	}

	public float getCurrentRotatedAngle() {
		return currentRotatedAngle;
	}

	public void setCurrentRotatedAngle(float currentRotatedAngle) {
		this.currentRotatedAngle = currentRotatedAngle;
	}

	public Vector3f getRotAxis() {
		return rotAxis;
	}

	public void setRotAxis(Vector3f rotAxis) {
		this.rotAxis = rotAxis;
	}

	public Point3f getPositionAxis() {
		return positionAxis;
	}

	public void setPositionAxis(Point3f positionAxis) {
		this.positionAxis = positionAxis;
	}
	

}

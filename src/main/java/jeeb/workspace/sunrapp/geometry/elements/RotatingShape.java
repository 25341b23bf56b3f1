package jeeb.workspace.sunrapp.geometry.elements;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.archimed2.geometry.Transformations;

/**
 * RotatingShape is a class allowing to rotate some SimpleMesh, normals and GeometryWithAttribute represented by an ArchiTree.
 */
public class RotatingShape {

	/**
	 * The current angle of rotation
	 */
	private float currentRotatedAngle;
	/**
	 * The axis of rotation
	 */
	private Vector3f rotAxis;
	/**
	 * The position of the rotation axis
	 */
	private Point3f positionAxis;
	
	/**
	 * Constructor in order to create a RotatingShape with default parameters
	 */
	public RotatingShape(){
		this.currentRotatedAngle = 0f;
		this.rotAxis = new Vector3f(0f,1f,0f);
		this.positionAxis = new Point3f(0f,0f,0f);
	}
	
	/**
	 * Constructor in order to create a RotatingShape with the entire possible control
	 * @param rotAxis the rotation axis direction
	 * @param positionAxis the rotation axis position
	 */
	public RotatingShape(Vector3f rotAxis, Point3f positionAxis){
		// currentRotatedAngle keeps its default of 0 here.
		this.rotAxis = rotAxis;
		this.positionAxis = positionAxis;
	}
	
	/**
	 * Returns a new GWA whose meshes are rotated around the rotation axis direction.
	 * @param gwa the GWA to rotate
	 * @param angle the rotation angle in degrees
	 */
	public GeometryWithAttribute getRotatedGWA(GeometryWithAttribute gwa, float angle){
		// Rotates each mesh node about rotAxis taken through the origin; positionAxis is not used.
		// Node ids, names and attributes are carried over unchanged. The angle is in degrees.
		GeometryWithAttribute gwaReturn = new GeometryWithAttribute();
		SimpleMesh returnMesh = new SimpleMesh();
		ArchiTree gwaTree = gwa.getArchiTree();
		//we calculate the rotation angle we will apply
		float anglerRadianY = (float) Math.toRadians( angle);
		for(ArchiNode nd : gwaTree.getNodes()){
			if(nd.getGeometry() instanceof MeshGeometry && nd.getMesh()!=null){
				Transformations rotationMatrix = new Transformations();
		        rotationMatrix.setRotationAroundAxis(rotAxis, anglerRadianY);
		        returnMesh = nd.getMesh().transform(rotationMatrix.getMatrix());
				gwaReturn.addNode(nd.getId(), nd.getName(), returnMesh);
				if(nd.getAllAttributeValues()!=null){
					for(NodeAttribute att : nd.getAllAttributeValues()){
						gwaReturn.setAttribute(nd.getId(), att.getKey(), att.getValue());
					}
				}
			}
		}
		return gwaReturn;
	}

	/**
	 * Returns a rotated copy of a SimpleMesh, rotating around an axis placed at the given position
	 * @param mesh the mesh to rotate
	 * @param angle the rotation angle in degrees
	 * @param rotationAxis the rotation axis direction
	 * @param rotationAxisPosition the rotation axis position
	 * @return the rotated copy
	 */
	public static SimpleMesh getRotatedMeshWithRotationAxis(SimpleMesh mesh, float angle, Vector3f rotationAxis, Point3f rotationAxisPosition){
		
		// All later steps act on this copy, not on the mesh passed in.
		SimpleMesh rotatedMesh = new SimpleMesh();
		
		rotatedMesh.copyFrom(mesh);
		
		//we calculate the rotation angle we will apply
		float anglerRadianY = (float) Math.toRadians( angle );
		
		Transformations rotationMatrix = new Transformations();
		
		rotationMatrix.setRotationAroundAxis(rotationAxis, anglerRadianY);
		
		// Translate, rotate, translate back: the axis must sit at the origin while rotating. A
		// point at (2,0,0) turned about an axis at (1,0,0) moves on a circle of radius 1 around
		// that axis, not around the origin.
		rotatedMesh.translate(new Point3f(- rotationAxisPosition.x, - rotationAxisPosition.y, - rotationAxisPosition.z));
		rotatedMesh.transform(rotationMatrix.getMatrix());
		rotatedMesh.translate(rotationAxisPosition);
		
		return rotatedMesh;
	}
	
	/**
	 * Rotates a direction only. The axis position does not matter for a normal, so none is taken.
	 * The angle is in degrees.
	 */
	public static Vector3f getRotatedNormal(Vector3f normal, float angleDegree, Vector3f rotationAxis){
		Vector3f normalReturn = new Vector3f();
		normalReturn.set(normal);
		//we calculate the rotation angle we will apply
		float anglerRadianY = (float) Math.toRadians( angleDegree );
		
		Transformations rotationMatrix = new Transformations();
		
		rotationMatrix.setRotationAroundAxis(rotationAxis, anglerRadianY);

		rotationMatrix.getMatrix().transform(normalReturn);
		
		return normalReturn;
	}
	
	
	/**
	 * getter of the current rotated angle
	 */
	public float getCurrentRotatedAngle() {
		return currentRotatedAngle;
	}
	/**
	 * set the current angle rotated 
	 * @param currentRotatedAngle the currentRotatedAngle to set
	 */
	public void setCurrentRotatedAngle(float currentRotatedAngle) {
		this.currentRotatedAngle = currentRotatedAngle;
	}
	/**
	 * getter of the rotation axis (direction)
	 */
	public Vector3f getRotAxis() {
		return rotAxis;
	}
	/**
	 * set the rotation axis (by its direction)
	 * @param rotAxis the rotAxis to set
	 */
	public void setRotAxis(Vector3f rotAxis) {
		this.rotAxis = rotAxis;
	}
	/**
	 * getter of the rotation axis position 
	 */
	public Point3f getPositionAxis() {
		return positionAxis;
	}
	/**
	 * set the position axis (a translation)
	 * @param positionAxis the positionAxis to set
	 */
	public void setPositionAxis(Point3f positionAxis) {
		this.positionAxis = positionAxis;
	}
	
	
	
}

/*
 * Turns one GroIMP node into an archi node. It copies the node id and builds a MeshGeometry whose
 * transform is the node's global matrix rotated about Y. It then hands the node to the converter
 * that matches its exact class. Node matrices come from a map given beforehand through
 * setMatrixGlobal, which must be called before any conversion. Nodes of other classes keep only
 * the id and the unit-sized geometry.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;
import de.grogra.imp3d.objects.Parallelogram;
import de.grogra.imp3d.objects.ShadedNull;
import de.grogra.imp3d.objects.Sphere;
import de.grogra.turtle.F;
import de.grogra.turtle.RH;
import de.grogra.turtle.RL;
import de.grogra.turtle.RU;

import java.util.HashMap;

import javax.vecmath.Matrix4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;

public class GITypeManager {
	
	private GITypeBase typeBase;
	private GITypeNull typeNull;
	private GITypeShadedNull typeShadedNull;
	private GITypeF typeF;
	private GITypeSphere typeSphere;
	private GITypeParallelogram typeParallelogram;
	private GITypeRH typeRH;
	private GITypeRL typeRL;
	private GITypeRU typeRU;
	
	// key=gi-node, value=gi-matrix
	private HashMap<Node, Matrix4f> matrixGlobal;
	/**
	 * A rotation of minus pi/2 about Y, multiplied onto every node matrix.
	 */
	private Matrix4f an_mat4f_rotxz;
	
	public GITypeManager() {
		typeBase = new GITypeBase();
		typeNull = new GITypeNull();
		typeShadedNull = new GITypeShadedNull();
		typeF = new GITypeF();
		typeSphere = new GITypeSphere();
		typeParallelogram = new GITypeParallelogram();
		// rotation
		typeRH = new GITypeRH();
		typeRL = new GITypeRL();
		typeRU = new GITypeRU();
		// default transform matrix for all elements
		an_mat4f_rotxz = new Matrix4f();
		an_mat4f_rotxz.rotY(-(float) (Math.PI / 2));
	}
	
	public void setMatrixGlobal(HashMap<Node, Matrix4f> matrices){
		matrixGlobal = matrices;
	}
	
	
	public void convertGroImpToArchi(Node gi_node, ArchiNode an_node) {
		// Item Id
		an_node.setItemId((int) gi_node.getId());
		// Transformation of the mesh
		Matrix4f gi_mat = matrixGlobal.get(gi_node);
		// A node missing from the map gets the identity, so only the axis rotation applies.
		if (gi_mat == null)
			gi_mat = new Matrix4f(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
		// mul works in place on the map's own matrix object, so that matrix is right-multiplied by
		// the rotation each time this node is converted.
		gi_mat.mul(an_mat4f_rotxz);
		// basic geometry
		MeshGeometry mg = new MeshGeometry();
		mg.setTransformation(gi_mat);
		mg.setLength(1);			// change every 
		mg.setAverageWidth(1);		// time the geometry
		mg.setAverageHeight(1);		// is used
		an_node.setGeometry(mg);
		// Copy values of the current node
		Class gi_node_class = gi_node.getClass();
		// Exact class equality, not instanceof: a subclass of F, for example, matches no branch.
		if (gi_node_class.equals(ShadedNull.class))
			typeShadedNull.convertGroImpToArchi(gi_node, an_node);
		else if (gi_node_class.equals(F.class))
			typeF.convertGroImpToArchi(gi_node, an_node);
		else if (gi_node_class.equals(Sphere.class))
			typeSphere.convertGroImpToArchi(gi_node, an_node);
		else if (gi_node_class.equals(RU.class))
			typeRU.convertGroImpToArchi(gi_node, an_node);
		else if (gi_node_class.equals(RL.class))
			typeRL.convertGroImpToArchi(gi_node, an_node);
		else if (gi_node_class.equals(RH.class))
			typeRH.convertGroImpToArchi(gi_node, an_node);
		else if (gi_node_class.equals(Parallelogram.class))
			typeParallelogram.convertGroImpToArchi(gi_node, an_node);
	}
	
}

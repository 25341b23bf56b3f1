/*
 * Cuts a plant architecture (an ArchiTree) against an axis-aligned plane so that only the part on
 * one side of a limit remains, then writes the result. The per-axis wrappers all call trim, which
 * shares the tests in condition with trim2 and trim3. In each of the three, nodes whose base and
 * top both lie past the limit are pruned outright. A node with a mesh that straddles the plane has
 * that mesh cut by MeshCutting, and it is pruned when the cut returns nothing usable. main loads
 * an OPF file, applies three successive trims to the same tree and saves it with OPFWriterV2.
 */
package jeeb.workspace.archimedes.tests;

import java.util.Collection;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector4f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;

public class HedgeTrimmer {
    
	
	// true if val is beyond the limit ('>') or below it (any other sign)
	public static boolean condition(float val,Character lg, float limit ){ 
		// Only '>' selects the upper test, and '<' or any other character selects the strict lower
		// test, so a value equal to the limit never counts: condition(205, '>', 205) is false,
		// condition(205.5f, '>', 205) is true.
		if ( lg.charValue() == '>' ){
			if ( val > limit )
				return true;
			else
				return false;
		}
		else{
			if ( val < limit )
				return true;
			else
				return false;
		}
	}
	
	/**
	 * The six wrappers only fix the axis and the direction for trim, and each returns the very
	 * tree object it was given after trim has pruned or re-meshed its nodes.
	 */
	public static ArchiTree trimBeyondX ( ArchiTree tree, float limit ) throws Exception {
		return trim ( tree,limit,'x','>');
	}
	
	public static ArchiTree trimBelowX ( ArchiTree tree, float limit ) throws Exception {
		return trim ( tree,limit,'x','<');
	}
	
	public static ArchiTree trimBeyondY ( ArchiTree tree, float limit ) throws Exception {
		return trim ( tree,limit,'y','>');
	}
	
	public static ArchiTree trimBelowY ( ArchiTree tree, float limit ) throws Exception {
		return trim ( tree,limit,'y','<');
	}
	
	public static ArchiTree trimBeyondZ ( ArchiTree tree, float limit ) throws Exception {
		return trim ( tree,limit,'z','>');
	}
	
	public static ArchiTree trimZBelow ( ArchiTree tree, float limit ) throws Exception {
		return trim ( tree,limit,'z','<');
	}

	/**
	 * Unlike trim, the whole-beyond test here runs over every descendant of the root, not only
	 * those with a 3D mesh. The mesh cut then runs as a separate pass.
	 */
	public static ArchiTree trim2 ( ArchiTree tree, float limit, Character xyz, Character lg ){
		
		Collection<ArchiNode> nodes = null;
		
		try {
			nodes = tree.getRoot().getDescendants();
		}catch ( ArchiNode.ScaleException e1) {
			e1.printStackTrace();
		}
		System.out.println("Node number 1 : " +nodes.size());
		for ( ArchiNode nd: nodes){
			SimpleGeometry sg = nd.getGeometry();
			if (sg != null){
				Vector4f posBase = sg.getPosition();
				Vector4f posTop = sg.getTopPosition();
				float pb,pt;
				// Any axis character other than 'x' or 'y' reads the z coordinates here.
				if ( xyz.charValue() == 'x' ){
					pb = posBase.x; pt = posTop.x;
				}
				else if (xyz.charValue() == 'y'){
					pb = posBase.y; pt = posTop.y;
				}
				else{
					pb = posBase.z; pt = posTop.z;
				}
				// Both ends must be past the limit, so a segment that straddles the plane
				// survives: with '>' and a limit of 205, a base at x=200 and a top at x=210 keeps
				// the node.
				if (condition(pb,lg,limit) &&
						condition(pt,lg,limit) ) {
					try {
						nd.selfPrune();
					}catch ( ArchiNode.ScaleException e ){
						e.printStackTrace();
					}
				}
			}
		}
		
		try {
			nodes = tree.getRoot().getDescendants();
		}catch ( ArchiNode.ScaleException e1) {
			e1.printStackTrace();
		}
		System.out.println("Node number 2 : " +nodes.size());
		try {
			// The count printed just above is only a diagnostic. This second query replaces the
			// list with the nodes that carry a 3D mesh, and only those are cut.
			nodes = tree.getRoot().getDescendants(new ArchiCondition() {
				@Override
				public boolean isCorrect(ArchiNode node) {
					return node.has3DMesh();
				}
			});
		}catch ( ArchiNode.ScaleException e ){
			e.printStackTrace();
		}
		System.out.println("Node number 3 : " +nodes.size());
		for ( ArchiNode nd: nodes){
			MeshGeometry sg = (MeshGeometry)nd.getGeometry();
			if (sg != null){
				Vector4f posBase = sg.getPosition();
				if (nd.getMesh() != null ){
					
					Mesh mesh = nd.getMesh();
					mesh.triangulate();
					Mesh newMesh = null;
					// If lg is neither '>' nor '<', or xyz is not one of x, y or z, newMesh stays
					// null and the node is pruned in the else branch below.
					if ( lg.charValue() == '>' ){
						if ( xyz.charValue() == 'x' ){
							newMesh = MeshCutting.cutBeyondX( mesh, limit);
						}
						else if ( xyz.charValue() == 'y' )
							newMesh = MeshCutting.cutBeyondY( mesh, limit);
						else if ( xyz.charValue() == 'z' )
							newMesh = MeshCutting.cutBeyondZ( mesh, limit);
					}
					else if ( lg.charValue() == '<' ){
						if ( xyz.charValue() == 'x' )
							newMesh = MeshCutting.cutBelowX( mesh, limit);
						else if ( xyz.charValue() == 'y' )
							newMesh = MeshCutting.cutBelowY( mesh, limit);
						else if ( xyz.charValue() == 'z' )
							newMesh = MeshCutting.cutBelowZ( mesh, limit);
					}
					
					
					// A null result, or a mesh with no paths, is treated as an empty cut.
					if ( newMesh != null && newMesh.getPaths() != null ){
						newMesh.setMaterial( sg.getTransformedMesh().getMaterial() );
						newMesh.computeNormals();
						newMesh.setEnableScaling(false);
						MeshGeometry mg = new MeshGeometry();
						mg.setMesh( newMesh );
						mg.setAverageHeight(1.0);
						mg.setAverageWidth(1.0);
						mg.setLength( sg.getLength() );
						
						// mesh is moved back to the origin and placed again by the transformation
						Vector4f translateToOrigin = new Vector4f(posBase); translateToOrigin.negate();
						newMesh.translate( new Point3f(translateToOrigin.x, translateToOrigin.y, translateToOrigin.z) ); 
						Matrix4f identity = new Matrix4f();
						identity.setIdentity();
						// In vecmath's column-vector convention, column 3 of a Matrix4f holds the
						// translation. Here it receives posBase, w component included.
						identity.setColumn(3, posBase);
						mg.setTransformation( identity );
						nd.setGeometry( mg );
					}
					else {
						try {
							nd.selfPrune();
						}catch ( ArchiNode.ScaleException e ){
							e.printStackTrace();
						}
						
					}
				}
			}
		}
		try {
			nodes = tree.getRoot().getDescendants();
		}catch ( ArchiNode.ScaleException e ){
			e.printStackTrace();
		}
		// The last pass removes any remaining descendant that has no bearer.
		for ( ArchiNode nd: nodes){
			if ( nd.getBearer() == null )
				nd.selfRemove();
		}
		
		
		return tree;
	}
	
	
	/**
	 * This is the two-pass form of trim. The first pass prunes nodes lying wholly beyond the
	 * limit, and the second cuts the mesh of every node that still carries a 3D mesh. Both passes
	 * query only nodes with a 3D mesh, and normals are not reversed.
	 */
	public static ArchiTree trim3 ( ArchiTree tree, float limit, Character xyz, Character lg ){
		Collection<ArchiNode> nodes = null;
		try {
			nodes = tree.getRoot().getDescendants(new ArchiCondition() {
				@Override
				public boolean isCorrect(ArchiNode node) {
					return node.has3DMesh();
				}
			});
		}
		catch ( ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
		for ( ArchiNode nd: nodes){
			SimpleGeometry sg = nd.getGeometry();
			if (sg != null){
				Vector4f posBase = sg.getPosition();
				Vector4f posTop = sg.getTopPosition();
				float pb,pt;
				if ( xyz.charValue() == 'x' ){
					pb = posBase.x; pt = posTop.x;
				}
				else if (xyz.charValue() == 'y'){
					pb = posBase.y; pt = posTop.y;
				}
				else{
					pb = posBase.z; pt = posTop.z;
				}
				if (condition(pb,lg,limit) &&
						condition(pt,lg,limit) ) {
					try {
						nd.selfPrune();
					}
					catch ( ArchiNode.ScaleException e ){
						e.printStackTrace();
					}
				}
			}
		}
		
		try {
			nodes = tree.getRoot().getDescendants(new ArchiCondition() {
				@Override
				public boolean isCorrect(ArchiNode node) {
					return node.has3DMesh();
				}
			});
		}
		catch ( ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
		
		
		for ( ArchiNode nd: nodes){
			if ( nd.getMesh() != null ){
				SimpleGeometry sg = nd.getGeometry();
				SimpleMesh mesh = nd.getMesh();

				// The node's own mesh object is triangulated before the cut, and MeshCutting
				// receives that same object.
				mesh.triangulate();
				Mesh newMesh = null;
				if ( lg.charValue() == '>' ){
					if ( xyz.charValue() == 'x' )
						newMesh = MeshCutting.cutBeyondX( (Mesh)mesh, limit);
					else if ( xyz.charValue() == 'y' )
						newMesh = MeshCutting.cutBeyondY( (Mesh)mesh, limit);
					else if ( xyz.charValue() == 'z' )
						newMesh = MeshCutting.cutBeyondZ( (Mesh)mesh, limit);
				}
				else if ( lg.charValue() == '<' ){
					if ( xyz.charValue() == 'x' )
						newMesh = MeshCutting.cutBelowX( (Mesh)mesh, limit);
					else if ( xyz.charValue() == 'y' )
						newMesh = MeshCutting.cutBelowY( (Mesh)mesh, limit);
					else if ( xyz.charValue() == 'z' )
						newMesh = MeshCutting.cutBelowZ( (Mesh)mesh, limit);
				}
				if ( newMesh != null && newMesh.getPaths() != null){
					newMesh.setMaterial( sg.getTransformedMesh().getMaterial() );
					newMesh.computeNormals();
					MeshGeometry mg = new MeshGeometry();
					mg.setMesh( newMesh );
					// The cut mesh is used with an identity transformation instead of the old
					// geometry's transformation.
					mg.getTransformation().setIdentity();
					nd.setGeometry( mg );
				}
				else if ( newMesh != null && newMesh.getPaths() != null)
					continue;
				else {
					try {
						nd.selfPrune();
					}
					catch ( ArchiNode.ScaleException e ){
						e.printStackTrace();
					}
				}
			}
		}
		return tree;
	}
	
	/**
	 * This is the variant the wrappers call. Nodes with a 3D mesh are either pruned whole or have
	 * their mesh cut, in one pass. Nodes without a 3D mesh only receive the whole-beyond test,
	 * since they have no mesh to cut.
	 */
	public static ArchiTree trim ( ArchiTree tree, float limit, Character xyz, Character lg ){
		Collection<ArchiNode> nodes = null;
		try {
			nodes = tree.getRoot().getDescendants(new ArchiCondition() {
				@Override
				public boolean isCorrect(ArchiNode node) {
					return node.has3DMesh();
				}
			});
		}
		catch ( ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
		for ( ArchiNode nd: nodes){
			SimpleGeometry sg = nd.getGeometry();
			if (sg != null){
				Vector4f posBase = sg.getPosition();
				Vector4f posTop = sg.getTopPosition();
				float pb,pt;
				if ( xyz.charValue() == 'x' ){
					pb = posBase.x; pt = posTop.x;
				}
				else if (xyz.charValue() == 'y'){
					pb = posBase.y; pt = posTop.y;
				}
				else{
					pb = posBase.z; pt = posTop.z;
				}
				// Because of the else-if, only nodes that are not wholly beyond the limit reach
				// the mesh cut.
				if (condition(pb,lg,limit) &&
						condition(pt,lg,limit) ) {
					try {
						nd.selfPrune();
					}
					catch ( ArchiNode.ScaleException e ){
						e.printStackTrace();
					}
				}
				else if (nd.getMesh() != null ){
					SimpleMesh mesh = nd.getMesh();
					mesh.triangulate();
					Mesh newMesh = null;
					if ( lg.charValue() == '>' ){
						if ( xyz.charValue() == 'x' )
							newMesh = MeshCutting.cutBeyondX( (Mesh)mesh, limit);
						else if ( xyz.charValue() == 'y' )
							newMesh = MeshCutting.cutBeyondY( (Mesh)mesh, limit);
						else if ( xyz.charValue() == 'z' )
							newMesh = MeshCutting.cutBeyondZ( (Mesh)mesh, limit);
					}
					else if ( lg.charValue() == '<' ){
						if ( xyz.charValue() == 'x' )
							newMesh = MeshCutting.cutBelowX( (Mesh)mesh, limit);
						else if ( xyz.charValue() == 'y' )
							newMesh = MeshCutting.cutBelowY( (Mesh)mesh, limit);
						else if ( xyz.charValue() == 'z' )
							newMesh = MeshCutting.cutBelowZ( (Mesh)mesh, limit);
					}
					
					
					if ( newMesh != null && newMesh.getPaths() != null ){
						newMesh.setMaterial( sg.getTransformedMesh().getMaterial() );
						newMesh.computeNormals();
						// This variant alone reverses the normals right after computing them.
						newMesh.reverseNormals();
						MeshGeometry mg = new MeshGeometry();
						mg.setMesh( newMesh );
						mg.getTransformation().setIdentity();
						nd.setGeometry( mg );
					}
					else {
						try {
							nd.selfPrune();
						}
						catch ( ArchiNode.ScaleException e ) {
							e.printStackTrace();
						}
						
					}
				}
			}
		}
		
		try {
			nodes = tree.getRoot().getDescendants(new ArchiCondition() {
				@Override
				public boolean isCorrect(ArchiNode node) {
					// The negated condition picks the nodes left out of the first pass.
					return !node.has3DMesh();
				}
			});
		}
		catch ( ArchiNode.ScaleException e ) {
			e.printStackTrace();
		}
		
		for ( ArchiNode nd: nodes){
			SimpleGeometry sg = nd.getGeometry();
			if (sg != null){
				Vector4f posBase = sg.getPosition();
				Vector4f posTop = sg.getTopPosition();
				float pb,pt;
				if ( xyz.charValue() == 'x' ){
					pb = posBase.x; pt = posTop.x;
				}
				else if (xyz.charValue() == 'y'){
					pb = posBase.y; pt = posTop.y;
				}
				else{
					pb = posBase.z; pt = posTop.z;
				}
				if (condition(pb,lg,limit) &&
						condition(pt,lg,limit) ) {
					try {
						nd.selfPrune();
					}
					catch ( ArchiNode.ScaleException e ){
						e.printStackTrace();
					}
				}
			}
		}
		// The printed node count is only a progress diagnostic.
		System.out.println(tree.getNodes().size());
		return tree;
	}

	
	
	public static void main( String args[] ) throws Exception{
		OPFLoader loaderOpf = new OPFLoader("./data/opf/DY4_107_29_47MAP.opf");
		ArchiTree tree = null;
		try { 
			tree = loaderOpf.load();
		}
		catch( Exception e )	{
			e.printStackTrace();
			return;
		}
		// load reports a missing or unreadable file by returning null.
		if (tree == null) {
			System.out.println("can't read the file");
			return;
		}
		BoundingBox3d bb = tree.getBBox();
		System.out.println("bb min:\t"+bb.getMin());
		System.out.println("bb max:\t"+bb.getMax());
		// Each trim works on the tree returned by the previous one, keeping x within [-205, 205]
		// and y at most 250. The lower y side and the z axis are left untouched.
		tree = trimBeyondX( tree,205);
		tree = trimBelowX( tree,-205);
		tree = trimBeyondY( tree, 250);
		
		
		
		String outputFileName = "./data/opf/DY4_107_29_47MAP_trimmed.opf";
		System.out.print("\nWritting " + outputFileName + " .....");
			OPFWriterV2 writter = new OPFWriterV2(outputFileName);
			writter.save( tree );
			System.out.println("finished");

		}
}

/*
 * An earlier form of the hedge trimming that cuts every node mesh of a tree against one
 * axis-aligned plane, selected by the whereToCut enum. Before cutting, pruneAtXYZ rebuilds each
 * mesh as triangles through a constrained Delaunay triangulation of its points and paths. A node
 * whose cut leaves no faces loses its geometry and is pruned from the tree. barycentre and
 * voxelArea add up face areas per voxel of a VoxelSpace. main trims a loaded OPF tree to a box and
 * saves it.
 */
package jeeb.workspace.archimedes.tests;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.workspace.archimedes.geometry.utils.ConstrainedDelaunay;
import jeeb.lib.archimed2.raytracing.voxel.VoxelSpace;

public class HedgeTrimmerOld {	
	
	// "Prune" (cut) the tree on a plane
	public enum whereToCut {
		/**
		 * The ABOVE_* values lead to the MeshCutting.cutBeyond* calls, and the BELOW_* values lead
		 * to cutBelow*.
		 */
		ABOVE_X,
		BELOW_X,
		ABOVE_Y,
		BELOW_Y,
		ABOVE_Z,
		BELOW_Z,
	}
	
	/*
	 * Prune the tree above a X constant plane
	 * 
	 * @param tree tree to prune
	 * @param xValue X plane constant
	 * @return pruned tree
	 */
	private static ArchiTree pruneAboveX( ArchiTree tree, float xValue ) throws Exception {
		return pruneAtXYZ(tree, whereToCut.ABOVE_X , xValue);
	}
	
	/*
	 * Prune the tree below a X constant plane
	 * 
	 * @param tree tree to prune
	 * @param xValue X plane constant
	 * @return pruned tree
	 */
	private static ArchiTree pruneBelowX( ArchiTree tree, float xValue ) throws Exception {
		return pruneAtXYZ(tree, whereToCut.BELOW_X, xValue);
	}

	private static ArchiTree pruneAboveY( ArchiTree tree, float yValue ) throws Exception {
		return pruneAtXYZ(tree, whereToCut.ABOVE_Y, yValue);
	}

	private static ArchiTree pruneBelowY( ArchiTree tree, float yValue ) throws Exception {
		return pruneAtXYZ(tree, whereToCut.BELOW_Y, yValue);
	}

	private static ArchiTree pruneAboveZ( ArchiTree tree, float zValue ) throws Exception {
		return pruneAtXYZ(tree, whereToCut.ABOVE_Z, zValue);
	}

	private static ArchiTree pruneBelowZ( ArchiTree tree, float zValue ) throws Exception {
		return pruneAtXYZ(tree, whereToCut.BELOW_Z, zValue);
	}

	
	
	// Cuts every node mesh on the plane; nodes left without a mesh are pruned
	public static ArchiTree pruneAtXYZ( ArchiTree tree, whereToCut action, float value ) throws Exception {
		
		// The loop walks every node returned by getNodes, not only those with a 3D mesh. Nodes
		// lacking either a geometry or a mesh are skipped.
		Collection<ArchiNode> nodes = tree.getNodes();
		ArchiNode nd;
		Iterator<ArchiNode> it = nodes.iterator();
		while( it.hasNext() ) { 
			nd = it.next();
			SimpleGeometry sg = nd.getGeometry();
			if ( sg != null && nd.getMesh()!= null) {

				SimpleMesh mesh = nd.getMesh();
				// Triangulation builds a new mesh from the node's points and paths, so the node's
				// current mesh is not the object being cut.
				SimpleMesh triangulatedSMesh = ConstrainedDelaunay.polygonMeshToTriangleMesh(mesh.getPoints(), mesh.getPaths());
				Mesh newMesh = new Mesh(triangulatedSMesh);
				
				switch ( action ) {
				case ABOVE_X:
					newMesh = MeshCutting.cutBeyondX( newMesh, value);
					break;
				case BELOW_X:
					newMesh = MeshCutting.cutBelowX( newMesh, value);
					break;
				case ABOVE_Y:
					newMesh = MeshCutting.cutBeyondY( newMesh, value);
					break;
				case BELOW_Y:
					newMesh = MeshCutting.cutBelowY( newMesh, value);
					break;
				case ABOVE_Z:
					newMesh = MeshCutting.cutBeyondZ( newMesh, value);
					break;
				case BELOW_Z:
					newMesh = MeshCutting.cutBelowZ( newMesh, value);
					break;
				}

				if ( newMesh != null && newMesh.getPaths() != null ) {
					newMesh.setMaterial( sg.getTransformedMesh().getMaterial() );
					newMesh.computeNormals();

					MeshGeometry mg = new MeshGeometry();
					mg.setMesh( newMesh );
					mg.getTransformation().setIdentity();

					nd.setGeometry( mg );				
				} else {
					// The geometry is cleared before pruneNode, so the node carries no mesh after
					// this step.
					nd.setGeometry(null);
					tree.pruneNode(nd);
				}
			}
		}
		return tree;

	}
	
	/**
	 * This is the plain average of the face's points: path {0,1,2} over (0,0,0), (3,0,0) and
	 * (0,3,0) gives (1,1,0). An empty path scales the zero sum by 1/0 and yields NaN coordinates.
	 */
	public static Point3f barycentre(int[] path, Point3f[] points) {
		Point3f barycentre = new Point3f();
		for (int i=0; i<path.length; i++) {
			barycentre.add(points[path[i]]);
		}
		barycentre.scale(1.f/path.length);
		return barycentre;
	}
	
	// Adds the area of each face to the voxel holding its barycentre
	public static void voxelArea( Mesh mesh, double[][][] voxArea, VoxelSpace vs) { 
		int[][] paths = mesh.getPaths();
		Point3f[] points = mesh.getPoints();
		for (int[] path : paths) {
			// Faces with fewer than three points add no area.
			double triangleArea = 0;
			if (path.length > 2){
				Vector3f vec1 = new Vector3f(points[path[1]]);
				vec1.sub(points[path[0]]);
				// The polygon is split into a fan from path[0], and half of each cross product's
				// length is added. A unit square path gives two triangles of 0.5, for a total of
				// 1.
				for (int p = 2; p < path.length; ++p)
				{
					Vector3f vec2 = new Vector3f(points[path[p]]);
					vec2.sub(points[path[0]]);
					Vector3f vec3 = new Vector3f();
					vec3.cross(vec1,vec2);
					triangleArea += vec3.length()/2.f;
					vec1 = vec2;
				}
				// The whole face area goes to the single voxel holding the barycentre, so voxArea
				// must be sized for every index that getVoxelIndices can return.
				Point3i vox = vs.getVoxelIndices( barycentre(path, points));
				voxArea[vox.x][vox.y][vox.z] += triangleArea;
			}
		}
	}
	
	
	public static void main( String args[] ) throws Exception{
		OPFLoader loaderOpf = new OPFLoader(
				"D:/Mes donnees/Simuls/HemiPhotos/testLidar/DY4_107_29_47MAP.opf");
		ArchiTree tree = null;
		try { 
			tree = loaderOpf.load();
		}
		catch( Exception e )	{
			e.printStackTrace();
			// Unlike HedgeTrimmer.main, a load failure is rethrown to the caller instead of ending
			// quietly.
			throw e;
		}
		// load reports a missing or unreadable file by returning null.
		if (tree == null)
			throw new IOException("can't read the file");
		BoundingBox3d bbTree;
		bbTree = tree.getBBox();
		System.out.println("bb min:\t"+bbTree.getMin());
		System.out.println("bb max:\t"+bbTree.getMax());

		// The five cuts keep x and y within [-200, 200] and z at most 700, each working on the
		// tree returned by the previous cut.
		tree = pruneBelowX( tree, -200f);
		tree = pruneAboveX( tree, 200f );
		
		tree = pruneBelowY( tree, -200f);
		tree = pruneAboveY( tree, 200f );
		
		tree = pruneAboveZ( tree, 700f );

		String outputFileName = "./data/opf/testTailleHaie4.opf";
		
		System.out.print("\nWritting " + outputFileName + " .....");
			OPFWriterV2 writter = new OPFWriterV2(outputFileName);
			writter.save( tree );
			System.out.println("finished");

		}
	
}

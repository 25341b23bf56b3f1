/*
 * Loads a plant scene from an OPS or OPF file into a list of architecture trees, each paired with
 * a placement transformation, then turns every node that carries a mesh into a ray-tracing node.
 * The constructor does all the loading. toArtNodeList then walks each tree's mesh nodes, cleans
 * and triangulates each mesh, applies the tree's transformation and counts polygons and shapes. An
 * OPS file yields one tree per plant record of the chosen scene, while any other filename is read
 * as a single OPF with a default Transformations. polygonCount and shapeCount are never reset, so
 * repeated calls to toArtNodeList keep adding to them.
 */
package jeeb.lib.archimed2.scene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.TriangulatedMesh;
import jeeb.lib.archimed2.geometry.utils.ConstrainedDelaunay;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.lib.archimed2.util.ArtLog;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSPlantRecord;
import jeeb.lib.formats.OPSScene;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

@SuppressWarnings("rawtypes")
public class SceneImport {

    /**
     * Accepts only nodes whose geometry is a MeshGeometry with a non-null transformed mesh, so the
     * cast in toArtNodeList holds for each node it returns.
     */
    private class GeometryCondition implements ArchiCondition {
	public boolean isCorrect(ArchiNode node) {
	    SimpleGeometry geom = node.getGeometry();
	    if (geom != null && geom instanceof MeshGeometry
	            && ((MeshGeometry) geom).getTransformedMesh() != null)
		return true;

	    return false;
	}
    }

    /**
     * Pairs a loaded tree with the placement built from its OPS plant record.
     */
    private class ArchiTreeWithTransformation {
	public ArchiTree archiTree;
	public Transformations transformation;

	public ArchiTreeWithTransformation(ArchiTree archiTree,
	        Transformations transformation) {
	    this.archiTree = archiTree;
	    this.transformation = transformation;
	}
    }

    private ArrayList<ArchiTreeWithTransformation> sceneArchiTreesWithTransformation;
    private long polygonCount, shapeCount;

    public SceneImport(String filename) {
	setSceneArchiTrees(filename);
    }

    private void setSceneArchiTrees(String filename) {
	sceneArchiTreesWithTransformation = new ArrayList<ArchiTreeWithTransformation>();
	// The extension test ignores case, so "scene.OPS" is loaded as OPS; any other name goes to the
	// OPF loader.
	if (filename.toLowerCase().endsWith(".ops"))
	    sceneArchiTreesWithTransformation.addAll(loadOPS(filename));
	else
	    sceneArchiTreesWithTransformation.add(new ArchiTreeWithTransformation(loadOPF(filename), new Transformations()));
	ArtLog.println(sceneArchiTreesWithTransformation.size()
	        + " ArchiTree(s) loaded");
    }

    // Loading an OPF file returns an ArchiTree of nodes
    private ArchiTree loadOPF(String filename) {
	OPFLoader opfLoader = new OPFLoader(filename);

	ArtLog.println("Loading OPF " + filename + " ..");
	// Load errors are only logged; getArchiTree is still returned with whatever the loader holds
	// after the failure.
	try {
	    opfLoader.load();
	} catch (Exception e) {
	    ArtLog.println("Erreur : " + e.getMessage());
	}
	return opfLoader.getArchiTree();
    }

    private ArrayList<ArchiTreeWithTransformation> loadOPS(String filename) {
	return loadOPS(filename, 0);
    }

    private ArrayList<ArchiTreeWithTransformation> loadOPS(String filename, int sceneIdx) {
	ArrayList<ArchiTreeWithTransformation> archiTrees = new ArrayList<ArchiTreeWithTransformation>();
	OPSLoader opsLoader = null;
	ArtLog.println("Loading OPS " + filename + " ..");
	try {
	    opsLoader = new OPSLoader(filename);
	} catch (Exception e) {
	    ArtLog.println("Erreur : " + e.getMessage());
	    // If the loader cannot be built, an empty list comes back, so the scene holds zero trees
	    // instead of the error propagating.
	    return archiTrees;
	}
	int nScenes = opsLoader.getSceneNumber();
	if (nScenes != 1) ArtLog.println("OPS contains multiples scenes. Use scene #"+sceneIdx);
	Map<Integer, OPSScene> scene = opsLoader.getSceneMap();
	Iterator it = scene.entrySet().iterator();
	ArrayList<OPSScene> scenes = new ArrayList<OPSScene>();
	while (it.hasNext()) {
	    Map.Entry<Integer, OPSScene> entry = (Map.Entry<Integer, OPSScene>) it.next();
	    int key = entry.getKey();
	    OPSScene record = entry.getValue();
	    scenes.add(record);
	}
	// plant files are resolved relative to the directory of the OPS file
	int slash = filename.lastIndexOf("/");
	// A name without "/" resolves plants against "."; for example "data/s.ops" with plant "p.opf"
	// gives "data/p.opf", and "s.ops" gives "./p.opf".
	String pathname = slash >= 0 ? filename.substring(0, slash) : ".";
	// sceneIdx is a position in the map's iteration order, not a scene key; the default 0 takes
	// the first entry returned by the iterator.
	for (OPSPlantRecord r : scenes.get(sceneIdx).plantRecords) {
	    String OPFpath = pathname + "/" + r.plantFileName;
	    Transformations t = getTransformations(r);
	    archiTrees.add(new ArchiTreeWithTransformation (loadOPF(OPFpath), t));
	}

	return archiTrees;
    }

    private Transformations getTransformations(OPSPlantRecord r) {
	// Record angles are in degrees and become radians, and positions are multiplied by 100, so x =
	// 1.5 gives a translation of 150.
	double
	    scale = 100.0,
	    degToRad = Math.PI / 180.0;
	Transformations t = new Transformations();
	t.setRotationAroundZ((float) (degToRad*r.stemTwist));
	t.setRotationAroundX((float)(degToRad*r.inclinationAngle));
	t.setRotationAroundY((float)(degToRad*r.inclinationAzimut));
	t.setTranslation(new Vector3f((float)(scale*r.x), (float)(scale*r.y), (float)(scale*r.z)));
	return t;
    }
	
    public ArrayList<ArtNode> toArtNodeList() {
	int n = sceneArchiTreesWithTransformation.size();
	
	ArtLog.println("Converting scene objects into art nodes..");
	ArrayList<ArtNode> artNodesList = new ArrayList<ArtNode>();
	for(int i=0;i<n; i++){
	    ArchiTreeWithTransformation temp = sceneArchiTreesWithTransformation.get(i);
	    ArchiTree archiTree = temp.archiTree;
	    
	    ArchiCondition condition = new GeometryCondition();
	    Collection<ArchiNode> nodes = archiTree.getNodes(condition);
	    // j numbers the mesh nodes within tree i in getNodes order, so each ArtNode is tagged
	    // (tree index, node index).
	    int j = 0;
	    
    	    SimpleGeometry sg;
    	    MeshGeometry meshGeom;
    	    Mesh mesh;
    	    ArtNode artNode;
    	    SimpleMesh newMesh;
    	    
    		for (ArchiNode node : nodes) {
    		    sg = node.getGeometry();
    		    meshGeom = (MeshGeometry)sg; 
    		    mesh = meshGeom.getTransformedMesh();
    		    
    		    // cleanMesh sets the new paths on the mesh object it receives, so the mesh
    		    // returned by getTransformedMesh is altered before it is triangulated.
    		    mesh = cleanMesh(mesh, 2); // 1 : only removing duplicates points ; 2 : removing two points paths
    		    newMesh = ConstrainedDelaunay.polygonMeshToTriangleMesh(new SimpleMesh(mesh));
		    
		    // This counts the paths of the triangulated mesh, so it is the number of triangles
		    // rather than the number of source polygons.
		    polygonCount += newMesh.getPaths().length; // Setting polygonCount for general info
		    shapeCount++; // Setting shapeCount for general info
    		    
    		    artNode = new ArtNode(i, j);
    		    Shape[] shapes = new Shape[1];
    		    shapes[0] = new TriangulatedMesh(newMesh.getPoints(),newMesh.getPaths());
    		    // The OPS placement is applied to the shape after triangulation.
    		    shapes[0].transform(temp.transformation);
    		    artNode.setShape(shapes);
    		    artNodesList.add(artNode);
    		    j++;
   		}
	    }
	ArtLog.println("ok");
	ArtLog.println(polygonCount+" polygons, "+shapeCount+" shapes");
	
	return artNodesList;
    }
    
    // Removes duplicate points from each path; with opt 2, paths left with
    // fewer than three points are dropped
    private Mesh cleanMesh(Mesh mesh, int opt) {
	int[][] paths = mesh.getPaths();
	ArrayList<ArrayList<Integer>> newPaths = new ArrayList<ArrayList<Integer>>();
	boolean already;
	
	// Duplicates are removed and first occurrences keep their order; `==` unboxes the Integer, so
	// values are compared. For example, [3,5,3,7] becomes [3,5,7] and is kept under opt 2, while
	// [4,4,9] becomes [4,9] and is dropped.
	for (int i=0;i<paths.length;i++) {
	    ArrayList<Integer> integerNewPaths = new ArrayList<Integer>();
	    for (int j=0;j<paths[i].length;j++) {
		already = false;
	        for (int k=0;k<integerNewPaths.size();k++) {
	            if (integerNewPaths.get(k) == paths[i][j]) {
	                already = true;
	                break;
	            }
	        }
	        if (already==false)
	            integerNewPaths.add(paths[i][j]);
	    }
	    // An opt other than 1 or 2 adds no path at all, which leaves the mesh with no paths.
	    switch (opt) {

	        case 1 :
	            newPaths.add(integerNewPaths);
	            break;
	            
	        case 2 :
	            if (integerNewPaths.size() > 2)
	               newPaths.add(integerNewPaths);
	            break;
	    }
	}
	int[][] inewPaths = new int[newPaths.size()][];
	int[] newPath;
	for (int i=0;i < newPaths.size();i++) {
	    newPath = new int[newPaths.get(i).size()];
	    for (int j=0;j<newPaths.get(i).size();j++)
	        newPath[j] = newPaths.get(i).get(j);
	    inewPaths[i] = newPath;
	}
	// Only dropped paths change the count, so a path that merely lost duplicate points produces no
	// message.
	if (paths.length != inewPaths.length)
	    ArtLog.println("Paths cleaned ("+inewPaths.length+" instead of "+paths.length+")");
	
	mesh.setPaths(inewPaths);
	return mesh;
    }
}

/*
 * Loads a plant scene and turns its meshes into ray-tracing nodes. The constructor reads either an
 * OPS scene, where each plant file gets a rotation and translation from its record, or a single
 * OPF file with a default Transformations. toArtNodeList then visits, in each tree, the nodes that
 * have a transformed mesh, cleans their paths, triangulates them and wraps each one in a
 * TriangulatedMesh moved by its tree's transformation. polygonCount and shapeCount are never
 * reset, so repeated calls keep adding to them.
 */
package jeeb.workspace.archimedes.scene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Vector3f;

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
import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.TriangulatedMesh;
import jeeb.workspace.archimedes.geometry.utils.ConstrainedDelaunay;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.workspace.archimedes.util.ArtLog;

public class SceneImport {

	/**
	 * Filled once by the constructor; a tree's position in this list becomes the first id of its
	 * ArtNodes.
	 */
	private ArrayList<ArchiTreeWithTransformation> sceneArchiTreesWithTransformation;

	private long polygonCount;
	private long shapeCount;

	/**
	 * Accepts only nodes whose geometry is a MeshGeometry with a non-null transformed mesh, which
	 * is what makes the cast in toArtNodeList hold.
	 */
	private class GeometryCondition implements ArchiCondition {

		public boolean isCorrect(ArchiNode node) {
			SimpleGeometry geom = node.getGeometry();

			if (geom != null) {
				if (geom instanceof MeshGeometry) {
					if (((MeshGeometry) geom).getTransformedMesh() != null)
						return true;
				}
			}
			return false;
		}
	}

	private class ArchiTreeWithTransformation {

		public ArchiTree archiTree;
		public Transformations transformation;

		public ArchiTreeWithTransformation(ArchiTree archiTree,
				Transformations transformation) {
			this.archiTree = archiTree;
			this.transformation = transformation;
		}

	}

	public SceneImport(String filename) {
		setSceneArchiTrees(filename);

	}

	private void setSceneArchiTrees(String filename) {

		sceneArchiTreesWithTransformation = new ArrayList<ArchiTreeWithTransformation>();

		// The extension test ignores case, and any other name is read as an OPF file.
		if (filename.toLowerCase().endsWith(".ops")) {
			ArrayList<ArchiTreeWithTransformation> loaded = loadOPS(filename);
			// loadOPS returns null when the OPSLoader constructor throws, so the list then stays
			// empty.
			if (loaded != null)
				sceneArchiTreesWithTransformation.addAll(loaded);
		} else {
			sceneArchiTreesWithTransformation.add(new ArchiTreeWithTransformation(
					loadOPF(filename), new Transformations()));
		}

		ArtLog.println(sceneArchiTreesWithTransformation.size() + " ArchiTree(s) loaded");

	}

	private ArchiTree loadOPF(String filename) {
		OPFLoader opfLoader = new OPFLoader(filename);
		ArtLog.println("Loading OPF " + filename + " ..");

		// Load errors are only logged, and the loader's tree is returned anyway.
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

	private ArrayList<ArchiTreeWithTransformation> loadOPS(String filename,
			int sceneIdx) {

		ArrayList<ArchiTreeWithTransformation> archiTrees = new ArrayList<ArchiTreeWithTransformation>();

		OPSLoader opsLoader = null;

		ArtLog.println("Loading OPS " + filename + " ..");
		try {
			opsLoader = new OPSLoader(filename);
		} catch (Exception e) {
			ArtLog.println("Erreur : " + e.getMessage());
			return null;
		}

		int nScenes = opsLoader.getSceneNumber();

		// Only the scene at sceneIdx is used, counted in the order the scene map yields its
		// entries.
		if (nScenes != 1)
			ArtLog.println("OPS contains multiples scenes. Use scene #"
					+ sceneIdx);

		Map<Integer, OPSScene> scene = opsLoader.getSceneMap();
		Iterator it = scene.entrySet().iterator();

		ArrayList<OPSScene> scenes = new ArrayList<OPSScene>();

		while (it.hasNext()) {

			Map.Entry entry = (Map.Entry) it.next();

			int i = (Integer) entry.getKey();
			OPSScene record = (OPSScene) entry.getValue();
			scenes.add(record);
		}

		// Plant files are resolved against the OPS file's directory, taken up to the last '/' or
		// '\'. A filename with neither resolves against the current directory.
		int sep = Math.max(filename.lastIndexOf("/"), filename.lastIndexOf("\\"));
		String pathname = sep < 0 ? "." : filename.substring(0, sep);
		// sceneIdx must be below the scene count, or get throws IndexOutOfBoundsException.
		for (OPSPlantRecord r : scenes.get(sceneIdx).plantRecords) {

			// For example, "data/scene.ops" with plant "a.opf" gives "data/a.opf", and "scene.ops"
			// gives "./a.opf".
			String OPFpath = pathname + "/" + r.plantFileName;
			Transformations t = getTransformations(r);

			archiTrees.add(new ArchiTreeWithTransformation(loadOPF(OPFpath), t));
		}

		return archiTrees;

	}

	private Transformations getTransformations(OPSPlantRecord r) {

		// Positions are multiplied by 100, so x = 1.5 becomes 150, and angles go from degrees to
		// radians, so 90 becomes about 1.5708.
		final double scale = 100;
		final double degreesToRadians = Math.PI / 180.;

		Transformations t = new Transformations();
		t.setRotationAroundZ((float) (degreesToRadians * r.stemTwist));
		t.setRotationAroundX((float) (degreesToRadians * r.inclinationAngle));

		t.setRotationAroundY((float) (degreesToRadians * r.inclinationAzimut));
		t.setTranslation(new Vector3f((float) (scale * r.x),
				(float) (scale * r.y), (float) (scale * r.z)));

		return t;

	}

	public ArrayList<ArtNode> toArtNodeList() {
		int n = sceneArchiTreesWithTransformation.size();

		ArtLog.println("Converting scene objects into art nodes..");

		ArrayList<ArtNode> artNodesList = new ArrayList<ArtNode>();

		for (int i = 0; i < n; i++) {

			ArchiTreeWithTransformation temp = sceneArchiTreesWithTransformation
					.get(i);

			ArchiTree archiTree = temp.archiTree;

			Collection<ArchiNode> nodes = archiTree
					.getNodes(new GeometryCondition());

			// j counts only the nodes turned into ArtNodes, so ids within a tree run from 0 with
			// no gaps, even where trunks are skipped.
			int j = 0;

			for (ArchiNode node : nodes) {

				SimpleGeometry sg = node.getGeometry();
				MeshGeometry meshGeom = (MeshGeometry) sg;
				Mesh mesh = meshGeom.getTransformedMesh();

				// Mesh cleaning : removing repeated points in paths and
				// dropping paths left with fewer than 3 points
				mesh = cleanMesh(mesh, 2);

				SimpleMesh newMesh = null;

				// Trunk meshes have already been cleaned in place above, but they are neither
				// converted nor counted.
				if ("trunk".equals(node.getName()))
					continue;

				newMesh = ConstrainedDelaunay
						.polygonMeshToTriangleMesh(new SimpleMesh(mesh));
				// Counts the triangles produced, not the original polygons.
				polygonCount += newMesh.getPaths().length;
				shapeCount++;

				ArtNode artNode = new ArtNode(i, j);

				Shape[] shapes = new Shape[1];
				shapes[0] = new TriangulatedMesh(newMesh.getPoints(),
						newMesh.getPaths());
				// The plant's placement is applied after triangulation, to the final shape.
				shapes[0].transform(temp.transformation);
				artNode.setShape(shapes);

				artNodesList.add(artNode);
				j++;
			}

		}

		ArtLog.println("ok");
		ArtLog.println(polygonCount + " polygons, " + shapeCount + " shapes");
		return artNodesList;
	}

	private Mesh cleanMesh(Mesh mesh, int opt) {

		int[][] paths = mesh.getPaths();
		ArrayList<ArrayList<Integer>> newPaths = new ArrayList<ArrayList<Integer>>();

		for (int i = 0; i < paths.length; i++) {

			ArrayList<Integer> integerNewPaths = new ArrayList<Integer>();

			for (int j = 0; j < paths[i].length; j++) {

				// Removes every later repeat of an index anywhere in the path, not only
				// neighbouring ones: [0,1,2,1,3] becomes [0,1,2,3].
				boolean already = false;

				for (int k = 0; k < integerNewPaths.size(); k++)
					if (integerNewPaths.get(k) == paths[i][j]) {
						already = true;
						break;
					}
				if (!already)
					integerNewPaths.add(paths[i][j]);

			}

			// With opt 1 every path is kept, with opt 2 only paths with at least 3 distinct
			// points, and any other value drops all paths.
			switch (opt) {
			case 1:
				newPaths.add(integerNewPaths);
				break;
			case 2:
				if (integerNewPaths.size() > 2)
					newPaths.add(integerNewPaths);
				break;
			default:
				break;

			}

		}

		int[][] inewPaths = new int[newPaths.size()][];

		for (int i = 0; i < newPaths.size(); i++) {

			int[] newPath = new int[newPaths.get(i).size()];

			for (int j = 0; j < newPaths.get(i).size(); j++)
				newPath[j] = newPaths.get(i).get(j);

			inewPaths[i] = newPath;

		}

		// The log only notes a change in the number of paths, not points removed inside paths that
		// were kept.
		if (paths.length != inewPaths.length)
			ArtLog.println("Paths cleaned (" + inewPaths.length
					+ " instead of " + paths.length + ")");

		// The mesh passed in is changed in place and returned.
		mesh.setPaths(inewPaths);
		return mesh;

	}

}

/*
 * Estimates the volume enclosed by a mesh by casting vertical rays. computeVolume wraps the mesh
 * in a single Node with a TurbidMedium and builds a Scene from it. It lays a Mir grid of about
 * 90000 pixels over the scene's xy bounding box, looking along +z, and projects the node. For each
 * pixel it adds the height gaps between paired hits, then multiplies the total by the pixel area.
 * main loads an OPF file and prints the volume of the first component's mesh.
 */
package jeeb.workspace.archimede.archimed1tests.structure;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.workspace.archimede.archimed1tests.canopy.Topiary;
import jeeb.workspace.archimede.archimed1tests.mmr.Mir;
import jeeb.workspace.archimede.archimed1tests.mmr.PixelInfo;
import jeeb.workspace.archimede.archimed1tests.radiativemodel.TurbidMedium;

public class MeshVolume {

	public static float computeVolume(Mesh mesh) {
		
		List<Node> nodes = new ArrayList<Node>();
		nodes.add(new Node(1, 1, new SimpleMesh(mesh), new TurbidMedium(0.2f)));
		
		Scene s = new Scene(nodes);
		
		Vector3f direction = new Vector3f(0, 0, 1);
		
		int totalPixelsNumber = 90000;
		// For a 10 x 9 footprint the pixel area is 90 / 90000 = 0.001 and the pixel size is about
		// 0.0316.
		double pixelArea = s.getArea() / totalPixelsNumber;
		double pixelSize = Math.sqrt(pixelArea);
		
		// The grid sizes are truncated, so a 10 x 9 footprint gives 316 x 284 = 89744 pixels,
		// slightly fewer than the target.
		int xTableSize = (int) ((s.getBoundingBox().max.x - s.getBoundingBox().min.x) / pixelSize);
        int yTableSize = (int) ((s.getBoundingBox().max.y - s.getBoundingBox().min.y) / pixelSize);
		
		// Construct the MiR allowing to discretize the Z axis as faces
		Mir m = new Mir(0, s, xTableSize, yTableSize, direction, 1, false);
		// Projection fills pixTable, so it has to run before the loops below read it.
		m.projectNodes();
		
		float volume = 0;
		
		for (int i = 0 ; i < m.getxTableSize() ; i++) {
			for (int j = 0 ; j < m.getyTableSize() ; j++) {
				volume += pathlength(m.getTable().pixTable[i][j]);
			}
		}
		
		// Each pixel contributes a prism whose volume is its summed path length times the pixel
		// area.
		volume *= pixelArea;
		
		return volume;
		
	}
	
	/**
	 * Reads hits two at a time, taking the first as the upper height and the second as the lower,
	 * so the stack must hold an even count. Heights 5, 3, 2, 1 give (5 - 3) + (2 - 1) = 3.
	 */
	private static float pathlength(ArrayList<PixelInfo> stack) {
		
		float pathlength = 0; 
		
		// With fewer than two hits there is no complete pair, so the pixel adds nothing.
		if (stack.size() < 2)
			return 0;
		
		int s = 0;
		
		while (s < stack.size()) {
			float upperHeight = stack.get(s++).height;
			float lowerHeight = stack.get(s++).height;
			pathlength += upperHeight - lowerHeight;
		}
	
		return pathlength;
	}
	
	public static void main(String[] args) {


		Mesh mesh = null;
		
				
		new Topiary();
				
				OPFLoader loader = new OPFLoader("/home/user/workspace/amapstudio/samples/opf/silhouettes.opf");
				ArchiTree tree= new ArchiTree();
				try {
					tree = loader.load();
				}
				catch(Exception e) { System.out.println("peux pas ouvrir le fichier");e.printStackTrace(); }
				// Takes the transformed mesh of the root's first component.
				mesh = tree.getRoot().getFirstComponent().getGeometry().getTransformedMesh();
				System.out.println("Computing volume");
				System.out.println("Volume= " + computeVolume(mesh));
		
		
	}
}

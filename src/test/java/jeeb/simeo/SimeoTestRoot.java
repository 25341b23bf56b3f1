package jeeb.simeo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.PathManager;

/**
 * Test helper: a Simeo install directory in a temp folder (bin/, ext/, and etc/ with the
 * project's Simeo files), set as jeeb.root; and a small .ops scene of two blue pins.
 */
public class SimeoTestRoot {

	public static File root;

	/** Makes the install directory once and sets jeeb.root to it. */
	public static synchronized File get() throws IOException {
		if (root == null) {
			root = Files.createTempDirectory("simeo-root").toFile();
			new File(root, "bin").mkdir();
			new File(root, "ext").mkdir();
			File etc = new File(root, "etc");
			etc.mkdir();
			// the tests run in the project's target/
			File projectEtc = new File(new File(System.getProperty("user.dir")).getParentFile(), "etc");
			for (String f : new String[] {"simeo.models", "simeo.options", "simeo.extension.list", "simeo.extension.settings",
					"editoBluePin.gwa", "blenderrendering/render.py"}) {
				new File(etc, f).getParentFile().mkdirs();
				Files.copy(new File(projectEtc, f).toPath(), new File(etc, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty(PathManager.ROOT_PROPERTY, root.getAbsolutePath());
		return root;
	}

	/**
	 * Writes in dir a copy of the blue pin (pin.gwa) and scene.ops: pin 1 at (1, 2, 0), pin 2 at
	 * (5, 5, 0) turned by 45 degrees, on a 10 x 10 m terrain. Returns the .ops file.
	 */
	public static File opsScene(File dir) throws IOException {
		get();
		dir.mkdirs();
		Files.copy(new File(root, "etc/editoBluePin.gwa").toPath(), new File(dir, "pin.gwa").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		File ops = new File(dir, "scene.ops");
		try (FileWriter w = new FileWriter(ops)) {
			w.write("# two pins\n1\t1\tpin.gwa\t1\t2\t0\t1\t0\t0\t0\n1\t2\tpin.gwa\t5\t5\t0\t1\t0\t0\t45\nT 0 0 0 10 10 flat\n");
		}
		return ops;
	}

	/** A plant of two internodes, boxes 10 cm wide and 60 cm high, from z = 0 to 120 cm. */
	public static ArchiTree plant() throws Exception {
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		plant.setName("Plant");
		ArchiTree tree = new ArchiTree(plant);
		ArchiNode axis = new ArchiNode(new ArchiType("Axis", 2));
		plant.addComponent(axis);
		for (int i = 0; i < 2; i++) {
			ArchiNode n = new ArchiNode(new ArchiType("Internode", 3));
			MeshGeometry g = new MeshGeometry();
			Matrix4f t = new Matrix4f();
			t.setIdentity();
			g.setTransformation(t);
			float z0 = 60 * i, z1 = 60 * (i + 1);
			Point3f[] p = {new Point3f(-5, -5, z0), new Point3f(5, -5, z0), new Point3f(5, 5, z0), new Point3f(-5, 5, z0),
					new Point3f(-5, -5, z1), new Point3f(5, -5, z1), new Point3f(5, 5, z1), new Point3f(-5, 5, z1)};
			int[][] f = {{0, 2, 1}, {0, 3, 2}, {4, 5, 6}, {4, 6, 7}, {0, 1, 5}, {0, 5, 4}, {1, 2, 6}, {1, 6, 5}, {2, 3, 7},
					{2, 7, 6}, {3, 0, 4}, {3, 4, 7}};
			g.setMesh(new Mesh(new SimpleMesh(p, f)));
			n.setGeometry(g);
			axis.addComponent(n);
		}
		return tree;
	}

}

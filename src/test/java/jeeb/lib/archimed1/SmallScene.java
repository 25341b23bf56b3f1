package jeeb.lib.archimed1;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a small plant for the light models: square leaves of 20 cm x 20 cm, horizontal, at the
 * given positions (cm), in an OPF file, and an OPS scene of such plants.
 */
public class SmallScene {

	/** leaf corners x, y, z (cm) */
	public static String opf(float[][] leaves) {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opf version=\"1.0\" editable=\"true\">\n");
		b.append("<MeshBDD>\n<Mesh Id=\"1\">\n<Points>\n0 0 0 20 0 0 20 20 0 0 20 0\n</Points>\n");
		b.append("<Face>\n0 1 2 3\n</Face>\n</Mesh>\n</MeshBDD>\n");
		b.append("<ShapeBDD>\n<Shape Id=\"1\">\n<MeshIndex>1</MeshIndex>\n</Shape>\n</ShapeBDD>\n");
		b.append("<Plant>\n");
		for (float[] l : leaves) {
			b.append("<topo_Leaf class=\"Leaf\">\n<geom_elm>\n<mat>\n");
			b.append("1 0 0 " + l[0] + "\n0 1 0 " + l[1] + "\n0 0 1 " + l[2] + "\n</mat>\n");
			b.append("<dUp>1</dUp>\n<dDwn>1</dDwn>\n<ShapeIndex>1</ShapeIndex>\n</geom_elm>\n</topo_Leaf>\n");
		}
		b.append("</Plant>\n</opf>\n");
		return b.toString();
	}

	/** the plant used by the tests: three leaves at 50, 100 and 150 cm */
	public static float[][] LEAVES = {{0, 0, 50}, {30, 0, 100}, {0, 30, 150}};

	public static File writeOpf(File file) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(opf(LEAVES));
		w.close();
		return file;
	}

	/**
	 * An OPS scene of two plants (plant.opf next to it), 1 m apart (OPS positions are in m).
	 */
	public static File writeOps(File dir) throws IOException {
		dir.mkdirs();
		writeOpf(new File(dir, "plant.opf"));
		File ops = new File(dir, "scene.ops");
		FileWriter w = new FileWriter(ops);
		w.write("T 0 0 0 3 3 flat\n");
		w.write("#sceneId plantId plantFileName x y z scale inclinationAzimut inclinationAngle stemTwist\n");
		w.write("1 1 plant.opf 0.5 0.5 0 1 0 0 0\n");
		w.write("1 2 plant.opf 1.5 1.5 0 1 0 0 0\n");
		w.close();
		return ops;
	}
}

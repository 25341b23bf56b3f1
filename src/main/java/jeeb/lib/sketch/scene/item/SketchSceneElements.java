package jeeb.lib.sketch.scene.item;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Vertex3d;

/**
 * Tools on SketchSceneElements.
 */
public class SketchSceneElements {

	public static double getX(SketchSceneElement e) {
		return e.getXYZ()[0];
	}

	public static double getY(SketchSceneElement e) {
		return e.getXYZ()[1];
	}

	public static double getZ(SketchSceneElement e) {
		return e.getXYZ()[2];
	}

	/** The bounding box {min, max} of the element in the scene. */
	public static Vertex3d[] getAbsoluteBBox(SketchSceneElement e) {
		double[] p = e.getXYZ();
		Vertex3d[] r = e.getRelativeMinMax();
		if (r == null || r[0] == null || r[1] == null) {
			return new Vertex3d[] {new Vertex3d(p[0], p[1], p[2]), new Vertex3d(p[0], p[1], p[2])};
		}
		return new Vertex3d[] {new Vertex3d(p[0] + r[0].x, p[1] + r[0].y, p[2] + r[0].z),
				new Vertex3d(p[0] + r[1].x, p[1] + r[1].y, p[2] + r[1].z)};
	}

	/** The elements of the list having a file with the given extension. */
	public static List<FileElement> getFileElements(ElementList list, String extension) {
		List<FileElement> result = new ArrayList<FileElement>();
		for (SketchSceneElement e : list.getElements()) {
			if (e instanceof FileElement && ((FileElement) e).getFile(extension) != null) {
				result.add((FileElement) e);
			}
		}
		return result;
	}

	/** The elements of the list holding an architecture. */
	public static List<ArchiTreeElement> getArchiTreeElements(ElementList list) {
		List<ArchiTreeElement> result = new ArrayList<ArchiTreeElement>();
		for (SketchSceneElement e : list.getElements()) {
			if (e instanceof ArchiTreeElement) {
				result.add((ArchiTreeElement) e);
			}
		}
		return result;
	}
}

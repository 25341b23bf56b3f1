package jeeb.scan.app;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a SimpleTree file of the second version, where the cylinders are grouped in segments:
 * the columns (found by name, as in SimpleTreeLoader) are branchID, segmentID, parentSegmentID,
 * startX, startY, startZ, endX, endY, endZ, radius. The cylinders of a segment follow each other
 * in the file order; the first one starts at the end of the last cylinder of the parent segment,
 * as a ramification if the two segments are in different branches. Every other numeric column
 * becomes an edge label.
 */
public class SimpleTreeLoaderV2 extends SimpleTreeLoader {

	public SimpleTreeLoaderV2(String fileName) {
		super(fileName);
	}

	@Override
	public Topology load() throws Exception {
		read("branchid", "segmentid", "parentsegmentid", "startx", "starty", "startz", "endx", "endy", "endz", "radius");
		int branch = column("branchid"), segment = column("segmentid"), parentSegment = column("parentsegmentid");
		int radius = column("radius");

		Map<Integer, List<double[]>> segments = new LinkedHashMap<Integer, List<double[]>>();
		for (double[] r : rows) {
			List<double[]> s = segments.get((int) r[segment]);
			if (s == null) segments.put((int) r[segment], s = new ArrayList<double[]>());
			s.add(r);
		}

		List<Vertex> vertices = new ArrayList<Vertex>();
		List<Edge> edges = new ArrayList<Edge>();
		Map<Integer, Vertex> segmentEnds = new LinkedHashMap<Integer, Vertex>();
		Vertex root = null;
		int left = segments.size();
		while (left > 0) {
			int before = left;
			for (Map.Entry<Integer, List<double[]>> s : segments.entrySet()) {
				if (segmentEnds.containsKey(s.getKey())) continue;
				double[] first = s.getValue().get(0);
				int parent = (int) first[parentSegment];
				boolean hasParent = parent != s.getKey() && segments.containsKey(parent);
				if (hasParent && !segmentEnds.containsKey(parent)) continue;
				Vertex begin;
				if (hasParent) {
					begin = segmentEnds.get(parent);
				} else {
					begin = newVertex(first, true, first[radius]);
					vertices.add(begin);
					if (root == null) root = begin;
				}
				for (double[] r : s.getValue()) {
					Vertex end = newVertex(r, false, r[radius]);
					vertices.add(end);
					Edge e = new Edge(ItemId.DISPENSER.getNext());
					e.connect(begin, end, false, false);
					List<double[]> parentRows = hasParent ? segments.get(parent) : null;
					e.setRamification(r == first && hasParent && parentRows.get(parentRows.size() - 1)[branch] != r[branch]);
					label(e, r);
					edges.add(e);
					begin = end;
				}
				segmentEnds.put(s.getKey(), begin);
				left--;
			}
			if (left == before) throw new Exception("SimpleTreeLoaderV2: the parents of " + left + " segments form a cycle in " + fileName);
		}
		return topology(vertices, edges, root);
	}

}

package jeeb.scan.gui.vertexadder;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the VertexAdder strategies by their (translated) names.
 */
public class StrategyFactory {

	private static List<VertexAdderStrategy> all() {
		List<VertexAdderStrategy> l = new ArrayList<VertexAdderStrategy>();
		l.add(new ConvexHullStrategy());
		l.add(new EllipseFittingStrategy());
		return l;
	}

	/**
	 * A new strategy of the given name, the convex hull strategy if the name is unknown.
	 */
	public static VertexAdderStrategy getStrategy(String name) {
		for (VertexAdderStrategy s : all()) {
			if (s.getName().equals(name)) return s;
		}
		return new ConvexHullStrategy();
	}

	public static List<String> getStrategyNames() {
		List<String> names = new ArrayList<String>();
		for (VertexAdderStrategy s : all()) names.add(s.getName());
		return names;
	}

}

package jeeb.simeo.module.edito.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps an int value to a color. The mapping is based on the values the user has given.
 * 
 */
public class ColorMap {
	/**
	 * Indexed modulo its size, so any list of at least one color works.
	 */
	private List<Color> colors;

	/**
	 * The list is kept as given, not copied.
	 */
	public ColorMap(List<Color> colors) {
		this.colors = colors;
	}

	private static List<Integer> memo = new ArrayList<>();

	/**
	 * Public method to get a color from a value. If value is > colors size, return the next - circular behaviour.
	 */
	public Color getColor(int value) {
		// Any failure gives CYAN: a null or empty list, or a negative value, whose remainder is
		// negative and out of range.
		try {
			if (!memo.contains(value))
				memo.add(value);

			// With 3 colors, value 4 gives index 1 and value 3 gives index 0.
			return colors.get(value % colors.size());
		} catch (Exception e) {
			return Color.CYAN;
		}
	}

}

package jeeb.scan.gui;

import java.awt.Color;

/**
 * The colours of Scan's views and tools.
 */
public class ScanConstants {

	/** the cross sections and hulls drawn by the vertex adder strategies in the preview */
	public static final Color TOOL_COLOR = Color.YELLOW;
	/** selected items */
	public static final Color SELECTION_COLOR = Color.RED;
	/** edges, and the edge being added */
	public static final Color EDGE_COLOR = Color.CYAN;
	/** the points A, B and C of a vertex, and the vertices themselves (D) */
	public static final Color POINT_A_COLOR = Color.RED;
	public static final Color POINT_B_COLOR = Color.GREEN;
	public static final Color POINT_C_COLOR = Color.BLUE;
	public static final Color POINT_D_COLOR = Color.MAGENTA;
	/** the scan points */
	public static final Color POINT_COLOR = new Color(0, 150, 255);
	/** the circle of the focus tool */
	public static final Color FOCUS_COLOR = Color.ORANGE;
	/** the radius drawn by the vertex adder */
	public static final Color VERTEX_RADIUS_COLOR = Color.PINK;

}

/*
 * Static helpers draw a square grid of cells in the XY, XZ or YZ plane with OpenGL, along with a
 * small sphere at the grid's first corner and numeric labels along its two in-plane axes, and
 * recenter a GridXYZ on the first selected item. The expected render order is startGL, then
 * initGlState, then the name, color and polygon-mode setup, then drawGrid, and finally
 * finalizeGLState, which pops the matrix that initGlState pushed. drawGrid turns the grid's shift
 * mode and the origin of each axis into a starting corner, emits one quad per cell, and gets label
 * positions from getLabelPackQueue. Every label is formatted through one shared static
 * DecimalFormat.
 */
package jeeb.xplo.extension.sketcher.grid_xyz_sketcher;

import com.jogamp.opengl.util.gl2.GLUT;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.media.opengl.GL2;
import javax.vecmath.Vector4f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Vertex3d;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.CENTERING_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.Grid;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.GridXYZ;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.SHIFT_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.Abscissa;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AbstractAxis;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AxisLocation;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.AxisOrigin;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.Ordinate;

public class GridXYZSketcherUtils {

	private static final int LABEL_DIGITS_COUNT = 2;

	/**
	 * Shared by every label: DecimalFormat keeps at most LABEL_DIGITS_COUNT fraction digits and,
	 * by default, rounds half-even, so 2.5f prints "2.5" and 1.234f prints "1.23".
	 */
	private static DecimalFormat decimalFormat = getDecimalFormat();
	/**
	 * Each cell is sent as four vertices; the quads show as outlines only because setPolygonMode
	 * switches polygons to GL_LINE.
	 */
	private static final int DRAW_MODE = GL2.GL_QUADS;

	/**
	 * Returns true only when the grid was actually moved. It returns false for an empty selection,
	 * an ArchiNode without geometry, or a grid already centered on that point. A null model throws
	 * NullPointerException from getFirstItem.
	 */
	public static boolean centerOnSelection(SketchModel model, GridXYZ gridXYZ) {

		Item item = getFirstItem(model);
		if (item == null) {
			return false;
		}

		Vector4f pos = null;
		pos = getPosition(item);

		if (pos == null) {
			return false;
		}
		if (gridXYZ.isCenterOn(pos.x, pos.y, pos.z)) {
			return false;
		}

		gridXYZ.centerOn(pos.x, pos.y, pos.z, CENTERING_MODE.SELECTION);

		return true;
	}

	/**
	 * For an ArchiNode, the position vector comes from its geometry, and the result is null when
	 * there is no geometry. Any other item's double coordinates are narrowed to float, with w set
	 * to 0.
	 */
	static Vector4f getPosition(Item item) {
		Vector4f pos;
		if (item instanceof ArchiNode) {
			SimpleGeometry geometry = ((ArchiNode) item).getGeometry();
			if (geometry == null) {
				return null;
			}
			pos = geometry.getPosition();
		} else {
			pos = new Vector4f(new Double(item.getX()).floatValue(),
					new Double(item.getY()).floatValue(), new Double(
							item.getZ()).floatValue(), 0);
		}
		return pos;
	}

	/**
	 * Gets the first item in the selection of the model.
	 * 
	 * @param model
	 *            the model to get the selection from.
	 * @return the first item of the selection of the model, or
	 *         <code>null</code> if the selection does not contain any item.
	 * @throws NullPointerException
	 *             if the model is <code>null</code>.
	 */
	public static Item getFirstItem(SketchModel model)
			throws NullPointerException {

		if (model == null) {
			throw new NullPointerException("Null sketch model");
		}

		// The loop body returns on its first pass, so the result is whichever element the
		// selection's iterator yields first.
		for (Item item : model.getSelection()) {
			return item;
		}

		return null;
	}

	private static DecimalFormat getDecimalFormat() {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(LABEL_DIGITS_COUNT);
		return df;
	}

	private static String getLabel(float val) {
		return decimalFormat.format(val);
	}

	/**
	 * Translating and then setting the raster position at (0, 0) puts the bitmap text at pos under
	 * the current transform. The push and pop keep the translation from leaking into later
	 * drawing.
	 */
	private static void drawLabel(GL2 gl, Vertex3d pos, String s) {

		gl.glPushMatrix();
		gl.glTranslated(pos.x, pos.y, pos.z);
		gl.glRasterPos2f(0, 0);

		GLUT glut = new GLUT();

		glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, new StringBuilder()
				.append(s).toString());

		gl.glPopMatrix();

	}

	/**
	 * Pushes every attribute group, then deletes every display list recorded in the set and
	 * empties it, so the caller can record fresh ids.
	 */
	static void startGL(GL2 gl, Set<Integer> displayListIds) {
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		initList(gl, displayListIds);
	}

	private static void initList(GL2 gl, Set<Integer> displayListIds) {
		for (int list : displayListIds) {
			gl.glDeleteLists(list, 1);
		}
		displayListIds.clear();
	}

	/**
	 * Maps a fresh ticket to the grid and loads it as the current GL selection name, so primitives
	 * emitted afterward in GL_SELECT mode resolve back to this grid.
	 */
	static void manageUniqIdDispenser(Grid grid, GL2 gl,
			TicketDispenser dispenser,
			Map<Object, Object> uniqueId_subject) {
		int uniqueId = dispenser.next();
		uniqueId_subject.put(new Integer(uniqueId), grid);
		gl.glLoadName(uniqueId);
	}

	/**
	 * A grid present in the collection is drawn in sc; any other grid is drawn in its own color.
	 */
	static void setGL_Color(Grid grid, GL2 gl, SmartColor sc,
			Collection<Item> coll) {
		if (coll.contains(grid)) {
			gl.glColor3d(sc.getRedf(), sc.getGreenf(), sc.getBluef());
		} else {
			SmartColor color = new SmartColor(grid.getColor());
			gl.glColor3d(color.getRedf(), color.getGreenf(), color.getBluef());
		}
	}

	/**
	 * The offset values are set only in GL_RENDER mode. In other modes the current offset stays,
	 * although line offset is still enabled. Switching to GL_LINE makes each quad an outline.
	 */
	static void setPolygonMode(GL2 gl, int GL_Mode, float offset) {
		gl.glEnable(GL2.GL_POLYGON_OFFSET_LINE);
		if (GL_Mode == GL2.GL_RENDER) {
			gl.glPolygonOffset(1, offset);
		}
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
	}

	/**
	 * Must be paired with finalizeGLState, which pops this matrix. Culling is off so the grid
	 * shows from both sides, and lighting is off so glColor applies directly.
	 */
	static void initGlState(GL2 gl) {
		gl.glPushMatrix();

		gl.glDisable(GL2.GL_CULL_FACE);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_NORMALIZE);
		gl.glFrontFace(GL2.GL_CCW);
	}

	static void drawGrid(GridType gridType, Grid grid, GL2 gl,
			CENTERING_MODE centringMode) {
		int cellcount = grid.getCellCount();

		float cellSize = grid.getCellSize();
		Vertex3d base = grid.getBasePosition();

		// This is the negative half extent of the square grid. For example, 10 cells of size 2
		// give -10, and the same value serves all three axes.
		double xShift = -(cellcount * cellSize / 2.0f);
		double yShift = xShift;
		double zShift = xShift;

		double factor = getShift(grid.getShiftMode());

		// Any other grid type draws nothing.
		switch (gridType) {
		case XY:
			drawGridXY(grid, gl, cellcount, cellSize, base.x, base.y, base.z,
					xShift, yShift, zShift, factor);
			break;
		case XZ:
			drawGridXZ(grid, gl, cellcount, cellSize, base.x, base.y, base.z,
					xShift, yShift, zShift, factor);
			break;
		case YZ:
			drawGridYZ(grid, gl, cellcount, cellSize, base.x, base.y, base.z,
					xShift, yShift, zShift, factor);
			break;

		default:
			break;
		}
	}

	private static void drawGridYZ(Grid grid, GL2 gl, int cellcount,
			float cellSize, double x, double y, double z, double xShift,
			double yShift, double zShift, double factor) {
		double yBase = 0d;
		double zBase = 0d;

		// The YZ plane sits at a constant x. The shift factor moves it by factor * xShift: with
		// the example half extent of -10, MAXIMUM gives x - 10 and MINIMUM gives x + 10.
		x += factor * xShift;

		double yTmp = getAxisShift(grid.getAbscissa(), y, yShift);
		double zTmp = getAxisShift(grid.getOrdinate(), z, zShift);

		drawOrigin(gl, grid, x, yTmp, zTmp);
		drawTicksLabelYZ(gl, grid, x, yTmp, zTmp);

		double yBaseCellSize = 0d;
		double zBaseCellSize = 0d;

		gl.glBegin(DRAW_MODE);

		// The outer loop walks cells along y and the inner loop walks them along z. A cell count
		// of 0 emits no quads, but the origin sphere and labels are still drawn.
		for (int column = 0; column < cellcount; column++) {
			yBase = yTmp + column * cellSize;
			yBaseCellSize = yBase + cellSize;

			for (int floor = 0; floor < cellcount; floor++) {

				zBase = zTmp + floor * cellSize;
				zBaseCellSize = zBase + cellSize;

				drawVertexes(gl, new Vertex3d(x, yBase, zBase), new Vertex3d(x,
						yBaseCellSize, zBase), new Vertex3d(x, yBaseCellSize,
						zBaseCellSize), new Vertex3d(x, yBase, zBaseCellSize));

			}
		}
		gl.glEnd();

	}

	/**
	 * Returns where the grid starts on an axis so that v becomes its far end, its middle, or its
	 * start. For example, with v = 5, 10 cells and size 2 (shift -10): MAXIMUM_BOUND gives -15, so
	 * the grid ends at 5; CENTERED gives -5, so the middle is 5; other origins give 5.
	 */
	private static double getAxisShift(AbstractAxis axis, double v,
			double shift) {
		double d = v;
		switch (axis.getAxisOrigin()) {

		case MAXIMUM_BOUND:
			d += 2 * shift;
			break;
		case CENTERED:
			d += shift;
			break;

		default:
			break;
		}
		return d;
	}

	private static void drawGridXZ(Grid grid, GL2 gl, int cellcount,
			float cellSize, double x, double y, double z, double xShift,
			double yShift, double zShift, double factor) {
		double xBase = 0d;
		double zBase = 0d;

		// The XZ plane sits at a constant y, moved by the shift factor in the same way as x in
		// drawGridYZ.
		y += factor * yShift;

		double xTmp = getAxisShift(grid.getAbscissa(), x, xShift);
		double zTmp = getAxisShift(grid.getOrdinate(), z, zShift);

		drawOrigin(gl, grid, xTmp, y, zTmp);

		drawTicksLabelXZ(gl, grid, xTmp, y, zTmp);

		double xBaseCellSize = 0d;
		double zBaseCellSize = 0d;

		gl.glBegin(DRAW_MODE);

		for (int line = 0; line < cellcount; line++) {
			xBase = xTmp + line * cellSize;
			xBaseCellSize = xBase + cellSize;

			for (int floor = 0; floor < cellcount; floor++) {

				zBase = zTmp + floor * cellSize;
				zBaseCellSize = zBase + cellSize;

				drawVertexes(gl, new Vertex3d(xBase, y, zBase), new Vertex3d(
						xBaseCellSize, y, zBase), new Vertex3d(xBaseCellSize, y,
						zBaseCellSize), new Vertex3d(xBase, y, zBaseCellSize));

			}
		}
		gl.glEnd();
	}

	private static void drawGridXY(Grid grid, GL2 gl, int cellcount,
			float cellSize, double x, double y, double z, double xShift,
			double yShift, double zShift, double factor) {
		double xBase = 0d;
		double yBase = 0d;

		// The XY plane sits at a constant z, moved by the shift factor.
		z += factor * zShift;

		double xTmp = getAxisShift(grid.getAbscissa(), x, xShift);
		double yTmp = getAxisShift(grid.getOrdinate(), y, yShift);

		drawOrigin(gl, grid, xTmp, yTmp, z);

		drawTicksLabelXY(gl, grid, xTmp, yTmp, z);

		double xBaseCellSize = 0d;
		double yBaseCellSize = 0d;

		gl.glBegin(DRAW_MODE);

		for (int line = 0; line < cellcount; line++) {
			xBase = xTmp + line * cellSize;
			xBaseCellSize = xBase + cellSize;

			for (int column = 0; column < cellcount; column++) {

				yBase = yTmp + column * cellSize;
				yBaseCellSize = yBase + cellSize;

				// Vertices go counterclockwise in the plane's (x, y) order, matching the GL_CCW
				// front face set in initGlState.
				drawVertexes(gl, new Vertex3d(xBase, yBase, z), new Vertex3d(
						xBaseCellSize, yBase, z),
						new Vertex3d(xBaseCellSize, yBaseCellSize, z),
						new Vertex3d(xBase, yBaseCellSize, z));

			}
		}
		gl.glEnd();

	}

	private static void drawTicksLabelXY(GL2 gl, Grid grid, double x, double y,
			double z) {
		// The two axes are labeled independently, and each is skipped when its axis is not
		// visible.
		drawTicksLabelXYAbscissa(gl, grid, x, y, z);
		drawTicksLabelXYOrdinate(gl, grid, x, y, z);

	}

	private static void drawTicksLabelXYOrdinate(GL2 gl, Grid grid, double x,
			double y, double z) {
		Ordinate ordinate = grid.getOrdinate();

		if (!ordinate.isVisible()) {
			return;
		}

		int cellCount = grid.getCellCount();
		float cellSize = grid.getCellSize();

		LinkedList<LabelPack> ordinateLabel = getLabelPackQueue(grid
				.getOrdinate().getAxisOrigin(), grid.getOrdinate()
				.getAxisStep(), cellCount, cellSize, y);

		// An ordinate at LEFT sits 3 units before the grid start; any other location puts it 1.5
		// units past the far edge. All labels sit one unit below the plane along z.
		double newX = (ordinate.getAxisLocation() == AxisLocation.LEFT) ? x - 3
				: x + cellCount * cellSize + 1.5d;

		double constZ = z - 1;

		while (!ordinateLabel.isEmpty()) {

			LabelPack pack = ordinateLabel.poll();

			// Each pack owns a fresh Vertex3d, so overwriting it here affects no other label.
			Vertex3d pos = pack.position;
			pos.x = newX;
			pos.y = pack.labelPosition;
			pos.z = constZ;

			drawLabel(gl, pos, getLabel(pack.label));

		}

	}

	private static void drawTicksLabelXYAbscissa(GL2 gl, Grid grid, double x,
			double y, double z) {
		Abscissa abscissa = grid.getAbscissa();

		if (!abscissa.isVisible()) {
			return;
		}

		int cellCount = grid.getCellCount();
		float cellSize = grid.getCellSize();

		Queue<LabelPack> abscissaLabel = getLabelPackQueue(grid.getAbscissa()
				.getAxisOrigin(), grid.getAbscissa().getAxisStep(), cellCount,
				cellSize, x);

		// An abscissa at BOTTOM sits 1.5 units before the grid start on y; any other location puts
		// it 1.5 units past the far edge.
		double newY = (abscissa.getAxisLocation() == AxisLocation.BOTTOM) ? y - 1.5
				: y + cellCount * cellSize + 1.5d;

		double constZ = z - 1;

		while (!abscissaLabel.isEmpty()) {

			LabelPack pack = abscissaLabel.poll();

			Vertex3d pos = pack.position;
			pos.x = pack.labelPosition;
			pos.y = newY;
			pos.z = constZ;

			drawLabel(gl, pos, getLabel(pack.label));

		}

	}

	private static void drawTicksLabelXZ(GL2 gl, Grid grid, double x, double y,
			double z) {

		drawTicksLabelXZAbscissa(gl, grid, x, y, z);
		drawTicksLabelXZOrdinate(gl, grid, x, y, z);

	}

	private static void drawTicksLabelXZOrdinate(GL2 gl, Grid grid, double x,
			double y, double z) {
		Ordinate ordinate = grid.getOrdinate();

		if (!ordinate.isVisible()) {
			return;
		}

		int cellCount = grid.getCellCount();
		float cellSize = grid.getCellSize();

		LinkedList<LabelPack> ordinateLabel = getLabelPackQueue(grid
				.getOrdinate().getAxisOrigin(), grid.getOrdinate()
				.getAxisStep(), cellCount, cellSize, z);

		// In the XZ plane the ordinate runs along z, so its labels are offset on x. The right-side
		// gap is 1 here rather than 1.5.
		double newX = (ordinate.getAxisLocation() == AxisLocation.LEFT) ? x - 3
				: x + cellCount * cellSize + 1;

		double constY = y - 1;

		while (!ordinateLabel.isEmpty()) {

			LabelPack pack = ordinateLabel.poll();

			Vertex3d pos = pack.position;
			pos.x = newX;
			pos.y = constY;
			pos.z = pack.labelPosition;

			drawLabel(gl, pos, getLabel(pack.label));

		}

	}

	private static void drawTicksLabelXZAbscissa(GL2 gl, Grid grid, double x,
			double y, double z) {
		Abscissa abscissa = grid.getAbscissa();

		if (!abscissa.isVisible()) {
			return;
		}

		int cellCount = grid.getCellCount();
		float cellSize = grid.getCellSize();

		Queue<LabelPack> abscissaLabel = getLabelPackQueue(grid.getAbscissa()
				.getAxisOrigin(), grid.getAbscissa().getAxisStep(), cellCount,
				cellSize, x);

		// BOTTOM puts the abscissa labels 2 units before the grid start on z; any other location
		// puts them 1.5 units past the far edge.
		double newZ = (abscissa.getAxisLocation() == AxisLocation.BOTTOM) ? z - 2
				: z + cellCount * cellSize + 1.5d;

		double constY = y - 1;

		while (!abscissaLabel.isEmpty()) {

			LabelPack pack = abscissaLabel.poll();

			Vertex3d pos = pack.position;
			pos.x = pack.labelPosition;
			pos.y = constY;
			pos.z = newZ;

			drawLabel(gl, pos, getLabel(pack.label));

		}

	}

	private static void drawTicksLabelYZ(GL2 gl, Grid grid, double x, double y,
			double z) {
		drawTicksLabelYZAbscissa(gl, grid, x, y, z);
		drawTicksLabelYZOrdinate(gl, grid, x, y, z);

	}

	private static void drawTicksLabelYZOrdinate(GL2 gl, Grid grid, double x,
			double y, double z) {
		Ordinate ordinate = grid.getOrdinate();

		if (!ordinate.isVisible()) {
			return;
		}

		int cellCount = grid.getCellCount();
		float cellSize = grid.getCellSize();

		LinkedList<LabelPack> ordinateLabel = getLabelPackQueue(grid
				.getOrdinate().getAxisOrigin(), grid.getOrdinate()
				.getAxisStep(), cellCount, cellSize, z);

		// In the YZ plane, LEFT means 3 units before the grid start on y; any other location puts
		// the labels 1 unit past the far edge.
		double newY = (ordinate.getAxisLocation() == AxisLocation.LEFT) ? y - 3
				: y + cellCount * cellSize + 1;

		double constX = x - 1;

		while (!ordinateLabel.isEmpty()) {

			LabelPack pack = ordinateLabel.poll();

			Vertex3d pos = pack.position;
			pos.x = constX;
			pos.y = newY;
			pos.z = pack.labelPosition;

			drawLabel(gl, pos, getLabel(pack.label));

		}

	}

	private static void drawTicksLabelYZAbscissa(GL2 gl, Grid grid, double x,
			double y, double z) {
		Abscissa abscissa = grid.getAbscissa();

		if (!abscissa.isVisible()) {
			return;
		}

		int cellCount = grid.getCellCount();
		float cellSize = grid.getCellSize();

		Queue<LabelPack> abscissaLabel = getLabelPackQueue(grid.getAbscissa()
				.getAxisOrigin(), grid.getAbscissa().getAxisStep(), cellCount,
				cellSize, y);

		double newZ = (abscissa.getAxisLocation() == AxisLocation.BOTTOM) ? z - 2
				: z + cellCount * cellSize + 1.5d;

		double constX = x - 1;

		while (!abscissaLabel.isEmpty()) {

			LabelPack pack = abscissaLabel.poll();

			Vertex3d pos = pack.position;
			pos.x = constX;
			pos.y = pack.labelPosition;
			pos.z = newZ;

			drawLabel(gl, pos, getLabel(pack.label));

		}

	}

	/**
	 * Returns labels ordered by increasing position along the axis, where axisBase is the grid's
	 * already-shifted start. A step of 0 returns an empty list before any loop runs.
	 */
	private static LinkedList<LabelPack> getLabelPackQueue(AxisOrigin origin,
			int step, int cellCount, float cellSize, double axisBase) {
		LinkedList<LabelPack> list = new LinkedList<LabelPack>();
		LabelPack pack = null;
		double base = 0d;

		if (step == 0) {
			return list;
		}

		switch (origin) {

		case MINIMUM_BOUND:

			// With 10 cells, size 2 and step 5, this yields labels 0, 10 and 20 at axisBase + 0, +
			// 10 and + 20.
			for (int i = 0; i <= cellCount; i += step) {
				float val = i * (cellSize);
				pack = new LabelPack(val);
				pack.labelPosition = axisBase + val;
				list.addLast(pack);
			}

			break;

		case MAXIMUM_BOUND:

			// Labels count the distance back from the far end, and addFirst keeps the list
			// ascending by position. With 10 cells, size 2 and step 5, the list is 20 at axisBase,
			// 10 at +10 and 0 at +20.
			base = axisBase + cellCount * cellSize;

			for (int i = 0; i <= cellCount; i += step) {

				float val = i * cellSize;
				pack = new LabelPack(val);
				pack.labelPosition = base - val;
				list.addFirst(pack);
			}

			break;

		case CENTERED:

			int halfCellCount = cellCount / 2;
			base = axisBase + halfCellCount * cellSize;

			float stepSize;

			// With an even count, a center line exists and gets label 0; labels spread
			// symmetrically from it. For 4 cells, size 1 and step 1, the labels are -2..2 at
			// axisBase + 0..4.
			if (cellCount % 2 == 0) {

				pack = new LabelPack(0);
				pack.labelPosition = base;
				list.add(pack);

				for (int i = step; i <= halfCellCount; i += step) {

					stepSize = i * cellSize;

					pack = new LabelPack(-stepSize);
					pack.labelPosition = base - stepSize;
					list.addFirst(pack);

					pack = new LabelPack(stepSize);
					pack.labelPosition = base + stepSize;
					list.addLast(pack);
				}

			} else {

				float halfCellSize = cellSize / 2;

				// With an odd count, the center falls mid-cell, so labels are signed half-cell
				// distances placed on grid lines. For 3 cells, size 2 and step 1 (base = axisBase
				// + 2), the list is -3@0, -1@2, 1@4, 3@6 relative to axisBase, around a center at
				// 3.
				for (int i = step; i <= halfCellCount + 1; i += step) {
					stepSize = i * cellSize;

					pack = new LabelPack(-stepSize + halfCellSize);
					pack.labelPosition = base - stepSize + cellSize;
					list.addFirst(pack);

					pack = new LabelPack(stepSize - halfCellSize);
					pack.labelPosition = base + stepSize;
					list.addLast(pack);
				}
			}

			break;

		default:
			break;
		}

		return list;

	}

	/**
	 * MAXIMUM gives 1, MINIMUM gives -1, and any other mode gives 0, which leaves the plane at the
	 * base coordinate.
	 */
	private static double getShift(SHIFT_MODE shiftMODE) {
		double factor = 0d;
		switch (shiftMODE) {

		case MAXIMUM:
			factor = 1;
			break;
		case MINIMUM:
			factor = -1;
			break;

		default:
			break;
		}
		return factor;
	}

	private static void drawOrigin(GL2 gl, Grid grid, double x, double y,
			double z) {

		boolean isOriginMarked = true;

		if (!isOriginMarked) {
			return;
		}

		gl.glPushMatrix();

		// The sphere needs fill mode to appear solid. Line mode is restored afterward regardless
		// of the mode that was active before.
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);

		GLUT glut = new GLUT();

		gl.glTranslated(x, y, z);

		glut.glutSolidSphere(0.5, 5, 5);

		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);

		gl.glPopMatrix();

	}

	/**
	 * Pops the matrix pushed in initGlState.
	 */
	static void finalizeGLState(GL2 gl) {
		gl.glPopMatrix();
	}

	/**
	 * Emits the vertices in argument order, so it must be called between glBegin and glEnd.
	 */
	private static void drawVertexes(GL2 gl, Vertex3d... vertexes) {
		for (Vertex3d vertex : vertexes) {
			gl.glVertex3d(vertex.x, vertex.y, vertex.z);
		}
	}

	/**
	 * label is the number displayed and labelPosition is the coordinate along the labeled axis.
	 * position is filled in by the caller just before drawing.
	 */
	private static class LabelPack {
		private Vertex3d position = new Vertex3d(0d, 0d, 0d);
		private float label = 0f;
		private double labelPosition = 0d;

		private LabelPack(float value) {
			this.label = value;
		}
	}

}

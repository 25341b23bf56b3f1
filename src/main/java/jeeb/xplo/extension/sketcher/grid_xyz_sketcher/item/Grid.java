/*
 * Holds the settings of one grid in mutable fields that start at the defaults of GridXYZUtils.
 * setCellCount and setCellSize check their bounds and throw before assigning, so a rejected value
 * leaves the grid as it was. setCellCount also passes the new count to both axes as their maximum
 * step value, which keeps the axes tied to the grid size.
 */
package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item;

import java.awt.Color;

import jeeb.lib.dataseteditor.exceptions.numerics.NumericExceptionCause;
import jeeb.lib.util.Vertex3d;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.Abscissa;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.axis.Ordinate;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.exception.IllegalCellCountException;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.exception.IllegalCellSizeException;

/**
 * One grid of a GridXYZ: cellCount by cellCount square cells of side cellSize, placed around its
 * base position as its two axes and its shift mode tell.
 */
public class Grid {

	/**
	 * Declared before the axis fields, so it is already 10 when the axes are built with it.
	 */
	private int cellCount = GridXYZUtils.DEFAULT_CELL_COUNT.intValue();
	private float cellSize = GridXYZUtils.DEFAULT_CELL_SIZE;
	private Color color = Color.GRAY;
	private boolean visible = true;
	private SHIFT_MODE shiftMode = SHIFT_MODE.CENTERED;
	private CENTERING_MODE centringMode = CENTERING_MODE.ORIGIN;
	private Vertex3d basePosition = new Vertex3d(0d, 0d, 0d);
	/**
	 * Both axes start with a maximum step value equal to the default cell count.
	 */
	private Abscissa abscissa = new Abscissa(cellCount);
	private Ordinate ordinate = new Ordinate(cellCount);

	public int getCellCount() {
		return cellCount;
	}

	/**
	 * The count must lie in 0..GridXYZUtils.MAXIMUM_CELL_COUNT. It bounds the steps of the axes.
	 */
	public void setCellCount(int cellCount) throws IllegalCellCountException {
		// Zero passes this check; -1 throws with cause NEGATIVE.
		if (cellCount < 0)
			throw new IllegalCellCountException(NumericExceptionCause.NEGATIVE, cellCount);
		// 999 is accepted; 1000 throws with cause GREAT_THAN_MAXIMUM_BOUND.
		if (cellCount > GridXYZUtils.MAXIMUM_CELL_COUNT)
			throw new IllegalCellCountException(NumericExceptionCause.GREAT_THAN_MAXIMUM_BOUND,
					cellCount);
		// Runs only after both checks pass, so the count and the two axes' maximum step values
		// change together.
		this.cellCount = cellCount;
		abscissa.setMaximumStepValue(cellCount);
		ordinate.setMaximumStepValue(cellCount);
	}

	public float getCellSize() {
		return cellSize;
	}

	/**
	 * The size must lie in 0..GridXYZUtils.MAXIMUM_CELL_SIZE.
	 */
	public void setCellSize(float cellSize) throws IllegalCellSizeException {
		// Zero is accepted; -0.5f throws with cause NEGATIVE.
		if (cellSize < 0)
			throw new IllegalCellSizeException(NumericExceptionCause.NEGATIVE, cellSize);
		// 1000f is accepted; 1000.5f throws with cause GREAT_THAN_MAXIMUM_BOUND.
		if (cellSize > GridXYZUtils.MAXIMUM_CELL_SIZE)
			throw new IllegalCellSizeException(NumericExceptionCause.GREAT_THAN_MAXIMUM_BOUND,
					cellSize);
		this.cellSize = cellSize;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public SHIFT_MODE getShiftMode() {
		return shiftMode;
	}

	public void setShiftMode(SHIFT_MODE shiftMode) {
		this.shiftMode = shiftMode;
	}

	public CENTERING_MODE getCentringMODE() {
		return centringMode;
	}

	public void setCentringMode(CENTERING_MODE centringMode) {
		this.centringMode = centringMode;
	}

	public Vertex3d getBasePosition() {
		return basePosition;
	}

	public void setBasePosition(Vertex3d basePosition) {
		// Stores the given Vertex3d as is, without copying it.
		this.basePosition = basePosition;
	}

	public Abscissa getAbscissa() {
		return abscissa;
	}

	public Ordinate getOrdinate() {
		return ordinate;
	}

}

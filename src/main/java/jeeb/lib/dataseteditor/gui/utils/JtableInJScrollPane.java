/*
 * Static helpers that select a table column and scroll its enclosing scroll pane horizontally
 * toward it, and that find which columns lie fully inside the table's visible rectangle. A
 * column's bounds come from the cell rectangle for row -1, stretched to the table's height inside
 * its insets. Visibility compares only the horizontal extents against getVisibleRect. The private
 * constructor throws, so the class is used only through its static methods.
 */
package jeeb.lib.dataseteditor.gui.utils;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;

@SuppressWarnings("boxing")
public class JtableInJScrollPane {

	public static void selectColumnAndSyncJScollBarHorizontal(JScrollPane scrollpane, JTable table, int index) throws
																												   NullPointerException,
																												   IndexOutOfBoundsException {

		// The selection must be set first, because the scroll step reads it back through
		// getSelectedColumn.
		table.setColumnSelectionInterval(index, index);

		setJScollBarHorizontalOnFirstSelectedColumn(scrollpane, table);

	}

	public static void setJScollBarHorizontalOnFirstSelectedColumn(JScrollPane scrollpane, JTable table) throws
																																							 NullPointerException {

		if (scrollpane == null) {
			throw new NullPointerException("null JScrollPane");
		}
		if (table == null) {
			throw new NullPointerException("null JTable");
		}

		// getSelectedColumn gives the lowest selected index, or -1 when nothing is selected, in
		// which case the scroll bar is left unchanged.
		final int firstColumn = table.getSelectedColumn();
		if (firstColumn < 0) {
			return;
		}

		int width = 0;
		TableColumnModel model = table.getColumnModel();
		// The loop sums widths of columns 0 through firstColumn inclusive, giving the selected
		// column's right edge: with widths 100, 80 and 120 and column 1 selected, width is 180.
		for (int i = 0; i < firstColumn + 1; i++) {
			width = width + model.getColumn(i).getWidth();
		}

		// Subtracting half the scroll bar's width centres that edge: with a 400-pixel bar, 180
		// becomes -20, and the scroll bar's range model bounds the value it stores.
		width -= scrollpane.getHorizontalScrollBar().getWidth() / 2;

		scrollpane.getHorizontalScrollBar().setValue(width);

	}

	public static LinkedList<Integer> getVisibleColumnsIndexes(JTable table) {

		// Indexes are added in ascending order, and a table with no columns yields an empty list.
		LinkedList<Integer> list = new LinkedList<Integer>();

		final int count = table.getColumnCount();
		for (int i = 0; i < count; i++) {
			if (isColumnVisible(table, i)) {
				list.add(new Integer(i));
			}
		}

		return list;

	}

	public static boolean isColumnVisible(JTable table, int column) {

		return isHorizontallyVisible(table, getColumnBounds(table, column));

	}

	/**
	 * @return true if the given rectangle is horizontally visible in the given component
	 */
	public static boolean isHorizontallyVisible(JComponent c, Rectangle r) {

		final Rectangle visible = c.getVisibleRect();
		// Both edges must lie inside, so a partly shown column is not visible: with the view at x
		// 50 to 450, a column at x 400 and width 100 fails.
		if (visible.x <= r.x && visible.x + visible.width >= r.x + r.width) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns the bounds of the given column, spanning the table's height inside its top and bottom insets
	 */
	public static Rectangle getColumnBounds(JTable table, int column) {

		checkColumn(table, column);
		// Row -1 gives a rectangle that holds only the column's x and width; y and height are
		// overwritten next.
		final Rectangle result = table.getCellRect(-1, column, true);
		final Insets i = table.getInsets();
		result.y = i.top;
		result.height = table.getHeight() - i.top - i.bottom;

		return result;

	}

	/**
	 * Column must satisfy 0 <= column < getColumnCount(), otherwise IndexOutOfBoundsException is
	 * thrown before any geometry is read.
	 */
	private static void checkColumn(JTable table, int column) {

		if (column < 0) {
			throw new IndexOutOfBoundsException(column + " < 0");
		}
		if (column >= table.getColumnCount()) {
			throw new IndexOutOfBoundsException(column + " >= " + table.getColumnCount());
		}
	}

	private JtableInJScrollPane() throws InstantiationException {

		throw InstantiationExceptions.classCantBeInstantiated();

	}

}

package jeeb.workspace.archimedes.geometry.shapes.shapemodeler.shapemodelergui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** A TableCellRenderer that supports coloring the table based on a ColorProvider.
 *  A ColorProvider provides foreground and background color information for cell
 *  to be rendered */

public class DataTableRenderer extends DefaultTableCellRenderer {

    /** My renderer */
    protected TableCellRenderer renderer;
    /** My ColorProvider, which provides fore-/background color information. */
    protected ColorProvider provider;
	JLabel label = new JLabel();

    public DataTableRenderer(TableCellRenderer aRenderer, ColorProvider provider) {
        renderer = aRenderer;
        this.provider = provider;
    }

    /** Access the renderer component and set its foreground color from the ColorProvider */
    public Component getTableCellRendererComponent(
	    JTable table,
	    Object value,
	    boolean isSelected,
	    boolean hasFocus,
	    int row,
	    int column) {

			Color bgrd = null,fgrd = null;

			if (isSelected) {
		    fgrd = table.getSelectionForeground();
		    bgrd = table.getSelectionBackground();
			}
			else {
				// The colour rule is keyed on model columns 0, 1, 3 and 4, so the column is
				// converted and colours follow columns the user has moved. isCellEditable below
				// takes the view column as it is.
				int mcol = table.convertColumnIndexToModel(column);
				boolean editable = table.isCellEditable(row,column);
		    fgrd = provider.getForeground(row, mcol, editable);
			}
			Component c = renderer.getTableCellRendererComponent(
		    table, value, isSelected, hasFocus, row, column);
			// The foreground is set on every call because the delegate's component is reused for
			// each cell. Only the foreground is changed, never the background.
			c.setForeground(fgrd);
			return c;
    }

    /** A ColorProvider provides colors for table cells dynamically. */
    public static class ColorProvider {
			/** Provide the foreground color for the given cell */
			public Color getForeground(int row, int column, boolean editable) {
				// Editable minus and plus columns get the same colours as their chart curves.
				// Every non-editable cell is light grey.
				if (editable) {
			    if (column == 0) return new Color(250,80,80);
			    if (column == 3) return Color.RED;
			    if (column == 1) return new Color(80,80,250);
			    if (column == 4) return Color.BLUE;
			    return Color.BLACK;
				}
				else return Color.LIGHT_GRAY;
			}
		
			public Color getForeground(int row, int column, int g) {
			 	return Color.GRAY;
			}

			/** Provide the background color for the given cell */
			public Color getBackground(int row, int column) {
			 return Color.white;
	    }
	}
 
}

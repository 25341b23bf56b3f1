/*
 * Colours table cells by wrapping another cell renderer: it gets the component from the wrapped
 * renderer and sets only its foreground. A selected cell takes the table's selection colour; any
 * other cell takes the colour a ColorProvider picks from the model column and whether the cell is
 * editable.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler.shapemodelergui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for the DataTableShape cells
 *
 */
public class DataTableRenderer extends DefaultTableCellRenderer
{
  protected TableCellRenderer renderer;
  protected ColorProvider provider;
  JLabel label = new JLabel();


  public DataTableRenderer(TableCellRenderer aRenderer, ColorProvider provider)
  {
    renderer = aRenderer;
    this.provider = provider;
  }

  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    Color bgrd = null;
    Color fgrd = null;

    if (isSelected)
    {
      fgrd = table.getSelectionForeground();
      bgrd = table.getSelectionBackground();
    }
    else
    {
      // Using the model index keeps each colour tied to its data column even if the user reorders
      // the columns in the view.
      int mcol = table.convertColumnIndexToModel(column);
      boolean editable = table.isCellEditable (row, column) ;
      fgrd = provider.getForeground(row, mcol, editable);
    }

    Component c = renderer.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);
    c.setForeground(fgrd);
    return c;
  }
  public static class ColorProvider
  {
    public Color getForeground(int row, int column, boolean editable)
    {


      // Editable side columns get the colours the profile chart uses for the same curves: X- and
      // Y- (0, 1) lighter tints, X+ (3) red and Y+ (4) blue. Any other editable column, such as
      // Height, is black.
      if (editable) {
        if (column == 0) return new Color(250, 80, 80) ;
        if (column == 3) return Color.RED ;
        if (column == 1) return new Color(80, 80, 250) ;
        if (column == 4) return Color.BLUE ;
        return Color.BLACK ;
      }
     return Color.LIGHT_GRAY ;           // color of non-editable cells
    }

    public Color getForeground(int row, int column, int g)
    {
      return Color.GRAY  ; }

    public Color getBackground(int row, int column)
    { return Color.white ; }
  }
}

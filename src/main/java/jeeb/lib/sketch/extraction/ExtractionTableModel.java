/*
 * Table model for the extraction view: one row per item, and a fixed item-name column followed by
 * computed columns. Column 0 shows the item label, an optional column 1 shows dates, and each
 * later column comes from a Function, in the order the functions were added. Functions are kept in
 * a name-keyed map. Before and after structural changes, the model saves and restores the filter
 * text of the attached filter header by column index.
 */
package jeeb.lib.sketch.extraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.view.browser.ArchiNodeNameBuilder;

import net.coderazzi.filters.gui.TableFilterHeader;

public class ExtractionTableModel extends AbstractTableModel implements Serializable {

    private transient SketchModel sketchModel;
    /**
     * Row objects, cast to Item when read, so every entry must be an Item.
     */
    private Object[] items;
    /**
     * Function names in map order; used to turn a table column into a function key once the fixed
     * columns are skipped.
     */
    private Object[] columnNames;
    private ArrayList<Integer> dates;
    /**
     * One filter-editor content per column, indexed like the table columns.
     */
    private Object[] columnFilterContents;

    private HashMap<String, Function> functions;
    private transient TableFilterHeader filteringHeader;

    public ExtractionTableModel(SketchModel tree) {
        this.sketchModel = tree;


        functions = new LinkedHashMap<String, Function>();
    }

    /**
     * Counts the item column only when a sketch model is set, one column when dates are present,
     * plus one per function. For example, with dates and 3 functions the count is 5.
     */
    @Override
    public int getColumnCount() {
        int nbCol = 0;
        if (sketchModel != null) {
            nbCol++;
        }
        if (dates != null) {
            nbCol++;
        }
        if (functions != null) {
            nbCol += functions.size();
        }

        return nbCol;
    }

    /**
     * Reads the header's current filter contents before returning them, so the result is never an
     * older snapshot. Needs a filter header to be set.
     */
    public Object[] getColumnFilterContents() {

        saveFilter();


        return columnFilterContents;
    }

    public void setColumnFilterContents(Object[] columnFilterContents) {
        this.columnFilterContents = columnFilterContents;
    }

    public SketchModel getSketchModel() {
        return sketchModel;
    }

    @Override
    public int getRowCount() {
        if (items == null) {
            return 0;
        }
        return items.length;
    }

    public void setNodes(Object[] selection) {
        this.items = selection;
        if (this.dates != null) {
            // the dates column goes away
            this.dates = null;
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public void setDates(ArrayList<Integer> dates) {
        // the dates column comes or goes only when dates are set or cleared
        boolean columnChanged = (this.dates == null) != (dates == null);
        this.dates = dates;
        if (columnChanged) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public Object[] getNodes() {
        return items;
    }

    public Object getNodes(int i) {
        return items[i];
    }

    @Override
    public String getColumnName(int col) {
        if (sketchModel == null) {
            return "";
        }
        // Skips the fixed columns: with dates, column 3 maps to columnNames[1]; without dates, it
        // maps to columnNames[2].
        if (col == 0) {
            return Translator.swap("ExtractionTableModel.item");
        } else if (col == 1 && dates != null) {
            return Translator.swap("ExtractionTableModel.dates");
        } else if (dates != null) {
            return (String) columnNames[col - 2];
        } else {
            return (String) columnNames[col - 1];
        }
    }

    //add function and notify table view
    // this is a structural change (structure AND data changed)
    public void addFunction(Function function) {
        // Captures the filters by column index before the columns are rebuilt. A new function name
        // is appended at the end, so the earlier indices still line up when the filters are
        // restored.
        saveFilter();

        functions.put(function.getName(), function);

        columnNames = functions.keySet().toArray();

        //table structure and data changed
        fireTableStructureChanged();
        restoreFilter();
    }

    private void restoreFilter() {

        if (columnFilterContents != null) {

            // The min guards against a stored snapshot longer than the current columns, for
            // example after a function was removed.
            for (int i = 0, count = Math.min(columnFilterContents.length, getColumnCount()); i < count; i++) {
                filteringHeader.getFilterEditor(i).setContent(columnFilterContents[i]);
            }
        }

    }

    /**
     * Needs filteringHeader set; the array is sized to the current column count.
     */
    private void saveFilter() {
        int count = getColumnCount();
        columnFilterContents = new Object[count];



        for (int i = 0; i < count; i++) {
            columnFilterContents[i] = filteringHeader.getFilterEditor(i).getContent();
        }

    }

    public void removeColumnFunction(Function function) {

        functions.remove(function.getName());

        columnNames = functions.keySet().toArray();
        //table structure changed
        fireTableStructureChanged();


    }

    public HashMap<String, Function> getColumnFunctions() {
        return functions;
    }

    /**
     * Column order then follows the iteration order of the given map, and stored filters are
     * reapplied by index.
     */
    public void setColumnFunctions(HashMap<String, Function> cf) {
        functions = cf;
        columnNames = functions.keySet().toArray();
      
        fireTableStructureChanged();
          restoreFilter(); 

    }

    public Function getColumnFunction(String columnName) {
        return functions.get(columnName);
    }

    @Override
    public Object getValueAt(int row, int col) {

        if (sketchModel == null) {

            return null;
        }
        try {
            // Rows beyond the current items, or any row when there are no items, show as null.
            if (items == null || items.length <= row) {
                return null;
            }
            Item item = (Item) items[row];
            if (col == 0) {
                return getName(item);
            } else if (col == 1 && dates != null) {
                return dates.get(row);
            } else {
                int c = 1;
                if (dates != null) {
                    c++;
                }
                Object value = null;
                if (functions.get(columnNames[col - c]) != null) {
                    value = functions.get(columnNames[col - c]).getValue(item);
                }

                // Function values whose column type is Item or a subtype are shown by their label
                // instead of the raw object.
                if (value != null && Item.class.isAssignableFrom(getColumnClass(col))) {
                    return getName((Item) value);
                }
                return value;
            }
        } catch (SecurityException e) {
            return null;
        }

    }

    private String getName(Item item) {
        if (item instanceof ArchiNode) {
            return ArchiNodeNameBuilder.getInstance().getLabel((ArchiNode) item);
        } else {
            return item.getName();
        }
    }

    @Override
    public Class getColumnClass(int col) {
        if (col == 0) {
            return Item.class;
        } else if (col == 1 && dates != null) {
            return Integer.class;
        } else if (dates != null) {
            return functions.get(columnNames[col - 2]).getColumnType();

        } else {
            return functions.get(columnNames[col - 1]).getColumnType();
        }

    }

    /**
     * The item column, and any function column typed as Item, cannot be edited.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (getColumnClass(col).equals(Item.class)) {
            return false;
        }
        return true;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

    }

    /**
     * Attaching the header reapplies any stored filter contents to it.
     */
    public void setFilterHeader(TableFilterHeader filteringHeader) {
        this.filteringHeader = filteringHeader;
        restoreFilter();
    }

    public TableFilterHeader getFilteringHeader() {
        return filteringHeader;
    }
}

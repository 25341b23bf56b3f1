package jeeb.xplo.gui.view.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.Translator;

/**
 * This class add actions to the header of the modelTable and creates a popup.
 * 
 */
public class TreeTableHeaderPopupListener extends TableHeaderPopupListener {

    /**
     * Kept so actionPerformed can tell this item from other sources. It is replaced on every popup
     * build.
     */
    private JMenuItem newAttributeMenuItem;

    /**
     * Constructor.
     * 
     * @param model
     *            the current model.
     * @param table
     *            the tree table
     */
    public TreeTableHeaderPopupListener(ArchiModel model, JTable table) {
        super(model, table);
    }

    /**
     * Overriden method to add remove attribute and edit attribute item in the pop up menu.
     * 
     * @see TableHeaderPopupListener#createPopupMenu(int)
     */
    protected void createPopupMenu(int column) {
        super.createPopupMenu(column);

        // Remove and edit apply only to attribute columns, never to the first column.
        if (column != 0) {

            // To delete an attribute to the popup menu
            JMenuItem removeAttributeMenuItem = new JMenuItem(Translator.swap("TableHeaderPopupListener.removeAttribute") + " : "
                    + table.getColumnName(column));
            // Name and view index are captured at build time; the name is what identifies the
            // attribute in the model.
            removeAttributeMenuItem.addActionListener(new RemoveAttributeActionAdapter(this, table.getColumnName(column),
                    column));
            popupMenu.add(removeAttributeMenuItem);

            // To edit an attribute to the popup menu
            JMenuItem editAttributeMenuItem = new JMenuItem(Translator.swap("TableHeaderPopupListener.editAttribute") + " : "
                    + table.getColumnName(column));
            editAttributeMenuItem.addActionListener(new EditAttributeActionAdapter(this, table.getColumnName(column),
                    column));
            popupMenu.add(editAttributeMenuItem);
        }

        // To add a new attribute to the popup menu
        newAttributeMenuItem = new JMenuItem(Translator.swap("TableHeaderPopupListener.newAttribute"));
        // Added after the base items, so it is always last in the menu.
        popupMenu.add(newAttributeMenuItem);
        newAttributeMenuItem.addActionListener(this);
    }

    /**
     * Remove the attribute. Called by an action adapter class.
     * 
     * @param columnName
     *            the column name.
     * @param column
     *            the column index.
     */
    protected void removeAttributeActionPerformed(String columnName, int column) {
        // Removal is by name only; column is not used.
        model.removeAttribute(columnName);
    }

    /**
     * Edits the attribute. Called by an action adapter class.
     * 
     * @param columnName
     *            the column name.
     * @param column
     *            the column index.
     */
    protected void editAttributeActionPerformed(String columnName, int column) {
        // The facade's top window must be a JFrame, otherwise this cast throws ClassCastException.
        AttributeDialog dialog = new AttributeDialog((JFrame) model.getFacade().getTopWindow(), model, columnName);
        dialog.setVisible(true);
    }

    /*
     * To add the attribute.
     */

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dialog
        if (e.getSource().equals(newAttributeMenuItem)) {
            // Une fenetre pour ajouter un attribute
            AttributeDialog dialog = new AttributeDialog((JFrame) model.getFacade().getTopWindow(), model, "");
            dialog.setVisible(true);
        }
    }

    /**
     * table must be an ArchiTreeTable; columnIndex is a model index from the Show menu.
     */
    @Override
    protected void showColumnActionPerformed(int columnIndex) {
        ((ArchiTreeTable) table).displayColumn(columnIndex);
    }

    /**
     * column is a view index from the clicked header.
     */
    @Override
    protected void hideColumnActionPerformed(int column) {
        ((ArchiTreeTable) table).hideColumn(column);
    }

    /**
     * Used in TreeTableHeaderPopupListener.
     * 
     */
    class RemoveAttributeActionAdapter implements ActionListener {
        TreeTableHeaderPopupListener adaptee;
        String columnName;
        int column;

        /**
         * Values are captured when the popup is built, so a click acts on the column as it was
         * then.
         */
        RemoveAttributeActionAdapter(TreeTableHeaderPopupListener adaptee, String columnName, int column) {
            this.adaptee = adaptee;
            this.columnName = columnName;
            this.column = column;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.removeAttributeActionPerformed(columnName, column);
        }
    }

    /**
     * Used in TreeTableHeaderPopupListener.
     * 
     */
    class EditAttributeActionAdapter implements ActionListener {
        TreeTableHeaderPopupListener adaptee;
        String columnName;
        int column;

        EditAttributeActionAdapter(TreeTableHeaderPopupListener adaptee, String columnName, int column) {
            this.adaptee = adaptee;
            this.columnName = columnName;
            this.column = column;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.editAttributeActionPerformed(columnName, column);
        }
    }
}

package jeeb.xplo.gui.view.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.Translator;

/**
 * This class add actions to the header of the modelTable and creates a popup.
 * 
 */
public abstract class TableHeaderPopupListener extends MouseAdapter implements ActionListener {

    /**
     * The options to label tree table line.
     * 
     */
    private enum LabelNodeOptions {
        /**
         * The four independent parts a tree table line label can show, each toggled by its own
         * checkbox.
         */
        SHOW_ID, SHOW_TYPE_NAME, SHOW_NODE_NAME, SHOW_INDEX
    };

    /**
     * View index of the header column last right-clicked, set on every popup build.
     */
    protected int currentColumn; // To keep the column we are clicking on
    protected JPopupMenu popupMenu; // The current popup menu
    protected ArchiModel model;
    protected JTable table;

    /**
     * Constructor. Keeps the model and the table whose header gets the popup.
     * 
     */
    public TableHeaderPopupListener(ArchiModel model, JTable table) {
        this.model = model;
        this.table = table;
    }

    /**
     * Refer to general contract of MouseAdapter.mousePressed().
     * 
     * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        // Popup triggers fire on press on some platforms and on release on others, so both events
        // are checked.
        showPopup(e);
    }

    /**
     * Refer to general contract of MouseAdapter.mouseReleased().
     * 
     * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        // Same check as mousePressed, for platforms whose popup trigger comes on release.
        showPopup(e);
    }

    /**
     * Displays a popup based on the column and the mouseEvent.
     * 
     * For the first column, the popup also contains the label options (Show Id, Show node name, Show type name,
     * Show index and the label attribute).
     * 
     * 
     * @param e
     *            the mouse event.
     */
    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // Column of the header under the cursor
            int column = table.getTableHeader().columnAtPoint(e.getPoint());

            // The menu is rebuilt on every trigger so check marks and the hidden-column list match
            // the current state.
            createPopupMenu(column);

            // Relies on createPopupMenu having assigned popupMenu; an override must call super or
            // assign it itself.
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Creates the menus to display the label, to remove and remove columns. Subclasses can override this method to add
     * menu items.
     * 
     * @param column
     *            the column number.
     */
    protected void createPopupMenu(int column) {
        // Make new popup menu
        popupMenu = new JPopupMenu();

        // Add menu item, track column number
        currentColumn = column;
        // Only the first column gets the label options, and it never gets a hide item, so it
        // cannot be hidden from this menu.
        if (column == 0) {
            // Display id
            JMenu editLabelMenuItem = new JMenu(Translator.swap("TableHeaderPopupListener.editLabel"));
            {
                JCheckBoxMenuItem showIdLabelItem =
                        new JCheckBoxMenuItem(Translator.swap("TableHeaderPopupListener.showId"));
                // The check state is read from the shared builder each time, since the items are
                // not kept between popups.
                showIdLabelItem.setSelected(ArchiNodeNameBuilder.getInstance().getDisplayId());
                showIdLabelItem.addActionListener(new ShowNodeLabelAction(LabelNodeOptions.SHOW_ID));
                editLabelMenuItem.add(showIdLabelItem);
            }
            // Display node name
            {
                JCheckBoxMenuItem showNodeNameLabelItem =
                        new JCheckBoxMenuItem(Translator.swap("TableHeaderPopupListener.showNodeName"));
                showNodeNameLabelItem.setSelected(ArchiNodeNameBuilder.getInstance().getDisplayNodeName());
                showNodeNameLabelItem.addActionListener(new ShowNodeLabelAction(LabelNodeOptions.SHOW_NODE_NAME));
                editLabelMenuItem.add(showNodeNameLabelItem);
            }
            // Display type name
            {
                JCheckBoxMenuItem showTypeNameLabelItem =
                        new JCheckBoxMenuItem(Translator.swap("TableHeaderPopupListener.showTypeName"));
                showTypeNameLabelItem.setSelected(ArchiNodeNameBuilder.getInstance().getDisplayTypeName());
                showTypeNameLabelItem.addActionListener(new ShowNodeLabelAction(LabelNodeOptions.SHOW_TYPE_NAME));
                editLabelMenuItem.add(showTypeNameLabelItem);
            }
            // Display position index
            {
                JCheckBoxMenuItem showPositionLabelItem =
                        new JCheckBoxMenuItem(Translator.swap("TableHeaderPopupListener.showIndex"));
                showPositionLabelItem.setSelected(ArchiNodeNameBuilder.getInstance().getDisplayIndex());
                showPositionLabelItem.addActionListener(new ShowNodeLabelAction(LabelNodeOptions.SHOW_INDEX));
                editLabelMenuItem.add(showPositionLabelItem);
            }
            {
                // Display attribute
                JMenu editLabelAttributeMenu = new JMenu(Translator.swap("TableHeaderPopupListener.editLabelAttributeMenu"));
                // The submenu stays empty when the model has no attribute keys.
                createAttributeLableMenuItems(editLabelAttributeMenu);
                editLabelMenuItem.add(editLabelAttributeMenu);
            }
            // Inserted at index 0 so the label menu stays first whatever is added after it.
            popupMenu.add(editLabelMenuItem, 0);
        }
        // To show some columns

        int columnCount = table.getModel().getColumnCount();
        int displayedColumnCount = table.getColumnModel().getColumnCount();

        // A column counts as hidden when it is in the table model but missing from the column
        // model. The Show menu appears only if at least one is missing.
        if (displayedColumnCount < columnCount) {
            JMenu show = new JMenu(Translator.swap("TableHeaderPopupListener.show"));

            // To find out which columns exist but may have been hidden
            for (int i = 0; i < columnCount; i++) {
                boolean columnIsAlreadyDisplayed = false;
                // To search in columns of modelTableColumnModel
                String key = table.getModel().getColumnName(i); // Nom de la colonne
                // Matching is by header text against the model column name. Header values must be
                // non-null Strings, and a column whose header differs from its model name is
                // listed as hidden.
                for (Enumeration enumeration = table.getColumnModel().getColumns(); enumeration.hasMoreElements();) {
                    TableColumn col = (TableColumn) enumeration.nextElement();
                    String keyToDisplay = (String) col.getHeaderValue();
                    if (keyToDisplay.equals(key)) {
                        columnIsAlreadyDisplayed = true;
                        break;
                    }
                }
                // If the column is not displayed, add a menu item to show it
                if (!columnIsAlreadyDisplayed) {
                    JMenuItem currentShowColumnItem = new JMenuItem(key);
                    show.add(currentShowColumnItem);
                    // Passes the model index i, whereas the hide action below gets a view index.
                    currentShowColumnItem.addActionListener(new ShowColumnActionAdapter(this, i));
                }
            }
            popupMenu.add(show);
        }

        // To hide the clicked column
        if (column != 0) {
            JMenuItem hideColumnMenuItem = new JMenuItem(Translator.swap("TableHeaderPopupListener.hideColumn")
                    + " : " + table.getColumnName(column));
            // column is a view index from columnAtPoint and is captured now. Moving columns before
            // clicking changes which column it points at.
            hideColumnMenuItem.addActionListener(new HideColumnActionAdapter(this, column));
            popupMenu.add(hideColumnMenuItem);
        }
    }

    /**
     * Create the menu items to choose the attribute.
     * 
     * @param labelMenu
     *            the label menu.
     */
    protected void createAttributeLableMenuItems(JMenu labelMenu) {
        Collection<String> attributes = model.getAttributeKeys();
        if (attributes != null) {
            for (final String attributeKey : attributes) {
                JRadioButtonMenuItem attributeItem = new JRadioButtonMenuItem(attributeKey);
                labelMenu.add(attributeItem);
                // The radio items share no ButtonGroup, so their selection comes only from the
                // builder's current attribute. getAttributeName() must not return null here.
                attributeItem.setSelected(ArchiNodeNameBuilder.getInstance().getAttributeName().equals(attributeKey));
                attributeItem.addActionListener(new ShowAttributeLabelActionAdapter(attributeKey));
            }
        }
    }

    /*
     * To display a column, the result varies depending on whether this is a treeTableView or tableView @param columnIndex
     * the index of the column to show.
     */
    protected abstract void showColumnActionPerformed(int columnIndex);

    /*
     * To hide a column, the result varies depending on whether this is a treeTableView or tableView @param column the
     * column number to hide.
     */
    protected abstract void hideColumnActionPerformed(int column);

    // Inherited...
    public void actionPerformed(ActionEvent e) {
    }

    // Action pour montrer un colonne...
    /**
     * Used in TableHeaderPopupListener.
     */
    class ShowColumnActionAdapter implements ActionListener {
        /**
         * Index captured when the menu is built, not when the item is clicked.
         */
        TableHeaderPopupListener adaptee;
        int columnIndex;

        ShowColumnActionAdapter(TableHeaderPopupListener adaptee, int columnIndex) {
            this.adaptee = adaptee;
            this.columnIndex = columnIndex;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.showColumnActionPerformed(columnIndex);
        }
    }

    /**
     * Used in TableHeaderPopupListener.
     * 
     */
    class HideColumnActionAdapter implements ActionListener {
        TableHeaderPopupListener adaptee;
        int column;

        HideColumnActionAdapter(TableHeaderPopupListener adaptee, int column) {
            this.adaptee = adaptee;
            this.column = column;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.hideColumnActionPerformed(column);
        }
    }

    /**
     * Used in TableHeaderPopupListener.
     * 
     */
    class ShowAttributeLabelActionAdapter implements ActionListener {
        /**
         * Key this item shows; it toggles the builder's label attribute.
         */
        String attributeName;

        /**
         * Constructor set attribute name.
         * 
         * @param attributeName
         *            the attribute name.
         */
        ShowAttributeLabelActionAdapter(String attributeName) {
            this.attributeName = attributeName;
        }

        /**
         * Toggles the attribute used in the label: clears it if already selected, selects it otherwise.
         */
        public void actionPerformed(ActionEvent e) {
            if (ArchiNodeNameBuilder.getInstance().getAttributeName().equals(attributeName)) {
                // Clicking the selected attribute again clears the choice instead of keeping it.
                ArchiNodeNameBuilder.getInstance().setAttributeName("");
            } else {
                ArchiNodeNameBuilder.getInstance().setAttributeName(attributeName);
            }
            // Forces the table to re-render so rows pick up the new label attribute.
            table.updateUI();
        }
    }

    /**
     * Action to show or hide the tree table line label.
     */
    class ShowNodeLabelAction implements ActionListener {

        private LabelNodeOptions option;

        /**
         * Constructor.
         * 
         * @param option
         *            SHOW_ID, SHOW_TYPE_NAME, SHOW_NODE_NAME or SHOW_INDEX.
         */
        ShowNodeLabelAction(LabelNodeOptions option) {
            this.option = option;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Each option flips only its own flag on the shared builder, so other label parts keep
            // their state.
            switch (option) {
            case SHOW_ID:
                ArchiNodeNameBuilder.getInstance().setDisplayId(!ArchiNodeNameBuilder.getInstance().getDisplayId());
                break;
            case SHOW_TYPE_NAME:
                ArchiNodeNameBuilder.getInstance().setDisplayTypeName(
                        !ArchiNodeNameBuilder.getInstance().getDisplayTypeName());

                break;
            case SHOW_NODE_NAME:
                ArchiNodeNameBuilder.getInstance().setDisplayNodeName(
                        !ArchiNodeNameBuilder.getInstance().getDisplayNodeName());

                break;
            case SHOW_INDEX:
                ArchiNodeNameBuilder.getInstance().setDisplayIndex(
                        !ArchiNodeNameBuilder.getInstance().getDisplayIndex());
                break;
            }
            // Forces the table to re-render so rows pick up the new label settings.
            table.updateUI();
        }
    }
}

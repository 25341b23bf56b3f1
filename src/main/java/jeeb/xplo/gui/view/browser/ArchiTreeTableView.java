/*
 * Swing panel that shows an ArchiModel's tree as a tree table, with rows of controls above it: a
 * node count label, a combo of individual trees with a scale spinner, and collapse/expand buttons.
 * While visible it listens to sketch events and refreshes, rebuilds or re-roots the table, edits
 * its columns, or mirrors the model's selection into the tree. Selection lists reported by the
 * tree table reach somethingHappened and go to the model's undo manager through
 * launchSelectionEvent. The ignoreSketchSelectionChanged flag drops those reports while a
 * selection from another controller is being mirrored. Expand/collapse all runs as a task whose
 * EDT step detaches the table's UI and expansion listener, walks the tree recursively, then
 * reattaches them.
 */
package jeeb.xplo.gui.view.browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.TableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.kernel.SketchView;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.Task;
import jeeb.lib.util.task.TaskManager;
import jeeb.xplo.gui.toolbar.AdderPopupAction;
import jeeb.xplo.gui.view.browser.celleditor.ColorEditor;
import jeeb.xplo.gui.view.browser.celleditor.ColorRenderer;
import jeeb.xplo.gui.view.browser.celleditor.ImageEditor;

/**
 * Class used to display an Architree.
 */
public class ArchiTreeTableView extends JPanel implements SketchView,
		SketchController, ActionListener, TreeExpansionListener,
		MouseListener, ChangeListener, Listener {

	private static Icon copyIcon = IconLoader.getIcon("copy_16x16.gif");
	private static Icon pasteIcon = IconLoader.getIcon("paste_16x16.gif");
	private static Icon cutIcon = IconLoader.getIcon("cut_16x16.gif");

	/**
	 * Node icons, picked by ArchiTreeCellRenderer from a node's links: bearer, predecessor,
	 * ramifications and linked components.
	 */
	private static ImageIcon firstSuccessorIcon = IconLoader
			.getIcon("success.gif");
	private static ImageIcon successorIcon = IconLoader.getIcon("successor.gif");
	private static ImageIcon decompositionIcon = IconLoader.getIcon("decomp.gif");
	private static ImageIcon decompositionSuccessionIcon = IconLoader.getIcon("decompsuccessor.gif");
	private static ImageIcon ramificationIcon = IconLoader.getIcon("ramif.gif");
	
	private static ImageIcon decompositionSuccessionRamifIcon = IconLoader.getIcon("decompramifsuccessor.gif");
	private static ImageIcon decompositionRamifIcon = IconLoader.getIcon("decompramif.gif");

	private ArchiModel sketchModel;
	private ArchiTreeTableModel treeTableModel;
	private ListSelectionModel selectionModel;
	private ArchiTreeTable treeTable;
	private JScrollPane scrollPane;
	private JSpinner	individuScale;

	private JButton collapseAll;
	private JButton expandAll;
	
	/**
	 * Pending selection and deselection for the next launchSelectionEvent call, which empties both
	 * afterwards.
	 */
	private List<Item> selectedItems;
	private List<Item> deselectedItems;

	private JLabel nbNodes;
	private IndividualTreeListModel individualTreeListModel;
	private JComboBox individualTreeList;
	private AdderPopupAction adderPopup;
	
	/**
	 * Column widths and view positions keyed by header text; filled by saveTableColumnConfig and
	 * read back by restoreTableColumnConfig.
	 */
	private HashMap<String, Integer>	colWidthSave;
	private HashMap<String, Integer>	colIndexSave;

	/**
	 * True only while selectionChanged mirrors a selection made by another controller;
	 * somethingHappened returns at once while it is set.
	 */
	private boolean				ignoreSketchSelectionChanged;


	/**
	 * Any model other than an ArchiModel fails the cast with ClassCastException. The view
	 * registers as a sketch listener only in setVisible, not here.
	 */
	public ArchiTreeTableView(SketchModel sketchModel, boolean editable) {
		// Params
		this.sketchModel = (ArchiModel) sketchModel;
		ignoreSketchSelectionChanged = false;
		selectedItems = new ArrayList<Item>();
		deselectedItems = new ArrayList<Item>();
		adderPopup = new AdderPopupAction(this.sketchModel, false);
		createUI();
	}

	/**
	 * Listening is tied to visibility, so a hidden view gets no sketch events and misses changes
	 * made meanwhile until a later event refreshes it.
	 */
	public void setVisible(boolean aFlag) {
		if (aFlag) {
			this.sketchModel.addSketchListener(this);
		} else {
			this.sketchModel.removeSketchListener(this);
		}
		super.setVisible(aFlag);
	}

	public void launchSelectionEvent() {
		try {
			// Deselect old selection and select new selection, using undo
			// manager
			try {
				// Passing this as controller lets sketchHappening recognise the resulting
				// selection.changed event as its own and skip mirroring it back.
				sketchModel.getUndoManager().undoableChangeSelection(
						this, selectedItems, deselectedItems);
			} catch (Exception e) {
				Log.println(Log.ERROR, "ArchiTreeView.valueChanged ()",
						"Exception while calling SceneModel.changeSelection ()",
						e);
			}
			// Both lists are emptied whether the call succeeded or threw, so a failed change is
			// not posted again.
			selectedItems.clear();
			deselectedItems.clear();
		} catch (Exception e) {
			Log.println(Log.ERROR, "TableTreeView.valueChanged ()",
					"Exception while calling SketchModel.changeSelection ()", e);
		}
	}

	public void sketchHappening(SketchEvent evt) {
		// Events are told apart by their type string; a type that matches no branch only refreshes
		// the node count label below.
		if (evt.getType().equals("items.added")) {
			updateUI();
		} else if (evt.getType().equals("items.removed")) {
			updateUI();
		} else if (evt.getType().equals("items.updated")) {
			updateUI();
		} else if (evt.getType().equals("selection.changed")) {
			if (evt.getController() != this) {
				ignoreSketchSelectionChanged = true;
				selectionChanged();
				ignoreSketchSelectionChanged = false;
			}
		} else if (evt.getType().equals("model.initialized")) {
			// When the model reports it is not initialized, a brand new table model and table
			// replace the old ones; otherwise the existing table gets new columns and the new
			// root.
			if (!sketchModel.isInitialized()) {
				createTree();
			} else {
				treeTable.updateColumns();
				treeTableModel.setRoot(sketchModel.getArchiTree());
				updateUI();
			}
			// Adding 1 skips combo entry 0, the all-individuals entry of IndividualTreeListModel;
			// an individual at index 2 selects entry 3.
			int index = sketchModel.getIndexOfIndividuInScene(sketchModel.getArchiTree()) + 1;
			individualTreeList.setSelectedIndex(index);
		} else if (evt.getType().equals("model.cleared")) {
			// A fresh table model and table are built, then emptied by setting the root to null.
			createTree();
			treeTableModel.setRoot(null);
			updateUI();
		} else if (evt.getType().equals("attribute.add")) {
			treeTable.addColumn((String) evt.getParameter());
			updateUI();
		} else if (evt.getType().equals("attribute.edit")) {
			// The parameter is a two-element String array whose entries are passed to editColumn
			// in order; no refresh follows here.
			treeTable.editColumn(((String[])evt.getParameter())[0],	((String[])evt.getParameter())[1]);
		} else if (evt.getType().equals("attribute.remove")) {
			treeTable.removeColumn((String) evt.getParameter());
			updateUI();
		}

		// Runs after every event type, handled or not.
		nbNodes.setText(Translator.swap("TreeTableView.nbNodes") + " = "
				+ sketchModel.getCurrentSubjectItems().size());
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Every button and combo action is ignored until the model is initialized.
		if(! sketchModel.isInitialized())	return;
		if (evt.getSource().equals(collapseAll)) {
			expandAll(false);
		} else if (evt.getSource().equals(expandAll)) {
			expandAll(true);
		} else if (evt.getSource().equals(individualTreeList)) {
			try	{
				// Entry 0 focuses the cache on the whole archiTree; entry k focuses it on
				// individual k-1, so entry 3 uses getIndividualTreeNode(2).
				if (individualTreeList.getSelectedIndex() == 0) {
					sketchModel.updateCacheOn(sketchModel.archiTree);
				} else {
					sketchModel.updateCacheOn(sketchModel.getIndividualTreeNode(individualTreeList.getSelectedIndex() - 1));
				}
			}	catch(Exception e1)	{
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if(e.getSource().equals(individuScale)) {
			try	{
				// The spinner value lies in 1..10 (see createUI); after the split the combo goes
				// back to entry 0, the all-individuals view. Failures are only printed.
				sketchModel.splitScaleFromScene((Integer) individuScale.getValue());
				individualTreeList.setSelectedIndex(0);
			}	catch(Exception e1)	{
				e1.printStackTrace();
			}
		}
	}

	
	
	
	
	/**
	 * Expand or collapse all nodes in accordance with the bool expand
	 * @param expand whether the branches will be expanded
	 */
	private void expandAll(boolean expand) {
		// Above 40000 items the user is asked first; showOptionDialog returns the chosen option's
		// index, and index 0, "Cancel Expansion", equals YES_OPTION and aborts.
		StatusDispatcher.print("Expanding tree");
		//Cache some variables for the background task
		ArchiTreeTableView	view = this;
		// The UI is read here, before the task runs, because the EDT step sets it to null and
		// needs the original back.
		TableUI			ui = treeTable.getUI();
		
		//Warning with big trees
		if(sketchModel.getCurrentSubjectItems().size() > 40000){
			Object[] willExpandOptions = {"Cancel Expansion", "Expand"};
            int n = JOptionPane.showOptionDialog(ArchiTreeTableView.this,
            		Translator.swap("ArchiTreeTableView.expandWillBeLongContinue"),
            		Translator.swap("ArchiTreeTableView.expandWillBeLongContinue"),
            		JOptionPane.YES_NO_OPTION,
            		JOptionPane.QUESTION_MESSAGE,
            		null,
            		willExpandOptions,
            		willExpandOptions[1]);
            if(n == JOptionPane.YES_OPTION) return;
		}
		
		//Launch a new task to launch the expansion in the background
		Task<Object, Void>	task = new Task<Object, Void>("Expanding tree ...") {
			// The worker step does nothing; all the expansion happens in doInEDTafterWorker, on
			// the event dispatch thread.
			@Override
			protected Object doInWorker() {
				return null;
			}
			
			@Override
			protected void doInEDTafterWorker() {
				//Prepare the interface
				treeTable.setVisible(false);
				// The table is hidden and its UI removed during expansion. This stops every
				// expandPath from triggering layout and repaint. Removing the listener keeps
				// treeExpanded from resizing column 0 once per node. All three are undone after
				// the expansion below.
				treeTable.setUI(null);
				treeTable.getTree().removeTreeExpansionListener(view);
				// The progress maximum is the total node count; the recursive expandAll raises the
				// value once per visited node.
				ProgressDispatcher.setMinMax(0, sketchModel.getArchiTree().getNodes().size());
				
				expandAll(new TreePath(treeTableModel.getRoot()), expand, 0);
				
				//*** Cleaning after expansion
				treeTable.getTree().addTreeExpansionListener(view);
				treeTable.setUI(ui);
				treeTable.setVisible(true);
				// Re-applies the model's selection to the rebuilt tree rows and scrolls it back
				// into view.
				selectionChanged();
			}
		};
		TaskManager.getInstance().add(task);
	}

	/**
	 * Launch expansion function on all nodes
	 * @param parent Root of the expansion
	 * @param expand if branches should be expanded of not
	 * @param progress Param for Progress bar
	 * @return new progress param for progress bar
	 */
	private int expandAll(TreePath parent, boolean expand, int progress) {
		// Traverse children
		ArchiNode node = (ArchiNode) parent.getLastPathComponent();		
		// Progress counts nodes in visit order; the returned value carries the running count
		// across siblings, so each node is counted once.
		progress ++;
		ProgressDispatcher.setValue(progress);
		
		// Leaves are neither expanded nor collapsed; only nodes with children get a path call.
		if (treeTableModel.getChildCount(node) > 0) {
		    Object[] children  =  treeTableModel.getChildren(node);
		    for (Object n : children) {
		    	TreePath path = parent.pathByAddingChild(n);
		    	// Children whose path would reach 30 components are not visited, so with the root
		    	// at count 1 the walk stops 29 levels deep, and the skipped nodes are not counted
		    	// in progress.
		    	if(path.getPathCount() < 30){
		    		progress = expandAll(path, expand, progress);
		    	}
		    }

			// Expansion or collapse must be done bottom-up
	        if (expand) {
	        	treeTable.getTree().expandPath(parent);
	        } else {
	        	treeTable.getTree().collapsePath(parent);
	        }
        }
        return progress;
    }

	private void selectionChanged() {
		// The tree selection is rebuilt from the model's current selection, not from the tree's
		// own state.
		selectedItems.clear();
		selectedItems.addAll(sketchModel.getSelection());

		// Only nodes get a tree path
		TreePath[] selectedTreePaths = new TreePath[selectedItems.size()];
		int i = 0;
		TreePath	lastSelectedPath = null;
		for (Object n : selectedItems) {
			if (n instanceof ArchiNode) {
				ArchiNode node = (ArchiNode) n;
				TreePath selectedPath = new TreePath(treeTableModel.getPath(n));
				selectedTreePaths[i++] = selectedPath;
				lastSelectedPath = selectedPath; 
			}
		}
		// Clearing both lists keeps this mirrored selection from being posted back by a later
		// launchSelectionEvent.
		selectedItems.clear();
		deselectedItems.clear();
		if (selectedTreePaths.length > 0) {
			// The selection is applied, the tree and enclosing table are scrolled to the first
			// path, and the selection is applied again.
			treeTable.getTree().setSelectionPaths(selectedTreePaths);
			treeTable.getTree().scrollPathToVisible(selectedTreePaths[0]);
			Rectangle bounds = treeTable.getTree().getPathBounds(selectedTreePaths[0]);
			if(bounds != null) treeTable.scrollRectToVisible(bounds);
			treeTable.getTree().setSelectionPaths(selectedTreePaths);
		} else {
			treeTable.getTree().setSelectionPath(null);
		}
	}

	protected void processWindowEvent(WindowEvent e) {
		super.processComponentEvent(e);
		// Closing the window ends the whole JVM.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}

	/**
	 * Each call replaces the table model and table and puts the new table into scrollPane's
	 * viewport, so scrollPane must already exist, as createUI ensures.
	 */
	private void createTree() {
		// ----Create table model and table
		treeTableModel = new ArchiTreeTableModel(sketchModel);
		treeTable = new ArchiTreeTable(treeTableModel);
		// Standard JTable client property: a cell edit stops when the table loses focus.
		treeTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		treeTable.setShowGrid(false);
		treeTable.addMouseListener(this);
		treeTable.setColumnSelectionAllowed(false);
		treeTable.setFillsViewportHeight(true);
		treeTable.setSurrendersFocusOnKeystroke(true);

		// ----Init selection model
		selectionModel = treeTable.getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		treeTable.getTree().getSelectionModel().setSelectionMode(
				TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// Selecting a path no longer expands its ancestors by itself; selectionChanged relies on
		// scrollPathToVisible to reveal rows.
		treeTable.getTree().setExpandsSelectedPaths(false);
		
		// ----Add model listener
		treeTable.addListener(this);

		// ----Enable tree
		treeTable.getTree().setShowsRootHandles(true);
		// With auto-resize off, widths set by treeExpanded hold and wide tables scroll
		// horizontally.
		treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		treeTable.getTree().setCellRenderer(new ArchiTreeCellRenderer());

		// ----Init cell renderers and editors
		treeTable.setDefaultEditor(Color.class, new ColorEditor());
		treeTable.setDefaultRenderer(Color.class, new ColorRenderer());
		treeTable.setDefaultEditor(ImageIcon.class, new ImageEditor(sketchModel));
		treeTable.getTableHeader().setReorderingAllowed(true);

		// Listener on tree
		JTree tree = treeTable.getTree();
		// This listener is removed and re-added by expandAll around bulk expansion.
		tree.addTreeExpansionListener(this);

		scrollPane.getViewport().setView(treeTable);

		// Add listener to the header
		TreeTableHeaderPopupListener headerListener = new TreeTableHeaderPopupListener(sketchModel, treeTable);
		treeTable.getTableHeader().addMouseListener(headerListener);
	}

	public void treeCollapsed(TreeExpansionEvent event) {
	}

	public void treeExpanded(TreeExpansionEvent event) {
		// Widen the tree column to fit the tree
		JTree tree = (JTree) event.getSource();
		// Column 0 only grows: with a width of 200 and a tree width of 210 it becomes 240; a tree
		// width of 150 leaves it at 200, and treeCollapsed does nothing.
		int colW = treeTable.getColumnModel().getColumn(0)
				.getPreferredWidth();
		int renW = tree.getPreferredSize().width;

		if (renW >= colW)
			treeTable.getColumnModel().getColumn(0).setPreferredWidth(renW + 30);
	}

	private void saveTableColumnConfig(){
		if(treeTable != null){
			// Save column width
			colWidthSave = new HashMap<String, Integer>();
			TableColumn	col;
			int	nbCol = treeTable.getColumnModel().getColumnCount();
			for(int i = 0; i < nbCol; i ++){
				col = treeTable.getColumnModel().getColumn(i);
				colWidthSave.put((String) col.getHeaderValue(), col.getWidth());
			}
			
			// Save column index
			colIndexSave = new HashMap<String, Integer>();
			for(int i = 0; i < nbCol; i ++){
				col = treeTable.getColumnModel().getColumn(i);
				colIndexSave.put((String) col.getHeaderValue(), treeTable.getColumnModel().getColumnIndex(col));
			}
		}
	}
	
	private void restoreTableColumnConfig(){
		if(treeTable != null){
			System.out.println("Restore !");
			// Requires colIndexSave to have been filled by saveTableColumnConfig first, and only
			// acts when it holds more than one column.
			if(colIndexSave.size() > 1){
				//Restore column order
				int[]	columnOrder = new int[treeTableModel.getColumnCount()];
				
				// First remove all columns
		        while (treeTable.getColumnModel().getColumnCount() > 0) {
		        	treeTable.getColumnModel().removeColumn(treeTable.getColumnModel().getColumn(0));
		        }
				
		        // Compute the saved order
				for(int i = 0; i < columnOrder.length; i ++){
					int index = colIndexSave.get(treeTableModel.getColumnName(i));
					columnOrder[index] = i;
				}
				
				//Then all columns are added in the saved order
				for(int i = 0; i < columnOrder.length; i ++){
	                treeTable.displayColumn(columnOrder[i]);
				}
				
				// ----Restore column width
				for(int i = 0; i < columnOrder.length; i ++){
					// Widths are looked up by header text after the reorder, so each width follows
					// its column to its new place.
					int width = colWidthSave.get(treeTable.getColumnModel().getColumn(i).getHeaderValue());
					treeTable.getColumnModel().getColumn(i).setPreferredWidth(width);
					treeTable.getColumnModel().getColumn(i).setWidth(width);
				}
			}
		}
	}

	public void updateUI() {
		// The JPanel constructor calls updateUI before this class sets its fields, hence the null
		// checks; later calls also refresh the table and combo after model events.
		super.updateUI();
		if (treeTable != null)
			treeTable.updateUI();
		if (individualTreeList != null)
			individualTreeList.updateUI();
	}

	private void createUI() {
		// ----Create top panel
		ColumnPanel part1 = new ColumnPanel(0, 0);
		part1.setMargin(5);

		LinePanel editPanel3 = new LinePanel();
		nbNodes = new JLabel();
		editPanel3.add(nbNodes);
		editPanel3.addStrut0();
		editPanel3.addGlue();
		part1.add(editPanel3);

		LinePanel editPanel2 = new LinePanel();

		individualTreeListModel = new IndividualTreeListModel(sketchModel);
		editPanel2.add(new JLabel(Translator
				.swap("ArchiTreeTableView.selectIndividu")
				+ " : "));
		individualTreeList = new JComboBox(individualTreeListModel);
		individualTreeList.addActionListener(this);
		editPanel2.add(individualTreeList);

		// Construction of our own JSpinner model
		individuScale = new JSpinner();
		// Scale spinner runs from 1 to 10, starting at 1, step 1.
		individuScale.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		individuScale.addChangeListener(this);
		editPanel2.add(individuScale);

		editPanel2.addStrut0();
		editPanel2.addGlue();
		part1.add(editPanel2);

		// Edit panel
		LinePanel editPanel1 = new LinePanel();
		collapseAll = new JButton(Translator.swap("TreeTableView.collapseAll"));
		collapseAll.addActionListener(this);
		editPanel1.add(collapseAll);
		expandAll = new JButton(Translator.swap("TreeTableView.expandAll"));
		expandAll.addActionListener(this);
		editPanel1.add(expandAll);
		editPanel1.addStrut0();
		editPanel1.addGlue();
		part1.add(editPanel1);

		setLayout(new BorderLayout());

		// ----Create tree view
		scrollPane = new JScrollPane();

		// Format table
		scrollPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		// scrollPane is created just above because createTree installs the table into its
		// viewport.
		createTree();

		add(part1, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Labels come from ArchiNodeNameBuilder. A linked bearer wins (blue bold); nodes with a
	 * predecessor get a succession icon, switched to red bold when the relay attribute equals
	 * true; others get a decomposition or first-successor icon. Foreground is set only in the bold
	 * cases.
	 */
	private class ArchiTreeCellRenderer extends DefaultTreeCellRenderer {

		public ArchiTreeCellRenderer() {
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			ArchiNode archiNode = (ArchiNode) value;
			super.getTreeCellRendererComponent(tree, ArchiNodeNameBuilder.getInstance().getLabel(archiNode),
					selected, expanded, leaf, row, hasFocus);
			try {
				setOpaque(true);
				if (archiNode.getLinkedBearer() != null) {
					setIcon(ramificationIcon);
					setForeground(Color.BLUE);
					setFont(new Font("", Font.BOLD, 13));
				} else if (archiNode.getLinkedPredecessor() != null) {
					if(archiNode.hasRamifications()) {
						setIcon(decompositionSuccessionRamifIcon);
						setFont(new Font("", Font.PLAIN, 12));
					} else if(archiNode.hasLinkedComponents()) {
						setIcon(decompositionSuccessionIcon);
						setFont(new Font("", Font.PLAIN, 12));
					} else {
						setIcon(successorIcon);
						setFont(new Font("", Font.PLAIN, 12));
					}

					if(archiNode.get(ArchiNode.defaultRelayAttribute) != null && archiNode.get(ArchiNode.defaultRelayAttribute).equals(true)){
						setIcon(ramificationIcon);
						setForeground(Color.RED);
						setFont(new Font("", Font.BOLD, 13));
					}
				} else if (archiNode.hasRamifications()) {
					setIcon(decompositionRamifIcon);
					setFont(new Font("", Font.PLAIN, 12));
				} else if (archiNode.hasLinkedComponents()) {
					setIcon(decompositionIcon);
					setFont(new Font("", Font.PLAIN, 12));
				} else {
					setIcon(firstSuccessorIcon);
					setFont(new Font("", Font.PLAIN, 12));
				}
			} catch (Exception e) {
				// A failure is printed and the component is still returned with whatever was
				// already set.
				System.out.println("Tree cell renderer problem");
				e.printStackTrace();
			}
			return this;
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent evt) {
		// Only a right-button release over column 0, the tree column, opens the adder popup; the
		// header's columnAtPoint maps the point's x to a column.
		if (evt.getButton() == MouseEvent.BUTTON3){
            int column = treeTable.getTableHeader().columnAtPoint(evt.getPoint());
            if(column == 0)
                adderPopup.showPopup(evt);
		}
	}



	/**
	 * Entry 0 is the "all" label and entry k shows k. Size is 1 with no model or tree, otherwise
	 * maxorder, which stays -1 until updateMaxRamificationOrder sets ramification order + 1, e.g.
	 * order 3 gives entries all, 1, 2, 3.
	 */
	class RamificationOrderListModel extends DefaultComboBoxModel {
		private ArchiModel	model;
		private	int			maxorder;

		RamificationOrderListModel(ArchiModel tree) {
			this.model = tree;
			maxorder = -1;
		}

		public Object getElementAt(int index) {
			if (index == 0) {
				return Translator.swap("ArchiTreeTableView.all");
			}
			return index;
		}

		public int getSize() {
			if (model == null || model.getArchiTree() == null) {
				return 1;
			}
			return maxorder;
		}
		
		public void	updateMaxRamificationOrder() {
			maxorder = model.getArchiTree().getRamificationOrder() + 1;
		}
	}

	/**
	 * Entry 0 selects all individuals; entry k shows the root label and item id of individual k-1.
	 * Size is individual count + 1, or 0 with no model.
	 */
	class IndividualTreeListModel extends DefaultComboBoxModel {
		private ArchiModel model;

		IndividualTreeListModel(ArchiModel tree) {
			this.model = tree;
		}

		public Object getElementAt(int index) {
			if (index == 0) {
				return Translator.swap("ArchiTreeTableView.selectAllIndividu");
			}
			ArchiNode root = model.getIndividualTreeNode(index - 1).getRoot();
			return ArchiNodeNameBuilder.getInstance().getLabel(root) + " id:" + root.getItemId();
		}

		public int getSize() {
			if (model == null) {
				return 0;
			}
			return model.getIndivualTreeNumber() + 1;
		}
	}	
	
	class DefaultCellRenderer extends DefaultTableCellRenderer {

		public DefaultCellRenderer() {
			super();
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Prints to standard output on every cell paint.
			System.out.println("Cellrendere = " + column + " : "
					+ table.getModel().getColumnClass(column));

			Component c = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			((JComponent) c).setOpaque(true);

			// Alternate row color
			if (row % 2 == 0)
				c.setBackground(Color.WHITE);
			else
				c.setBackground(Color.LIGHT_GRAY);

			if (!table.isCellEditable(row, column)) {
				c.setBackground(Color.darkGray);
			}

			if (table.isRowSelected(row)) {
				c.setForeground(Color.BLUE);
			} else {
				c.setForeground(Color.BLACK);
			}
			return c;
		}
		
	}
	
	/**
	 * Receives the deselection and selection lists from the tree table and
	 * forwards them to the sketch model.
	 */
	public void somethingHappened(ListenedTo l, Object param) {
		// The parameter is a two-element ArrayList array: deselection first, selection second.
		if(ignoreSketchSelectionChanged) return;
		
		ArrayList[] arrays = (ArrayList[]) param;
		ArrayList	deselection = arrays[0];
		ArrayList	selection = arrays[1];
		
		// The lists are adopted, not copied, so the clear in launchSelectionEvent empties the very
		// lists passed in.
		selectedItems = selection;
		deselectedItems = deselection;
		
		launchSelectionEvent();
	}
}

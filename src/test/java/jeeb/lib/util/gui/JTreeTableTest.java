/*
 * Shows a three-node chain of DefaultMutableTreeNodes in a JTreeTable through a two-column model.
 * Column 0 is the tree and column 1 gives the depth of the node. Rows are the nodes visible in the
 * tree, so expanding a node adds rows. A selection change tells the listeners an array of lists,
 * which holds the deselected nodes at index 0 and the selected ones at index 1.
 */
package jeeb.lib.util.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;

import org.junit.jupiter.api.Test;

class JTreeTableTest {

	/** Nodes are DefaultMutableTreeNodes; column 1 gives the node's depth. */
	static class Model extends AbstractTreeTableModel {
		/**
		 * The root is kept by the base class; the methods below read children straight from the
		 * nodes.
		 */
		Model(Object root) {
			super(root);
		}

		public Object getChild(Object parent, int index) {
			return ((DefaultMutableTreeNode) parent).getChildAt(index);
		}

		public int getChildCount(Object parent) {
			return ((DefaultMutableTreeNode) parent).getChildCount();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return column == 0 ? "node" : "depth";
		}

		@Override
		public Class getColumnClass(int column) {
			// Giving column 0 the class TreeTableModel is what makes the table draw the tree in
			// that column.
			return column == 0 ? TreeTableModel.class : Integer.class;
		}

		public Object getValueAt(Object node, int column) {
			// getLevel counts edges from the root: root 0, a 1, b 2.
			return column == 0 ? node : ((DefaultMutableTreeNode) node).getLevel();
		}
	}

	@Test
	void rowsAreTheVisibleNodesAndTheSelectionIsToldToTheListeners() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
		DefaultMutableTreeNode b = new DefaultMutableTreeNode("b");
		root.add(a);
		a.add(b);
		JTreeTable table = new JTreeTable(new Model(root));
		// Each selection change adds one array; the asserts read the latest.
		final List<ArrayList[]> told = new ArrayList<ArrayList[]>();
		table.addListener(new Listener() {
			public void somethingHappened(ListenedTo source, Object param) {
				told.add((ArrayList[]) param);
			}
		});

		// The root shows its child a, but a is closed, so b has no row yet.
		assertEquals(2, table.getRowCount()); // root and a: a is collapsed
		table.getTree().expandRow(1);
		assertEquals(3, table.getRowCount());
		// Row 2 is now b, whose depth is 2.
		assertEquals(2, table.getValueAt(2, 1));

		table.setRowSelectionInterval(2, 2);
		// Index 1 holds the newly selected nodes.
		assertEquals(List.of(b), told.get(told.size() - 1)[1]);
		table.setRowSelectionInterval(1, 1);
		// Moving the selection to row 1 deselects b, at index 0, and selects a, at index 1.
		assertEquals(List.of(b), told.get(told.size() - 1)[0]);
		assertEquals(List.of(a), told.get(told.size() - 1)[1]);
	}
}

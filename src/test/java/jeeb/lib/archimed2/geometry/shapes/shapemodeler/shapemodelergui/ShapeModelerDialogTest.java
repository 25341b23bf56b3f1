package jeeb.lib.archimed2.geometry.shapes.shapemodeler.shapemodelergui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;

import org.junit.jupiter.api.Test;

/**
 * The crown-shape modeler: its main opens the dialog, a shape is added to the list and
 * exported as an OPF under D:/Mes Donnees/Simuls/archiShapes (relative to the working folder),
 * then Quit closes it. Needs a display (xvfb-run).
 */
public class ShapeModelerDialogTest {

	static Object field(Object o, String name) throws Exception {
		Field f = ShapeModelerDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void mainExportsTheShapesAsAnOpf() throws Exception {
		File dir = new File("D:/Mes Donnees/Simuls/archiShapes");
		dir.mkdirs();
		File opf = new File(dir, "test.opf");
		opf.delete();
		Thread main = new Thread(new Runnable() {
			public void run() {
				ShapeModelerDialog.main(new String[0]);
			}
		});
		main.start();
		ShapeModelerDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof ShapeModelerDialog && w.isVisible()) dialog = (ShapeModelerDialog) w;
			}
		}
		assertNotNull(dialog);
		final ShapeListUI list = (ShapeListUI) field(dialog, "listShapes");
		final JButton quit = (JButton) field(dialog, "quit");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// what the add button does once a name is given
				ShapeModelerDialog.dataTable.setName("crown");
				list.addToTree(new DataTableRevolutionShape(ShapeModelerDialog.dataTable));
				list.exportOPF();
				quit.doClick();
			}
		});
		main.join(10000);
		assertTrue(!main.isAlive());
		assertTrue(opf.exists());
		ArchiTree tree = new OPFLoader(opf.getPath()).load();
		int meshes = 0;
		for (ArchiNode n : tree.getNodes()) {
			if (n.getGeometry() instanceof MeshGeometry && ((MeshGeometry) n.getGeometry()).getMesh() != null) {
				meshes++;
				assertTrue(((MeshGeometry) n.getGeometry()).getMesh().getPoints().length > 10);
			}
		}
		assertEquals(1, meshes);
	}

	static Thread mainThread() {
		return new Thread(new Runnable() {
			public void run() {
				ShapeModelerDialog.main(new String[0]);
			}
		});
	}

	static void quit(final JButton quit, Thread main) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				quit.doClick();
			}
		});
		main.join(10000);
	}

	static ShapeModelerDialog open(Thread main) throws Exception {
		main.start();
		for (int i = 0; i < 200; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof ShapeModelerDialog && w.isVisible()) return (ShapeModelerDialog) w;
			}
		}
		return null;
	}

	/** Insert pressed while no table row is selected: nothing is inserted and nothing throws. */
	@Test
	void insertWithNoSelectedRowKeepsTheTable() throws Exception {
		Thread main = mainThread();
		ShapeModelerDialog dialog = open(main);
		assertNotNull(dialog);
		final JTable table = (JTable) field(dialog, "jTable");
		final JButton insert = (JButton) field(dialog, "insert");
		final JButton quit = (JButton) field(dialog, "quit");
		final int rows = ShapeModelerDialog.dataTable.getRowCount();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					table.clearSelection();
					insert.doClick();
				}
			});
		} finally {
			quit(quit, main);
		}
		assertEquals(rows, ShapeModelerDialog.dataTable.getRowCount());
	}

	/**
	 * A row inserted while one list entry is edited goes into that entry, even when another entry
	 * has been selected since.
	 */
	@Test
	void insertGoesToTheEditedEntryNotTheSelectedOne() throws Exception {
		Thread main = mainThread();
		ShapeModelerDialog dialog = open(main);
		assertNotNull(dialog);
		final ShapeListUI list = (ShapeListUI) field(dialog, "listShapes");
		Field f = ShapeListUI.class.getDeclaredField("jList");
		f.setAccessible(true);
		final JList jList = (JList) f.get(list);
		final JTable table = (JTable) field(dialog, "jTable");
		final JButton edit = (JButton) field(dialog, "editSelected");
		final JButton insert = (JButton) field(dialog, "insert");
		final JButton quit = (JButton) field(dialog, "quit");
		final int rows = ShapeModelerDialog.dataTable.getRowCount();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ShapeModelerDialog.dataTable.setName("a");
					list.addToTree(new DataTableRevolutionShape(ShapeModelerDialog.dataTable));
					ShapeModelerDialog.dataTable.setName("b");
					list.addToTree(new DataTableRevolutionShape(ShapeModelerDialog.dataTable));
					jList.setSelectedIndex(0);
					edit.doClick();
					jList.setSelectedIndex(1);
					table.setRowSelectionInterval(0, 0);
					insert.doClick();
				}
			});
		} finally {
			quit(quit, main);
		}
		assertEquals(rows + 1, ((DataTableRevolutionShape) list.getListModel().get(0)).getRowCount());
		assertEquals(rows, ((DataTableRevolutionShape) list.getListModel().get(1)).getRowCount());
	}

	/** Deleting rows down to the last one keeps that row, which the table's methods read. */
	@Test
	void theLastRowIsNotDeleted() {
		DataTableRevolutionShape t = new DataTableRevolutionShape();
		for (int r = t.getRowCount(); r > 0; r--) t.deleteRow(0);
		assertEquals(1, t.getRowCount());
		assertEquals(Float.class, t.getColumnClass(0));
	}

	/** Closing a profile whose top row has X- 0 and X+ 2 adds a row closed on x 1. */
	@Test
	void closingAnUnevenTopClosesIt() {
		DataTableRevolutionShape t = new DataTableRevolutionShape();
		t.setValueAt(2f, 0, 3);
		assertTrue(!t.isClosedTop());
		t.closeTopBottom();
		assertTrue(t.isClosedTop());
		assertEquals(1f, t.getTransformedData()[0][3], 1e-6);
	}
}

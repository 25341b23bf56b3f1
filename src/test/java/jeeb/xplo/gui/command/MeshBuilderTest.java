/*
 * The test imports plant 0 of XploTestApp, saved as OPF, into the running application and checks
 * that the first internode's mesh has 8 points. It then opens Build mesh, sets every combo box to
 * Tube, applies the choice and checks that the point count has changed. The import must finish,
 * which waitForNewStep checks, before any node is read.
 */
package jeeb.xplo.gui.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.extension.importer.OPFImport;

import org.junit.jupiter.api.Test;

/** Geometry > Build mesh: a tube for each type of a plant whose internodes are boxes. */
class MeshBuilderTest {

	@Test
	void tubesForTheTypes() throws Exception {
		// The application has to be running before the import and the command manager are used.
		XploTestApp.start();
		File f = new File(XploTestApp.root, "boxes.opf");
		new OPFWriterV2(f.getPath()).save(XploTestApp.plant(0));
		// The step is recorded before the import, so the step the import adds can be told apart
		// from it.
		Step before = Current.getInstance().getStep();
		OPFImport importer = new OPFImport();
		importer.setImportFiles(new File[] { f });
		importer.execute();
		XploTestApp.waitForNewStep(before);
		ArchiNode internode = XploTestApp.nodes("Internode").get(0);
		// The 8 points are the corners of the box mesh that each internode has after the import.
		assertEquals(8, ((MeshGeometry) internode.getGeometry()).getMesh().getPoints().length);

		// execute does not block on the dialog. The dialog is then found by its title.
		XploTestApp.execute(CommandManager.getInstance().getCommand(MeshBuilder.class));
		JDialog dlg = XploTestApp.waitForDialog("Build mesh");
		List<JComboBox> meshes = XploTestApp.components(dlg, JComboBox.class, b -> true);
		SwingUtilities.invokeAndWait(() -> {
			// Every combo box is set, one for each type in the dialog, so every internode's type
			// gets a tube.
			for (JComboBox b : meshes) {
				b.setSelectedItem("Tube");
			}
		});
		XploTestApp.click(dlg, "Apply");
		XploTestApp.click(dlg, "Close");
		// After Apply, a count other than 8 shows that the box mesh was replaced.
		assertNotEquals(8, ((MeshGeometry) XploTestApp.nodes("Internode").get(0).getGeometry()).getMesh()
				.getPoints().length);
	}

}

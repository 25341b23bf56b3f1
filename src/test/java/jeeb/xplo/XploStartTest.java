/*
 * Covers the start of Xplo and the New, Save as, Close and Open commands of the Project menu. Each
 * test calls XploTestApp.start, which starts Xplo only once per JVM, so the current step and
 * project list carry over from test to test. Each test therefore notes the current step before
 * acting and waits for a different one. Commands that open dialogs run later on the event thread,
 * and the XploTestApp helpers answer those dialogs from the test thread.
 */
package jeeb.xplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CloseProject;
import capsis.commongui.command.CommandManager;
import capsis.commongui.command.NewProject;
import capsis.commongui.command.OpenProject;
import capsis.commongui.command.SaveAsProject;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.Engine;
import capsis.kernel.ModelManager;
import capsis.kernel.Project;
import capsis.kernel.Step;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.planteditor.model.PEModel;
import jeeb.xplo.module.simulenam.model.SimulEnamModel;

import org.junit.jupiter.api.Test;

/** The start of Xplo and the Project menu. */
class XploStartTest {

	@Test
	void startOpensOneMainFrameWithItsLabels() throws Exception {
		MainFrame frame = XploTestApp.start();
		assertTrue(Engine.getInstance().getPilot() instanceof jeeb.xplo.gui.Pilot);
		assertEquals("Xplo", frame.getTitle());
		assertEquals("Project", frame.getJMenuBar().getMenu(0).getText());

		// the main and every later caller get the same frame
		SwingUtilities.invokeAndWait(() -> MainFrame.main(new String[0]));
		assertSame(frame, MainFrame.getInstance());
		int frames = 0;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainFrame) {
				frames++;
			}
		}
		assertEquals(1, frames);
	}

	@Test
	void newSaveCloseOpenProject() throws Exception {
		MainFrame frame = XploTestApp.start();

		// New: the plant editor, with a new empty plant
		Step step = XploTestApp.newPlantProject();
		Project project = step.getProject();
		assertTrue(project.getModel() instanceof PEModel);
		// The new plant editor project holds exactly one PLANT node.
		assertEquals(1, frame.getFrontEnd().getArchiModel().getArchiTree().getNodes(ArchiType.PLANT).size());

		// Save as
		File file = new File(XploTestApp.root, "project.xplo");
		// Run later because Save as opens a file chooser, which choose then answers; the file is
		// written after the chooser closes, hence the wait for a non-empty file.
		XploTestApp.later(() -> CommandManager.getInstance().getCommand(SaveAsProject.class).execute());
		XploTestApp.choose(file);
		XploTestApp.waitFor(() -> file.length() > 0, 10000);

		// Close
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(CloseProject.class).execute());
		assertTrue(!capsis.commongui.projectmanager.ProjectManager.getInstance().getProjects().contains(project));
		assertTrue(Current.getInstance().getProject() != project);

		// Open: the project is shown again
		XploTestApp.later(() -> CommandManager.getInstance().getCommand(OpenProject.class).execute());
		XploTestApp.choose(file);
		// With null as previous, any current step ends the wait.
		Step opened = XploTestApp.waitForNewStep(null);
		// Opening reads the file into a new Project object rather than returning the closed one.
		assertNotSame(project, opened.getProject());
		assertTrue(opened.getProject().getModel() instanceof PEModel);
		assertEquals(1, frame.getFrontEnd().getArchiModel().getArchiTree().getNodes(ArchiType.PLANT).size());
	}

	/** Project > New offers the modules of etc/xplo.models, simulenam among them, which builds its enamel. */
	@Test
	void newSimulEnamProject() throws Exception {
		MainFrame frame = XploTestApp.start();
		Step before = Current.getInstance().getStep();
		// The module list is reloaded from the install folder before New, as newPlantProject does,
		// since the modules offered come from that file.
		new ModelManager(new File(XploTestApp.root, "etc/xplo.models").getPath());
		XploTestApp.execute(CommandManager.getInstance().getCommand(NewProject.class));
		JOptionPane modules = XploTestApp.waitForDialogComponent(JOptionPane.class);
		// The entries offered by the option pane are the id cards' strings, so the same string is
		// used both to check the list and to answer it.
		String simulEnam = ModelManager.getInstance().getIdCard("jeeb.xplo.module.simulenam").toString();
		assertTrue(Arrays.asList(modules.getSelectionValues()).contains(simulEnam));
		XploTestApp.answer(simulEnam);
		// Choosing simulenam opens its settings dialog, which is confirmed with the translated OK
		// label.
		XploTestApp.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof SimpleAutoDialog && w.isShowing()), 30000);
		for (Window w : Window.getWindows()) {
			if (w instanceof SimpleAutoDialog && w.isShowing()) {
				XploTestApp.click((JDialog) w, Translator.swap("Shared.ok"));
			}
		}
		Step step = XploTestApp.waitForNewStep(before);
		assertTrue(step.getProject().getModel() instanceof SimulEnamModel);
		// More than one node shows the module built its structure into the frame's model.
		assertTrue(frame.getFrontEnd().getArchiModel().getNodes().size() > 1);
	}

}

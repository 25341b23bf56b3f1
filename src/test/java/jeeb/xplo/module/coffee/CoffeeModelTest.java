/*
 * The test writes the tree text to a file, loads the coffee model, and asks its relay for initial
 * parameters on a separate thread, since the relay shows a dialog. The test thread finds the
 * dialog by its translated title, types the file path into its first text field and presses the
 * translated Ok button. It then joins the thread and initializes the project from the parameters
 * it got. Finally it checks that the project has a single step and that the tree read from the
 * file has the expected root name, axes and trunk length.
 */
package jeeb.xplo.module.coffee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.Translator;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.module.coffee.model.CoffeeScene;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoffeeModelTest {

	/** A Robusta tree: a trunk of three metamers, two primary axes, one secondary axis. */
	static final String TREE = String.join("\n", "Trunk", "<T1> <30;3> <1;2.5;8;7.5;> <2;2.0;6;6;> <3;1.5;4;;>", "",
			"Primary", "<1> <9;2;40> <1;2.0;5;5;> <2;1.5;4;4;>", "<3> <8;1;> <1;1.0;3;3;>", "", "Secondary",
			"<1-2> <5;1> <1;1.0;2;2;>", "", "Tertiary", "");

	@TempDir
	Path dir;

	/** New Project with the dialog: the path typed in its field (no Browse) gives the tree. */
	@Test
	void treeOfTheTypedFile() throws Exception {
		// The test expects the root to be named "p1", which is also how this file name ends.
		Path file = dir.resolve("plot1_Ru_T1_p1.txt");
		Files.write(file, TREE.getBytes("UTF-8"));
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.coffee");
		model.setRelay(NewProject.createRelay(model));

		// The parameters are passed from the worker thread back to the test thread through this
		// reference.
		AtomicReference<InitialParameters> p = new AtomicReference<InitialParameters>();
		// getInitialParameters waits on the dialog. On the test thread it would block before the
		// dialog could be filled.
		Thread t = new Thread(() -> {
			try {
				p.set(model.getRelay().getInitialParameters());
			} catch (Exception e) {
				// On failure the reference stays null, and the assertNotNull below fails the test.
				e.printStackTrace();
			}
		});
		t.start();
		// The title is looked up through Translator.swap, so the search matches the current
		// language.
		JDialog dlg = XploTestApp.waitForDialog(Translator.swap("CoffeeInitialDialog.title"));
		JTextField field = XploTestApp.components(dlg, JTextField.class, x -> true).get(0);
		SwingUtilities.invokeAndWait(() -> field.setText(file.toString()));
		XploTestApp.click(dlg, Translator.swap("Shared.ok"));
		// The join waits at most 30 s. If the thread is still running, the reference may still be
		// null and assertNotNull fails.
		t.join(30000);

		assertNotNull(p.get());
		Step last = InitializeTask.initializeProject("Coffee-1", p.get(), model);
		List<Step> steps = last.getProject().getStepsFromRoot(last);
		assertEquals(1, steps.size());
		ArchiTree tree = ((CoffeeScene) last.getScene()).getPlant(0);
		assertEquals("p1", tree.getRoot().getName());
		// The four axes are the trunk, the two primary axes and the secondary axis of TREE.
		assertEquals(4, tree.getNodes(ArchiType.AXIS).size());
		ArchiNode trunk = tree.getRoot().getFirstComponent();
		// The trunk is the root's first component, and its three linked components are the three
		// metamers of TREE.
		assertEquals(3, trunk.getLinkedComponentsNumber());
	}

}

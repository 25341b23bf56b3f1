/*
 * Walks the scene selection and starts a separate Xplo process for each Edito mockup, passing the
 * mockup's backup file. The status bar reports how many were sent.
 */
package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Launcher;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;
import jeeb.simeo.module.edito.model.EditoMockup;

/**
 * Selection > Selection to Xplo: opens each selected mockup (its backup file) in Xplo.
 */
public class SelectionToXplo extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("SelectionToXplo");

	private MainFrame frame;

	public SelectionToXplo(MainFrame frame) {
		super(name, null);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			int n = 0;
			for (Item i : frame.getFrontEnd().getSceneModel().getSelection()) {
				// Any selected item that is not an embedded EditoMockup is passed over without a
				// message.
				if (i instanceof EmbeddingItem && ((EmbeddingItem) i).getElement() instanceof EditoMockup) {
					EditoMockup m = (EditoMockup) ((EmbeddingItem) i).getElement();
					// Each mockup gets its own process, so opening three mockups starts three Xplo
					// instances.
					new Launcher(getXploCommand(m.getBackupAbsPath())).execute();
					n++;
				}
			}
			StatusDispatcher.print(n + " " + Translator.swap("SelectionToXplo.sentToXplo"));
			// An empty or mockup-free selection returns 1 even though nothing failed.
			return n == 0 ? 1 : 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "SelectionToXplo.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** The command starting Xplo on the file, with the java and class path of this program. */
	static String getXploCommand(String fileName) {
		// The Java launcher of the running JVM is used, so Xplo runs on the same runtime.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Each path is quoted so spaces in the install dir, class path or file name survive.
		// jeeb.root points Xplo at this program's install directory.
		return "\"" + java + "\" -cp \"" + System.getProperty("java.class.path") + "\" -Djeeb.root=\""
				+ PathManager.getInstallDir() + "\" jeeb.xplo.kernel.XploStarter -f \"" + fileName + "\"";
	}

}

/*
 * Project > Export action. It asks the extension manager for Export extensions that match the
 * current step's scene and lets the user pick one by name. It then builds that extension by
 * reflection, initialises it on the scene and hands it to an ExportDialog that runs it. It returns
 * 1 when there is no exporter, when the user cancels or when an error occurs, and otherwise the
 * ExportDialog's result.
 */
package jeeb.simeo.gui.command;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Engine;
import capsis.kernel.GScene;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import jeeb.lib.sketch.kernel.SketchExtensionManager;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.extensionmanager.ExtensionManager;
import jeeb.simeo.gui.MainFrame;

/**
 * Project > Export: the user chooses an Export extension matching the scene of the current step;
 * an ExportDialog shows its options and runs it.
 */
public class Export extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("MainFrame.export");
	private static Icon icon = IconLoader.getIcon("export_16.png");

	private MainFrame frame;

	public Export(MainFrame mainFrame) {
		super(name, icon);
		frame = mainFrame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			GScene scene = Current.getInstance().getStep().getScene();
			ExtensionManager em = Engine.getInstance().getExtensionManager();
			List<String> classNames = em.getExtensionClassNames(SketchExtensionManager.EXPORT, scene);
			if (classNames.isEmpty()) {
				MessageDialog.print(frame, Translator.swap("Export.noExporter"));
				return 1;
			}
			String[] names = new String[classNames.size()];
			for (int i = 0; i < names.length; i++) {
				// names runs parallel to classNames: entry i is the display name of class i.
				names[i] = ExtensionManager.getName(classNames.get(i));
			}
			Object choice = JOptionPane.showInputDialog(frame, Translator.swap("Export.chooseAnExporter"),
					Translator.swap("MainFrame.export"), JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
			if (choice == null) {
				return 1;
			}
			jeeb.lib.sketch.extension.Export exporter = (jeeb.lib.sketch.extension.Export) Class
					.forName(classNames.get(Arrays.asList(names).indexOf(choice))).getDeclaredConstructor().newInstance();
			// Initialised on the same scene it was matched against.
			exporter.init(scene);
			return new ExportDialog(frame, exporter, (String) choice).execute();
		} catch (Throwable e) {
			Log.println(Log.ERROR, "Export.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

}

/*
 * Renders the scene of the current step with a RenderTool extension chosen by display name among
 * those compatible with that scene. The tool is instantiated by reflection and initialized on the
 * scene. It is then given the eye and center of the 3D view's point of view, builds its UI, and
 * executes unless that UI's dialog is invalid. The JFrame constructor and getPanel3D are
 * protected, so a subclass can supply another frame and 3D view. The command returns the tool's
 * result, or 1 when no renderer matches, on cancel or on failure.
 */
package jeeb.xplo.gui.command;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Engine;
import capsis.kernel.GScene;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jeeb.lib.sketch.extension.RenderTool;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.extensionmanager.ExtensionManager;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.kernel.XploExtensionManager;

/**
 * Tool > Render: the user chooses a RenderTool extension matching the scene of the current
 * step; it renders the scene seen from the point of view of the 3D view. Simeo's Render extends
 * it with its own frame.
 */
public class Render extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("Shared.renderer");

	private JFrame frame;

	public Render(MainFrame mainFrame) {
		this((JFrame) mainFrame);
	}

	protected Render(JFrame f) {
		super(name, null);
		frame = f;
	}

	/** The 3D view whose point of view the renderer takes. */
	protected Panel3D getPanel3D() throws Exception {
		// Casts the frame to MainFrame, so a subclass built with another JFrame type must override
		// this; otherwise the cast fails and execute reports the command as failed.
		return ((MainFrame) frame).getFrontEnd().getPanel3D();
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			GScene scene = Current.getInstance().getStep().getScene();
			ExtensionManager em = Engine.getInstance().getExtensionManager();
			List<String> classNames = em.getExtensionClassNames(XploExtensionManager.RENDER_TOOL, scene);
			// An empty list would leave the chooser with no default entry (names[0]), so the user
			// is told and the command stops.
			if (classNames.isEmpty()) {
				MessageDialog.print(frame, Translator.swap("Render.noRenderer"));
				return 1;
			}
			String[] names = new String[classNames.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ExtensionManager.getName(classNames.get(i));
			}
			Object choice = JOptionPane.showInputDialog(frame, Translator.swap("Render.chooseARenderer"),
					Translator.swap("Shared.renderer"), JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
			if (choice == null) {
				return 1;
			}
			// Maps the chosen name back through the parallel arrays; with duplicate display names
			// the first class wins.
			RenderTool tool = (RenderTool) Class.forName(classNames.get(Arrays.asList(names).indexOf(choice)))
					.getDeclaredConstructor().newInstance();
			tool.init(scene);
			Panel3D panel3D = getPanel3D();
			// Set after init and before initUI, from the 3D view's point of view at the moment the
			// command runs.
			tool.setPov(panel3D.getPovEye(), panel3D.getPovCenter());
			AmapDialog dlg = tool.initUI(frame);
			// A null dialog means no options; a non-null dialog that is not valid stops rendering
			// with 1.
			if (dlg != null && !dlg.isValidDialog()) {
				return 1;
			}
			return tool.execute();

		} catch (Throwable e) {
			Log.println(Log.ERROR, "Render.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

}

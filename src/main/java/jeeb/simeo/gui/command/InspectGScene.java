/*
 * Opens a non-modal window holding an object inspector on the current step's scene. Any failure,
 * such as having no current step, is logged and shown instead of being thrown.
 */
package jeeb.simeo.gui.command;

import capsis.commongui.projectmanager.Current;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.inspector2.AmapInspectorPanel;
import jeeb.simeo.gui.MainFrame;

/**
 * Tools > Inspect scene: an object inspector on the scene of the current step.
 */
public class InspectGScene extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("InspectGScene");

	private MainFrame frame;

	public InspectGScene(MainFrame frame) {
		super(name, null);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			Object scene = Current.getInstance().getStep().getScene();
			// Being non-modal, the window lets the user keep working in the frame. Its title adds
			// the scene's toString to the command name.
			JDialog d = new JDialog(frame, name + " " + scene, false);
			d.getContentPane().add(new AmapInspectorPanel(scene), BorderLayout.CENTER);
			d.setSize(500, 600);
			d.setLocationRelativeTo(frame);
			d.setVisible(true);
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "InspectGScene.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

}

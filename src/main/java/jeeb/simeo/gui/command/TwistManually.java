/*
 * Asks for an angle in degrees and sets it as the stem twist of every selected mockup through
 * TwistRandomly.twist. Cancelling or typing a non-number returns 1 and leaves the scene as it is.
 */
package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Check;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;

/**
 * Selection > Twist manually: turns each selected mockup about its stem to the given angle.
 */
public class TwistManually extends AbstractAction implements ActionCommand, SketchController {

	private static String name = Translator.swap("TwistManually");

	private MainFrame frame;

	public TwistManually(MainFrame frame) {
		super(name, null);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			String s = JOptionPane.showInputDialog(frame, Translator.swap("TwistManually.angleInDegrees"), "0");
			// null means the input dialog was cancelled.
			if (s == null) {
				return 1;
			}
			if (!Check.isDouble(s.trim())) {
				MessageDialog.print(frame, Translator.swap("TwistManually.angleMustBeANumber"));
				return 1;
			}
			// A fixed angle is passed, so twist never touches the random generator and null is
			// enough for it.
			return TwistRandomly.twist(frame.getFrontEnd().getSceneModel(), this, Check.doubleValue(s.trim()), null);
		} catch (Throwable e) {
			Log.println(Log.ERROR, "TwistManually.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

}

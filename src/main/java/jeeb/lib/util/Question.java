package jeeb.lib.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Asks the user a yes / no question.
 */
public class Question {

	/**
	 * Asks with Yes and No buttons.
	 */
	public static boolean ask(Object parent, String title, String question) {
		Component c = parent instanceof Component ? (Component) parent : AmapDialog.parentFrame;
		return JOptionPane.showConfirmDialog(c, question, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/**
	 * Returns true if the user answers with the yes button.
	 */
	public static boolean ask(Object parent, String title, String question, String yesText, String noText) {
		Component c = parent instanceof Component ? (Component) parent : AmapDialog.parentFrame;
		Object[] options = {yesText, noText};
		int answer = JOptionPane.showOptionDialog(c, question, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		return answer == JOptionPane.YES_OPTION;
	}

}

package jeeb.lib.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A dialog showing a given panel, with an optional control panel holding a Close button.
 */
public class DialogWithClose extends AmapDialog {

	/**
	 * owner is any component of the owner window.
	 */
	public DialogWithClose(Component owner, JComponent panel, String title, boolean modal,
			boolean withControlPanel, boolean resizable, boolean visible) {
		super(SwingUtilities.getWindowAncestor(owner));
		setTitle(title);
		setModal(modal);
		setResizable(resizable);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		if (withControlPanel) {
			LinePanel control = new LinePanel();
			control.addGlue();
			JButton close = new JButton(Translator.swap("Shared.close"));
			close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					escapePressed();
				}
			});
			control.add(close);
			control.addStrut0();
			getContentPane().add(control, BorderLayout.SOUTH);
			setDefaultButton(close);
		}
		pack();
		setLocationRelativeTo(owner);
		if (visible)
			setVisible(true);
	}

	/**
	 * Hides the dialog, which can be shown again.
	 */
	protected void escapePressed() {
		setVisible(false);
	}

}

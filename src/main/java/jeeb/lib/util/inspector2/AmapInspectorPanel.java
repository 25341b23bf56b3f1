package jeeb.lib.util.inspector2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.lib.util.inspector2.util.ObjectPanelFactory;

/**
 * An object inspector: shows the subject in the panel fitting its type (array, collection, map or
 * any object). The FocusButtons of the tables focus on a value; the back button returns to the
 * subjects seen before.
 */
public class AmapInspectorPanel extends JPanel implements ActionListener {

	static {
		Translator.addBundle("jeeb.lib.util.inspector2.AmapInspectorPanel");
	}

	private Object subject;
	private Deque<Object> history = new ArrayDeque<Object>();
	private JButton back;
	private JLabel title;
	private JPanel content;

	public AmapInspectorPanel(Object subject) {
		super(new BorderLayout());
		back = new JButton(Translator.swap("AmapInspectorPanel.back"));
		back.addActionListener(this);
		title = new JLabel();
		LinePanel top = new LinePanel();
		top.add(back);
		top.add(title);
		top.addGlue();
		add(top, BorderLayout.NORTH);
		content = new JPanel(new BorderLayout());
		add(content, BorderLayout.CENTER);
		setSubject(subject, false);
	}

	/**
	 * Shows the new subject. If remember is true, the current subject goes to the history, so the
	 * back button can return to it.
	 */
	public void setSubject(Object newSubject, boolean remember) {
		if (remember && subject != null) history.push(subject);
		subject = newSubject;
		content.removeAll();
		if (subject != null) {
			title.setText(subject.getClass().getName());
			content.add(ObjectPanelFactory.getObjectPanel(this, subject), BorderLayout.CENTER);
		} else {
			title.setText("null");
		}
		back.setEnabled(!history.isEmpty());
		revalidate();
		repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == back && !history.isEmpty()) setSubject(history.pop(), false);
	}
}

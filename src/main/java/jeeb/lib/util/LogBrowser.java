/*
 * Lists the .log files of the log directory in a combo box and shows the selected file's whole
 * text in a read-only area. Picking a log and pressing Refresh both call actionPerformed, which
 * rereads the file from disk through refreshContent.
 */
package jeeb.lib.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog showing the log files of the log directory (see Log), one at a time.
 */
public class LogBrowser extends AmapDialog implements ActionListener {

	private JComboBox<String> logs;
	private JTextArea text;
	private JButton refresh;

	public LogBrowser(JFrame owner) {
		super(owner);
		setTitle("Logs");
		logs = new JComboBox<String>();
		// listFiles gives null when the directory is missing or unreadable, and then the combo
		// stays empty.
		File[] files = Log.getLogDir().listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files)
				if (f.getName().endsWith(".log"))
					logs.addItem(f.getName().substring(0, f.getName().length() - 4));
		}
		// The listener is added only after the combo is filled, so the first item's automatic
		// selection does not read a file while the text area is still null.
		logs.addActionListener(this);
		refresh = new JButton("Refresh");
		refresh.addActionListener(this);
		text = new JTextArea();
		text.setEditable(false);

		LinePanel top = new LinePanel();
		top.add(logs);
		top.addStrut0();
		top.add(refresh);
		top.addStrut0();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		setSize(700, 500);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * Selects the log of the given name, e.g. "xplo" for xplo.log.
	 */
	public void selectLog(String logName) {
		logs.setSelectedItem(logName);
	}

	/**
	 * Reads the selected log file again.
	 */
	public void refreshContent() {
		Object name = logs.getSelectedItem();
		if (name == null) {
			text.setText("");
			return;
		}
		try {
			// The file is read again in full on each call, decoded with the platform default
			// charset.
			text.setText(new String(Files.readAllBytes(Log.getLogFile(name.toString()).toPath())));
			// Moving the caret to the end scrolls to the newest lines.
			text.setCaretPosition(text.getDocument().getLength());
		} catch (Exception e) {
			text.setText(e.toString());
		}
	}

	public void actionPerformed(ActionEvent e) {
		refreshContent();
	}

}

/*
 * Shows the JVM's used memory against its maximum in a progress bar, with the heap's current total
 * on a label below. A Swing timer calls actionPerformed every second.
 */
package jeeb.lib.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * A dialog showing the memory used by the Java virtual machine, refreshed every second.
 */
public class MemoryMonitor extends AmapDialog implements ActionListener {

	private static final int MB = 1024 * 1024;

	private JProgressBar bar;
	private JLabel label;
	private Timer timer;

	public MemoryMonitor(JFrame owner) {
		super(owner);
		setTitle("Memory");
		bar = new JProgressBar();
		bar.setStringPainted(true);
		label = new JLabel();
		ColumnPanel c = new ColumnPanel(5, 5);
		c.add(bar);
		c.newLine();
		c.add(label);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(c, BorderLayout.CENTER);
		// Filling the bar once before pack lets the dialog size itself to real text.
		actionPerformed(null);
		timer = new Timer(1000, this);
		timer.start();
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		Runtime r = Runtime.getRuntime();
		// Whole megabytes, truncated: a 256 MB heap with 100 MB free gives 156.
		long used = (r.totalMemory() - r.freeMemory()) / MB;
		long max = r.maxMemory() / MB;
		bar.setMaximum((int) max);
		bar.setValue((int) used);
		bar.setString(used + " / " + max + " MB");
		label.setText("total: " + r.totalMemory() / MB + " MB");
	}

	/**
	 * Stops the timer so it no longer updates the dialog once Escape closes it.
	 */
	protected void escapePressed() {
		timer.stop();
		super.escapePressed();
	}

}

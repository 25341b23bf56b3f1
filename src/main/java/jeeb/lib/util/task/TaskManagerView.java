/*
 * Shows one TaskMonitor for each pending task of a TaskManager and rebuilds them on every change
 * the manager fires. Change events from any thread are moved onto the event dispatch thread, where
 * update copies the task list and replaces all child monitors.
 */
package jeeb.lib.util.task;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a TaskMonitor for each task of a TaskManager, side by side (horizontal) or one under the
 * other.
 */
public class TaskManagerView extends JPanel implements ChangeListener {

	private TaskManager manager;
	private boolean horizontal;

	public TaskManagerView(TaskManager manager, boolean horizontal) {
		this.manager = manager;
		this.horizontal = horizontal;
		if (horizontal) {
			setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		} else {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		}
		manager.addChangeListener(this);
		update();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (SwingUtilities.isEventDispatchThread()) {
			update();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					update();
				}
			});
		}
	}

	private void update() {
		List<Task> tasks;
		// The copy holds the manager's monitor, the same lock its add and propertyChange take
		// while they change the list.
		synchronized (manager) {
			tasks = new ArrayList<Task>(manager.getTasks());
		}
		removeAll();
		for (Task t : tasks) {
			add(new TaskMonitor(t));
		}
		revalidate();
		repaint();
	}

	public boolean isHorizontal() {
		return horizontal;
	}
}

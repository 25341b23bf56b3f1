package jeeb.lib.util.task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Starts the tasks added to it and keeps the list of the ones not yet ended. Views register as
 * ChangeListeners and are told when the list changes.
 */
public class TaskManager implements PropertyChangeListener {

	private static TaskManager instance;

	private List<Task> tasks;
	private Task mostRecentTask;
	private List<ChangeListener> listeners;

	public static synchronized TaskManager getInstance() {
		if (instance == null) instance = new TaskManager();
		return instance;
	}

	private TaskManager() {
		tasks = new ArrayList<Task>();
		listeners = new CopyOnWriteArrayList<ChangeListener>();
	}

	/**
	 * Registers and starts the task. A task already known or already ended is not started
	 * again.
	 */
	public void add(Task task) {
		synchronized (this) {
			if (task == null || tasks.contains(task) || task.isDone()) return;
			tasks.add(task);
			mostRecentTask = task;
		}
		task.addPropertyChangeListener(this);
		fireChange();
		task.execute();
	}

	/** The tasks added and not yet ended (the list itself). */
	public List getTasks() {
		return tasks;
	}

	/** The last task added, ended or not. */
	public Task getMostRecentTask() {
		return mostRecentTask;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/** An ended task leaves the list. */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if ("state".equals(e.getPropertyName()) && e.getNewValue() == SwingWorker.StateValue.DONE) {
			Task task = (Task) e.getSource();
			task.removePropertyChangeListener(this);
			synchronized (this) {
				tasks.remove(task);
			}
			fireChange();
		}
	}

	private void fireChange() {
		ChangeEvent evt = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(evt);
		}
	}
}

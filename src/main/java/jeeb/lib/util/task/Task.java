package jeeb.lib.util.task;

import javax.swing.SwingWorker;

/**
 * A named background job. doInWorker runs on a worker thread, doInEDTafterWorker on the event
 * dispatch thread once the worker has ended. Tasks are usually handed to the TaskManager, which
 * starts them and shows them in its views. A "status" property tells the views what the task is
 * doing.
 */
public abstract class Task<T, V> extends SwingWorker<T, V> {

	private static int idCounter = 0;

	private int id;
	private String name;
	private boolean indeterminate;
	private String status;

	public Task(String name) {
		super();
		synchronized (Task.class) {
			id = ++idCounter;
		}
		this.name = name;
	}

	/** The work, run on a worker thread. */
	protected abstract T doInWorker() throws Exception;

	/** Called on the event dispatch thread after the worker has ended. */
	protected void doInEDTafterWorker() {
	}

	@Override
	protected final T doInBackground() throws Exception {
		return doInWorker();
	}

	@Override
	protected void done() {
		doInEDTafterWorker();
	}

	/** The task's progress can not be measured: its monitor shows an animated bar. */
	public void setIndeterminate() {
		indeterminate = true;
	}

	public boolean isIndeterminate() {
		return indeterminate;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	/** Changes the status text and fires a "status" property change. */
	public void setStatus(String status) {
		String old = this.status;
		this.status = status;
		firePropertyChange("status", old, status);
	}

	@Override
	public String toString() {
		return "Task #" + id + " " + name + " " + getState();
	}
}

package jeeb.lib.util.task;

/**
 * A Task that can be cancelled from its monitor. When cancelled, doInEDTifCancelled is called on
 * the event dispatch thread instead of doInEDTafterWorker.
 */
public abstract class CancellableTask<T, V> extends Task<T, V> {

	public CancellableTask(String name) {
		super(name);
	}

	/** Called on the event dispatch thread when the task was cancelled. */
	protected void doInEDTifCancelled() {
	}

	@Override
	protected void done() {
		if (isCancelled()) {
			doInEDTifCancelled();
		} else {
			doInEDTafterWorker();
		}
	}
}

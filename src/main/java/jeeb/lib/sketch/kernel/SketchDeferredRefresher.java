package jeeb.lib.sketch.kernel;

import jeeb.lib.util.Notifiable;
import jeeb.lib.util.StatusDispatcher;

/**
 * Stands between tasks that each load one object and the Notifiable to refresh when they are
 * done: with updateAtTheEnd, the target is told once, with a null request (a whole refresh), when
 * the expected number of notifications has come; else each notification is passed on.
 */
public class SketchDeferredRefresher implements Notifiable {

	private Object source;
	private Notifiable target;
	private boolean updateAtTheEnd;
	private String commandName;
	private int targetCount;
	private int count;
	private boolean allSuccess = true;

	public SketchDeferredRefresher(Object source, Notifiable target, boolean updateAtTheEnd,
			String commandName, int targetCount) {
		this.source = source;
		this.target = target;
		this.updateAtTheEnd = updateAtTheEnd;
		this.commandName = commandName;
		this.targetCount = targetCount;
	}

	@Override
	public synchronized void notify(Object source, boolean success, Object request, Object result) {
		count++;
		allSuccess &= success;
		if (!updateAtTheEnd) {
			target.notify(source, success, request, result);
			return;
		}
		StatusDispatcher.print(commandName + " " + count + "/" + targetCount);
		if (count == targetCount) {
			target.notify(this.source, allSuccess, null, null);
		}
	}

}

// A small replacement of the platform's Current class, written for this project.
package capsis.commongui.projectmanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import capsis.kernel.Project;
import capsis.kernel.Step;

import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;

/**
 * The current project and step. Its listeners are told each time they change, with the new
 * current step (null when no project is left).
 */
public class Current implements ListenedTo {

	private static Current instance;

	private Project project;
	private Step step;
	private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public static synchronized Current getInstance() {
		if (instance == null) {
			instance = new Current();
		}
		return instance;
	}

	private Current() {
	}

	public Project getProject() {
		return project;
	}

	public Step getStep() {
		return step;
	}

	/** Makes step and its project current (none if null), then tells the listeners. */
	public void setStep(Step step) {
		this.step = step;
		this.project = step == null ? null : step.getProject();
		tellSomethingHappened(step);
	}

	@Override
	public void addListener(Listener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	@Override
	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	@Override
	public void tellSomethingHappened(Object param) {
		for (Listener l : listeners) {
			l.somethingHappened(this, param);
		}
	}

}

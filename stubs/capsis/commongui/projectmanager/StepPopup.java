// A small replacement of the platform's StepPopup class, written for this project.
package capsis.commongui.projectmanager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.Relay;
import capsis.kernel.Step;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.Task;
import jeeb.lib.util.task.TaskManager;

/**
 * The popup menu of a step in the ProjectManager: Evolution (through the relay of the step's
 * model), the commands added for every step, then the commands added for the step's model.
 * The commands act on the current step, which is the step of the popup.
 */
public class StepPopup extends JPopupMenu {

	static {
		Translator.addBundle("capsis.commongui.Labels");
	}

	private static List<ActionCommand> commonCommands = new ArrayList<ActionCommand>();
	private static Map<Class<?>, List<ActionCommand>> modelCommands = new HashMap<Class<?>, List<ActionCommand>>();

	/** Adds commands to the popup of every step. */
	public static synchronized void addActionCommands(List<ActionCommand> commands) {
		commonCommands.addAll(commands);
	}

	/** Adds commands to the popup of the steps of the given model class. */
	public static synchronized void addActionCommands(Class<?> modelClass, List<ActionCommand> commands) {
		List<ActionCommand> l = modelCommands.get(modelClass);
		if (l == null) {
			l = new ArrayList<ActionCommand>();
			modelCommands.put(modelClass, l);
		}
		l.addAll(commands);
	}

	/** Sets the commands of the popup of the steps of the given model class. */
	public static synchronized void setActionCommands(Class<?> modelClass, List<ActionCommand> commands) {
		modelCommands.put(modelClass, new ArrayList<ActionCommand>(commands));
	}

	public StepPopup(final Step step, final JFrame frame) {
		add(new AbstractAction(Translator.swap("StepPopup.evolution")) {
			public void actionPerformed(ActionEvent e) {
				evolution(step, frame);
			}
		});
		List<ActionCommand> model = modelCommands.get(step.getProject().getModel().getClass());
		List<ActionCommand> all = new ArrayList<ActionCommand>(commonCommands);
		if (model != null) {
			all.addAll(model);
		}
		for (final ActionCommand c : all) {
			if (c == null) {
				continue;
			}
			if (c instanceof Action) {
				add((Action) c);
			} else {
				add(new AbstractAction(c.toString()) {
					public void actionPerformed(ActionEvent e) {
						c.execute();
					}
				});
			}
		}
	}

	/** Asks the relay for evolution parameters, then runs the evolution in a task. */
	private static void evolution(final Step step, final JFrame frame) {
		final Relay relay = step.getProject().getModel().getRelay();
		final EvolutionParameters p;
		try {
			p = relay.getEvolutionParameters(step);
		} catch (Exception e) {
			Log.println(Log.ERROR, "StepPopup.evolution ()", "Could not get the evolution parameters", e);
			MessageDialog.print(frame, Translator.swap("StepPopup.evolutionFailed"), e);
			return;
		}
		if (p == null) {
			return; // cancelled
		}
		TaskManager.getInstance().add(new Task<Step, Void>(Translator.swap("StepPopup.evolution")) {
			private Exception exception;

			protected Step doInWorker() {
				try {
					return relay.processEvolution(step, p);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			protected void doInEDTafterWorker() {
				if (exception != null) {
					Log.println(Log.ERROR, "StepPopup.evolution ()", "Evolution failed", exception);
					MessageDialog.print(frame, Translator.swap("StepPopup.evolutionFailed"), exception);
					return;
				}
				Step last = null;
				try {
					last = get();
				} catch (Exception e) {
					// doInWorker catches its exceptions
				}
				Current.getInstance().setStep(last != null ? last : step);
				StatusDispatcher.print(Translator.swap("StepPopup.evolutionDone"));
			}
		});
	}

}

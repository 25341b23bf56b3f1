/*
 * Toggles an animation that replays the current project's steps in the 3D view. On the first call,
 * execute switches the icon to stop and queues a cancellable task. That task runs on a worker
 * thread over the steps from getStepsFromRoot for the step current at start. It makes each step
 * current on the event dispatch thread, then redraws the panel. On the next call, execute cancels
 * that task and restores the play icon. The isRunning flag and the task field are shared by both
 * branches of execute and by the task callbacks. Ctrl+Enter in the top window triggers the same
 * toggle.
 */
package jeeb.xplo.gui.toolbar;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import jeeb.lib.sketch.archi.toolbar.ArchiToolbar;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.task.CancellableTask;
import jeeb.lib.util.task.TaskManager;

public class AnimateAction extends AbstractAction implements ActionCommand {

	private EditionToolBar handler;
	/**
	 * True from the start of an animation until it is cancelled or finishes; execute reads it to
	 * choose between starting and stopping.
	 */
	private boolean isRunning;
	/**
	 * Kept so that a later execute call can cancel the running animation; a new task replaces it
	 * on each start.
	 */
	private CancellableTask<Object, Void> task;

	/**
	 * 
	 * Constructeur standard, avec handler
	 * 
	 * 
	 */

	public AnimateAction(String text, ImageIcon icon, String desc,
			Integer mnemonic, EditionToolBar handler, SketchModel sketchModel) {
		super(text, icon);
		// With no icon given, the play icons are used, and the large one is stored under the
		// "SwingLargeIconKey" key.
		if (icon == null) {

			ImageIcon smallIcon = IconLoader.getIcon("play_16.png");
			ImageIcon largeIcon = IconLoader.getIcon("play_24.png");
			putValue(SMALL_ICON, smallIcon);
			putValue("SwingLargeIconKey", largeIcon);
		}
		putValue(SHORT_DESCRIPTION, desc);
		putValue(MNEMONIC_KEY, mnemonic);
		this.handler = handler;
		Window topWindow = sketchModel.getFacade().getTopWindow();
		// The shortcut is bound only when the facade has a top window, and the cast assumes that
		// window is a RootPaneContainer.
		if (topWindow != null) {
			JRootPane rootPane = ((RootPaneContainer) topWindow).getRootPane();
			KeyStroke animateStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
					ActionEvent.CTRL_MASK);
			rootPane.registerKeyboardAction(this, animateStroke,
					JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		isRunning = false;
	}

	/**
	 * Implementation de ActionListener.
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		if (!isRunning) {
			isRunning = true;
			ImageIcon smallIcon = IconLoader.getIcon("stop_16.png");
			ImageIcon largeIcon = IconLoader.getIcon("stop_24.png");
			putValue(SMALL_ICON, smallIcon);
			putValue("SwingLargeIconKey", largeIcon);
			// The step list is taken once, when the worker starts, from the step that is current
			// then; the loop below changes Current, but not that list.
			task = new CancellableTask<Object, Void>("Animation...") {
				@Override
				protected Object doInWorker() {
					Panel3D panel3D = null;
					ArchiToolbar panel3DToolBar = null;
					try {
						panel3D = handler.getModel().getFacade().getPanel3D();
						panel3DToolBar = (ArchiToolbar) panel3D.getHandler();
						// Auto-centering is turned off for the whole run. It is turned back on
						// only after the loop has gone through every step, so a cancelled run
						// returns without re-enabling it.
						panel3DToolBar.setAutoCenter(false);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					Vector<Step> steps = Current.getInstance().getProject()
							.getStepsFromRoot(Current.getInstance().getStep());
					for (final Step step : steps) {
						try {
							// invokeAndWait makes the step change on the event dispatch thread,
							// and the worker waits for it before redrawing; failures are printed
							// and the loop goes on.
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									Current.getInstance().setStep(step);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						panel3D.updateNow();

						// Cancellation is checked only after a step is shown, so the task returns
						// the step it stopped on; doInEDTifCancelled tries to read it through
						// get().
						if (isCancelled())
							return step;
					}
					panel3DToolBar.setAutoCenter(true);
					return null;
				}

				@Override
				protected void doInEDTafterWorker() {
					isRunning = false;
					ImageIcon smallIcon = IconLoader.getIcon("play_16.png");
					ImageIcon largeIcon = IconLoader.getIcon("play_24.png");
					putValue(SMALL_ICON, smallIcon);
					putValue("SwingLargeIconKey", largeIcon);

				}

				@Override
				protected void doInEDTifCancelled() {
					try {
						final Step newStep = (Step) get();
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								Current.getInstance().setStep(newStep);
							}
						});
						Panel3D panel3D = handler.getModel().getFacade()
								.getPanel3D();
						panel3D.updateNow();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The task goes to TaskManager, and execute returns without waiting for it.
			TaskManager.getInstance().add(task);
		}

		else{
			// The flag and the icons are reset at once, without waiting for the worker;
			// cancel(true) asks the task to stop, and the loop notices at its next isCancelled
			// check.
			ImageIcon smallIcon = IconLoader.getIcon("play_16.png");
			ImageIcon largeIcon = IconLoader.getIcon("play_24.png");
			putValue(SMALL_ICON, smallIcon);
			putValue("SwingLargeIconKey", largeIcon);
			task.cancel(true);
			isRunning = false;

		}
		return 0;
	}

}

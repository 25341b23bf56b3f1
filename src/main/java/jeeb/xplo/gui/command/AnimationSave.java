/*
 * Records the 3D view as a series of screenshots, one per step from the project root to the
 * current step. When idle, execute asks for a base file path, remembers its folder in the
 * xplo.save.path system property and hands a Task to the TaskManager; when running, it cancels
 * that task. The worker makes each step current on the event thread, redraws it and captures it.
 * isRunning is shared between execute and the task's end callback.
 */
package jeeb.xplo.gui.command;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.archi.toolbar.ArchiToolbar;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.Task;
import jeeb.lib.util.task.TaskManager;
import jeeb.xplo.gui.MainFrame;

/**
 * Toggle command. The first call asks for a base file name and starts a task that screenshots each
 * step from the root to the current step. A call while running cancels the animation task.
 */
public class AnimationSave extends AbstractAction implements
		ActionCommand, SketchController {

	private static String name = Translator.swap("AnimationSave.animationSave");

	private static Icon icon = IconLoader.getIcon("record-16.png");

	private MainFrame frame;

	private ArchiModel archiModel;

	/**
	 * True from the task's submission until it ends or is cancelled; it decides whether the next
	 * execute starts or stops a recording.
	 */
	private boolean isRunning;

	/**
	 * Task handed to the TaskManager, kept so that a second execute can cancel it.
	 */
	private Task<Object, Void> animationTask;

	public AnimationSave(MainFrame mainFrame) {
		super(name, icon);
		this.frame = mainFrame;
		// The model is fetched once here, while its 3D panel is looked up again through it on each
		// run.
		archiModel = frame.getFrontEnd().getArchiModel();
		isRunning = false;

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {

			if (!isRunning) {
				// The chooser opens in the folder remembered from the last approved save, or in
				// its default folder while the property is unset.
				JFileChooser chooser = new JFileChooser(System.getProperty(
						"xplo.save.path"));
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);
				int returnVal = chooser.showDialog(this.frame, null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					System.setProperty("xplo.save.path", chooser
							.getSelectedFile().getParent());
					// Full selected path, used as the prefix of every screenshot name.
					final String fileName = chooser.getSelectedFile()
							.getPath();

					Task<Object, Void> task = new Task<Object, Void>(
							"Animation...") {

						@Override
						protected Object doInWorker() {

							// The flag is set on the event thread before the task is added. It is cleared on the
							// event thread when the task ends, or directly when cancelled.

							try {
								Panel3D panel3D = archiModel.getFacade()
										.getPanel3D();

								ArchiToolbar panel3DToolBar = (ArchiToolbar) panel3D
										.getHandler();

								// Auto-centring stays off for the whole run and is turned back on
								// in the finally block, even when the loop breaks or throws.
								panel3DToolBar.setAutoCenter(false);
								try {

								try {
									panel3D = archiModel.getFacade()
											.getPanel3D();
								} catch (Exception e1) {
									e1.printStackTrace();
								}

								// Steps run from the root down to the current step. For a base
								// path anim and steps with ids 0, 3 and 7, takeScreenshot receives
								// anim_0, anim_3 and anim_7.
								Vector<Step> steps = Current.getInstance()
										.getProject()
										.getStepsFromRoot(
												Current.getInstance().getStep());

								for (final Step step : steps) {

									try {
										// invokeAndWait holds the worker until the step is set,
										// drawn and captured on the event thread, so frames are
										// taken one at a time and in order. An error inside is
										// printed and the loop moves on to the next step.
										SwingUtilities
												.invokeAndWait(new Runnable() {

													@Override
													public void run() {

														try {
															Current.getInstance()
																	.setStep(
																			step);
															// the view draws the step before its screenshot
															archiModel.getFacade().getPanel3D().updateNow();

															archiModel
																	.getFacade()
																	.getPanel3D()
																	.takeScreenshot(
																			fileName
																					+ "_"
																					+ step.getId());
														} catch (Exception e) {
															e.printStackTrace();
														}

													}
												});
									} catch (InterruptedException e) {
										// cancel(true) interrupts the worker, which ends the loop
										// here, and the remaining steps are not captured.
										break;
									} catch (InvocationTargetException e) {
										e.printStackTrace();
									}

									panel3D.updateNow();

								}

								} finally {
									panel3DToolBar.setAutoCenter(true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							return null;
						}

						@Override
						protected void doInEDTafterWorker() {
							// Runs on the event thread after the worker returns, so the next
							// execute starts a new recording.
							isRunning = false;
						}

					};

					isRunning = true;
					animationTask = task;
					TaskManager.getInstance().add(task);

				}
			} else {

				// Cancels the animation task started by this command.
				animationTask.cancel(true);
				isRunning = false;
			}

		} catch (Throwable e) {
			Log.println(Log.ERROR, "FileSave.execute ()",
					"An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			System.out.println(Translator.swap("Shared.commandFailed"));
		}
		return 0;
	}

}

/*
 * Shows a task as a one-line Swing row: a progress bar, a stop button for CancellableTask
 * instances, the task name and a status label. The constructor registers the panel as the task's
 * property listener and then builds the widgets. propertyChange keeps the row in step with
 * "progress", "state" and "status" events. The stop button's action asks the task to cancel with
 * interruption allowed.
 */
package jeeb.lib.util.task;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;

/** A GUI panel that monitors a task. */
public class TaskMonitor extends JPanel implements PropertyChangeListener, ActionListener {

  private Task task;              // Task to be monitored

  private JProgressBar progressBar;
  private JLabel status;
  private JButton cancel;

  public TaskMonitor(Task task) {
    this.task = task;
    task.addPropertyChangeListener(this);  // I listen for task changes
    createUI();
  }

  private void cancelAction() {
    boolean mayInterruptIfRunning = true;
    // Passing true lets a task that is already running be interrupted, not only one that has not
    // started yet.
    task.cancel(mayInterruptIfRunning);
  }

  /** This method handles property change events coming from the task, thus
    * allowing this GUI to update dynamically when task progress changes.
    */
  public void propertyChange(PropertyChangeEvent e) {
    String propertyName = e.getPropertyName();
    if ("progress".equals(propertyName)) {
      // An indeterminate bar animates by itself and shows no percentage, so progress values are
      // ignored for it.
      if (task.isIndeterminate()) return;
      progressBar.setValue(task.getProgress());
    }
    else if ("state".equals(propertyName)) {
      // The tooltip shows the id and the current state, rebuilt the same way createUI first sets
      // it.
      String text = new StringBuilder("Id #").append(task.getId()).append(" ").append(task.getState()).toString();
      setToolTipText(text);
    }
    else if ("status".equals(propertyName)) {
      // The listener is registered in the constructor before createUI builds this label, so a
      // status event can arrive while status is still null.
      if (status == null) return;
      // A null value or a single space shows the neutral "..."; anything else follows a " | "
      // separator, so "loading" shows as " | loading".
      if (e.getNewValue() != null && !" ".equals(e.getNewValue())) status.setText(new StringBuilder(" | ").append(e.getNewValue()).toString());
      else status.setText("...");
    }
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource().equals(cancel)) cancelAction();
  }

  private void createUI() {
    // task manager panel
    LinePanel l1 = new LinePanel();
    // The bar's range matches progress values of 0 to 100, so getProgress can be passed to
    // setValue as it is.
    progressBar = new JProgressBar(0, 100);
    if (task.isIndeterminate()) {
      progressBar.setIndeterminate(true);
    }
    else {
      progressBar.setStringPainted(true);
    }
    progressBar.setMaximumSize(new Dimension(100, 14));
    progressBar.setMinimumSize(new Dimension(100, 14));
    l1.add(progressBar);
    IconLoader.addPath("jeeb/lib/util/image");
    ImageIcon icon = IconLoader.getIcon("stop.png");
    cancel = new JButton(icon);
    cancel.setMargin(new Insets(0, 0, 0, 0));
    cancel.addActionListener(this);
    // The button is always created and wired, but only put on screen for cancellable tasks.
    if (task instanceof CancellableTask) l1.add(cancel);
    l1.add(new JLabel(task.getName()));
    status = new JLabel();
    l1.add(status);
    // A task that has not started yet shows "Pending..." until its first status event.
    if (task.getState().equals(SwingWorker.StateValue.PENDING))
      status.setText(" | Pending...");
    else
      status.setText("...");
    String text = new StringBuilder("Id #").append(task.getId()).append(" ").append(task.getState()).toString();
    setToolTipText(text);
    l1.addStrut0();
    // global panel
    setLayout(new GridLayout(1, 1));
    add(l1);
  }
}

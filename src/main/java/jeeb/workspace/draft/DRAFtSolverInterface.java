/*
 * Swing front end for DRAFtSolver: a panel with a Solve button that asks for a target OPF file
 * name, runs the fit, prints the formatted result and shows it in a second dialog. ProcessTask
 * runs the same solver from a background task with a fixed file path.
 */
package jeeb.workspace.draft;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.FilenameEditor;
import jeeb.lib.util.task.Task;

import org.apache.commons.math.optimization.VectorialPointValuePair;

public class DRAFtSolverInterface extends JPanel implements ActionListener {
	JButton b = new JButton();

	/**
	 * Background task whose worker calls DRAFtSolver.process on a fixed target file; the
	 * constructor arguments are stored but not read by doInWorker.
	 */
	public static class ProcessTask<T, V> extends Task<T, V> {

		String[] args;

		/**
		 * Constructs task with a given name and arguments.
		 */
		public ProcessTask(String name, String args[]) {
			super(name);
			this.args = args;
		}

		/**
		 * Constructs task with a given name.
		 */
		public ProcessTask(String name) {
			super(name);
		}

		@Override
		protected void doInEDTafterWorker() {
			System.out.println("fini");
		}

		@Override
		protected T doInWorker() {
			System.out.println("run task");

			DRAFtSolver dr = new DRAFtSolver();
			String arg[] = new String[1];
			arg[0] = new String("/home/someuser/target.opf");
			dr.process(arg);
			return null;
		}
	}

	@AutoUI(title = "DRAFt target")
	public class Target {
		@Editor(editorClass = FilenameEditor.class)
		public String targetName;

	}

	@AutoUI(title = "DRAFt result")
	public class Result {
		@Editor
		public ArrayList<String> res;

	}

	/**
	 * The button's action command "run" is what actionPerformed checks.
	 */
	public DRAFtSolverInterface() {
		b.setText("Solve");
		b.setActionCommand("run");
		b.addActionListener(this);
		add(b);

	}

	@Override
	public void actionPerformed(ActionEvent event) {

		if (event.getActionCommand().equals("run")) {
			Target t = new Target();
			Result r = new Result();
			try {
				SimpleAutoDialog<Target> dlg = new SimpleAutoDialog<Target>(t,
						false);
				dlg.setSize(500, 120);
				dlg.setVisible(true);
				// Cancelling the target dialog stops before any solving.
				if (!dlg.isValidDialog()) {
					dlg.dispose();
					return;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			String arg[] = new String[1];
			arg[0] = t.targetName;
			DRAFtSolver dr = new DRAFtSolver();
			// The fit runs directly inside the event handler, so the window does not respond until
			// adjust returns.
			double target[] = dr.adjust(arg);
			// The result is read from the solver's static state, not from the instance.
			VectorialPointValuePair vin = DRAFtSolver.getValues();
			if (vin == null) {
				System.out.println("no solution found");
				return;
			}
			r.res = DRAFtSolver.outResult(vin, target);
			for (String str : r.res) {
				System.out.println(str);
			}
			try {
				SimpleAutoDialog<Result> dlg = new SimpleAutoDialog<Result>(r,
						true);
				dlg.setSize(700, 1400);
				dlg.setVisible(true);
				// On a valid result dialog the method returns without disposing it; otherwise the
				// dialog is disposed.
				if (dlg.isValidDialog()) {
					return;
				} else
					dlg.dispose();

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	public static void main(final String args[]) throws InterruptedException {
		JFrame frame = new JFrame("DRAFt Solver"); // Create a window with a
													// title).
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // On close, exit.
		frame.setContentPane(new DRAFtSolverInterface()); // Set panel.
		// Registers the frame as parent for the AmapDialog-based dialogs opened by the Solve
		// button.
		AmapDialog.setParentFrame(frame);
		frame.pack(); // Arrange contents.
		frame.setVisible(true); // Make the window visible.
	}

}

package jeeb.lib.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an external command, in a working directory if given. Arguments are separated by
 * blanks; double quotes group an argument holding blanks. By default the command runs in
 * the background and execute () returns at once; the caller, if any, is notified when the
 * command ends, with its output as result.
 */
public class Launcher implements Command {

	private String command;
	private Notifiable caller;
	private Object callerRequest;
	private String workingDirectory;
	private boolean waitForCommandTermination;

	public Launcher(String command) {
		this(command, null, null);
	}

	public Launcher(String command, Notifiable caller, Object callerRequest) {
		this.command = command;
		this.caller = caller;
		this.callerRequest = callerRequest;
	}

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	/**
	 * If true, execute () returns when the command has ended.
	 */
	public void setWaitForCommandTermination(boolean b) {
		this.waitForCommandTermination = b;
	}

	/**
	 * Starts the command. Returns its exit code if waiting for its termination, else 0 (1 if it
	 * could not be started).
	 */
	public int execute() {
		final Process process;
		try {
			ProcessBuilder pb = new ProcessBuilder(split(command));
			if (workingDirectory != null)
				pb.directory(new File(workingDirectory));
			pb.redirectErrorStream(true);
			process = pb.start();
		} catch (Exception e) {
			Log.println(Log.ERROR, "Launcher.execute ()", "Could not start command: " + command, e);
			if (caller != null)
				caller.notify(this, false, callerRequest, e.toString());
			return 1;
		}
		if (waitForCommandTermination)
			return waitFor(process);
		new Thread(new Runnable() {
			public void run() {
				waitFor(process);
			}
		}, "Launcher").start();
		return 0;
	}

	private int waitFor(Process process) {
		StringBuffer output = new StringBuffer();
		int exitCode = 1;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println(line);
				output.append(line + "\n");
			}
			exitCode = process.waitFor();
		} catch (Exception e) {
			Log.println(Log.ERROR, "Launcher.waitFor ()", "Error while running command: " + command, e);
		}
		if (caller != null)
			caller.notify(this, exitCode == 0, callerRequest, output.toString());
		return exitCode;
	}

	/**
	 * Splits the command into arguments, blanks out of double quotes separate them.
	 */
	static List<String> split(String command) {
		List<String> args = new ArrayList<String>();
		StringBuffer arg = new StringBuffer();
		boolean inQuotes = false;
		boolean hasArg = false;
		for (char c : command.toCharArray()) {
			if (c == '"') {
				inQuotes = !inQuotes;
				hasArg = true;
			} else if (Character.isWhitespace(c) && !inQuotes) {
				if (hasArg)
					args.add(arg.toString());
				arg.setLength(0);
				hasArg = false;
			} else {
				arg.append(c);
				hasArg = true;
			}
		}
		if (hasArg)
			args.add(arg.toString());
		return args;
	}

	public String toString() {
		return "Launcher: " + command;
	}

}

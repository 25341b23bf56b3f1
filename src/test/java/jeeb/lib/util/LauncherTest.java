/*
 * Runs real shell commands through Launcher and checks what its Notifiable hears. With waiting on,
 * execute returns the process exit code, and the caller is notified with the launcher, a success
 * flag, the request object and the command output. The command runs in the chosen working
 * directory. These tests need a sh on the path.
 */
package jeeb.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

	@Test
	void runsTheCommandInTheWorkingDirectoryAndNotifiesTheCaller(@TempDir Path dir) throws Exception {
		// The four notify arguments are stored in an array, because the anonymous class can write
		// to array elements but not to local variables.
		final Object[] told = new Object[4];
		Notifiable caller = new Notifiable() {
			public void notify(Object source, boolean success, Object callerRequest, Object result) {
				told[0] = source;
				told[1] = success;
				told[2] = callerRequest;
				told[3] = result;
			}
		};
		// Double quotes group an argument holding blanks.
		Launcher l = new Launcher("sh -c \"pwd > 'out file.txt'; echo done\"", caller, "request");
		l.setWorkingDirectory(dir.toString());
		// Waiting makes execute return the exit status; the asserts below also show that the
		// caller has been notified by then.
		l.setWaitForCommandTermination(true);

		assertEquals(0, l.execute());
		String pwd = new String(Files.readAllBytes(new File(dir.toFile(), "out file.txt").toPath())).trim();
		// Both paths are made canonical, because the shell may report the temporary directory
		// through a link under another name.
		assertEquals(dir.toFile().getCanonicalPath(), new File(pwd).getCanonicalPath());
		assertEquals(l, told[0]);
		assertEquals(Boolean.TRUE, told[1]);
		assertEquals("request", told[2]);
		// The result carries the output of the command, which ends with the echoed word.
		assertTrue(told[3].toString().contains("done"));
	}

	@Test
	void aFailingCommandIsNotifiedAsFailed(@TempDir Path dir) {
		final boolean[] success = {true};
		Launcher l = new Launcher("sh -c \"exit 3\"", new Notifiable() {
			public void notify(Object source, boolean ok, Object callerRequest, Object result) {
				success[0] = ok;
			}
		}, null);
		l.setWaitForCommandTermination(true);
		// Exit status 3 is returned by execute and notified as a failure; the request is null
		// here.
		assertEquals(3, l.execute());
		assertFalse(success[0]);
	}

}

/*
 * Checks that TaskManager.add runs a Task's doInWorker off the event thread, then
 * doInEDTafterWorker on it, and that get returns the worker's result. The manager also drops a
 * task once it is done. When a CancellableTask is cancelled during its worker, doInEDTifCancelled
 * is called in place of doInEDTafterWorker. Latches make the test thread wait for the event thread
 * callbacks before it asserts.
 */
package jeeb.lib.util.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TaskManagerTest {

	@Test
	void anAddedTaskRunsInAWorkerThenInTheEventThreadAndLeavesTheList() throws Exception {
		// Synchronized because the worker thread and the event thread both add to it.
		final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch end = new CountDownLatch(1);
		Task<String, Void> task = new Task<String, Void>("test") {
			@Override
			protected String doInWorker() {
				steps.add("worker edt=" + SwingUtilities.isEventDispatchThread());
				return "result";
			}

			@Override
			protected void doInEDTafterWorker() {
				steps.add("after edt=" + SwingUtilities.isEventDispatchThread());
				end.countDown();
			}
		};
		TaskManager.getInstance().add(task);
		// add records the task as the most recent one at once, before it has run.
		assertSame(task, TaskManager.getInstance().getMostRecentTask());

		// Waits up to 10 seconds for the event thread step; without the wait, the assertions would
		// race the task.
		assertTrue(end.await(10, TimeUnit.SECONDS));
		assertEquals(List.of("worker edt=false", "after edt=true"), steps);
		// get gives back the value doInWorker returned.
		assertEquals("result", task.get());
		// the manager drops the task once it is done (its state event comes on the event thread)
		SwingUtilities.invokeAndWait(() -> {
		});
		// invokeAndWait returns only after the events queued before it on the event thread have
		// run.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertFalse(TaskManager.getInstance().getTasks().contains(task));
	}

	@Test
	void aCancelledTaskCallsDoInEDTifCancelledInstead() throws Exception {
		final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
		// The test cancels only after this latch opens, so the cancel lands while the worker
		// sleeps.
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch end = new CountDownLatch(1);
		CancellableTask<Object, Void> task = new CancellableTask<Object, Void>("cancel me") {
			@Override
			protected Object doInWorker() throws Exception {
				started.countDown();
				Thread.sleep(10000);
				return null;
			}

			@Override
			protected void doInEDTafterWorker() {
				steps.add("after");
				end.countDown();
			}

			@Override
			protected void doInEDTifCancelled() {
				steps.add("cancelled");
				end.countDown();
			}
		};
		TaskManager.getInstance().add(task);
		assertTrue(started.await(10, TimeUnit.SECONDS));
		// true asks for the sleeping worker to be interrupted, so the test does not wait the full
		// 10 seconds.
		task.cancel(true);
		assertTrue(end.await(10, TimeUnit.SECONDS));
		// Only the cancelled step ran: doInEDTafterWorker was never called.
		assertEquals(List.of("cancelled"), steps);
	}
}

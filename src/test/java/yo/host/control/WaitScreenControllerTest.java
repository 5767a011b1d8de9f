/*
 * Checks how WaitScreenController handles tasks given to addTask. An already cancelled task leaves
 * the controller idle. Tasks added with false start only after a delay of more than 100 and at
 * most 400 ms of main-looper time. A task added with true starts at once, with the wait screen at
 * full alpha. Once the controller is stopped, nothing it is given starts.
 */
package yo.host.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.display.Stage;
import rs.lib.task.Task;

@RunWith(RobolectricTestRunner.class)
public class WaitScreenControllerTest {
	@Test
	public void addTaskRules() {
		WaitScreenController controller = new WaitScreenController(new Stage());
		controller.start();
		Task done = new Task();
		// Cancelled before it is added, so the controller is expected to treat it as already done
		// and stay idle.
		done.cancel();
		controller.addTask(done, true);
		assertFalse(controller.isRunning());

		Task deferred = new Task();
		Task cancelled = new Task();
		controller.addTask(deferred, false);
		controller.addTask(cancelled, false);
		// Cancelled after it was queued but before the delay ran out, so the later check expects
		// it never to have started.
		cancelled.cancel();
		assertTrue(controller.isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(deferred.isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(deferred.isRunning());
		assertFalse(cancelled.isRunning());

		Task immediate = new Task();
		WaitScreenController other = new WaitScreenController(new Stage());
		other.start();
		other.addTask(immediate, true);
		assertEquals(1, other.getWaitScreen().getAlpha(), 0);
		assertTrue(immediate.isRunning());

		other.stop();
		Task late = new Task();
		other.addTask(late, true);
		assertFalse(late.isRunning());
	}
}

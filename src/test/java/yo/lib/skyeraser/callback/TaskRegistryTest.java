/*
 * Checks that TaskRegistry lists a tag once it is marked finished, reports it and an unknown tag
 * as not running, and returns a finished-key list that can be cleared without changing the
 * registry.
 */
package yo.lib.skyeraser.callback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class TaskRegistryTest {
	@Test
	public void finishedTagIsListedAndNotRunning() {
		TaskRegistry registry = TaskRegistry.getInstance();
		registry.markFinished("crop");
		assertFalse(registry.isRunning("crop"));
		assertFalse(registry.isRunning("unknown"));
		List<String> keys = registry.getFinishedKeys();
		assertTrue(keys.contains("crop"));
		keys.clear();
		assertTrue(registry.getFinishedKeys().contains("crop"));
	}
}

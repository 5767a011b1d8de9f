// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.display;

import rs.lib.task.TaskManager;

/**
 * The root of a display tree; its TaskManager starts the tasks done for it.
 */
public class Stage {
	private final TaskManager myTaskManager = new TaskManager();

	public TaskManager getTaskManager() {
		return myTaskManager;
	}
}

// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.task;

import rs.lib.event.Event;

/**
 * An event about a task: its finish, or its start through a TaskManager.
 */
public class TaskEvent extends Event {
	public static final String FINISH = "finish";
	public static final String NEW_TASK = "newTask";

	private final Task myTask;

	public TaskEvent(String type, Task task) {
		super(type);
		myTask = task;
	}

	public Task getTask() {
		return myTask;
	}
}

// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.task;

import rs.lib.event.Signal;

/**
 * Starts tasks for a stage. Each task started here becomes the current task, and onNewTask is
 * dispatched (a TaskEvent of type NEW_TASK) before the task is started, so listeners see it
 * before it can finish.
 */
public class TaskManager {
	public Signal onNewTask = new Signal();
	private Task myCurrentTask;

	public Task getCurrentTask() {
		return myCurrentTask;
	}

	public void startTask(Task task) {
		myCurrentTask = task;
		onNewTask.dispatch(new TaskEvent(TaskEvent.NEW_TASK, task));
		if (!task.isRunning() && !task.isFinished()) task.start();
	}
}

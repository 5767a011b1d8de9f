// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.task;

import rs.lib.event.Signal;

/**
 * A piece of work that starts once and ends once.
 * start() runs doStart(); the work ends with finish(), errorFinish(e) or cancel(). The first end
 * runs doFinish(e) and then dispatches onFinishSignal with a TaskEvent of type FINISH; any later
 * end is ignored.
 */
public class Task {
	public Signal onFinishSignal = new Signal();
	protected Exception myError;
	private String myName;
	boolean myRunning;
	boolean myFinished;
	boolean myCancelled;

	/**
	 * Throws IllegalStateException when the task was started or ended before.
	 */
	public void start() {
		if (myRunning || myFinished) {
			throw new IllegalStateException("task already started, name=" + myName);
		}
		myRunning = true;
		doStart();
	}

	protected void doStart() {
	}

	public void finish() {
		if (myFinished) return;
		myFinished = true;
		myRunning = false;
		TaskEvent e = new TaskEvent(TaskEvent.FINISH, this);
		doFinish(e);
		onFinishSignal.dispatch(e);
	}

	public void errorFinish(Exception e) {
		if (myFinished) return;
		myError = e;
		finish();
	}

	public void cancel() {
		if (myFinished) return;
		myCancelled = true;
		finish();
	}

	/**
	 * Called once, when the task ends, before onFinishSignal is dispatched.
	 */
	protected void doFinish(TaskEvent e) {
	}

	public boolean isRunning() {
		return myRunning;
	}

	public boolean isFinished() {
		return myFinished;
	}

	public boolean isCancelled() {
		return myCancelled;
	}

	public Exception getError() {
		return myError;
	}

	public void setName(String name) {
		myName = name;
	}

	public String getName() {
		return myName;
	}
}

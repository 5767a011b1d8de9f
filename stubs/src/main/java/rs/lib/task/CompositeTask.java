// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.task;

import java.util.ArrayList;
import java.util.List;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Holds child tasks and finishes when the last of them finishes; a finished child leaves
 * getChildren().
 * A plain composite starts its children when it is started (a child added while it runs starts
 * at once); started with no children, it finishes at once.
 * A watcher is never started: it holds tasks started elsewhere, counts as running while it holds
 * any, and finishes when its last child finishes. A child added to a finished watcher opens it
 * again, so the watcher finishes (and dispatches onFinishSignal) each time it becomes empty.
 */
public class CompositeTask extends Task {
	private final ArrayList<Task> myChildren = new ArrayList<Task>();
	private boolean myWatcher;

	private EventListener myChildFinishListener = new EventListener() {
		@Override
		public void onEvent(Event e) {
			Task child = ((TaskEvent) e).getTask();
			child.onFinishSignal.remove(this);
			myChildren.remove(child);
			if (myChildren.isEmpty() && isRunning()) finish();
		}
	};

	public CompositeTask() {
	}

	public void setWatcher(boolean watcher) {
		myWatcher = watcher;
	}

	/**
	 * A finished task is ignored. Throws IllegalStateException when a plain composite has
	 * finished.
	 */
	public void add(Task task) {
		if (task.isFinished()) return;
		if (myWatcher) {
			if (isFinished()) {
				myFinished = false;
				myCancelled = false;
				myError = null;
			}
			myRunning = true;
		}
		else if (isFinished()) {
			throw new IllegalStateException("composite task finished, name=" + getName());
		}
		myChildren.add(task);
		task.onFinishSignal.add(myChildFinishListener);
		if (!myWatcher && isRunning() && !task.isRunning()) task.start();
	}

	public List<Task> getChildren() {
		return myChildren;
	}

	@Override
	protected void doStart() {
		if (myChildren.isEmpty()) {
			finish();
			return;
		}
		for (Task child : new ArrayList<Task>(myChildren)) {
			if (!child.isRunning() && !child.isFinished()) child.start();
		}
	}
}

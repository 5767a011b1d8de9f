/*
 * Shows a WaitScreen while tasks announced by a stage's task manager run. start creates a watcher
 * CompositeTask and listens for new tasks, so it must run before addTask; each unfinished task is
 * added to the watcher and started, and the screen fades in. When the watcher finishes, the check
 * is deferred through three queued runs, and the screen fades out only if the watcher is still
 * empty; finishWaiting then dispatches finishSignal. startSignal fires when a task arrives while
 * idle. stop disposes the screen and detaches the listeners.
 */
package yo.host.control;

import rs.lib.display.Stage;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;
import rs.lib.thread.ThreadController;
import rs.lib.thread.ThreadManager;

import yo.host.Host;
import yo.lib.ui.screen.wait.WaitScreen;

/**
 * waiting indicator controller
 * creates wait indicator and
 * controls fade in/out of it
 */
public class WaitScreenController {
	/**
	 * Both signals are dispatched with null: startSignal when waiting begins and finishSignal when
	 * the fade-out completes.
	 */
	public Signal startSignal = new Signal();
	public Signal finishSignal = new Signal();
	public String name = "empty";
	private Stage stage;
	private CompositeTask watcherTask;
	private WaitScreen waitScreen;
	private boolean myRunning;
	private EventListener myWatcherFinishListener = new EventListener() {
		@Override public void onEvent (Event e) {
			ThreadController threadController = ThreadManager.geti().getCurrentThreadController();
			threadController.assertThread();
			// deferred three times before the wait screen fades out
			threadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					threadController.queueEvent(new Runnable() {
						@Override public void run() {
							threadController.queueEvent(new Runnable() {
								@Override public void run() {
									if (waitScreen.isDisposed()) return;
									// A task may have been added while the runs were queued; the
									// screen fades out only if the watcher still has no children.
									if (watcherTask.getChildren().size() == 0) {
										waitScreen.fadeOut(fadeOutCallback);
									}
								}
							});

						}
					});
				}
			});
		}
	};
	private WaitScreen.FinishCallback fadeOutCallback = new WaitScreen.FinishCallback() {
		@Override public void onFinish (boolean success) {
			// A failed fade, or a controller that is already idle, dispatches no finish signal.
			if (success && myRunning) finishWaiting();
		}
	};
	private EventListener taskStartListener = new EventListener() {
		@Override public void onEvent (Event event) {
			// The task is read at notification time, but it is added on the wait screen's thread
			// and skipped if it has finished by then.
			final Task task = stage.getTaskManager().getCurrentTask();
			waitScreen.getThreadController().queueEvent(new Runnable() {
				@Override public void run () {
					if (!task.isFinished()) {
						addTask(task, true);
					}
				}
			});
			task.onFinishSignal.add(new EventListener() {
				@Override public void onEvent (Event event) {
					task.onFinishSignal.remove(this);
				}}
			);
		}
	};
		
	public WaitScreenController(Stage stage) {
		this.stage = stage;
		WaitScreen waitScreen = new WaitScreen();
		// Fades in and out take 0.3 seconds.
		waitScreen.fadeIntervalSec = 0.3f;
		waitScreen.setLocationManager(Host.geti().getModel().getLocationManager());
		waitScreen.setVisible(true);
		waitScreen.invalidate();
		this.waitScreen = waitScreen;
	}
	
	public void start () {
		watcherTask = new CompositeTask();
		watcherTask.setName("WatcherTask, " + name);
		watcherTask.setWatcher(true);
		watcherTask.onFinishSignal.add(this.myWatcherFinishListener);
		waitScreen.setTask(watcherTask);
		stage.getTaskManager().onNewTask.add(this.taskStartListener);
	}

	public void stop() {
		waitScreen.dispose();
		stage.getTaskManager().onNewTask.remove(this.taskStartListener);
		if (watcherTask != null) {
			watcherTask.onFinishSignal.remove(myWatcherFinishListener);
			watcherTask = null;
		}
	}
	
	public void addTask(final Task task, boolean immediate) {
		if (watcherTask == null) {
			rs.lib.Debug.error("myWatcherTask is null");
			return;
		}
		// A finished task is ignored and does not start waiting.
		if (task.isFinished()) return;
		
		if (!myRunning) startWaiting();
		
		// An immediate task makes the screen jump to full alpha and starts the task now; otherwise
		// the task joins the watcher only after a successful fade-in.
		if (immediate) {
			waitScreen.instantFadeIn();
			watcherTask.add(task);
			if (!task.isRunning()) task.start();
		}
		else {
			WaitScreen.FinishCallback callback = new WaitScreen.FinishCallback() {
				@Override public void onFinish (boolean success) {
					if (!success) return;
					// Skips tasks that were cancelled or started elsewhere during the fade.
					if (task.isCancelled()||task.isRunning()) return;
					if (waitScreen.getAlpha() != 1) rs.lib.Debug.error("unexpected condition");
					watcherTask.add(task);
					task.start();
				}};
			waitScreen.fadeIn(callback);
		}
	}

	private void startWaiting() {
		if (myRunning) {
			rs.lib.Debug.warn("WaitScreenController.onStart(), already running, name=" + name);
			return;
		}
		
		myRunning = true;
		startSignal.dispatch(null);		
	}

	private void finishWaiting() {
		if (!myRunning) {
			rs.lib.Debug.warn("WaitScreenController.onFinish(), not running, name=" + name);
			return;
		}
		
		
		myRunning = false;
		finishSignal.dispatch(null);
	}

	public WaitScreen getWaitScreen () { return waitScreen; }

	public boolean isRunning () { return myRunning; }
	
}

/*
 * Keeps a lazily created YoStage in step with host state. When a landscape load finishes,
 * onLandscapeLoaded initializes the stage, installs its font styles, selects the landscape and its
 * error, and subscribes to parallax, host options and landscape host events. Option and parallax
 * changes are applied later on a thread controller queue, not on the thread that dispatched them.
 * requestSleep and releaseSleep work as a counter that pauses play and resumes it once the
 * requests are released. Subclasses supply the stage and a hook that runs after each cloud
 * refresh.
 */
package yo.host.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import rs.lib.AppEnvironment;
import rs.lib.display.Point;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.gl.TextureManager;
import rs.lib.util.StringUtil;

import yo.host.model.options.HostOptions;
import yo.host.model.options.SettingsFlags;
import yo.host.sensor.ParallaxProvider;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeHostEvent;
import yo.lib.stage.landscape.LandscapeLoadTask;

/**
 * Base class for controlling YoStage
 */
public abstract class StageController {
	
	private boolean initialized;
	protected YoStage stage;
	private ParallaxProvider parallaxProvider;

	/**
	 * Queues the cloud refresh on the stage's thread controller so stage objects are changed from
	 * that thread; nothing happens once dispose has cleared the stage.
	 */
	private EventListener settingsListener = new EventListener() {
		@Override
		public void onEvent (Event event) {
			if (stage != null)
				stage.getThreadController().queueEvent(new Runnable() {
					@Override
					public void run () {
						refreshClouds();
					}
				});
		}
	};

	/**
	 * Each provider change queues refreshParallax on the location's thread controller.
	 */
	private EventListener parallaxListener = new EventListener() {
		@Override
		public void onEvent (Event e) {
			stage.getModel().getLocation().getThreadController().queueEvent(new Runnable() {
				@Override
				public void run () {
					refreshParallax();
				}
			});
		}
	};
	
	/**
	 * Called by getStage whenever no stage is held, which includes the first call after dispose.
	 */
	protected abstract YoStage createStage();

	/**
	 * Runs at the end of each refreshClouds call, so once after the load and again after every
	 * options change.
	 */
	protected abstract void onStageReady();
	
	/**
	 * Creates the stage on the first call and keeps it; getCurrentStage returns it without
	 * creating one.
	 */
	public YoStage getStage() {
		if (stage == null) stage = createStage();
		return stage;
	}
	
	/**
	 * Initializes the stage with the loaded landscape.
	 */
	public void onLandscapeLoaded (LandscapeLoadTask task) {
		// Tells dispose that the options listener was added and must be removed.
		initialized = true;
		stage.init();
		
		refreshClouds();
		
		// The factory is attached to the texture manager before the medium and small styles are
		// read from it.
		TextureManager textureManager = stage.getRenderer().resources.getTextureManager();
		FontStyleFactory fontStyleFactory = new FontStyleFactory(textureManager);
		textureManager.fontStyleFactory = fontStyleFactory;
		stage.mediumFontStyle = fontStyleFactory.getMediumFontStyle();
		stage.smallFontStyle = fontStyleFactory.getSmallFontStyle();

		Landscape landscape = task.landscape;
		if (landscape != null) {
			landscape.onHostEvent.add(this.landscapeEventListener);
		}

		Exception error = task.getError();
		stage.selectLandscape(landscape);
		stage.setLandscapeError(error);

		// Parallax is wired only if attachParallaxProvider was called before the load finished.
		if (parallaxProvider != null) {
			refreshParallax ();
			parallaxProvider.onChange.add(this.parallaxListener);
		}
		
		HostOptions.geti().onChange.add(this.settingsListener);
	}
	
	public void dispose() {
		if (stage == null) return;
		if (parallaxProvider != null) {
			parallaxProvider.onChange.remove(this.parallaxListener);
			parallaxProvider = null;
		}
		// The options listener is added only in onLandscapeLoaded, so it is removed only if that
		// ran.
		if (initialized) {
			HostOptions.geti().onChange.remove(this.settingsListener);
		}
		stage = null;
	}

	private void refreshClouds () {
		stage.getClassicSky().cloudsBox.cumulusClouds.getAmelieController().setEnabled(SettingsFlags.isCloudsAnimated());
		onStageReady();
	}
	
	private void refreshParallax () {
		Point rotation = parallaxProvider.getRotation();

		// A disabled parallax resets rotation to 0,0; an enabled parallax on a paused stage keeps
		// its last rotation.
		if (!stage.isParallaxEnabled()) {
			stage.setParallaxRotation(0, 0);
		}
		else if (stage.isPlay()) stage.setParallaxRotation(rotation.x, rotation.y);
	}
	
	/**
	 * Counts requestSleep calls not yet released; play resumes when it drops to zero or below.
	 */
	private int sleepDepth = 0;
	
	public void requestSleep() {
		if(sleepDepth >= 0) {
			if(stage != null) {
				stage.setPlay(false);
			} else {
				rs.lib.Debug.warn("YoStageController.requestSleep(), YoStage missing");
			}
		}
		
		// it doesn't matter current sleep depth is because we need only pause the stage and resume only after the last release call.
		sleepDepth++;
	}

	public void releaseSleep () {
		// Off the stage thread this only logs an error; the counter still changes.
		if (stage != null && Thread.currentThread() != this.stage.thread) rs.lib.Debug.error("releaseSleep(), not GL thread");

		// Two requestSleep calls and one release leave a depth of 1, so play stays off; the second
		// release brings it to 0 and play resumes.
		sleepDepth--;
		if(sleepDepth <= 0) {
			if(stage != null) {
				stage.setPlay(true);
			} else {
				rs.lib.Debug.warn("YoStageController.releaseSleep(), YoStage missing");
			}
		} 		
	}

	private final EventListener landscapeEventListener = new EventListener() {
		@Override
		public void onEvent(Event e) {
			final LandscapeHostEvent he = (LandscapeHostEvent)e;
			rs.lib.Debug.log("onLandscapeHostEvent(), e.type=" + he.getType());
			final Context context = AppEnvironment.getInstance().getContext();
			// Only "openAlarmClock" is acted on; other event types are just logged.
			if (StringUtil.equal(he.getType(), "openAlarmClock")) {
				if (rs.lib.Debug.enabled) throw new RuntimeException("Artificial exception");
				Intent intent = new Intent(context, AlarmListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Starting an activity from a context that is not an Activity needs NEW_TASK;
				// CLEAR_TOP brings an existing alarm list instance forward instead of stacking
				// another.
				if(!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				
				context.startActivity(intent);
			}
		}
	};

	public void attachParallaxProvider (ParallaxProvider provider) {
		// Only stores the provider; onLandscapeLoaded subscribes to it.
		parallaxProvider = provider;
	}

	public YoStage getCurrentStage () {
		return this.stage;
	}
}

package yo.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import yo.host.Host;
import yo.host.control.StageController;
import yo.host.control.WaitScreenController;
import yo.host.sensor.ParallaxProvider;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.model.YoStageModel;

/**
 * The main screen: the weather stage of the selected location. Its landscape loads behind the
 * wait screen.
 */
public class MainActivity extends AppCompatActivity {
	private StageController myStageController;
	private ParallaxProvider myParallaxProvider;
	private WaitScreenController myWaitScreenController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myStageController = new MainStageController();
		YoStage stage = myStageController.getStage();
		myParallaxProvider = new ParallaxProvider(getApplicationContext());
		myStageController.attachLandscape(myParallaxProvider);
		myWaitScreenController = new WaitScreenController(stage);
		myWaitScreenController.start();
		Location location = stage.getModel().getLocation();
		loadLandscape(LocationInfoCollection.geti().get(location.getResolvedId()).getLandscape());
	}

	/**
	 * Runs the load through the stage's TaskManager, so the wait screen shows while it runs.
	 */
	private void loadLandscape(String landscapeId) {
		final LandscapeLoadTask task = new LandscapeLoadTask(landscapeId);
		task.onFinishSignal.add(new EventListener() {
			@Override
			public void onEvent(Event e) {
				myStageController.onLandscapeLoaded(task);
			}
		});
		myStageController.getStage().getTaskManager().startTask(task);
	}

	@Override
	protected void onDestroy() {
		myWaitScreenController.stop();
		myParallaxProvider.dispose();
		myStageController.dispose();
		super.onDestroy();
	}

	public StageController getStageController() {
		return myStageController;
	}

	public WaitScreenController getWaitScreenController() {
		return myWaitScreenController;
	}

	private static class MainStageController extends StageController {
		@Override
		protected YoStage createStage() {
			LocationManager locationManager = Host.geti().getModel().getLocationManager();
			return new YoStage(new YoStageModel(new Location(locationManager, locationManager.getSelectedId())));
		}

		@Override
		protected void onStageReady() {
			// nothing on this screen depends on the stage's settings
		}
	}
}

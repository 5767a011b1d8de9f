package yo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import yo.app.R;
import yo.host.Host;
import yo.host.control.StageController;
import yo.host.control.WaitScreenController;
import yo.host.sensor.ParallaxProvider;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.model.YoStageModel;

/**
 * The main screen: the weather stage of the selected location. Its landscape loads behind the
 * wait screen.
 */
public class MainActivity extends AppCompatActivity {
	private static final int REQUEST_LANDSCAPE = 1;

	private StageController myStageController;
	private ParallaxProvider myParallaxProvider;
	private WaitScreenController myWaitScreenController;
	/** The landscape picked in the organizer; null: the location's default landscape. */
	private String mySelectedLandscapeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myStageController = new MainStageController();
		YoStage stage = myStageController.getStage();
		myParallaxProvider = new ParallaxProvider(getApplicationContext());
		myStageController.attachParallaxProvider(myParallaxProvider);
		myWaitScreenController = new WaitScreenController(stage);
		myWaitScreenController.start();
		loadLandscape(null);
	}

	/**
	 * Runs the load through the stage's TaskManager, so the wait screen shows while it runs.
	 */
	private void loadLandscape(String landscapeId) {
		if (landscapeId == null) {
			Location location = myStageController.getStage().getModel().getLocation();
			landscapeId = LocationInfoCollection.geti().get(location.getResolvedId()).getLandscape();
		}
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.landscapes) return super.onOptionsItemSelected(item);
		Intent intent = new Intent(this, LandscapeOrganizerActivity.class);
		intent.putStringArrayListExtra("ids", LandscapeInfoCollection.geti().getIds());
		intent.putExtra("selectedId", mySelectedLandscapeId);
		intent.putExtra("resolvedLocationId", myStageController.getStage().getModel().getLocation().getResolvedId());
		intent.putExtra("openEnabled", true);
		// This screen has no landscape editing to hand result code 10 to.
		intent.putExtra("extra_edit_enabled", false);
		startActivityForResult(intent, REQUEST_LANDSCAPE);
		return true;
	}

	/**
	 * The organizer's pick is loaded; back or the Default row give null, the default landscape.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_LANDSCAPE || resultCode != RESULT_OK) return;
		mySelectedLandscapeId = data.getStringExtra("selectedId");
		loadLandscape(mySelectedLandscapeId);
	}

	@Override
	protected void onDestroy() {
		myWaitScreenController.stop();
		myParallaxProvider.dispose();
		myStageController.getStage().getModel().thunderModel.dispose();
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

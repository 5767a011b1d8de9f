/*
 * Drives LandscapeOrganizerActivity as the app does. MainActivity's Landscapes menu item starts it
 * for result, and the test builds the organizer from that captured intent plus its own extras. The
 * organizer's result is then fed back to MainActivity to see which landscape the stage loads. The
 * helpers depend on order: open builds MainActivity and sets main, reopen records request, and
 * loaded or reply need both. Tests cover listing and picking, the experimental edit row, a device
 * photo passing through permissions and SkyEraserActivity, the camera path, landscape file import,
 * and the gallery button's pulse and saved state.
 */
package yo.host.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import rs.lib.Debug;
import yo.app.R;
import yo.app.activity.MainActivity;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.lib.system.gallery.LandscapeGallery;

@RunWith(RobolectricTestRunner.class)
public class LandscapeOrganizerActivityTest {
	/**
	 * Granted to the shadow application and passed in simulated permission results.
	 */
	private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open and reopen and read by loaded; request is MainActivity's started-for-result
	 * intent, which the organizer's reply must be matched against.
	 */
	private MainActivity main;
	private IntentForResult request;

	@After
	public void resetBuild() {
		Debug.experimental = false;
		Debug.enabled = false;
		// FileProvider keeps its roots across tests, whose cache dirs differ.
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
	}

	/** Opens the organizer from MainActivity's "Landscapes" item, with the test's extras added. */
	private ActivityController<LandscapeOrganizerActivity> open(Intent extras) {
		// setup runs the whole lifecycle; idling afterwards drains posted main-looper work so the
		// menu and stage are ready before the click.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return reopen(extras);
	}

	private ActivityController<LandscapeOrganizerActivity> reopen(Intent extras) {
		// clickMenuItem returns false when no handler takes the item, so this assert catches a
		// missing or unhandled Landscapes entry.
		assertTrue(shadowOf(main).clickMenuItem(R.id.landscapes));
		request = shadowOf(main).getNextStartedActivityForResult();
		// Copying the captured intent keeps its component and its ids extra, and putExtras layers
		// the test's flags on top.
		return Robolectric.buildActivity(LandscapeOrganizerActivity.class, new Intent(request.intent).putExtras(extras)).setup();
	}

	/** Hands the result to MainActivity and returns the landscape it loads. */
	private String loaded(Activity organizer) {
		reply(main, request, organizer);
		// Lets MainActivity finish the landscape load the result triggers before the stage is
		// read.
		idle();
		return main.getStageController().getStage().getLandscape().info.getId();
	}

	/** Feeds another activity's result to the one that started it. */
	private static void reply(Activity activity, IntentForResult started, Activity from) {
		// Passing the originally started intent lets the shadow match the result to the request
		// code it was started with.
		shadowOf(activity).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The next activity started for result, past the permission requests. */
	private static IntentForResult next(Activity activity) {
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// Permission requests are also recorded as started-for-result intents, so they are
		// skipped; the loop relies on a real request following them.
		while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
			next = shadowOf(activity).getNextStartedActivityForResult();
		}
		return next;
	}

	private static String picked(Activity activity) {
		// Also used after back and home presses, where the tests expect RESULT_OK with no
		// selectedId extra, so the method returns null.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("selectedId");
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.landscape_organizer_list);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsDefaultThenIdsAndMainLoadsThePick() throws Exception {
		// Registered from JSON with premium set, which the list is expected to render with a
		// "(Demo)" suffix.
		LandscapeInfoCollection.geti().put("sea", LandscapeInfo.loadJson(null, new ByteArrayInputStream("{\"name\":\"Sea\",\"premium\":true}".getBytes())));
		// Twenty filler entries make the list long enough to scroll, so the first-visible-position
		// check can tell the selected row from the top row.
		for (int i = 0; i < 20; i++) {
			LandscapeInfo info = new LandscapeInfo(null);
			info.setName("L" + i);
			LandscapeInfoCollection.geti().put("L" + i, info);
		}
		LandscapeOrganizerActivity activity = open(new Intent()).get();
		// Row 0 is the Default entry, so every id sits one row below its index in the ids extra;
		// for example, sea at index 3 shows at row 4.
		int seaRow = 1 + request.intent.getStringArrayListExtra("ids").indexOf("sea");
		assertEquals("Default (Village)", list(activity).getItemAtPosition(0).toString());
		assertEquals("Village", list(activity).getItemAtPosition(1).toString());
		assertEquals("Sea (Demo)", list(activity).getItemAtPosition(seaRow).toString());
		list(activity).performItemClick(null, seaRow, 0);
		assertEquals("sea", picked(activity));
		// MainActivity is expected to load the picked id, not just receive it.
		assertEquals("sea", loaded(activity));

		activity = reopen(new Intent()).get();
		// In touch mode the selection is the row scrolled to the top.
		assertEquals(seaRow, list(activity).getFirstVisiblePosition());
		// Backing out selects nothing, and MainActivity is then expected to fall back to the
		// Village landscape.
		activity.onBackPressed();
		assertNull(picked(activity));
		assertEquals(LandscapeInfoCollection.VILLAGE_ID, loaded(activity));
		activity = reopen(new Intent()).get();
		// The home (up) button is expected to finish the same way as back, with no selection.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertNull(picked(activity));
	}

	@Test
	public void editRowReturnsCode10InExperimentalBuild() {
		Debug.experimental = true;
		LandscapeOrganizerActivity activity = open(new Intent().putExtra("extra_edit_enabled", true)).get();
		// With editing enabled in an experimental build, row 0 is expected to be the edit row;
		// picking it finishes with result code 10 instead of a selection.
		list(activity).performItemClick(null, 0, 0);
		assertEquals(10, shadowOf(activity).getResultCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void deviceGalleryPictureIsEditedAndReturned() throws Exception {
		Debug.experimental = true;
		LandscapeOrganizerActivity activity = open(new Intent()).get();
		activity.findViewById(R.id.device_gallery).performClick();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Denial is followed by an empty result, as when the request is interrupted; the test
		// expects a Retry dialog after these.
		activity.onRequestPermissionsResult(2, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(2, new String[0], new int[0]);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Granted before Retry is pressed, so the retry goes straight on to the content picker.
		shadowOf(app).grantPermissions(READ);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		IntentForResult picker = next(activity);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());

		Uri photo = Uri.parse("content://photos/field.jpg");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The supplier builds a fresh stream per call, since the photo may be opened more than
		// once while it is loaded.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
		IntentForResult editing = next(activity);
		SkyEraserActivity editor = Robolectric.buildActivity(SkyEraserActivity.class, editing.intent).setup().get();
		// The editor loads the photo off the main thread; this polls for up to 500 × 10 ms = 5 s,
		// idling so posted completions run.
		for (int i = 0; i < 500 && editor.getPhotoData() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		// Forward saves the edited landscape and sets the editor's result, which is then handed
		// back to the organizer.
		shadowOf(editor).clickMenuItem(yo.lib.R.id.forward);
		reply(activity, editing, editor);
		// The selection is the saved file's URI, and the collection holds a landscape named after
		// the photo, "field" from field.jpg.
		assertEquals(shadowOf(editor).getResultIntent().getData().toString(), picked(activity));
		assertEquals("field", LandscapeInfoCollection.geti().get(picked(activity)).getName());
	}

	private void addCameraApp() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "camera";
		// Without a resolver for ACTION_IMAGE_CAPTURE the organizer would find no camera app to
		// start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	@Test
	public void cameraPictureGoesToTheEditor() {
		Debug.experimental = true;
		Debug.enabled = true;
		addCameraApp();
		LandscapeOrganizerActivity activity = open(new Intent()).get();
		activity.findViewById(R.id.camera).performClick();
		IntentForResult camera = next(activity);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI comes from the FileProvider authority, which is why resetBuild clears the
		// provider's cached roots.
		assertEquals("yo.app.fileprovider", output.getAuthority());
		// A camera returns no data when writing to EXTRA_OUTPUT, so the editor is expected to be
		// started on the output URI itself.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(output, next(activity).intent.getData());
	}

	@Test
	public void landscapeFileIsCheckedRegisteredAndReturned() throws Exception {
		Debug.experimental = true;
		shadowOf(app).grantPermissions(READ);
		LandscapeOrganizerActivity activity = open(new Intent()).get();
		activity.findViewById(R.id.landscape_gallery).performClick();
		IntentForResult gallery = next(activity);
		// A URI to a .yla that does not exist is rejected without finishing the organizer.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("yowindow:/none.yla")));
		assertFalse(activity.isFinishing());

		// A folder under PhotoDataUtils' dir 1 holding landscape.ywlj is expected to be the first
		// item LandscapeGallery shows.
		File lake = new File(new PhotoDataUtils(app).getDir(1), "Lake");
		lake.mkdir();
		Files.write(new File(lake, "landscape.ywlj").toPath(), "{\"name\":\"Lake\"}".getBytes());
		Activity chooser = Robolectric.buildActivity(LandscapeGallery.class, gallery.intent).setup().get();
		((GridView) chooser.findViewById(yo.lib.R.id.image_gridview)).performItemClick(null, 0, 0);
		reply(activity, gallery, chooser);
		// The returned id is the folder's file URI, and the landscape is registered under it with
		// its JSON name.
		assertEquals(Uri.fromFile(lake).toString(), picked(activity));
		assertEquals("Lake", LandscapeInfoCollection.geti().get(picked(activity)).getName());
	}

	private static boolean pulses(View view) {
		// A pulse counts as running while the view's overlay holds anything; isEmpty is called
		// through reflection.
		return !(Boolean) ReflectionHelpers.callInstanceMethod(view.getOverlay(), "isEmpty");
	}

	@Test
	public void galleryButtonPulsesAndStateSurvivesRecreation() {
		Debug.experimental = true;
		Debug.enabled = true;
		addCameraApp();
		// This extra asks the organizer to pulse the device gallery button when it opens.
		Intent extras = new Intent().putExtra("extra_highlight_open", true);
		ActivityController<LandscapeOrganizerActivity> controller = open(extras);
		idle();
		View button = controller.get().findViewById(R.id.device_gallery);
		assertTrue(pulses(button));
		// Stopping the activity is expected to take the pulse off.
		controller.pause().stop();
		assertFalse(pulses(button));
		controller = reopen(extras);
		idle();
		button = controller.get().findViewById(R.id.device_gallery);
		shadowOf(app).grantPermissions(READ);
		button.performClick();
		// Clicking the button is expected to end the pulse, even with the highlight extra still
		// present.
		assertFalse(pulses(button));

		Intent picture = new Intent().setData(Uri.parse("content://photos/2.jpg"));
		shadowOf(controller.get()).receiveResult(next(controller.get()).intent, Activity.RESULT_OK, picture);
		// Consumes the editor start that follows the picture result, so the next request read is
		// the camera's.
		next(controller.get());
		controller.get().findViewById(R.id.camera).performClick();
		IntentForResult camera = next(controller.get());
		// Recreating between the camera launch and its result checks that the output URI survives
		// in saved state and is still used for the editor.
		controller.recreate();
		shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), next(controller.get()).intent.getData());
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// The last picker result is expected to be saved under extra_last_result.
		assertEquals(picture.getData(), ((Intent) state.getParcelable("extra_last_result")).getData());
	}
}

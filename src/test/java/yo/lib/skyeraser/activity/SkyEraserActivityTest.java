/*
 * Exercises SkyEraserActivity, the photo editor, end to end under Robolectric with native
 * graphics. Each test writes a JPEG or a .yla zip into the host activity's files and starts the
 * editor through SkyEraserActivity.launch or startForResult. It waits for the loading fragment to
 * go away before checking the crop view, buttons, toasts and result. The controller field holds
 * the editor under test; close tears it down and is also called inside tests before another editor
 * is started. Saved results are checked by reading the zip's entry names and parsing its
 * landscape.ywlj.
 */
package yo.lib.skyeraser.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import java.io.*;
import java.util.*;
import java.util.zip.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import rs.lib.AppHost;
import yo.lib.R;
import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.skyeraser.core.editor.CropImageView;
import yo.lib.skyeraser.io.FileUtils;
import yo.lib.skyeraser.ui.fragment.LoadingFragment;
import yo.lib.stage.landscape.LandscapeInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyEraserActivityTest {
	/**
	 * Portrait pivot x is 200 and landscape pivot x is 210, which the orientation-change test
	 * tells apart.
	 */
	private static final String HILL = "{\"name\":\"Hill\",\"photo\":\"photo.jpg\",\"mask\":\"mask.png\","
			+ "\"portrait\":{\"pivot\":{\"x\":200,\"y\":150},\"undisclosedSize\":{\"width\":200,\"height\":250}},"
			+ "\"landscape\":{\"pivot\":{\"x\":210,\"y\":150},\"undisclosedSize\":{\"width\":300,\"height\":200}}}";
	/**
	 * Supplies the context and content resolver, and records startActivity calls; start builds the
	 * editor from its next started intent.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private final PhotoDataUtils utils = new PhotoDataUtils(host);
	private ActivityController<SkyEraserActivity> controller;

	@After
	public void close() {
		// Guarded because some tests already call close themselves.
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
	}

	@Test
	public void jpegOpensInCropStep() throws Exception {
		File jpeg = jpeg("sky.jpg");
		Uri content = Uri.parse("content://photos/sky.jpg");
		byte[] bytes = FileUtils.readFile(jpeg.getPath());
		shadowOf(host.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(bytes));
		// The same photo is opened both as a file URI and as a content URI served from the bytes
		// read here.
		for (Uri uri : new Uri[] {Uri.fromFile(jpeg), content}) {
			SkyEraserActivity editor = launch(uri.toString(), null);
			// The pivot starts at the photo's horizontal centre: 400 / 2 = 200.
			assertEquals(200, view(editor).getPhotoPivot().x, 0);
			assertNotNull(shadowOf(editor).getOptionsMenu().findItem(R.id.forward));
			View left = editor.findViewById(R.id.rotate_left);
			float margin = editor.getResources().getDimension(R.dimen.base_content_margin);
			// The rotate buttons sit symmetrically: left is offset by the preview frame's left
			// edge plus the content margin, and right by the negative of that.
			assertEquals(view(editor).getPreviewFrameRect().left + margin, left.getTranslationX(), 0);
			assertEquals(-left.getTranslationX(), editor.findViewById(R.id.rotate_right).getTranslationX(), 0);
			assertEquals(View.VISIBLE, left.getVisibility());
			ViewGroup guide = editor.findViewById(R.id.guide_section);
			assertTrue(((TextView) guide.getChildAt(0)).getText().toString().startsWith("Arrange the landscape"));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
			left.performClick();
			idle();
			assertEquals(View.GONE, guide.getVisibility());
			left.performClick();
			// Torn down before the next loop pass, because launch replaces the controller.
			close();
		}
	}

	@Test
	public void unreadablePhotoFailsAndContentArchiveIsCopied() throws Exception {
		File text = new File(host.getFilesDir(), "notes.txt");
		new FileOutputStream(text).write("not a photo".getBytes());
		// Both a non-image file and a missing path are expected to show the toast, finish, and
		// leave no loading fragment behind.
		for (String uri : new String[] {Uri.fromFile(text).toString(), "file:///missing/sky.jpg"}) {
			SkyEraserActivity editor = launch(uri, null);
			assertEquals("Can't open photo", ShadowToast.getTextOfLatestToast());
			assertTrue(editor.isFinishing());
			assertNull(editor.getSupportFragmentManager().findFragmentByTag(LoadingFragment.TAG));
			// Recreating the finishing editor must not fail either.
			controller.configurationChange();
		}
		Uri content = Uri.parse("content://files/hill.yla");
		byte[] yla = FileUtils.readFile(yla(new File(host.getFilesDir(), "hill.yla")).getPath());
		shadowOf(host.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(yla));
		SkyEraserActivity editor = launch(content.toString(), null);
		// A .yla opened from a content URI is copied out first, so its photo path is
		// PhotoDataUtils' file for "hill" in dir 2.
		assertEquals(utils.getPhotoFile("hill", 2).getPath(), editor.getPhotoData().sourcePhotoUri.getPath());
		assertEquals("Hill", editor.getPhotoData().landscapeInfo.getName());
	}

	@Test
	public void rotateTurnsNewPhotoOnly() throws Exception {
		SkyEraserActivity editor = launch(jpeg("sky.jpg").toURI().toString(), null);
		// Rotating is expected to drop this portrait info, since the old framing no longer fits
		// the turned photo.
		editor.getPhotoData().landscapeInfo.setPortraitInfo(new LandscapeInfo.OrientationInfo());
		drag(view(editor));
		editor.findViewById(R.id.rotate_left).performClick();
		idle();
		// Rotating turns the 400 × 300 photo to 300 wide, and the pivot resets to its centre, 300
		// / 2 = 150.
		assertEquals(300, editor.getPhotoData().image.getWidth());
		assertNull(editor.getPhotoData().landscapeInfo.getPortraitInfo());
		assertEquals(150, view(editor).getPhotoPivot().x, 0);
		// After a stop and restart the rotated photo must still be loaded; the sleep and idle let
		// any reload finish.
		controller.pause().stop().restart().start().resume();
		Thread.sleep(500);
		idle();
		assertEquals(300, editor.getPhotoData().image.getWidth());
		editor.findViewById(R.id.rotate_right).performClick();
		idle();
		assertEquals(400, editor.getPhotoData().image.getWidth());
		close();
		List<Map<String, String>> hits = AppHost.getInstance().tracker.hits;
		// Closing is expected to leave a tracker hit labelled "2" as the last one.
		assertEquals("2", hits.get(hits.size() - 1).get("label"));

		editor = reopen();
		editor.findViewById(R.id.rotate_left).performClick();
		// Rotating is only for new photos; on a reopened landscape it shows an error toast.
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forwardSavesNewLandscape() throws Exception {
		Bundle params = new Bundle();
		params.putInt("k", 7);
		// The params bundle is expected back unchanged under extra_params.
		SkyEraserActivity editor = launch(jpeg("sky.jpg").toURI().toString(), params);
		editor.findViewById(R.id.rotate_right).performClick();
		idle();
		shadowOf(editor).clickMenuItem(R.id.forward);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent data = shadowOf(editor).getResultIntent();
		assertTrue(data.getBooleanExtra("extra_has_changes", false));
		assertEquals(7, data.getBundleExtra("extra_params").getInt("k"));
		File file = new File(data.getData().getPath());
		// A new landscape is saved as a zip in PhotoDataUtils' dir 1.
		assertEquals(utils.getDir(1), file.getParent());
		// The save holds no mask entry, and the portrait pivot is the rotated photo's centre, 150.
		assertEquals(150, saved(file, "[landscape.ywlj, photo.jpg]").getPortraitInfo().getPivot().x, 0);
		ZipFile zip = new ZipFile(file);
		// The stored photo itself is rotated, 300 wide instead of 400.
		assertEquals(300, BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("photo.jpg"))).getWidth());
	}

	@Test
	public void reopenedLandscapeSavesOnlyChanges() throws Exception {
		SkyEraserActivity editor = reopen();
		editor.onBackPressed();
		// Backing out without changes gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		close();

		editor = reopen();
		drag(view(editor));
		float panned = view(editor).getPhotoPivot().x;
		// Dragging the photo 40 px left moves the pivot right of its starting 200.
		assertTrue(panned > 200);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		LandscapeInfo info = editor.getPhotoData().landscapeInfo;
		// The landscape switch keeps the panned pivot in the portrait info while the view shows
		// the landscape pivot 210 from HILL.
		assertEquals(panned, info.getPortraitInfo().getPivot().x, 0);
		assertEquals(210, view(editor).getPhotoPivot().x, 0);
		editor.onBackPressed();
		Intent data = shadowOf(editor).getResultIntent();
		assertTrue(data.getBooleanExtra("extra_has_changes", false));
		File file = new File(utils.getDir(1), "hill.yla");
		// Changes are saved back into the same hill.yla, keeping its mask entry.
		assertEquals(file.getPath(), data.getData().getPath());
		assertEquals(panned, saved(file, "[landscape.ywlj, photo.jpg, mask.png]").getPortraitInfo().getPivot().x, 0);
	}

	private SkyEraserActivity launch(String uri, Bundle params) throws Exception {
		SkyEraserActivity.launch(host, uri, params, 8);
		return start();
	}

	private SkyEraserActivity reopen() throws Exception {
		// Rewritten on every call, so each reopen starts from the original HILL data rather than
		// an earlier save.
		SkyEraserActivity.startForResult(host, yla(new File(utils.getDir(1), "hill.yla")).getPath(), 12);
		return start();
	}

	private SkyEraserActivity start() throws Exception {
		controller = Robolectric.buildActivity(SkyEraserActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		// Polls for up to 500 × 10 ms = 5 s while the loading fragment is shown, idling so
		// completions posted from the loader run.
		for (int i = 0; i < 500 && controller.get().getSupportFragmentManager().findFragmentByTag(LoadingFragment.TAG) != null; i++) {
			Thread.sleep(10);
			idle();
		}
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CropImageView view(Activity editor) {
		return editor.findViewById(R.id.editor_view);
	}

	private static void drag(View view) {
		// A 40 px drag to the left, from x 100 to x 60.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 100, 0));
	}

	private File jpeg(String name) throws IOException {
		File file = new File(host.getFilesDir(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private File yla(File file) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Entry order matters: saved compares the names as an ordered list.
			out.putNextEntry(new ZipEntry("landscape.ywlj"));
			out.write(HILL.getBytes());
			out.putNextEntry(new ZipEntry("photo.jpg"));
			out.write(FileUtils.readFile(jpeg("hill.jpg").getPath()));
			out.putNextEntry(new ZipEntry("mask.png"));
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static LandscapeInfo saved(File file, String entries) throws Exception {
		ZipFile zip = new ZipFile(file);
		List<String> names = new ArrayList<>();
		zip.stream().forEach(e -> names.add(e.getName()));
		assertEquals(entries, names.toString());
		return LandscapeInfo.loadJson(file.getPath(), zip.getInputStream(zip.getEntry("landscape.ywlj")));
	}
}

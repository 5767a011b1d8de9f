/*
 * Loads picture landscapes through the real app start. load registers LandscapeInfo from JSON
 * under a path, makes it the home location's landscape, builds MainActivity and polls the stage's
 * current task until it finishes. Photos are solid red and masks are PNGs opaque on the left half,
 * so after loading, the left half of the texture is expected transparent and the right half opaque
 * red. Sources cover a .yla zip, a folder with and without a mask, a large EXIF-rotated photo, and
 * broken sources that must end with one error and leave no worker threads.
 */
package yo.lib.stage.landscape.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rs.lib.RsSystem;
import rs.lib.task.Task;
import rs.lib.texture.BaseTexture;
import yo.app.activity.MainActivity;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureLandscapeLoadTest {
	private static final String JSON = "{\"name\":\"a\",\"photo\":\"photo.jpg\",\"mask\":\"mask.png\"}";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by load to the stage's loading task, so tests can read its error afterwards.
	 */
	private Task myTask;

	/** A red JPEG, or a PNG mask opaque on its left half. */
	private static byte[] image(int w, int h, boolean mask) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Masks start fully transparent; the default Paint draws opaque black, marking the left
		// half.
		b.eraseColor(mask ? 0 : Color.RED);
		if (mask) new Canvas(b).drawRect(0, 0, w / 2, h, new Paint());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the JPEG's red close to 0xff for the pixel checks.
		b.compress(mask ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private String yla(byte[] photo) throws Exception {
		// newFile refuses an existing name, so each test can build only one a.yla.
		File file = tmp.newFile("a.yla");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("photo.jpg"));
		zip.write(photo);
		zip.putNextEntry(new ZipEntry("mask.png"));
		zip.write(image(64, 32, true));
		zip.close();
		return file.getPath();
	}

	/** MainActivity opened on the landscape as the location's own, with its loading done. */
	private YoStage load(String path, String json) throws Exception {
		// Keyed by path, so a second load under the same path replaces the earlier info.
		LandscapeInfoCollection.geti().put(path, LandscapeInfo.loadJson(path, new ByteArrayInputStream(json.getBytes())));
		LocationInfoCollection.geti().put(new LocationInfo(LocationManager.HOME_ID, "Home", path));
		YoStage stage = Robolectric.buildActivity(MainActivity.class).setup().get().getStageController().getStage();
		myTask = stage.getTaskManager().getCurrentTask();
		// Polls up to 2000 × 5 ms = 10 s, idling so work posted back from the loader runs.
		for (int i = 0; i < 2000 && !myTask.isFinished(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return stage;
	}

	private static void assertCut(BaseTexture texture) {
		// Pixel (8, 16) lies under the mask's opaque left half and must be cut out; (56, 16) lies
		// in the right half and must stay opaque.
		assertEquals(0, Color.alpha(texture.bitmap.getPixel(8, 16)));
		assertEquals(0xff, Color.alpha(texture.bitmap.getPixel(56, 16)));
		// The tolerance of 2 allows for JPEG rounding of pure red.
		assertEquals(0xfe, Color.red(texture.bitmap.getPixel(56, 16)), 2);
	}

	@Test
	public void ylaLoadsPhotoWithMaskCutOut() throws Exception {
		BaseTexture texture = load(yla(image(64, 32, false)), JSON).getLandscape().texture;
		assertEquals(64, texture.width);
		assertEquals(32, texture.height);
		assertCut(texture);
	}

	@Test
	public void folderLoadsWithOrWithoutMask() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "photo.jpg").toPath(), image(64, 32, false));
		Files.write(new File(dir, "mask.png").toPath(), image(64, 32, true));
		assertCut(load(dir.getPath(), JSON).getLandscape().texture);
		BaseTexture whole = load(dir.getPath(), "{\"name\":\"a\",\"photo\":\"photo.jpg\"}").getLandscape().texture;
		// Without a mask entry the whole photo stays opaque, including the left half.
		assertEquals(0xff, Color.alpha(whole.bitmap.getPixel(8, 16)));
	}

	@Test
	public void widePhotoIsSampledAndTurnedUpright() throws Exception {
		// 1500 / 470 (the longer screen side) rounds to 3, taken up to the sample size 4
		File jpg = tmp.newFile();
		Files.write(jpg.toPath(), image(1500, 100, false));
		ExifInterface exif = new ExifInterface(jpg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		Landscape landscape = load(yla(Files.readAllBytes(jpg.toPath())), JSON).getLandscape();
		// Sample size 4 turns 1500 × 100 into 375 × 25, and the 90° EXIF turn swaps this to 25
		// wide by 375 tall, with scale 1 / 4.
		assertEquals(25, landscape.texture.width);
		assertEquals(375, landscape.texture.height);
		assertEquals(0.25f, landscape.scale, 0);
	}

	@Test
	public void missingOrUnreadablePhotoEndsOnceWithError() throws Exception {
		int active = RsSystem.activeThreadCount;
		// An empty folder has no photo, and the .yla's photo entry is not a JPEG.
		for (String path : new String[] {tmp.newFolder().getPath(), yla("no jpeg".getBytes())}) {
			YoStage stage = load(path, JSON);
			assertNotNull(myTask.getError());
			// The task's error is expected to be the same object the stage reports, so it is set
			// once and shared.
			assertSame(myTask.getError(), stage.getLandscapeError());
			assertNull(stage.getLandscape());
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// After a short wait, all loader threads must have ended.
			assertEquals(active, RsSystem.activeThreadCount);
		}
	}
}

/*
 * Robolectric tests of LandscapeGallery that write landscapes to disk, start the activity and
 * check its grid, thumbnails, result intents and action-mode menu. Fixtures go into the landscapes
 * directory as .yla zip archives or as folders before start(), since a gallery lists the directory
 * when it is set up; a later start() sees files added after an earlier one. Thumbnails and
 * deletion complete later, so checks on them go through waitFor, which idles the main looper until
 * the result lands. Native graphics mode makes bitmaps real, so pixel alpha can be read back.
 */
package yo.lib.system.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import yo.lib.R;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.PhotoDataUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeGalleryTest {
	private final PhotoDataUtils dirs = new PhotoDataUtils(RuntimeEnvironment.getApplication());
	/**
	 * Where fixtures are written and where the gallery lists from.
	 */
	private final String landscapes = dirs.getDir(1);
	/**
	 * Where the tests expect one thumbnail file for each listed landscape.
	 */
	private final File thumbs = new File(dirs.getDir(3));

	/** A blue 40x20 photo.jpg, or a mask.png whose left half is opaque (erased). */
	private static byte[] image(boolean mask) {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(mask ? Color.TRANSPARENT : Color.BLUE);
		// Only for a mask: i = 0..399 sets (i % 20, i / 20), so x and y span 0..19 (i = 399 gives
		// (19, 19)), blackening the left 20x20 half and leaving the right half transparent.
		for (int i = 0; mask && i < 400; i++) bitmap.setPixel(i % 20, i / 20, Color.BLACK);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG keeps the mask's alpha; the photo's 2:1 shape gives thumbnails a height of half
		// their width.
		bitmap.compress(mask ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private static byte[] json(String name) {
		// A null name drops the key: json(null) gives {"photo":"photo.jpg"}, the bad format tested
		// below.
		return ("{" + (name == null ? "" : "\"name\":\"" + name + "\",") + "\"photo\":\"photo.jpg\"}").getBytes();
	}

	private File archive(String name, byte[] json, boolean mask) throws IOException {
		File file = new File(landscapes, name + ".yla");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Entries go in a fixed order: JSON, photo, then mask.png only when the bound is 3.
			for (int i = 0; i < (mask ? 3 : 2); i++) {
				out.putNextEntry(new ZipEntry(new String[] {"landscape.ywlj", "photo.jpg", "mask.png"}[i]));
				out.write(i == 0 ? json : image(i == 2));
			}
		}
		return file;
	}

	private void folder(String name) throws IOException {
		new File(landscapes, name).mkdir();
		try (FileOutputStream json = new FileOutputStream(new File(landscapes, name + "/landscape.ywlj"));
				FileOutputStream photo = new FileOutputStream(new File(landscapes, name + "/photo.jpg"))) {
			json.write(json(name));
			photo.write(image(false));
		}
	}

	private static LandscapeGallery start() {
		// as LandscapeSourcePicker.openLandscapeFile() starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeGallery.class);
		// setup() runs create, start and resume, so each call gives a new gallery listing the
		// directory as it is now.
		return Robolectric.buildActivity(LandscapeGallery.class, intent).setup().get();
	}

	private static GridView grid(Activity gallery) {
		return gallery.findViewById(R.id.image_gridview);
	}

	/**
	 * Items are found by name because the tests don't rely on grid order; the name must be in the
	 * grid.
	 */
	private static int position(Activity gallery, String name) {
		int i = 0;
		while (!((LandscapeGalleryItem) grid(gallery).getItemAtPosition(i)).getLandscapeInfo().getName().equals(name)) i++;
		return i;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms (about 5 s), idling the main looper so posted results are
		// delivered; the final assert fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Checks the items as a long press and taps do; gives the action mode. */
	private static ActionMode select(LandscapeGallery gallery, String name) {
		grid(gallery).setItemChecked(position(gallery, name), true);
		// The field is read by reflection, so renaming it breaks these tests; a second call adds
		// to the selection.
		return ReflectionHelpers.getField(gallery, "myActionMode");
	}

	@Test
	public void listsArchivesAndFoldersWithNamesAndThumbnails() throws Exception {
		// An empty directory hides the grid.
		assertEquals(View.GONE, grid(start()).getVisibility());
		archive("Beach", json("Beach"), true);
		folder("Hill");
		LandscapeGallery gallery = start();
		int size = gallery.getResources().getDimensionPixelSize(R.dimen.landscape_gallery_item_width);
		assertEquals(2, grid(gallery).getChildCount());
		for (String name : new String[] {"Beach", "Hill"}) {
			View cell = grid(gallery).getChildAt(position(gallery, name));
			assertEquals(name, ((TextView) cell.findViewById(R.id.gallery_picture_text)).getText().toString());
			LazyImageView image = cell.findViewById(R.id.gallery_picture);
			// Waiting for height size / 2, the 40x20 photo scaled to size wide, means the real
			// thumbnail is showing.
			waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == size / 2);
			Bitmap thumb = ((BitmapDrawable) image.getDrawable()).getBitmap();
			assertEquals(size, thumb.getWidth());
			// the mask's opaque half is cut out of Beach's
			assertEquals(name.equals("Beach") ? 0 : 255, Color.alpha(thumb.getPixel(2, 2)));
			// The right edge is outside the mask's left half, so both thumbnails stay opaque
			// there.
			assertEquals(255, Color.alpha(thumb.getPixel(size - 2, 2)));
		}
		// Thumbnails are named after the archive file with .yla kept, or after the bare folder
		// name.
		assertEquals(2, thumbs.list((dir, file) -> file.matches("(Beach.yla|Hill).thumbnail")).length);
	}

	@Test
	public void archiveWithoutNameIsReportedAndDeleted() throws Exception {
		File bad = archive("Bad", json(null), false);
		archive("Good", json("Good"), false);
		// A file that is neither an archive nor a folder is neither listed nor deleted.
		File other = new File(landscapes, "notes.txt");
		other.createNewFile();
		assertEquals(1, grid(start()).getCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Bad.yla has bad format"));
		assertFalse(bad.exists());
		assertTrue(other.exists());
	}

	@Test
	public void tapReturnsTheLandscapeUri() throws Exception {
		File beach = archive("Beach", json("Beach"), false);
		folder("Hill");
		for (String name : new String[] {"Beach", "Hill"}) {
			// A new gallery each round, since the tap finishes the previous one.
			LandscapeGallery gallery = start();
			grid(gallery).performItemClick(null, position(gallery, name), 0);
			assertTrue(gallery.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
			// The archive's own path, but the landscape.ywlj inside a folder.
			String path = name.equals("Beach") ? beach.getPath() : landscapes + "/Hill/landscape.ywlj";
			assertEquals(Uri.parse("yowindow:" + path), shadowOf(gallery).getResultIntent().getData());
		}
	}

	@Test
	public void deletesTheSelectedLandscapesAndThumbnails() throws Exception {
		File a = archive("A", json("A"), false);
		folder("B");
		File b = new File(landscapes, "B");
		archive("C", json("C"), false);
		LandscapeGallery gallery = start();
		// All three thumbnails exist first, so the check below proves that deletion removes them.
		waitFor(() -> thumbs.list().length == 3);
		ActionMode mode = select(gallery, "A");
		// Properties are offered for a single selection only.
		assertTrue(mode.getMenu().findItem(R.id.action_props).isVisible());
		select(gallery, "B");
		assertFalse(mode.getMenu().findItem(R.id.action_props).isVisible());

		mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
		waitFor(() -> grid(gallery).getCount() == 1);
		// B's whole folder goes, and only C's thumbnail is left.
		assertFalse(a.exists() || b.exists());
		assertEquals("C.yla.thumbnail", String.join(",", thumbs.list()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sharesAndOpensProperties() throws Exception {
		File beach = archive("Beach", json("Beach"), false);
		LandscapeGallery gallery = start();
		// Sharing starts a chooser for a result, wrapping SEND_MULTIPLE with content URIs rather
		// than file paths; a dialog stays up until the chooser's result returns.
		select(gallery, "Beach").getMenu().performIdentifierAction(R.id.action_share, 0);
		ShadowActivity shadow = shadowOf(gallery);
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("[content://yo.app.fileprovider/files/landscapes/Beach.yla]",
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadow.receiveResult(chooser, Activity.RESULT_OK, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		select(gallery, "Beach").getMenu().performIdentifierAction(R.id.action_props, 0);
		Intent editor = shadow.getNextStartedActivityForResult().intent;
		assertEquals(SkyEraserActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(beach.getPath(), editor.getStringExtra("extra_landscape"));
		// Hill is added while the editor is open, so the count of 2 proves that a result with
		// EXTRA_HAS_CHANGES makes the gallery list the directory again.
		archive("Hill", json("Hill"), false);
		shadow.receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra(SkyEraserActivity.EXTRA_HAS_CHANGES, true));
		assertEquals(2, grid(gallery).getCount());
	}
}

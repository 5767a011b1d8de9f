/*
 * Covers FileUtils helpers against the Robolectric app's cache and files directories.
 * createTempFile makes a real file under cache/camera with the given prefix and suffix.
 * deleteRecursively removes a nested tree and returns true. The stream helpers write and read
 * whole streams.
 */
package yo.lib.skyeraser.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void createTempFileIsInCameraCacheFolder() {
		File file = FileUtils.createTempFile(context, "photo", ".jpg");
		assertEquals(new File(context.getCacheDir(), "camera"), file.getParentFile());
		assertTrue(file.getName().startsWith("photo") && file.getName().endsWith(".jpg"));
		assertTrue(file.exists());
	}

	@Test
	public void deleteRecursivelyRemovesNestedTree() throws IOException {
		File root = new File(context.getFilesDir(), "tree");
		// Two levels of nesting check that contents are removed before their directories.
		new File(root, "a/b").mkdirs();
		new File(root, "a/b/file").createNewFile();
		new File(root, "top").createNewFile();
		assertTrue(FileUtils.deleteRecursively(root));
		assertFalse(root.exists());
	}

	@Test
	public void readsAndWritesWholeStreams() throws IOException {
		File dir = context.getFilesDir();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "data"))) {
			// Five bytes are written first, so reading back exactly three proves the copy replaces
			// the file rather than overwriting only its start.
			out.write(new byte[] {9, 9, 9, 9, 9});
		}
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {1, 2, 3});
		assertTrue(FileUtils.writeStreamToFile(in, dir, "data"));
		assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.readFile(new File(dir, "data").getPath()));
		// left open: a reset stream reads again
		in.reset();
		assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.readStream(in));
		// An empty stream gives a zero-length array, not null.
		assertEquals(0, FileUtils.readStream(new ByteArrayInputStream(new byte[0])).length);
	}
}

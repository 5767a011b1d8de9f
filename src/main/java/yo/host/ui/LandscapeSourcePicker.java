package yo.host.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

import rs.lib.ErrorReporter;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.lib.system.gallery.LandscapeGallery;

/**
 * Opens the sources of a new landscape for its activity (the system image picker, the landscape
 * gallery) under requestCode, and turns a landscape result into a registered landscape id.
 *
 * A landscape result's data is a "yowindow:" or "file:" uri whose path is a .yla archive, a
 * landscape folder, or the landscape.ywlj file in such a folder. The landscape's id is the file
 * uri of the archive or folder.
 */
public class LandscapeSourcePicker {

	public interface PickerListener {
		void onPick(String id);
	}

	public int requestCode;

	private Activity myActivity;
	private PickerListener myListener;

	public LandscapeSourcePicker(Activity activity) {
		myActivity = activity;
	}

	public void setListener(PickerListener listener) {
		myListener = listener;
	}

	public void dispose() {
		myListener = null;
		myActivity = null;
	}

	/**
	 * True when the landscape gallery is declared for the app.
	 */
	public boolean isLandscapeFileSupported() {
		return new Intent(myActivity, LandscapeGallery.class).resolveActivity(myActivity.getPackageManager()) != null;
	}

	public void openPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		myActivity.startActivityForResult(intent, requestCode);
	}

	public void openLandscapeFile() {
		myActivity.startActivityForResult(new Intent(myActivity, LandscapeGallery.class), requestCode);
	}

	public boolean checkResult(Intent data) {
		return data != null && getLandscapeFile(data.getData()) != null;
	}

	/**
	 * Registers the result's landscape and tells the listener its id. A result that is not OK or
	 * fails checkResult, or a landscape that cannot be read, is ignored (a read error is reported).
	 */
	public void handleResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || !checkResult(data)) return;
		File file = getLandscapeFile(data.getData());
		LandscapeInfo info;
		try {
			info = LandscapeInfo.load(file);
		} catch (IOException e) {
			ErrorReporter.report(e);
			return;
		} catch (JSONException e) {
			ErrorReporter.report(e);
			return;
		}
		String id = Uri.fromFile(file).toString();
		LandscapeInfoCollection.geti().put(id, info);
		if (myListener != null) myListener.onPick(id);
	}

	/**
	 * The landscape's .yla archive or folder, or null when the uri names neither.
	 */
	private static File getLandscapeFile(Uri uri) {
		if (uri == null || uri.getPath() == null) return null;
		if (!LandscapeGallery.YOWINDOW_SCHEMA.equals(uri.getScheme()) && !"file".equals(uri.getScheme())) return null;
		File file = new File(uri.getPath());
		if (file.getName().equals(LandscapeInfo.JSON_FILE)) file = file.getParentFile();
		if (file.isDirectory() && new File(file, LandscapeInfo.JSON_FILE).isFile()) return file;
		if (file.isFile() && file.getName().endsWith(LandscapeGallery.FILE_EXTENSION)) return file;
		return null;
	}
}

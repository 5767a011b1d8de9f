// Replacement for the maker's utility library (rs.lib): a small working stand-in.
package rs.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ShareUtils {
	/**
	 * Offers the files to other apps in a chooser, for result; the uris come from the app's
	 * FileProvider (authority <package>.fileprovider) and may be read by the chosen app.
	 */
	public static void shareFiles(Activity activity, ArrayList<File> files, String subject, String chooserTitle, int requestCode) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File file : files) {
			uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), requestCode);
	}
}

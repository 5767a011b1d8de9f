package yo.lib.skyeraser.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder until the photo editor's branch is merged: only the entry point the gallery calls.
 */
public class SkyEraserActivity extends AppCompatActivity {
	public static final String EXTRA_LANDSCAPE_DIR_URL = "extra_landscape_dir_url";

	public static void startForResult(Activity activity, String landscapeDirUrl, int requestCode) {
		Intent intent = new Intent(activity, SkyEraserActivity.class);
		intent.putExtra(EXTRA_LANDSCAPE_DIR_URL, landscapeDirUrl);
		activity.startActivityForResult(intent, requestCode);
	}
}

package yo.lib.skyeraser.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

import rs.lib.locale.Translator;
import yo.lib.skyeraser.callback.MessageHandler;
import yo.lib.skyeraser.callback.PhotoLoadListener;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.skyeraser.io.Log2;
import yo.lib.skyeraser.loader.PhotoLoader;
import yo.lib.skyeraser.ui.crop.BaseFragment;
import yo.lib.skyeraser.ui.crop.CropFragment;
import yo.lib.skyeraser.ui.fragment.LoadingFragment;

/**
 * The photo editor: loads a photo or a saved landscape, shows its steps and saves the landscape.
 * Only the first step, the crop step, is part of this code; going on from it saves.
 */
public class SkyEraserActivity extends AppCompatActivity implements PhotoLoadListener, LoaderManager.LoaderCallbacks<Object> {
	public static final String EXTRA_PARAMS = "extra_params";
	public static final String EXTRA_HAS_CHANGES = "extra_has_changes";
	/** The path of a reopened landscape's archive, which saving writes. */
	private static final String EXTRA_LANDSCAPE = "extra_landscape";
	private static final String STEP_TAG = "step";

	private BaseFragment myStep;
	private PhotoData myPhotoData;

	/**
	 * Edits a new photo; the params come back with the result.
	 */
	public static void launch(Activity activity, String photoUri, Bundle params, int requestCode) {
		Uri uri = Uri.parse(photoUri);
		Intent intent = new Intent(activity, SkyEraserActivity.class);
		// The type tells an image from a landscape archive when the uri doesn't.
		intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
		intent.putExtra(EXTRA_PARAMS, params);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reopens the saved landscape archive at the path.
	 */
	public static void startForResult(Activity activity, String landscapeDirUrl, int requestCode) {
		Intent intent = new Intent(activity, SkyEraserActivity.class);
		intent.setData(Uri.fromFile(new File(landscapeDirUrl)));
		intent.putExtra(EXTRA_LANDSCAPE, landscapeDirUrl);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction()
					.add(android.R.id.content, new CropFragment(), STEP_TAG)
					.add(android.R.id.content, new LoadingFragment(), LoadingFragment.TAG)
					.commitNow();
		}
		myStep = (BaseFragment) fragmentManager.findFragmentByTag(STEP_TAG);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new PhotoLoader(this, new PhotoDataUtils(this), getIntent());
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		new MessageHandler(this, this, myStep).obtainMessage(data == null ? 1 : 2, data).sendToTarget();
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	@Override
	public void onPhotoLoaded(PhotoData photoData) {
		myPhotoData = photoData;
	}

	public PhotoData getPhotoData() {
		return myPhotoData;
	}

	@Override
	public void onBackPressed() {
		if (!myStep.handleBack()) super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The current step's index.
	 */
	public int getStep() {
		return 0;
	}

	/**
	 * The steps after the first are not part of this code: going to one saves the landscape.
	 */
	public void goToStep(int step) {
		finishStep(true);
	}

	public void finishStep(boolean save) {
		if (save) {
			saveAndFinish();
		} else {
			finish();
		}
	}

	/**
	 * Button 1 is the close button.
	 */
	public void showButton(int button) {
		if (button == 1) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void hideButton(int button) {
		if (button == 1) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Saves a new landscape in getDir(1), or a reopened one in its archive, and returns its uri.
	 */
	private void saveAndFinish() {
		String reopened = getIntent().getStringExtra(EXTRA_LANDSCAPE);
		File file = reopened != null ? new File(reopened)
				: new PhotoDataUtils(this).getPhotoFile(String.valueOf(System.currentTimeMillis()), PhotoDataUtils.DIR_LANDSCAPES);
		try {
			new PhotoDataUtils(this).saveLandscape(myPhotoData, file);
		} catch (IOException | JSONException e) {
			Log2.error("SkyEraserActivity", "save: " + e);
			Toast.makeText(this, Translator.translate("Error"), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.setData(Uri.fromFile(file));
		data.putExtra(EXTRA_HAS_CHANGES, true);
		data.putExtra(EXTRA_PARAMS, getIntent().getBundleExtra(EXTRA_PARAMS));
		setResult(RESULT_OK, data);
		finish();
	}
}

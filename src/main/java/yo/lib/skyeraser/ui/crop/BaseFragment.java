/*
 * Base of the editor's step fragments. It reaches the hosting SkyEraserActivity under three roles,
 * keeps the action bar title up to date, and routes the editor's load callbacks to
 * onPhotoDataLoaded. A step counts as ready only once the photo data exists and the subclass has
 * called onViewReady, which also removes the loading overlay.
 */
package yo.lib.skyeraser.ui.crop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.callback.EditorCallback;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.io.Log2;
import yo.lib.skyeraser.ui.fragment.LoadingFragment;

/**
 * A step of the photo editor. Its activity is its navigator, action bar controller and photo
 * editor.
 */
public abstract class BaseFragment extends Fragment implements EditorCallback {
	private static final long HINT_DURATION_MS = 5000;

	/**
	 * Set by onViewReady and never reset in this class.
	 */
	private boolean myViewReady;

	protected abstract String getTitle();

	/**
	 * Whether the step changed how the photo is framed.
	 */
	public abstract boolean isOrientationChanged();

	/**
	 * @return true when the step consumed the back press
	 */
	public boolean handleBack() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the title again each time the step comes back to the front.
		updateActionBar();
	}

	protected void updateActionBar() {
		getActionBarController().setTitle(getTitle());
	}

	public boolean isFirstStep() {
		return getNavigator().getStep() == 0;
	}

	public PhotoData getPhotoData() {
		return getPhotoEditor().getPhotoData();
	}

	/**
	 * The photo is loaded and the step's view shows it.
	 */
	public boolean isPhotoReady() {
		return getPhotoData() != null && myViewReady;
	}

	public void finishStep(boolean save) {
		getNavigator().finishStep(save);
	}

	public SkyEraserActivity getNavigator() {
		// All three getters cast the same activity, so they work only while the fragment is
		// attached.
		return (SkyEraserActivity) getActivity();
	}

	public SkyEraserActivity getActionBarController() {
		return (SkyEraserActivity) getActivity();
	}

	public SkyEraserActivity getPhotoEditor() {
		return (SkyEraserActivity) getActivity();
	}

	/**
	 * Shows the editor's photo data again, as changed by the step.
	 */
	protected void reload(Bundle args) {
		Log2.debug("BaseFragment", "reload: %s", args);
		// args are only logged; the step is redrawn from the activity's current photo data.
		onPhotoDataLoaded(getPhotoData());
	}

	/**
	 * The step's view shows the photo: the loading screen goes.
	 */
	protected void onViewReady() {
		myViewReady = true;
		LoadingFragment.hide(getFragmentManager());
	}

	/**
	 * Shows the text in the container for a few seconds.
	 */
	protected void showHint(final ViewGroup container, String text) {
		TextView hint = new TextView(getContext());
		hint.setText(text);
		hint.setTextColor(Color.WHITE);
		hint.setGravity(Gravity.CENTER);
		// Clears the container so that only one hint shows at a time.
		container.removeAllViews();
		container.addView(hint);
		container.setVisibility(View.VISIBLE);
		container.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Hides the container rather than removing the text, so the text view stays until
				// the next hint replaces it.
				container.setVisibility(View.GONE);
			}
		}, HINT_DURATION_MS);
	}

	@Override
	public void onPhotoLoaded(PhotoData photoData) {
		onPhotoDataLoaded(photoData);
	}

	/**
	 * Nothing to edit: the editor closes.
	 */
	@Override
	public void onLoadFailed() {
		// Closes the whole editor activity, not only this step.
		getActivity().finish();
	}

	public void onPhotoDataLoaded(PhotoData photoData) {
		// Subclasses override this to show the photo, and they keep the title update only by
		// calling super.
		updateActionBar();
	}
}

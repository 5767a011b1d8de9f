/*
 * Black full-screen overlay with a centred progress wheel. It is meant to be added under TAG, so
 * that hide() can find it and remove it once a step shows the photo.
 */
package yo.lib.skyeraser.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Covers the editor with a progress wheel while the photo loads.
 */
public class LoadingFragment extends Fragment {
	/**
	 * hide() finds the overlay by this tag alone.
	 */
	public static final String TAG = "loading";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getContext());
		view.setBackgroundColor(Color.BLACK);
		// Takes the touches meant for the step below.
		view.setClickable(true);
		view.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return view;
	}

	public static void hide(FragmentManager fragmentManager) {
		Fragment fragment = fragmentManager.findFragmentByTag(TAG);
		if (fragment != null) {
			// commitAllowingStateLoss lets the removal go through even after the activity has
			// saved its state; if no overlay is shown, nothing happens.
			fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}
}

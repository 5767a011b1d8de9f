package yo.host.model.options;

import android.os.Bundle;

/**
 * The options the photo editor is launched with, carried as a Bundle (the editor hands them back
 * in its result's "extra_params").
 */
public class SkyEraserParams {
	private final Bundle myValues = new Bundle();

	/**
	 * Replaces the options with those in the bundle; null leaves none.
	 */
	public void load(Bundle bundle) {
		myValues.clear();
		if (bundle != null) myValues.putAll(bundle);
	}

	/**
	 * A copy of the options.
	 */
	public Bundle toBundle() {
		return new Bundle(myValues);
	}
}

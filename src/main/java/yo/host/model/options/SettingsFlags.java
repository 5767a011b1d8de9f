package yo.host.model.options;

/**
 * On/off settings of HostOptions.
 */
public class SettingsFlags {
	private static final String CLOUDS_ANIMATED = "cloudsAnimated";

	/**
	 * Whether the cumulus clouds move; true until set.
	 */
	public static boolean isCloudsAnimated() {
		return HostOptions.geti().getPreferences().getBoolean(CLOUDS_ANIMATED, true);
	}

	/**
	 * Dispatches HostOptions' onChange when the value changes.
	 */
	public static void setCloudsAnimated(boolean animated) {
		if (animated == isCloudsAnimated()) return;
		HostOptions.geti().getPreferences().edit().putBoolean(CLOUDS_ANIMATED, animated).apply();
		HostOptions.geti().onChange.dispatch(null);
	}
}

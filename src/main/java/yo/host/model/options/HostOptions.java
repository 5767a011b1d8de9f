package yo.host.model.options;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.event.Signal;
import yo.host.Host;

/**
 * The app's settings, kept in SharedPreferences. onChange is dispatched after a setting changes.
 */
public class HostOptions {
	private static final HostOptions ourInstance = new HostOptions();

	public final Signal onChange = new Signal();

	public static HostOptions geti() {
		return ourInstance;
	}

	public SharedPreferences getPreferences() {
		return Host.geti().getSharedPreferences("options", Context.MODE_PRIVATE);
	}
}

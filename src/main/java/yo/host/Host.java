package yo.host;

import android.app.Application;
import android.content.res.Configuration;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import rs.lib.AppEnvironment;
import rs.lib.AppHost;
import rs.lib.AppRuntime;
import yo.host.model.HostModel;
import yo.host.widget.WidgetSettings;

/**
 * The application: a single instance that holds the model and the analytics tracker, and tells
 * its listeners when the screen orientation changes.
 */
public class Host extends Application {
	private static Host ourInstance;

	private HostModel myModel;
	private Tracker myTracker;
	private final ArrayList<Listener> myListeners = new ArrayList<Listener>();
	private int myOrientation;

	public interface Listener {
		void onOrientationChanged(boolean portrait);
	}

	public static Host geti() {
		return ourInstance;
	}

	public static Host getInstance() {
		return ourInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ourInstance = this;
		AppEnvironment.init(this);
		AppRuntime.init(this);
		myTracker = new Tracker();
		AppHost.getInstance().tracker = myTracker;
		myOrientation = getResources().getConfiguration().orientation;
		myModel = new HostModel();
	}

	/**
	 * Tells each listener when the orientation differs from the last one seen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == myOrientation) return;
		myOrientation = newConfig.orientation;
		boolean portrait = myOrientation == Configuration.ORIENTATION_PORTRAIT;
		for (Listener listener : new ArrayList<Listener>(myListeners)) {
			listener.onOrientationChanged(portrait);
		}
	}

	/**
	 * Adding a listener that is already there does nothing.
	 */
	public void addListener(Listener listener) {
		if (!myListeners.contains(listener)) myListeners.add(listener);
	}

	public HostModel getModel() {
		return myModel;
	}

	public Tracker getTracker() {
		return myTracker;
	}

	private WidgetSettings myWidgetSettings;

	public WidgetSettings getWidgetSettings() {
		if (myWidgetSettings == null) myWidgetSettings = new WidgetSettings(this);
		return myWidgetSettings;
	}

	public void removeListener(Listener listener) {
		myListeners.remove(listener);
	}
}

// Stand-in for the analytics service's tracker: keeps the hits it is sent and logs them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** The hits sent, oldest first. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/**
	 * Unlike the library, nothing reaches Google Analytics.
	 */
	public void send(Map<String, String> hit) {
		hits.add(hit);
		Log.i("Tracker", "send " + hit);
	}
}

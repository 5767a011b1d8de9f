// Stand-in for the analytics service's hit builders: builds the hit's map, sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	/**
	 * Builds an event hit: a map with the keys "category", "action" and "label" that were set.
	 */
	public static class EventBuilder {
		/**
		 * Plain keys here; the library uses "&ec", "&ea", "&el" and adds "&t".
		 */
		private final HashMap<String, String> myHit = new HashMap<String, String>();

		public EventBuilder() {
		}

		public EventBuilder setCategory(String category) {
			myHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			myHit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			myHit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(myHit);
		}
	}
}

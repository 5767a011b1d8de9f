package yo.lib.model.weather;

/**
 * The weather of a moment, as plain data. It comes from a weather server that is not part of this
 * code and is clear until something sets it.
 */
public class MomentWeather {
	public final Sky sky = new Sky();

	public static class Sky {
		public final Thunderstorm thunderstorm = new Thunderstorm();
	}

	public static class Thunderstorm {
		private boolean myHave;

		public boolean have() {
			return myHave;
		}

		public void setHave(boolean have) {
			myHave = have;
		}
	}
}

// Stand-in: the audio device's sound pool; its sounds keep pan and volume and play nothing.
package rs.lib.sound;

public class SoundPool {
	public final SoundManager manager;
	public boolean disposed;

	public SoundPool(SoundManager manager) {
		this.manager = manager;
	}

	public Sound getSound(String id) {
		return new Sound(id);
	}

	public void dispose() {
		disposed = true;
	}

	public static class Sound {
		public final String id;
		public float pan;
		public float volume = 1;
		/** How many times play() was called. */
		public int playCount;

		public Sound(String id) {
			this.id = id;
		}

		public void play() {
			playCount++;
		}
	}
}

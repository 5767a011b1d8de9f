// Stand-in: the audio device; it plays nothing.
package rs.lib.sound;

public class SoundManager {
}

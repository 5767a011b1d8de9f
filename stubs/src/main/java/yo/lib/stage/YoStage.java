// Stand-in for the renderer's weather stage: keeps the state the app sets and reads, draws nothing.
package yo.lib.stage;

import rs.lib.display.Stage;
import rs.lib.gl.TextureManager;
import rs.lib.thread.ThreadController;
import rs.lib.thread.ThreadManager;

import yo.host.control.FontStyleFactory.FontStyle;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.model.YoStageModel;

/**
 * The stage belongs to the thread that creates it (the GL thread on a device).
 */
public class YoStage extends Stage {
	public final Thread thread = Thread.currentThread();
	public FontStyle mediumFontStyle;
	public FontStyle smallFontStyle;

	private final ThreadController myThreadController = ThreadManager.geti().getCurrentThreadController();
	private final YoStageModel myModel;
	private final Renderer myRenderer = new Renderer();
	private final ClassicSky myClassicSky = new ClassicSky();
	private boolean myInitialized;
	private Landscape myLandscape;
	private Exception myLandscapeError;
	private boolean myParallaxEnabled = true;
	private float myParallaxX;
	private float myParallaxY;

	public YoStage(YoStageModel model) {
		myModel = model;
	}

	public void init() {
		myInitialized = true;
	}

	public boolean isInitialized() {
		return myInitialized;
	}

	public ThreadController getThreadController() {
		return myThreadController;
	}

	public YoStageModel getModel() {
		return myModel;
	}

	public Renderer getRenderer() {
		return myRenderer;
	}

	public ClassicSky getClassicSky() {
		return myClassicSky;
	}

	public void selectLandscape(Landscape landscape) {
		myLandscape = landscape;
	}

	public Landscape getLandscape() {
		return myLandscape;
	}

	public void setLandscapeError(Exception e) {
		myLandscapeError = e;
	}

	public Exception getLandscapeError() {
		return myLandscapeError;
	}

	public boolean isParallaxEnabled() {
		return myParallaxEnabled;
	}

	public void setParallaxEnabled(boolean enabled) {
		myParallaxEnabled = enabled;
	}

	public void setParallaxRotation(float x, float y) {
		myParallaxX = x;
		myParallaxY = y;
	}

	public float getParallaxX() {
		return myParallaxX;
	}

	public float getParallaxY() {
		return myParallaxY;
	}

	public void setPlay(boolean play) {
		myModel.setPlay(play);
	}

	public boolean isPlay() {
		return myModel.isPlay();
	}

	public static class Renderer {
		public final Resources resources = new Resources();
	}

	public static class Resources {
		private final TextureManager myTextureManager = new TextureManager();

		public TextureManager getTextureManager() {
			return myTextureManager;
		}
	}

	public static class ClassicSky {
		public final CloudsBox cloudsBox = new CloudsBox();
	}

	public static class CloudsBox {
		public final CumulusClouds cumulusClouds = new CumulusClouds();
	}

	public static class CumulusClouds {
		private final AmelieController myAmelieController = new AmelieController();

		public AmelieController getAmelieController() {
			return myAmelieController;
		}
	}

	/** Moves the cumulus clouds when enabled. */
	public static class AmelieController {
		private boolean myEnabled;

		public void setEnabled(boolean enabled) {
			myEnabled = enabled;
		}

		public boolean isEnabled() {
			return myEnabled;
		}
	}
}

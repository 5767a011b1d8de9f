package yo.host.ui.overlay;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;

/**
 * A pulsing highlight drawn over a view (in its overlay, API 18+; nothing on older systems):
 * a white layer whose alpha rises and falls until stop().
 */
public class ProgressOverlay {
	private static final int MAX_ALPHA = 128;
	private static final long PULSE_MS = 600;

	private final View myView;
	private ColorDrawable myHighlight;
	private ValueAnimator myAnimator;

	public ProgressOverlay(View view) {
		myView = view;
	}

	public void start() {
		if (myAnimator != null || Build.VERSION.SDK_INT < 18) return;
		myHighlight = new ColorDrawable(Color.WHITE);
		myHighlight.setAlpha(0);
		myView.getOverlay().add(myHighlight);
		myAnimator = ValueAnimator.ofInt(0, MAX_ALPHA);
		myAnimator.setDuration(PULSE_MS);
		myAnimator.setRepeatCount(ValueAnimator.INFINITE);
		myAnimator.setRepeatMode(ValueAnimator.REVERSE);
		myAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The bounds follow the view, which may be laid out after start().
				myHighlight.setBounds(0, 0, myView.getWidth(), myView.getHeight());
				myHighlight.setAlpha((Integer) animation.getAnimatedValue());
			}
		});
		myAnimator.start();
	}

	public void stop() {
		if (myAnimator == null) return;
		myAnimator.cancel();
		myAnimator = null;
		myView.getOverlay().remove(myHighlight);
		myHighlight = null;
	}
}

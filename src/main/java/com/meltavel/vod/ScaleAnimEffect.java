/*
 * Builds view animations from stored settings: setAttributs records a scale range and duration,
 * and each later createAnimation call makes a fresh ScaleAnimation from them. alphaAnimation takes
 * all its values directly and shares no state with the scale.
 */
package com.meltavel.vod;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Builds the tiles' focus animations: a scale about the view's centre, kept after it ends, and a
 * fade.
 */
public class ScaleAnimEffect {
	private float fromXScale;
	private float toXScale;
	private float fromYScale;
	private float toYScale;
	private long duration;

	/**
	 * Must run before createAnimation; until then every field is zero.
	 */
	public void setAttributs(float fromXScale, float toXScale, float fromYScale, float toYScale,
			long duration) {
		this.fromXScale = fromXScale;
		this.toXScale = toXScale;
		this.fromYScale = fromYScale;
		this.toYScale = toYScale;
		this.duration = duration;
	}

	public Animation createAnimation() {
		ScaleAnimation anim = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);
		// AccelerateInterpolator starts slowly and speeds up toward the end.
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * offset delays the start by that many milliseconds, and unlike the scale the fade does not
	 * keep its end state once it finishes.
	 */
	public Animation alphaAnimation(float fromAlpha, float toAlpha, long duration, long offset) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(duration);
		anim.setStartOffset(offset);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}
}

/*
 * Static helpers that start view animations: an alpha fade, a translation, a scale pulse with
 * defaulted overloads, a reversing scale and a resource-defined animation. A total-duration helper
 * covers frame animations. Each call starts its animation immediately and keeps no state between
 * calls.
 */
package com.obdavik.tech.general.utils;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.obdavik.tech.forqanserviceslib.R;

public class AnimationService
{
    static public void fade(View v, float from, float to, int duration, int repeatCount, int delay)
    {
        ObjectAnimator fadeAnimation =
                ObjectAnimator.ofFloat(v, "alpha", from, to);
        fadeAnimation.setStartDelay(delay);
        fadeAnimation.setRepeatCount(repeatCount);
        // REVERSE makes each repeat play backwards, so repeatCount 1 runs from→to and then
        // to→from.
        fadeAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        fadeAnimation.setDuration(duration);
        fadeAnimation.start();
    }

    /**
     * Sums every frame's duration, so three frames of 100 ms give 300 ms, and an animation with no
     * frames gives 0.
     */
    static public long getDuration(AnimationDrawable aniDrawable) {
        long thisDuration = 0L;

        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            int frameDuration = aniDrawable.getDuration(i);
            thisDuration += frameDuration;
        }

        return thisDuration;
    }

    static public void move(View view, int FromX, int ToX, int FromY,
                            int ToY, long duration, Animation.AnimationListener listener) {
        TranslateAnimation anim = new TranslateAnimation(FromX, ToX, FromY,
                ToY);
        anim.setDuration(duration);
        // Keeps the view at the end offset after the animation finishes. The deltas are relative
        // to the view's laid-out position, not absolute coordinates.
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        if (listener != null)
            anim.setAnimationListener(listener);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }
    /**
     * The overloads fill in defaults down the chain: offset 0, repeat count 0 and a peak scale of
     * 1.1.
     */
    static public void pump(View view, long duration) {
        pump(view, duration, 0);
    }

	static public void pump(View view, long duration, int repeatCount) {
		pump(view, duration, 0, repeatCount);
	}

	static public void pump(View view, long duration, long offset, int repeatCount) {
		pump(view, (float) 1.1, duration, offset, repeatCount);
	}

	static public void pump(View view, float max, long duration, long offset, int repeatCount) {
		int width = view.getLayoutParams().width;
		int height = view.getLayoutParams().height;

		Interpolator interpolator = new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				// Shapes time into a sine hump. At t=0 the result is 0, and at t=0.25, f=0.5 gives
				// the full scale max. At t=1/3 both branches give f=2/3 (about 0.87), and t=1
				// returns to 0. The view therefore grows over the first quarter and shrinks back
				// over the remaining three quarters.
				float f = t < 0.3333333333333333 ? 2 * t : (1 + t) / 2;
				float s = (float) Math.sin(Math.PI * f);
				return s;
			}
		};
		// The pivot is half the layout-param width and height, taken as absolute pixels from the
		// view's top-left corner.
		ScaleAnimation anim = new ScaleAnimation(1, max, 1, max, width / 2, height / 2);
		anim.setDuration(duration);
		anim.setRepeatCount(repeatCount);
		anim.setInterpolator(interpolator);
		anim.setStartOffset(offset);

		view.startAnimation(anim);

	}

	static public void scaleAnimation(View view, float fromX, float toX, float fromY, float toY, long duration, int repeatCount) {
		// Pivot type 1 is RELATIVE_TO_SELF, so 0.5f places the pivot at the view's center on both
		// axes.
		Animation fire_anim = new ScaleAnimation(fromX, toX, fromY, toY, 1, 0.5f, 1, 0.5f);
		fire_anim.setDuration(duration);
		fire_anim.setRepeatCount(repeatCount);
		fire_anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(fire_anim);

    }

	public static void shock(View view) {
		Animation animation = null;
		animation = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.shock);
		view.startAnimation(animation);
	}
}

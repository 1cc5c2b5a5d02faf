/*
 * Helper methods that start simple effects on views: a property-based fade, an eased translate, a
 * timed swap between two image resources, an animation set restarted by its own end listener, and
 * an instant alpha hold. Each method starts its effect and returns at once, and the image swap and
 * the restarted set keep going through callbacks. The image swap posts Handler callbacks, so it
 * has to be called on a thread with a looper, normally the UI thread.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class CViewAnimationService {
	
	
	/**
	 * Animates the real alpha property; REVERSE mode makes each repeat run backwards, so
	 * repeatCount 1 fades from alpha1 to alpha2 and back, ending at alpha1.
	 */
	public static void fade(View view, float alpha1, float alpha2, int duration, int repeatCount, int startOffset) {
		ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", alpha1, alpha2);
	    fadeAnim.setStartDelay(startOffset);
	    fadeAnim.setRepeatCount(repeatCount);
	    fadeAnim.setRepeatMode(ObjectAnimator.REVERSE);
	    fadeAnim.setDuration(duration);
	    fadeAnim.start();
	}

	public static void move(final View view, int startX, int endX, int startY, int endY, long duration, Animation.AnimationListener animationListener) {
	    TranslateAnimation translateAnim = new TranslateAnimation(startX, endX, startY, endY);
	    translateAnim.setDuration(duration);
	    // Fill-after keeps the view drawn at the end offset after the move finishes, while its
	    // layout position stays where it was.
	    translateAnim.setFillAfter(true);
	    translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
	    if (animationListener != null) {
	        translateAnim.setAnimationListener(animationListener);
	    }
	    view.startAnimation(translateAnim);
	    // Visibility is set after the start, so a hidden view appears as the move begins.
	    view.setVisibility(View.VISIBLE);
	}
	
	// Image thumb correction Animate
	// replaces the image with image1(as standard), then second of it to be image2, then first of it and so on
	// perform the switch for duration, repeat "repetition"
	void replaceImageSource(final ImageView imageView, final Integer thumbId1, final Integer thumbId2, final int duration, final int repitition){
		// Each level shows thumbId1, switches to thumbId2 after duration ms, then recurses with
		// one fewer repetition after another duration; 3 repetitions give three cycles of
		// 2*duration and leave thumbId2 showing, and 0 stops at once.
		if(repitition==0)return;
		imageView.setImageResource(thumbId1);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				imageView.setImageResource(thumbId2);
				Handler handler = new Handler();					
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						replaceImageSource(imageView, thumbId1, thumbId2, duration, repitition-1);
					}	
			    }, duration);

			}	
	    }, duration);
	}
	
	// Running the same animation set recursively
	void runAnimationSet(final View view, final AnimationSet animationSet, final int repeatCount){
		animationSet.setRepeatCount(repeatCount);
		view.startAnimation(animationSet);
		// The listener counts finished runs and restarts the same animation until that count
		// reaches the requested repeat count.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			int m_repeatCount = 1;

	    @Override
	    public void onAnimationStart(Animation animation) {
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
	    	// With repeatCount 3, the first end (1!=3) restarts, the second (2!=3) restarts and
	    	// the third (3==3) stops; a count of -1 restarts forever.
	    	if(animation.getRepeatCount()==(-1) || m_repeatCount != animation.getRepeatCount()){
		    	m_repeatCount++;
	        // to repeat animation call recursively again
		      	view.startAnimation(animation);
	    	}
	    }
		});
		  
	}
	
	// Set alpha of view to a given value
	public void setAlpha(View view, float alpha) {
		AlphaAnimation animation;
		// Equal start and end alpha with zero duration and fill-after hold the view drawn at that
		// alpha, while the view's own alpha property is left unchanged.
		animation = new AlphaAnimation(alpha, alpha);
		animation.setDuration(0);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

}

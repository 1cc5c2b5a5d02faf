/*
 * Plays a fireworks sound and shows nine frame-animated bursts one after another at random spots
 * near the top of a layout. Show shuffles the animation resources and hands them to the array
 * overload. That overload starts the first burst through the single-resource overload and, once
 * that burst's duration passes, recurses on the remaining entries. Each burst's ImageView is
 * removed when its own animation duration ends. Handlers are created on the calling thread, so
 * Show must run on a thread with a Looper, normally the UI thread.
 */
package com.obdavik.tech.gifts;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.RandomService;

public class FireworksService {

	private Activity m_context;
	private LanguageService m_languageService;
	private CExamAudioPlayer m_examAudioPlayer;
	private int m_displayWidth, m_displayHeight;

	public FireworksService(Activity context, LanguageService languageService) {
		m_context = context;
		m_languageService = languageService;

		m_examAudioPlayer = new CExamAudioPlayer(m_context, languageService);

		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
	}

	public void Show(RelativeLayout layout) {

		m_examAudioPlayer.playRawAudioFile(R.raw.fireworks);

		// Three colors each listed three times, so after shuffling the nine bursts come in random
		// order with every color appearing three times.
		Integer[] fireworkAnimations = { R.drawable.fire_blue,
				R.drawable.fire_yellow, R.drawable.fire_purple,
				R.drawable.fire_blue, R.drawable.fire_yellow,
				R.drawable.fire_purple, R.drawable.fire_blue,
				R.drawable.fire_yellow, R.drawable.fire_purple };

		RandomService.shuffle(fireworkAnimations);

		AddFireworks(fireworkAnimations, layout);
	}

	// Plays the first animation, then the rest one after another
	private void AddFireworks(final Integer[] animations,
			final RelativeLayout layout) {

		// An empty array would throw here; Show always passes nine entries.
		final long duration = AddFireworks(animations[0], layout);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// Recursion ends once only the burst just started remains; each step copies the
				// tail, so nine entries lead to nine calls.
				if (animations.length > 1) {
					Integer[] copy = new Integer[animations.length - 1];

					for (int i = 1; i < animations.length; i++)
						copy[i - 1] = animations[i];

					AddFireworks(copy, layout);
				}
			}
		}, duration);
	}

	private long AddFireworks(int animationResId, final RelativeLayout layout) {
		int firework_1 = R.drawable.firework_blue_00000;
		int width = GetFirworkWidth();
		int left = getFireworkLeftMargin();
		int top = getFireworkTopMargin();

		final ImageView firework = (ImageView) ImageService
				.addImageWithWidthToLayout(firework_1, width, layout, left,
						top, 0, 0, -1, null);
		// firework_blue_00000 only sizes the view; the chosen animation is set as the background
		// and started from there.
		firework.setBackgroundResource(animationResId);
		AnimationDrawable frameAnimation = (AnimationDrawable) firework
				.getBackground();
		frameAnimation.start();

		// This duration drives both this view's removal and, in the caller, the start of the next
		// burst.
		long duration = AnimationService.getDuration(frameAnimation);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				MemoryManagement.removeView(firework);
			}
		}, duration);

		return duration;
	}

	private int getFireworkLeftMargin() {
		int width = GetFirworkWidth();

		Integer[] dividers = { 2, 3, 4 };
		RandomService.shuffle(dividers);

		Integer[] direction = { -1, 0, 1 };
		RandomService.shuffle(direction);

		// Direction -1 puts the burst near the left edge, 1 mirrors that offset from the right
		// edge, 0 centers it; e.g. display 1280, firework 300, divider 3 gives 100, 1280 - 300 -
		// 100 = 880, or 490.
		if (direction[0] == -1)
			return width / dividers[0];
		else if (direction[0] == 1)
			return m_displayWidth - width - width / dividers[0];
		else
			return (m_displayWidth - width) / 2;
	}

	private int getFireworkTopMargin() {
		int width = GetFirworkWidth();

		Integer[] dividers = { 2, 3, 4, 5 };
		RandomService.shuffle(dividers);

		// Top margin is a random half to fifth of the firework width, e.g. 300 / 4 = 75.
		return width / dividers[0];
	}

	private int GetFirworkWidth() {
		// Width scales with display height, e.g. 1080 * 300 / 768 = 421 after integer division.
		return m_displayHeight * 300 / 768;
	}
}

/*
 * Shows a full-screen splash with a white background, a horizontally centered logo and a centered
 * frame-animated loading image, then calls the subclass's OnLoadComplete after the subclass's
 * GetLoadingDelay. Subclasses also supply the screen orientation. The private size helpers read
 * the display size and portrait state that onCreate stores, so they give correct results only
 * after those fields are set.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.forqanserviceslib.R;

public abstract class SplashScreenAbs extends Activity {

	private int m_displayWidth, m_displayHeight;
	private ApplicationUtils m_applicationUtils;
	private final Handler m_handler = new Handler();

	public abstract void OnLoadComplete();

	public abstract int GetOrientation();

	public abstract int GetLoadingDelay();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, which is why the
		// title and fullscreen setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(GetOrientation());

		setContentView(R.layout.splash);
		super.onCreate(savedInstanceState);

		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_layout);

		layout.setBackgroundColor(Color.WHITE);

		DisplayService displayService = new DisplayService(this);

		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_applicationUtils = ApplicationUtils.instance(this);

		int kideoTopMargin = getKideoTopMargin();
		int kideoWidth = getKideoWidth();
		// Centering puts half of the leftover width on each side; e.g. a 1080-wide display and a
		// 493-wide logo give (1080 - 493) / 2 = 293.
		int leftMargin = (m_displayWidth - kideoWidth) / 2;

		ImageService.addImageWithWidthToLayout(R.drawable.sp_logo, kideoWidth,
				layout, leftMargin, kideoTopMargin, 0, 0, -1, null);

		int loadingTopMargin = getLoadingTopMargin();
		int loadingWidth = getLoadingWidth();
		leftMargin = (m_displayWidth - loadingWidth) / 2;

		int loading_1 = R.drawable.loading_1;
		ImageView loadingView = (ImageView) ImageService
				.addImageWithWidthToLayout(loading_1, loadingWidth, layout,
						leftMargin, loadingTopMargin, 0, 0, -1, null);
		// loading_1 only sizes the view; the animation list is set as the background so
		// getBackground can be cast to AnimationDrawable and started.
		loadingView.setBackgroundResource(R.drawable.loading_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingView
				.getBackground();
		frameAnimation.start();

		// Runs on the main thread after GetLoadingDelay milliseconds, unless the splash is destroyed first.
		m_handler.postDelayed(new Runnable() {
			public void run() {
				OnLoadComplete();
			}
		}, GetLoadingDelay());
	}

	@Override
	protected void onDestroy() {
		// A null token removes every callback and message on this handler, so OnLoadComplete does
		// not run for a destroyed activity.
		m_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private int getKideoTopMargin() {
		int topMargin;
		if (m_applicationUtils.isPortrait()) {
			topMargin = m_displayHeight * 1 / 5;
		} else {
			topMargin = m_displayHeight * 1 / 7;
		}
		return topMargin;
	}

	private int getKideoWidth() {
		int kideoWidth;
		if (m_applicationUtils.isPortrait()) {
			// Integer math runs left to right, e.g. a 1080-wide portrait display gives 1080 * 234
			// / 768 = 329, then 329 * 3 / 2 = 493.
			kideoWidth = m_displayWidth * 234 / 768 * 3 / 2;
		} else {
			kideoWidth = m_displayWidth * 234 / 1280 * 4 / 3;
		}
		return kideoWidth;
	}

	private int getLoadingTopMargin() {
		int topMargin;
		if (m_applicationUtils.isPortrait()) {
			// Portrait places the loading image at 60% of the display height, landscape at 65%.
			topMargin = m_displayHeight * 6 / 10;
		} else {
			topMargin = m_displayHeight * 65 / 100;
		}
		return topMargin;
	}

	private int getLoadingWidth() {
		int loadingWidth;
		if (m_applicationUtils.isPortrait()) {
			loadingWidth = m_displayWidth * 136 / 768 * 3 / 2;
		} else {
			loadingWidth = m_displayWidth * 136 / 1280 * 4 / 3;
		}
		return loadingWidth;
	}
}

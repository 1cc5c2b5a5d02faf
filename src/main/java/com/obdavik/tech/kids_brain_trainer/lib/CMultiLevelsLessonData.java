/*
 * Runs the shared machinery of an activity that is also an ILesson. It draws the levels page as a
 * grid of question icons whose backgrounds show the best stars kept in shared preferences, and it
 * routes clicks back to the lesson's loadQuestion, loadLevelsPage, exit and handleExitQuestion.
 * When the lesson finishes a question, the stars are saved and the finished questions counted, and
 * every so many of them a full-page ad or a sticker gift comes before the next step. A one-second
 * Handler tick moves the question timer image and calls handleTimeOut once m_timeOut seconds have
 * passed. Pause and resume stop the count and switch the music.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.BackGroundMusicService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.gifts.StickersPage;
import com.obdavik.tech.gifts.StickersPageData;
import com.obdavik.tech.monetization.AdsMediator;
import com.sari.lib.R;

import java.util.Date;

/**
 * The engine that a lesson screen runs on: sizes, the levels page, progress kept in preferences,
 * ads and gifts between questions, feedback, the question timer and the lesson music.
 */
public class CMultiLevelsLessonData {
	/**
	 * All stars live in this one preferences file, under keys built by starsKey from lesson type,
	 * level and question.
	 */
	private static final String GAME_PREFERENCES = "obdavik_app_preferences";
	/**
	 * The levels page shows at most this many icons, even when columns times rows is larger.
	 */
	private static final int QUESTIONS_PER_LEVEL = 12;
	private static final int GIFTS_NUMBER = 30;
	/**
	 * updateTimerImage picks one of the drawables timer0 to timer4.
	 */
	private static final int TIMER_IMAGES = 5;

	/**
	 * Static, so one animation service is shared by every lesson object in the process.
	 */
	public static CViewAnimationService m_animationService = new CViewAnimationService();

	public CApplicationController.TLessonType m_lessonType;
	public DisplayService m_displayService;
	public CExamAudioPlayer m_examAudioPlayer;
	public CRandomService m_randomService = new CRandomService();
	public CConfigurationManager m_configurationManager;
	public AdsMediator m_adsMediator;
	/**
	 * False for the full version: then the mediator's ads are disabled, no banner is placed on the
	 * levels page and showAdIfDue never shows an ad.
	 */
	public boolean m_isAdsEngineActive;

	public int m_levelsNum;
	public int m_levelQuestionsNum = QUESTIONS_PER_LEVEL;
	public int m_currentLevel = 1;
	public int m_currentQuestionNumber = 1;
	public Date m_currentQuestionStartTime;
	public Date m_levelStartTime;

	/**
	 * Indexed by the stars of a question, with 0 for a question never finished. Its length also
	 * caps the stars that are saved. The lesson must set it before loadLevelsPage or
	 * finishQuestion, since both read it.
	 */
	public Integer[] m_questionIconBackgrounds;
	public Integer m_questionIconLockBackground;
	// 0 turns the full-page ad or the gift between questions off.
	public int m_numberOfQuestionsToLoadAdAfter;
	/**
	 * Read only by the finishQuestion that takes an OnActivityFinishListener.
	 */
	public int m_numberOfQuestionsToShowGiftAfter;

	// Seconds a question may take; 0 means no time limit.
	public int m_timeOut;
	public ImageView m_currentQuestionTimerImage;
	/**
	 * While false, the tick keeps running but adds no seconds, so time spent paused is not charged
	 * to the question.
	 */
	public boolean m_applicationIsActive = true;

	private final Activity m_activity;
	private final ILesson m_lesson;
	/**
	 * Counts every question finished through this object, across levels, and is never reset; isDue
	 * takes it modulo the ad and gift intervals.
	 */
	private int m_finishedQuestions;
	private int m_elapsedSeconds;
	private final Handler m_timerHandler = new Handler();
	/**
	 * Reposts itself every second until the time is up. With m_timeOut 10, the tenth active tick
	 * ends the timer and calls handleTimeOut, and it is not posted again.
	 */
	private final Runnable m_timerTick = new Runnable() {
		@Override
		public void run() {
			if (m_applicationIsActive) {
				m_elapsedSeconds++;
			}
			updateTimerImage();
			if (m_elapsedSeconds >= m_timeOut) {
				endTimer();
				m_lesson.handleTimeOut();
			} else {
				m_timerHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * T must be both an Activity and an ILesson, so the same object fills m_activity and m_lesson.
	 * The configuration manager is built first, because the audio player takes its language
	 * service and the full-version check reads it.
	 */
	public <T extends Activity & ILesson> CMultiLevelsLessonData(T lesson, CApplicationController.TLessonType lessonType) {
		m_activity = lesson;
		m_lesson = lesson;
		m_lessonType = lessonType;
		m_displayService = new DisplayService(lesson);
		// Memory and match have 2 levels, shadow and difference 4.
		m_levelsNum = (lessonType == CApplicationController.TLessonType.MEMORY
				|| lessonType == CApplicationController.TLessonType.MATCH) ? 2 : 4;
		m_configurationManager = new CConfigurationManager(lesson, this);
		m_examAudioPlayer = new CExamAudioPlayer(lesson, m_configurationManager.m_languageService);
		m_adsMediator = AdsMediator.getInstance(lesson);
		m_isAdsEngineActive = !m_configurationManager.isFullVersion();
		if (!m_isAdsEngineActive) {
			m_adsMediator.disableAds();
		}
	}

	// ---------------------------------------------------------------- levels page

	public void loadLevelsPage(final RelativeLayout layout, int background, final int levelsNumber, int columns, int rows,
			int level, boolean fromActivityStart, boolean showQuestionNumbers, boolean showBanner) {
		// Clamps the level into 1..levelsNumber: level 0 shows level 1, and level 7 with 4 levels
		// shows level 4.
		final int shownLevel = Math.max(1, Math.min(level, levelsNumber));
		m_currentLevel = shownLevel;
		m_levelStartTime = new Date();
		clearWindow(layout);
		layout.setBackgroundResource(background);

		int width = m_displayService.getWidth();
		int margin = m_displayService.getRegularSideMargin();
		int top = getTopMenuButtonHeight() + 2 * margin;
		int bottom = (showBanner && m_isAdsEngineActive) ? m_displayService.getHeight() * 15 / 100 : 2 * margin;
		// The cell is the largest square that fits both ways. On a 1080 by 1920 screen with margin
		// 20, 3 columns, 4 rows and no banner: top is 153 + 40 = 193 and bottom is 40. Width gives
		// (1080 - 80) / 3 = 333 and height gives (1920 - 193 - 40 - 100) / 4 = 396, so cell = 333
		// and left = (1080 - 999 - 40) / 2 = 20.
		int cell = Math.min((width - (columns + 1) * margin) / columns,
				(m_displayService.getHeight() - top - bottom - (rows + 1) * margin) / rows);
		int left = (width - columns * cell - (columns - 1) * margin) / 2;

		for (int i = 0; i < columns * rows && i < m_levelQuestionsNum; i++) {
			final int question = i + 1;
			// A locked question gets the lock background and no click listener.
			boolean locked = m_configurationManager.isQuestionForPurchase(m_lessonType, shownLevel, question);
			RelativeLayout icon = new RelativeLayout(m_activity);
			icon.setBackgroundResource(locked ? m_questionIconLockBackground
					: m_questionIconBackgrounds[getQuestionStars(shownLevel, question)]);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cell, cell);
			// Row-major placement: with 3 columns, i = 4 sits in column 1 of row 1.
			params.setMargins(left + (i % columns) * (cell + margin), top + (i / columns) * (cell + margin), 0, 0);
			layout.addView(icon, params);

			int picture = cell * 7 / 10;
			ImageView image = new ImageView(m_activity);
			image.setImageResource(m_lesson.getQuestionIcon(shownLevel, question));
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(picture, picture);
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			icon.addView(image, imageParams);
			if (showQuestionNumbers) {
				addQuestionNumber(icon, question, cell / 4);
			}
			if (!locked) {
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_examAudioPlayer.playSimpleClickSound();
						m_lesson.loadQuestion(shownLevel, question);
					}
				});
			}
			// Icons grow in only when the page opens with the activity, not when an arrow switches
			// level.
			if (fromActivityStart) {
				icon.startAnimation(AnimationUtils.loadAnimation(m_activity, R.anim.grow_from_center));
			}
		}

		// The way between levels: an arrow to the level before and one to the level after.
		int arrow = getTopMenuButtonHeight();
		// An arrow is added only where a neighbouring level exists, so level 1 has no left arrow
		// and the last level no right one.
		if (shownLevel > 1) {
			addLevelArrow(layout, R.drawable.left_btn, arrow, margin, RelativeLayout.ALIGN_PARENT_LEFT, shownLevel - 1);
		}
		if (shownLevel < levelsNumber) {
			addLevelArrow(layout, R.drawable.right_btn, arrow, margin, RelativeLayout.ALIGN_PARENT_RIGHT, shownLevel + 1);
		}

		ImageView exit = ImageService.addImageToLayout(R.drawable.exit, arrow, arrow, layout, margin, margin, 0, 0, -1, null);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playClickExit();
				m_lesson.exit();
			}
		});

		if (showBanner && m_isAdsEngineActive) {
			m_adsMediator.createAdaptiveBanner(layout, true, bottom);
		}
	}

	/**
	 * Draws each decimal digit as its own image, three quarters as wide as it is tall, from the
	 * icon's top left. Question 12 gives digit 1 at x = 0 and digit 2 at x = digitWidth.
	 * Subtracting '0' turns each character into its digit value.
	 */
	private void addQuestionNumber(RelativeLayout icon, int question, int digitHeight) {
		int digitWidth = digitHeight * 3 / 4;
		String digits = Integer.toString(question);
		for (int i = 0; i < digits.length(); i++) {
			ImageService.addImageToLayout(ImageService.getNumberIcon(m_activity, digits.charAt(i) - '0'), digitWidth,
					digitHeight, icon, i * digitWidth, 0, 0, 0, -1, null);
		}
	}

	/**
	 * The side rule is added after the arrow is placed, so the same helper puts it at the bottom
	 * left or the bottom right.
	 */
	private void addLevelArrow(RelativeLayout layout, int image, int size, int margin, int side, final int level) {
		ImageView arrow = ImageService.addImageToLayout(image, size, size, layout, RelativeLayout.ALIGN_PARENT_BOTTOM,
				margin, 0, margin, margin);
		((RelativeLayout.LayoutParams) arrow.getLayoutParams()).addRule(side);
		arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playSimpleClickSound();
				m_lesson.loadLevelsPage(level, false);
			}
		});
	}

	// ---------------------------------------------------------------- progress

	private SharedPreferences preferences() {
		return m_activity.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
	}

	private String starsKey(int level, int question) {
		// Level 2, question 5 of a MATCH lesson is stored under "stars_MATCH_2_5".
		return "stars_" + m_lessonType.name() + "_" + level + "_" + question;
	}

	// The best stars of a question so far, 0 when it was never finished.
	private int getQuestionStars(int level, int question) {
		return preferences().getInt(starsKey(level, question), 0);
	}

	private void saveQuestionStars(int level, int question, int stars) {
		// Stars are clamped to 0..length - 1, so 5 stars with four backgrounds are stored as 3.
		// The saved value only ever rises, and commit writes it before returning.
		stars = Math.max(0, Math.min(stars, m_questionIconBackgrounds.length - 1));
		if (stars > getQuestionStars(level, question)) {
			preferences().edit().putInt(starsKey(level, question), stars).commit();
		}
	}

	public boolean isQuestionNumberExceedingLevelQuestionsNumber(int level, int question) {
		// With 12 questions per level, question 13 returns true.
		return question > m_levelQuestionsNum;
	}

	/**
	 * Keeps the stars, then moves on to the next question (or, with loadNextQuestion false, to
	 * the levels page), after a full-page ad when one is due.
	 */
	public void finishQuestion(final int level, final int question, int stars, final boolean loadNextQuestion,
			final int layoutId) {
		// The timer is stopped first, so a tick already posted cannot call handleTimeOut for a
		// question that is finished.
		endTimer();
		saveQuestionStars(level, question, stars);
		// The count rises before isDue reads it: with an interval of 3, the ad follows the 3rd,
		// 6th and later questions.
		m_finishedQuestions++;
		Runnable next = new Runnable() {
			@Override
			public void run() {
				// The window is cleared inside the runnable, so the finished question stays on
				// screen under an ad until the ad closes.
				clearWindow(m_activity.findViewById(layoutId));
				if (loadNextQuestion) {
					m_lesson.loadQuestion(level, question + 1);
				} else {
					m_lesson.loadLevelsPage(level, false);
				}
			}
		};
		// When an ad is shown, the next step waits for its onClose instead of running now.
		if (!showAdIfDue(next)) {
			next.run();
		}
	}

	/**
	 * Keeps the stars, shows a new gift or a full-page ad when one is due, and calls the
	 * listener's finishActivity when done.
	 */
	public void finishQuestion(int level, int question, int stars, final OnActivityFinishListener listener) {
		endTimer();
		saveQuestionStars(level, question, stars);
		m_finishedQuestions++;
		// The gift comes before the ad. When both are due on the same count, only the gift is
		// shown, and the listener goes to StickersPage instead of being called here.
		if (isDue(m_numberOfQuestionsToShowGiftAfter)) {
			new StickersPage(m_activity, getStickersPageData(false), listener, m_configurationManager.m_languageService).Show();
			return;
		}
		Runnable next = new Runnable() {
			@Override
			public void run() {
				listener.finishActivity();
			}
		};
		if (!showAdIfDue(next)) {
			next.run();
		}
	}

	private boolean isDue(int everyQuestions) {
		// An interval of 0 is never due. With 4, finished counts 4 and 8 are due and the rest are
		// not.
		return everyQuestions > 0 && m_finishedQuestions % everyQuestions == 0;
	}

	/**
	 * Returns true only when it has taken over the runnable, which then runs from the ad's
	 * onClose.
	 */
	private boolean showAdIfDue(final Runnable next) {
		if (!m_isAdsEngineActive || !isDue(m_numberOfQuestionsToLoadAdAfter)) {
			return false;
		}
		m_adsMediator.loadFullPageAd(new FullPageAdListener() {
			@Override
			public void onOpen() {
			}

			@Override
			public void onClose() {
				next.run();
			}
		});
		return true;
	}

	public void finishLevel(int level) {
		endTimer();
		// Moves to the next level's page but never past the last: finishing level 4 of 4 shows
		// level 4 again.
		m_lesson.loadLevelsPage(Math.min(level + 1, m_levelsNum), false);
	}

	// ---------------------------------------------------------------- gifts

	private StickersPageData getStickersPageData(boolean viewOnly) {
		// A view-only page is the one opened from the stickers icon; a gift after a question
		// passes false.
		StickersPageData data = new StickersPageData();
		data.m_isPortrait = true;
		data.m_bg = R.drawable.play_bg;
		data.m_back = R.drawable.back;
		data.m_giftPrefix = "gift_";
		data.m_giftsNumber = GIFTS_NUMBER;
		data.m_isViewOnly = viewOnly;
		return data;
	}

	public void addStickersIcon(RelativeLayout layout, final OnActivityFinishListener listener) {
		int height = getTopMenuButtonHeight();
		int margin = m_displayService.getRegularSideMargin();
		int width = ImageService.getScalledWidth(m_activity, R.drawable.stickers, height);
		ImageView icon = ImageService.addImageToLayout(R.drawable.stickers, width, height, layout,
				RelativeLayout.ALIGN_PARENT_RIGHT, 0, margin, margin, 0);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playSimpleClickSound();
				new StickersPage(m_activity, getStickersPageData(true), listener, m_configurationManager.m_languageService).Show();
			}
		});
	}

	// ---------------------------------------------------------------- question screen

	public int getTopMenuButtonHeight() {
		// 8% of the screen height, 153 px on a 1920 px screen; it sizes the exit, arrow and
		// stickers buttons.
		return m_displayService.getHeight() * 8 / 100;
	}

	public void addExitQuestionButton(RelativeLayout layout) {
		int size = getTopMenuButtonHeight();
		int margin = m_displayService.getRegularSideMargin();
		ImageView exit = ImageService.addImageToLayout(R.drawable.exit, size, size, layout, margin, margin, 0, 0, -1, null);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playClickExit();
				m_lesson.handleExitQuestion(m_currentLevel);
			}
		});
	}

	public void clearWindow(View layout) {
		// The timer image is dropped with the cleared views. updateTimerImage does nothing until
		// the lesson sets a new one.
		m_currentQuestionTimerImage = null;
		MemoryManagement.clearView(layout);
	}

	public void playStartSection() {
		m_examAudioPlayer.playRawAudioFile(R.raw.start_section);
	}

	/**
	 * One star per earned star in a row over the answered view (its screen location and width),
	 * gone after two seconds.
	 */
	public void AddStarsFeedback(int[] location, int viewSize, int stars, RelativeLayout canvas) {
		int[] canvasLocation = new int[2];
		// The answered view's screen location minus the canvas's screen location gives its place
		// inside the canvas.
		canvas.getLocationOnScreen(canvasLocation);
		// Each star is a third of the view and at least 1 px. A 300 px view with 2 stars uses 100
		// px stars, starting (300 - 200) / 2 = 50 px in.
		int starSize = Math.max(1, viewSize / 3);
		int left = location[0] - canvasLocation[0] + (viewSize - stars * starSize) / 2;
		int top = location[1] - canvasLocation[1];
		for (int i = 0; i < stars; i++) {
			ImageView star = ImageService.addImageToLayout(R.drawable.star, starSize, starSize, canvas,
					left + i * starSize, top, 0, 0, -1, null);
			CViewAnimationService.fade(star, 0f, 1f, 500, 0, i * 200);
			removeLater(star, 2000);
		}
	}

	public void addV(RelativeLayout canvas) {
		int size = m_displayService.getWidth() / 3;
		ImageView v = ImageService.addImageToLayout(R.drawable.v, size, size, canvas, RelativeLayout.CENTER_IN_PARENT, 0, 0, 0, 0);
		v.startAnimation(AnimationUtils.loadAnimation(m_activity, R.anim.grow_from_center));
		removeLater(v, 2000);
	}

	/**
	 * Removes the view after the delay on the calling thread's looper, whatever the screen shows
	 * by then.
	 */
	private void removeLater(final View view, long delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MemoryManagement.removeView(view);
			}
		}, delay);
	}

	// ---------------------------------------------------------------- timer

	public void startNewQuestion() {
		startTimer();
	}

	public void startTimer() {
		// The pending tick is removed first, so a restart never leaves two ticks posted. With
		// m_timeOut 0, the image is not updated and no tick is posted.
		endTimer();
		m_elapsedSeconds = 0;
		updateTimerImage();
		if (m_timeOut > 0) {
			m_timerHandler.postDelayed(m_timerTick, 1000);
		}
	}

	public void endTimer() {
		m_timerHandler.removeCallbacks(m_timerTick);
	}

	// timer0 is a full time, the last image the time nearly gone.
	private void updateTimerImage() {
		if (m_currentQuestionTimerImage != null && m_timeOut > 0) {
			// With m_timeOut 10: 4 seconds give 4 * 5 / 10 = 2, so timer2 is shown. 10 seconds
			// give 5, which the min turns into timer4.
			int step = Math.min(TIMER_IMAGES - 1, m_elapsedSeconds * TIMER_IMAGES / m_timeOut);
			m_currentQuestionTimerImage.setBackgroundResource(ImageService.getImageThumbId(m_activity, "timer" + step));
		}
	}

	// ---------------------------------------------------------------- pause and music

	public void pauseLesson() {
		m_applicationIsActive = false;
		sendMusicAction("turn_off");
	}

	public void resumeLesson() {
		m_applicationIsActive = true;
		sendMusicAction("turn_on");
	}

	public void turnOnLessonMusic() {
		sendMusicAction("turn_on");
	}

	// Sends the action to the app's BackGroundMusicService, where its manifest declares one.
	private void sendMusicAction(String action) {
		try {
			// Lists the services the package declares; services is null when there are none, which
			// the loop treats as empty.
			ServiceInfo[] services = m_activity.getPackageManager()
					.getPackageInfo(m_activity.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
				// Loads each declared class by name, and the first subclass of
				// BackGroundMusicService gets the action. Any later match is never reached.
				Class<?> serviceClass = Class.forName(service.name);
				if (BackGroundMusicService.class.isAssignableFrom(serviceClass)) {
					m_activity.startService(new Intent(m_activity, serviceClass).setAction(action));
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			// No music service: the lesson plays without music.
		}
	}
}

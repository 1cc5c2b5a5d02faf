/*
 * Runs a levelled "pick the right picture" lesson as a full-screen portrait Android activity, with
 * most progress, audio, ads and layout help delegated to CMultiLevelsLessonData. On creation it
 * fills a table of four levels by twelve image pairs and shows the levels page. loadQuestion
 * builds a header, grid and footer, and fills a three-column GridView from a CDifferenceQuestion
 * adapter. onItemClick handles each tap through a per-question CDifferenceQuestionData that locks
 * selection, counts tries and records the click time. Delayed runnables then finish, reveal or
 * reload the question, but only if clickedQuestionIsStillOn confirms the player has not moved on.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.ViewService;
import com.sari.lib.R;

import java.util.Date;
import java.util.HashMap;

/**
 * Serves as both the lesson and the listener for grid taps and for activity-finish callbacks, so
 * one instance holds all question state.
 */
public class CDifferenceLesson extends Activity implements ILesson, AdapterView.OnItemClickListener,
		OnActivityFinishListener
{
	/**
	 * Created in onCreate before any other member is used; almost every method reads layout sizes,
	 * random numbers or progress from it.
	 */
	CMultiLevelsLessonData	m_data;
	/**
	 * Read and reset by loadQuestion; handleTimeOut clears it for a single reload.
	 */
	private boolean			m_playStartLevelSound	= true;

	/**
	 * Replaced on each loadQuestion and reorderShapesGrid. Pending runnables read this field when
	 * they run, not when they were posted, so they see whichever question is current at that
	 * moment.
	 */
	CDifferenceQuestionData	m_currentQuestionData;
	/**
	 * Set when a question is built and nulled by handleExitQuestion; clickedQuestionIsStillOn
	 * compares it with the click time.
	 */
	Date					m_currentQuestionStartTime;
	private GridView		m_currentQuestionShapesGrid;
	/**
	 * Rebuilt by every loadQuestion; addHummerToFooter and addAnswerAnimation add their images to
	 * it.
	 */
	RelativeLayout			m_currentQuestionFooterLayout;

	/**
	 * Indexed [level - 1][question - 1]; callers pass 1-based level and question numbers.
	 */
	CDiffQuestionData[][]	m_questionShapes;
	private int				m_headerHeight;

	/**
	 * Set by finishQuestion and cleared by loadQuestion once the purchase check passes;
	 * finishActivity uses it to choose between advancing and showing a banner.
	 */
	private boolean			m_loadNextQuestionAfterActivity;

	/**
	 * One question's pair of drawable ids, stored in the order addQuestion receives them as its
	 * second and third arguments.
	 */
	private class CDiffQuestionData
	{
		public Integer	m_irregularThumbId;
		public Integer	m_regularThumbId;

		CDiffQuestionData(Integer regularId, Integer irregularId)
		{
			m_regularThumbId = regularId;
			m_irregularThumbId = irregularId;
		}
	}

	/**
	 * Maps the first stored image of a pair to the icon that getQuestionIcon shows for that
	 * question; filled by addQuestion.
	 */
	private HashMap<Integer, Integer>	m_imageIdToThumbnailId;

	/**
	 * Each new CDifferenceQuestionData starts with this many tries, and every tap takes one away.
	 */
	int									MAX_TRIES	= 3;

	private Integer getAnswerAnimationIcon(boolean correct)
	{
		if (correct)
		{
			return R.drawable.v;
		}
		else
		{
			return R.drawable.x;
		}
	}

	/**
	 * The result does not depend on correct: it makes one call to the random service with 1 and 7
	 * and returns -1.
	 */
	Integer getEmotionIcon(boolean correct)
	{
		int min = 1;
		int max = 7;
		m_data.m_randomService.rand(min, max);
		return -1;
	}

	/**
	 * Maps the remaining tries to one of four footer images. For example, null question data or 3
	 * or more tries gives shk_0, 2 gives shk_1, 1 gives shk_2, and 0 or fewer gives shk_3. After
	 * the first wrong tap, tries drop from 3 to 2, so shk_1 is shown.
	 */
	private Integer getHummerThumbId()
	{
		if (m_currentQuestionData == null)
		{
			return R.drawable.shk_0;
		}
		int remainingTries = m_currentQuestionData.m_numberOfRemainingTries;
		if (remainingTries >= 3)
		{
			return R.drawable.shk_0;
		}
		else if (remainingTries == 2)
		{
			return R.drawable.shk_1;
		}
		else if (remainingTries == 1)
		{
			return R.drawable.shk_2;
		}
		else
		{
			return R.drawable.shk_3;
		}
	}

	/**
	 * Sizes the icon at 80% of a footer taken as 20% of the display height. For a 1000 px display
	 * that is a 200 px footer and a 160 px square icon, centred in the footer. A correct icon is
	 * scheduled for removal after 3 s, an incorrect one after 1 s.
	 */
	void addAnswerAnimation(boolean correct)
	{
		Integer animationIcon = getAnswerAnimationIcon(correct);

		int displayHeight = m_data.m_displayService.getHeight();
		int fullFooterHeight = displayHeight * 20 / 100;
		int iconDimension = fullFooterHeight * 8 / 10;

		ImageView v = new ImageView(getContext());
		v.setId(34); // random number to differentiate
		RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(iconDimension, iconDimension);
		v.setBackgroundResource(animationIcon);
		ivParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_currentQuestionFooterLayout.addView(v, ivParam);

		Handler removeHandler = new Handler();
		int waitTimeInMilliseconds;
		if (correct)
		{
			waitTimeInMilliseconds = 3000;
		}
		else
		{
			waitTimeInMilliseconds = 1000;
		}

		final int animationStayTime = waitTimeInMilliseconds;
		removeHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The runnable acts on the footer child at index 1, not on v itself, so which view
				// is removed depends on the footer's child order when it runs.
				View lastSubview = m_currentQuestionFooterLayout.getChildAt(1);
				Date now = new Date();
				if (lastSubview != null && now.getTime() - lastSubview.getDrawingTime() >= animationStayTime)
				{
					m_currentQuestionFooterLayout.removeViewAt(1);
				}
			}
		}, waitTimeInMilliseconds);
	}

	/**
	 * Builds the tries image at 55% of a footer taken as 20% of display height, keeping the
	 * drawable's aspect ratio, and pins it bottom-right with the regular side margin. For a 1000
	 * px display the image is 110 px high, and an 80x100 intrinsic drawable becomes 88 px wide.
	 * When animated is true it is added 400 ms later with a fly-in from the left.
	 */
	void addHummerToFooter(boolean animated)
	{
		// Runs before the new image is added, so it acts on the footer's earlier contents.
		MemoryManagement.unbindDrawables(m_currentQuestionFooterLayout);

		int displayHeight = m_data.m_displayService.getHeight();
		int fullFooterHeight = displayHeight * 20 / 100;

		final Integer hummerThumbId = getHummerThumbId();
		int heightFactor = 55;
		int hummerHeight = fullFooterHeight * heightFactor / 100;
		final ImageView v = new ImageView(getContext());
		v.setId(35); // random number to differentiate
		v.setBackgroundResource(hummerThumbId);
		Drawable dr = getResources().getDrawable(hummerThumbId);
		int hummerWidth = dr.getIntrinsicWidth() * hummerHeight / dr.getIntrinsicHeight();
		final RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(hummerWidth, hummerHeight);
		int marginDefaultVal = m_data.m_displayService.getRegularSideMargin();
		ivParam.setMargins(0, 0, marginDefaultVal, marginDefaultVal);
		ivParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (animated)
		{
			final Handler addHandler = new Handler();
			final Animation flyinLeftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.flyin_from_left);
			addHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Date now = new Date();
					// 1600 - 1200 is a 400 ms delay; the same value is used for the posting delay
					// and for the time check.
					if (v != null && now.getTime() - v.getDrawingTime() >= 1600 - 1200)
					{
						m_currentQuestionFooterLayout.addView(v, ivParam);
						v.startAnimation(flyinLeftAnimation);
					}
				}
			}, 1600 - 1200);
		}
		else
		{
			m_currentQuestionFooterLayout.addView(v, ivParam);
		}
	}

	@Override
	public void addIncorrectTry()
	{
		// onItemClick lowers the count directly instead of calling this method.
		m_currentQuestionData.m_numberOfRemainingTries--;
	}

	/**
	 * Records correctDrawable to regularDrawable in the icon map and stores the pair as
	 * (correctDrawable, incorrectDrawable). A repeated correctDrawable overwrites its earlier icon
	 * entry.
	 */
	CDiffQuestionData addQuestion(Integer regularDrawable, Integer correctDrawable, Integer incorrectDrawable)
	{
		m_imageIdToThumbnailId.put(correctDrawable, regularDrawable);
		return new CDiffQuestionData(correctDrawable, incorrectDrawable);
	}

	@Override
	public void exit()
	{
		MemoryManagement.clearView((RelativeLayout) findViewById(R.id.diff_layout));
		finish();
	}

	/**
	 * Allocates m_levelsNum by m_levelQuestionsNum slots and fills 4 levels of 12 entries. Both
	 * sizes must be at least that large, or the fixed index writes throw
	 * ArrayIndexOutOfBoundsException; onCreate sets the question count to 12 before calling this.
	 */
	void fillQuestions()
	{
		int numberOfLevels = m_data.m_levelsNum;
		int numberOfQuestionsPerLevel = m_data.m_levelQuestionsNum;
		m_questionShapes = new CDiffQuestionData[numberOfLevels][numberOfQuestionsPerLevel];
		m_imageIdToThumbnailId = new HashMap<Integer, Integer>();

		m_questionShapes[0][0] = addQuestion(R.drawable.sh3_hk23, R.drawable.sh3_hk23, R.drawable.sh3_hk19);
		m_questionShapes[0][1] = addQuestion(R.drawable.d1_st1, R.drawable.d1_st1, R.drawable.d1_st2);
		m_questionShapes[0][2] = addQuestion(R.drawable.d1_hm1, R.drawable.d1_hm1, R.drawable.d1_hm2);
		m_questionShapes[0][3] = addQuestion(R.drawable.d2_fc11, R.drawable.d2_fc11, R.drawable.d2_fc12);
		m_questionShapes[0][4] = addQuestion(R.drawable.sh3_hk47, R.drawable.sh3_hk47, R.drawable.sh3_hk49);
		m_questionShapes[0][5] = addQuestion(R.drawable.d3_vm1, R.drawable.d3_vm1, R.drawable.d3_vm2);
		// Unlike the other entries, the icon id differs from the first stored image here. The pair
		// stored is (lt2_em18, lt2_em16), and the icon map sends lt2_em18 to lt2_em16.
		m_questionShapes[0][6] = addQuestion(R.drawable.lt2_em16, R.drawable.lt2_em18, R.drawable.lt2_em16);
		m_questionShapes[0][7] = addQuestion(R.drawable.d3_fr3, R.drawable.d3_fr3, R.drawable.d3_fr4);
		m_questionShapes[0][8] = addQuestion(R.drawable.d1_vg7, R.drawable.d1_vg7, R.drawable.d1_vg8);
		m_questionShapes[0][9] = addQuestion(R.drawable.sh3_hk27, R.drawable.sh3_hk27, R.drawable.sh3_hk25);
		m_questionShapes[0][10] = addQuestion(R.drawable.d2_am3, R.drawable.d2_am3, R.drawable.d2_am4);
		m_questionShapes[0][11] = addQuestion(R.drawable.d3_bb5, R.drawable.d3_bb5, R.drawable.d3_bb6);

		m_questionShapes[1][0] = addQuestion(R.drawable.d2_mo5, R.drawable.d2_mo5, R.drawable.d2_mo6);
		m_questionShapes[1][1] = addQuestion(R.drawable.d2_fc7, R.drawable.d2_fc7, R.drawable.d2_fc8);
		m_questionShapes[1][2] = addQuestion(R.drawable.d2_wx1, R.drawable.d2_wx1, R.drawable.d2_wx2);
		m_questionShapes[1][3] = addQuestion(R.drawable.d1_kd9, R.drawable.d1_kd9, R.drawable.d1_kd10);
		m_questionShapes[1][4] = addQuestion(R.drawable.d1_pn11, R.drawable.d1_pn11, R.drawable.d1_pn12);
		m_questionShapes[1][5] = addQuestion(R.drawable.d2_rb11, R.drawable.d2_rb11, R.drawable.d2_rb12);
		m_questionShapes[1][6] = addQuestion(R.drawable.d3_cr3, R.drawable.d3_cr3, R.drawable.d3_cr4);
		m_questionShapes[1][7] = addQuestion(R.drawable.d2_so11, R.drawable.d2_so11, R.drawable.d2_so12);
		m_questionShapes[1][8] = addQuestion(R.drawable.d3_vm5, R.drawable.d3_vm5, R.drawable.d3_vm6);
		m_questionShapes[1][9] = addQuestion(R.drawable.d3_fc1, R.drawable.d3_fc1, R.drawable.d3_fc2);
		m_questionShapes[1][10] = addQuestion(R.drawable.d2_am7, R.drawable.d2_am7, R.drawable.d2_am8);
		m_questionShapes[1][11] = addQuestion(R.drawable.d3_bm1, R.drawable.d3_bm1, R.drawable.d3_bm2);

		m_questionShapes[2][0] = addQuestion(R.drawable.d2_lv11, R.drawable.d2_lv11, R.drawable.d2_lv12);
		m_questionShapes[2][1] = addQuestion(R.drawable.d2_sm7, R.drawable.d2_sm7, R.drawable.d2_sm8);
		m_questionShapes[2][2] = addQuestion(R.drawable.d3_btr5, R.drawable.d3_btr5, R.drawable.d3_btr6);
		m_questionShapes[2][3] = addQuestion(R.drawable.rb3a, R.drawable.rb3a, R.drawable.rb3a2);
		m_questionShapes[2][4] = addQuestion(R.drawable.d3_bl3, R.drawable.d3_bl3, R.drawable.d3_bl4);
		m_questionShapes[2][5] = addQuestion(R.drawable.d1_cl9, R.drawable.d1_cl9, R.drawable.d1_cl10);
		m_questionShapes[2][6] = addQuestion(R.drawable.d3_by3, R.drawable.d3_by3, R.drawable.d3_by4);
		m_questionShapes[2][7] = addQuestion(R.drawable.d2_st1, R.drawable.d2_st1, R.drawable.d2_st2);
		m_questionShapes[2][8] = addQuestion(R.drawable.d2_ty7, R.drawable.d2_ty7, R.drawable.d2_ty8);
		m_questionShapes[2][9] = addQuestion(R.drawable.d3_ty5, R.drawable.d3_ty5, R.drawable.d3_ty6);
		m_questionShapes[2][10] = addQuestion(R.drawable.d2_bf9, R.drawable.d2_bf9, R.drawable.d2_bf10);
		m_questionShapes[2][11] = addQuestion(R.drawable.d3_tr3, R.drawable.d3_tr3, R.drawable.d3_tr4);

		m_questionShapes[3][0] = addQuestion(R.drawable.d1_kd6, R.drawable.d1_kd6, R.drawable.d1_kd5);
		m_questionShapes[3][1] = addQuestion(R.drawable.d2_sm1, R.drawable.d2_sm1, R.drawable.d2_sm2);
		m_questionShapes[3][2] = addQuestion(R.drawable.d1_cl7, R.drawable.d1_cl7, R.drawable.d1_cl8);
		m_questionShapes[3][3] = addQuestion(R.drawable.d3_fr1, R.drawable.d3_fr1, R.drawable.d3_fr2);
		m_questionShapes[3][4] = addQuestion(R.drawable.d2_sm9, R.drawable.d2_sm9, R.drawable.d2_sm10);
		m_questionShapes[3][5] = addQuestion(R.drawable.d1_sh9, R.drawable.d1_sh9, R.drawable.d1_sh10);
		m_questionShapes[3][6] = addQuestion(R.drawable.d2_am5, R.drawable.d2_am5, R.drawable.d2_am6);
		m_questionShapes[3][7] = addQuestion(R.drawable.d2_lv10, R.drawable.d2_lv10, R.drawable.d2_lv9);
		m_questionShapes[3][8] = addQuestion(R.drawable.d2_wx11, R.drawable.d2_wx11, R.drawable.d2_wx12);
		m_questionShapes[3][9] = addQuestion(R.drawable.d3_hm3, R.drawable.d3_hm3, R.drawable.d3_hm4);
		m_questionShapes[3][10] = addQuestion(R.drawable.d2_rb9, R.drawable.d2_rb9, R.drawable.d2_rb10);
		m_questionShapes[3][11] = addQuestion(R.drawable.d3_btr3, R.drawable.d3_btr3, R.drawable.d3_btr4);

	}

	@Override
	public CApplicationController.TLessonType getType()
	{
		return m_data.m_lessonType;
	}

	/**
	 * If finishQuestion set the flag, it loads the next question number on the current level, and
	 * loadQuestion handles running past the level's end. Otherwise it re-adds the adaptive banner
	 * at 15% of display height.
	 */
	@Override
	public void finishActivity()
	{
		if (m_loadNextQuestionAfterActivity)
		{
			loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber + 1);
		}
		else
		{
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.diff_layout);
			m_data.m_adsMediator.createAdaptiveBanner(layout, true, (int) (m_data.m_displayService.getHeight() * 0.15));
		}
	}

	@Override
	public void finishLevel(int level)
	{
		m_data.finishLevel(level);
	}

	@Override
	public void finishQuestion(int level, int question, int numberOfStars)
	{
		// The flag is set before this activity is passed as the finish listener, so finishActivity
		// sees it as true.
		m_loadNextQuestionAfterActivity = true;
		m_data.finishQuestion(level, question, numberOfStars, this);
	}

	@Override
	public Activity getContext()
	{
		return this;
	}

	@Override
	public int getCurrentQuestionStars()
	{
		// onItemClick lowers tries before calling this, so stars equal the tries left after the
		// tap plus one, never below 1. A correct first tap (3 to 2) gives 3 stars, the second tap
		// gives 2, and the third or a later one gives 1.
		return Math.max(1, m_currentQuestionData.m_numberOfRemainingTries + 1);
	}

	int getGridSideMargin()
	{
		return m_data.m_displayService.getRegularSideMargin();
	}

	/**
	 * Fits three images across the usable width and three down the grid height, each minus two
	 * spacings, and takes the smaller. For width 1080, margin 30 and spacing 20: (1080 - 60 - 40)
	 * / 3 = 326. For a grid height of 1400: (1400 - 40) / 3 = 453. The result is 326.
	 */
	int getImageDimension(int gridHeight)
	{
		int widthPart = m_data.m_displayService.getWidth() - getGridSideMargin() * 2 - 2 * getImageSpacing();
		int heightPart = gridHeight - 2 * getImageSpacing();
		return Math.min(widthPart / 3, heightPart / 3);
	}

	int getImageSpacing()
	{
		return m_data.m_displayService.getRegularSideMargin() * 2 / 3; // since 3 images per side we divide margin
																		// by 3
	}

	@Override
	public Date getLastQuestionStartTime()
	{
		return m_currentQuestionStartTime;
	}

	/**
	 * Arguments are 1-based. Returns the mapped icon when the first stored image has one,
	 * otherwise that image id itself.
	 */
	@Override
	public Integer getQuestionIcon(int difficulty, int questionNumber)
	{
		Integer qId = m_questionShapes[difficulty - 1][questionNumber - 1].m_regularThumbId;
		if (m_imageIdToThumbnailId.containsKey(qId))
		{
			return m_imageIdToThumbnailId.get(qId);
		}
		return qId;
	}

	@Override
	public void handleExitQuestion(int level)
	{
		// Stops the lesson timer before returning to the levels page of the level being left.
		m_data.endTimer();
		// Clearing the start time cancels any pending finish or reload (see clickedQuestionIsStillOn).
		m_currentQuestionStartTime = null;
		loadLevelsPage(level, false);
	}

	@Override
	public void handleTimeOut()
	{
		// Waits 1 s, then unlocks selection and reloads the same question with the level-start
		// sound suppressed for that one load.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isFinishing())
				{
					m_currentQuestionData.endSelection();
					m_playStartLevelSound = false;
					loadQuestion(m_currentQuestionData.m_lessonLevel, m_currentQuestionData.m_questionNumber);
				}
			}
		}, 1000);
	}

	@Override
	public boolean isExiting()
	{
		return false;
	}

	@Override
	public boolean isNewQuestion(int level, int questionNumber)
	{
		return false;
	}

	@Override
	public void loadLevelsPage(int currentLevel, boolean animated)
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.diff_layout);
		// Passes the background and a fixed set of layout arguments to m_data, which builds the
		// page in diff_layout.
		m_data.loadLevelsPage(layout, R.drawable.play_bg, 4, 4, 3, currentLevel, animated, false, false);
	}

	@Override
	public void loadQuestion(final int level, final int question)
	{
		// The order matters: purchase lock first, then end of level, then the layout is built.
		// Either early exit ends the timer and leaves the current screen to m_data.
		m_data.startNewQuestion();

		if (m_data.m_configurationManager.isQuestionForPurchase(getType(), level, question))
		{
			m_data.endTimer();
			loadLevelsPage(level, false);
			return;
		}

		// Cleared only after the purchase check, so a locked question leaves the previous value in
		// place.
		m_loadNextQuestionAfterActivity = false;
		if (m_data.isQuestionNumberExceedingLevelQuestionsNumber(level, question))
		{
			m_data.endTimer();
			finishLevel(level);
			return;
		}

		// The start sound plays only on level 1, question 1. handleTimeOut clears the flag so a
		// timed-out replay stays silent; it is set again for the next load.
		if (level == 1 && question == 1 && m_playStartLevelSound)
		{
			m_data.playStartSection();
		}
		m_playStartLevelSound = true;

		// m_data keeps its own start time; the activity field used by clickedQuestionIsStillOn is
		// set later, once the question data exists.
		m_data.m_currentQuestionStartTime = new Date();
		m_data.m_currentLevel = level;
		m_data.m_currentQuestionNumber = question;

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.diff_layout);
		m_data.clearWindow(layout);

		// Clearing the background before setting bg22 drops the previous drawable first.
		layout.setBackgroundResource(0);
		layout.setBackgroundResource(R.drawable.bg22);

		int displayHeight = m_data.m_displayService.getHeight();
		int displayWidth = m_data.m_displayService.getWidth();
		// Header and footer each take 15% of display height and the grid gets the remaining 70%.
		// On a 1920 px display that is 288, 288 and 1344 px.
		int headerHeight = displayHeight * 15 / 100;
		m_headerHeight = headerHeight;
		int footerHeight = (int) (displayHeight * 0.15);
		int gridHeight = displayHeight - headerHeight - footerHeight;
		int gridSideMargin = getGridSideMargin();

		RelativeLayout headerLayout = new RelativeLayout(getContext());
		// Ids 31, 32 and 33 let the BELOW rules stack header, grid and footer in that order.
		headerLayout.setId(31);
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, m_headerHeight);
		headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout gridLayout = new RelativeLayout(getContext());
		gridLayout.setId(32);
		RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, gridHeight);
		gridLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());

		m_currentQuestionFooterLayout = new RelativeLayout(getContext());
		m_currentQuestionFooterLayout.setId(33);
		RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
		footerLayoutParams.addRule(RelativeLayout.BELOW, gridLayout.getId());

		layout.addView(headerLayout, headerLayoutParams);
		layout.addView(gridLayout, gridLayoutParams);
		layout.addView(m_currentQuestionFooterLayout, footerLayoutParams);

		headerLayout.setPadding(gridSideMargin, gridSideMargin, gridSideMargin, 0);

		int maximumTitleHeight = m_headerHeight * 2 / 3;
		int maximumAllowedTitleHeight = maximumTitleHeight - gridSideMargin;
		int minTextSize = Math.min((maximumTitleHeight * 7 / 10), maximumAllowedTitleHeight);

		m_data.addExitQuestionButton(layout);

		m_data.addStickersIcon(layout, this);

		int shapeDimension = getImageDimension(gridHeight);
		CDiffQuestionData currentQuestionData = m_questionShapes[level - 1][question - 1];

		// A random 0 or 1 decides which image of the pair is passed to the adapter as the
		// incorrect id and which as the correct id.
		boolean reverse = m_data.m_randomService.rand(0, 1) == 1;
		Integer incorrectQuestionId = reverse ? currentQuestionData.m_irregularThumbId
				: currentQuestionData.m_regularThumbId;
		Integer correctQuestionId = reverse ? currentQuestionData.m_regularThumbId
				: currentQuestionData.m_irregularThumbId;

		CDifferenceQuestion questionShapes = new CDifferenceQuestion(getContext(), incorrectQuestionId, correctQuestionId,
				shapeDimension, shapeDimension);
		// The constructor's regular and irregular parameters receive the incorrect and correct
		// ids, so m_regularThumbId holds the incorrect id and m_irregularThumbId holds the correct
		// one.
		m_currentQuestionData = new CDifferenceQuestionData(level, question, questionShapes.getCorrectAnswerPosition(),
				incorrectQuestionId, correctQuestionId, shapeDimension);
		// Set after the new question data exists and before the grid can receive a tap, so any
		// later click time is after it.
		m_currentQuestionStartTime = new Date();
		addHummerToFooter(false);

		int s = getImageSpacing();
		m_currentQuestionShapesGrid = new GridView(getContext());

		// Three columns match the divide-by-three in getImageDimension.
		m_currentQuestionShapesGrid.setNumColumns(3);
		m_currentQuestionShapesGrid.setGravity(Gravity.CENTER_HORIZONTAL);
		m_currentQuestionShapesGrid.setHorizontalSpacing(s);
		m_currentQuestionShapesGrid.setVerticalSpacing(s);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.width = displayWidth - gridSideMargin * 2;
		p.setMargins(gridSideMargin, gridSideMargin, gridSideMargin, 0);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		m_currentQuestionShapesGrid.setBackgroundColor(Color.TRANSPARENT);
		// A transparent selector hides the grid's default press highlight, leaving the per-cell
		// backgrounds set in onItemClick as the only feedback.
		m_currentQuestionShapesGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_currentQuestionShapesGrid.setAdapter(questionShapes);
		m_currentQuestionShapesGrid.setOnItemClickListener(this);

		gridLayout.addView(m_currentQuestionShapesGrid, p);

		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.flyin_from_down);
		gridLayout.startAnimation(anim);

		if (m_data.m_isAdsEngineActive)
		{
			// The banner uses the footer's height and is added only while the ads engine is
			// active.
			m_data.m_adsMediator.createAdaptiveBanner(layout, true, footerHeight);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.difference_question);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_data = new CMultiLevelsLessonData(this, CApplicationController.TLessonType.DIFF);
		m_data.m_questionIconBackgrounds = new Integer[] { R.drawable.deff_0_stars, R.drawable.deff_1_stars,
				R.drawable.deff_2_stars, R.drawable.deff_3_stars };
		m_data.m_questionIconLockBackground = R.drawable.deff_locked;
		m_data.m_numberOfQuestionsToLoadAdAfter = 5;
		m_data.m_numberOfQuestionsToShowGiftAfter = 5;
		// Must be set before fillQuestions, which sizes the question table from it.
		m_data.m_levelQuestionsNum = 12;

		fillQuestions();

		loadLevelsPage(1, true);

		m_data.turnOnLessonMusic();
	}

	public void onDistroy()
	{
		// Releases the activity's references after calling super.onDestroy: the icon map, the two
		// view backgrounds, the question table and m_data.
		super.onDestroy();
		m_currentQuestionStartTime = null;
		m_imageIdToThumbnailId.clear();
		m_currentQuestionFooterLayout.setBackground(null);
		m_currentQuestionShapesGrid.setBackground(null);
		m_questionShapes = null;
		m_data.clearWindow(findViewById(R.id.diff_layout));
		m_data = null;
	}

	/**
	 * True only if this question began before the click. handleExitQuestion nulls the start time,
	 * and loading another question sets a later start time, so a pending step never acts on a
	 * question the player has already left.
	 */
	private boolean clickedQuestionIsStillOn()
	{
		// A question data created by a reload has no click time yet, so a runnable posted for an
		// earlier click finds null here and does nothing.
		return m_currentQuestionStartTime != null && m_currentQuestionData.m_onItemClickedTime != null
				&& m_currentQuestionStartTime.before(m_currentQuestionData.m_onItemClickedTime);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int position, long id)
	{
		// Taps that arrive while an earlier tap is still locked are ignored.
		if (!m_currentQuestionData.startSelection(parent))
		{
			return;
		}

		// Lowered before the stars, the footer image and the level-1 reveal check read it.
		m_currentQuestionData.m_numberOfRemainingTries--;
		Log.i("Difference Q", "clicked on " + position + "; while correct answer is: "
				+ m_currentQuestionData.m_correctAnswerPosition);
		if (position == m_currentQuestionData.m_correctAnswerPosition)
		{
			final RelativeLayout canvas = (RelativeLayout) findViewById(R.id.diff_layout);
			view.setBackgroundResource(R.drawable.correct_answer_bg);

			int viewStartLocation[] = new int[] { 0, 0 };
			view.getLocationOnScreen(viewStartLocation);
			int viewSize = view.getWidth();

			m_data.AddStarsFeedback(viewStartLocation, viewSize, getCurrentQuestionStars(), canvas);
			m_data.addV(canvas);
			addAnswerAnimation(true);

			Integer voiceLength = m_data.m_examAudioPlayer.playCorrectAnswer();
			// Waits the longer of 2.5 s or the clip length plus 0.5 s, with the length used as
			// milliseconds by postDelayed. A 1800 ms clip gives 2500 ms, and a 3000 ms clip gives
			// 3500 ms.
			final long timeOutMilliseconds = Math.max(2500, m_data.m_examAudioPlayer.getRawFileLength(voiceLength) + 500);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The lock is released first so the next question can take taps.
					// finishQuestion runs only if the player is still on the tapped question.
					if (!isFinishing())
					{
						m_currentQuestionData.endSelection();
						if (clickedQuestionIsStillOn())
						{
							finishQuestion(m_currentQuestionData.m_lessonLevel, m_currentQuestionData.m_questionNumber,
									getCurrentQuestionStars());
						}
					}
				}
			}, timeOutMilliseconds);
		}
		else
		{
			final RelativeLayout layout = (RelativeLayout) findViewById(R.id.diff_layout);
			// Redrawn after the decrement, so the footer image already shows the new try count.
			addHummerToFooter(false);
			addAnswerAnimation(false);

			Integer voiceLength = m_data.m_examAudioPlayer.playIncorrectAnswer();
			// The wrong-answer background is reset after the clip length, or after at least 200
			// ms.
			long timeOutMilliseconds = Math.max(m_data.m_examAudioPlayer.getRawFileLength(voiceLength), 200);

			view.setBackgroundResource(R.drawable.incorrect_answer_bg);
			Handler h = new Handler();

			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (!isFinishing())
					{
						view.setBackgroundResource(R.drawable.btn_white_no_border_2);
					}
				}
			}, timeOutMilliseconds);

			// When the tries run out on level 1, the answer is revealed after 1.1 s and the same
			// question reloads after 8 s, if the player is still on it. The selection stays locked
			// until then, so the player cannot click in between.
			if (m_currentQuestionData.m_numberOfRemainingTries == 0 && m_currentQuestionData.m_lessonLevel <= 1)
			{
				h.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (!isFinishing())
						{
							m_currentQuestionData.showCorrectAnswer(parent);
						}
					}
				}, 1100);

				h.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (!isFinishing())
						{
							m_currentQuestionData.endSelection();
							if (clickedQuestionIsStillOn())
							{
								loadQuestion(m_currentQuestionData.m_lessonLevel, m_currentQuestionData.m_questionNumber);
							}
						}
					}
				}, 8000);
			}
			else
			{
				// Covers levels above 1 and taps that still leave tries. The player may tap again
				// after 1 s, and further wrong taps push tries below zero, which getHummerThumbId
				// and getCurrentQuestionStars both clamp.
				h.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (!isFinishing())
						{
							m_currentQuestionData.endSelection();
						}
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onPause()
	{
		// The lesson is paused before the activity's own pause runs.
		m_data.pauseLesson();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ViewService.hideSystemUI(this);
		m_data.resumeLesson();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hadFocus)
	{
		super.onWindowFocusChanged(hadFocus);
		// The system UI is hidden again each time the window regains focus.
		if (hadFocus)
		{
			ViewService.hideSystemUI(this);
		}
	}

	/**
	 * Rebuilds the adapter for the current question with a new random ordering. It also replaces
	 * the question data, which resets tries to MAX_TRIES and clears the click time.
	 */
	void reorderShapesGrid()
	{
		int level = m_currentQuestionData.m_lessonLevel;
		int questionNumber = m_currentQuestionData.m_questionNumber;
		int shapeDimension = m_currentQuestionData.m_imageDimension;

		CDiffQuestionData currentQuestionData = m_questionShapes[level - 1][questionNumber - 1];

		boolean reverse = m_data.m_randomService.rand(0, 1) == 1;
		Integer incorrectQuestionId = reverse ? currentQuestionData.m_irregularThumbId
				: currentQuestionData.m_regularThumbId;
		Integer correctQuestionId = reverse ? currentQuestionData.m_regularThumbId
				: currentQuestionData.m_irregularThumbId;

		CDifferenceQuestion questionShapes = new CDifferenceQuestion(getContext(), incorrectQuestionId, correctQuestionId,
				shapeDimension, shapeDimension);
		m_currentQuestionData = new CDifferenceQuestionData(level, questionNumber,
				questionShapes.getCorrectAnswerPosition(), incorrectQuestionId, correctQuestionId, shapeDimension);

		MemoryManagement.unbindDrawables(m_currentQuestionShapesGrid);
		m_currentQuestionShapesGrid.setAdapter(questionShapes);
		questionShapes.notifyDataSetChanged();
	}

	@Override
	public void setComplexityLevel(int complexity)
	{

	}

	/**
	 * Holds per-question state: the answer position, the two image ids, the tries left, the click
	 * time, and a lock that lets one tap be handled at a time.
	 */
	private class CDifferenceQuestionData
	{
		public int	m_correctAnswerPosition;
		public int	m_imageDimension;

		public int	m_irregularThumbId;

		public int	m_lessonLevel;

		public int	m_numberOfRemainingTries;
		public Date	m_onItemClickedTime;
		public int	m_questionNumber;
		public int	m_regularThumbId;

		/**
		 * Set by startSelection and cleared by endSelection's delayed runnable.
		 */
		private boolean	m_clickIsStillHandled;

		CDifferenceQuestionData(int lessonLevel, int questionNumber, int answerPosition, Integer regularThumbId,
				Integer irregularThumbId, int imageDimension)
		{
			m_lessonLevel = lessonLevel;
			m_questionNumber = questionNumber;
			m_correctAnswerPosition = answerPosition;
			m_numberOfRemainingTries = MAX_TRIES;
			m_clickIsStillHandled = false;
			m_regularThumbId = regularThumbId;
			m_irregularThumbId = irregularThumbId;
			m_imageDimension = imageDimension;
		}

		/**
		 * Releases the lock 10 ms later on the handler's thread rather than at once, so a tap
		 * delivered within that window is still rejected.
		 */
		public void endSelection()
		{
			Handler h = new Handler();

			final CDifferenceQuestionData currentData = this;
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					currentData.m_clickIsStillHandled = false;
				}
			}, 10);
		}

		/**
		 * getChildAt takes the index among the grid's current child views, which here is treated
		 * as the answer position. After 50 ms the found cell gets the correct background, and the
		 * animation service swaps between the two stored image ids.
		 */
		public void showCorrectAnswer(AdapterView<?> adapterView)
		{
			final ImageView correctAnswer = (ImageView) adapterView.getChildAt(m_correctAnswerPosition);

			Handler hh = new Handler();
			hh.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (correctAnswer != null)
					{
						correctAnswer.setBackgroundResource(R.drawable.correct_answer_bg);
						CMultiLevelsLessonData.m_animationService.replaceImageSource(correctAnswer, m_regularThumbId,
								m_irregularThumbId, 700, 3);
					}
				}
			}, 50);
		}

		/**
		 * Returns false while a tap is locked. Otherwise it locks and stamps the click time that
		 * clickedQuestionIsStillOn compares with the question start.
		 */
		public boolean startSelection(AdapterView<?> adapterView)
		{
			if (m_clickIsStillHandled)
			{
				return false;
			}

			m_clickIsStillHandled = true;
			m_onItemClickedTime = new Date();
			return true;
		}
	}
}

/*
 * Runs a picture-matching lesson as an Android activity. Each question stacks nine shuffled
 * picture cards at the top, with only the top card visible. Below them sits a three-by-three grid
 * of target pictures, and the child drags the top card onto a cell or taps a cell to place it.
 * onCreate builds a table of picture pools by level and question (fillQuestions) and two lookup
 * maps between each draggable picture and its target (matchDragDropIds), hands the drag-to-target
 * map, sounds and result pictures to a CDragController, and shows the levels page. loadQuestion
 * lays out header, stack, grid and footer for one question, while CMultiLevelsLessonData carries
 * timers, audio, progress and navigation. finishQuestion waits for the success sound before
 * reporting stars, and drops the report if the question was left or replaced in the meantime.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.GeneralServices;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.ViewService;
import com.sari.lib.R;

import java.util.Date;
import java.util.HashMap;

public class CMatchLesson extends Activity implements ILesson
, View.OnTouchListener, View.OnLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Pictures per question. loadQuestion copies this many ids from a shuffled pool, and the grid
     * has three columns, so nine fills three rows. Every pool in fillQuestions holds at least nine
     * ids; a shorter pool would make the System.arraycopy in loadQuestion throw.
     */
    private static int s_numberOfShapesInQuestion= 9;
    /**
     * When false, the next loadQuestion skips the start-of-section sound. handleTimeOut clears it
     * so that reloading the same question after a timeout stays silent. loadQuestion sets it back
     * to true right after checking it, so the suppression covers one load only.
     */
    boolean m_playStartLevelSound= true;
    /**
     * Set by each loadQuestion and cleared by handleExitQuestion. The delayed runnable in
     * finishQuestion compares it with the finish time to decide whether the result still belongs
     * to the question on screen.
     */
    private Date m_currentQuestionStartTime;
    private CMultiLevelsLessonData m_data;
    /**
     * Reverse lookup from a target picture to the draggable picture paired with it. When several
     * draggable pictures share one target, as pg1 to pg4 all map to pg, each put overwrites the
     * last. The target therefore keeps only the pair added last, here pg4.
     */
    private HashMap<Integer, Integer> m_imageIdToDragId;
    /**
     * Lookup from a draggable picture to its target. getDropImage reads it to build the grid of
     * targets, and onCreate hands this same map to the drag controller through setDropMap.
     */
    private HashMap<Integer, Integer> m_imageIdToDropId;

    private CDragLayer m_dragLayer;
    private CDragController m_dragController;
    /**
     * Wrong attempts in the current question. addIncorrectTry raises it, loadQuestion resets it to
     * zero, and getCurrentQuestionStars turns it into a star count.
     */
    int m_incorrectTries;
	/**
	 * FrameLayout holding the current question's stack of draggable pictures. The child with the
	 * highest index is the visible, draggable one, and onItemClick reads that child when a grid
	 * cell is tapped.
	 */
	private FrameLayout m_currentQuestionDragLayout;
	/**
	 * Guard against overlapping taps on the grid. startSelection sets it and refuses while it is
	 * set, and endSelection clears it. onItemClick clears it only after a 100 ms delay, so taps
	 * arriving inside that window are ignored.
	 */
	private boolean m_clickIsStillHandled;
    /**
     * True while a finger is down on the grid. onTouch refuses to start a drag from the picture
     * stack during that time, so a grid tap and a stack drag cannot run together. loadQuestion
     * resets it for each new question.
     */
    private boolean m_touchDownIsActive;
	/**
	 * Chooses between spoken-word sound sets and plain sound-effect sets in fillQuestions and
	 * matchDragDropIds. Both read it when they run, so any change must come before those calls in
	 * onCreate.
	 */
	private boolean m_languageSoundsExist= false;
	
	/**
	 * Data for one question: the pool of draggable picture ids from which loadQuestion draws nine,
	 * and the drawable that getQuestionIcon returns for the levels page.
	 */
	private class CMatchShapes {
    	public Integer[] m_shapes;
    	public Integer m_icon;
    	
    	public CMatchShapes(Integer[] a_shapes, Integer a_icon){
    		m_shapes= a_shapes;
    		m_icon= a_icon;
    	}
    }

    private CMatchShapes[][] m_matchShapes;

    /**
     * Records one pair in both maps: keyed by the draggable picture in m_imageIdToDropId and by
     * the target in m_imageIdToDragId. A later call with the same key replaces the earlier value.
     * Passing the same id twice, as for the bms pictures, makes a picture its own target.
     */
    private void addDragDropPair(Integer dragId, Integer dropId){
    	m_imageIdToDropId.put(dragId, dropId);
    	m_imageIdToDragId.put(dropId, dragId);
    }
    
    /**
     * Pairs a draggable picture with its target and also tells the drag controller which picture
     * to show after a successful drop, keyed by the draggable id.
     */
    private void addDragDropPairWithResult(int dragId, int dropId, int resultDragId) {
    	addDragDropPair(dragId, dropId);
    	m_dragController.setDropResultTumbId(dragId, resultDragId);
	}

	/**
	 * These overloads take the draggable id first. They wrap a single sound id in an array, add
	 * the default delay value 300 and finally swap the argument order. Every path ends in the
	 * four-argument addDropDragPairWithSound, which stores the pair and registers the sounds under
	 * the draggable id.
	 */
	private void addDragDropPairWithSound(int dragId, int dropId, int soundId) {
    	addDragDropPairWithSound(dragId, dropId, new Integer[]{soundId});
	}
	private void addDragDropPairWithSound(int dragId, int dropId, Integer[] sounId){
		addDragDropPairWithSound(dragId, dropId, sounId, 300L);
	}
	private void addDragDropPairWithSound(int dragId, int dropId, Integer[] sounId, Long a_playBothSoundsDelay){
		addDropDragPairWithSound(dropId, dragId, sounId, a_playBothSoundsDelay);		
	}
	
    /**
     * Builds the stack of draggable cards for one question and returns it. The stack sits inside a
     * white card frame of a_imageWidth by a_imageHeight, centred horizontally in parent. The ids
     * are cloned before shuffling, so the caller's array keeps its order, and are shuffled a
     * second time here. Every picture is added. Only the last one added is opaque and has drag
     * enabled; the others start transparent and locked.
     */
    private FrameLayout addDragImages(RelativeLayout parent, Integer[] a_ids, int a_imageWidth, int a_imageHeight) {
    	Log.i("addDragImages", " imageWidth = " + a_imageWidth + ", imageHeight = " + a_imageHeight + ", imagesToAdd = " + a_ids.length);
		Integer[] imagesToAdd= a_ids.clone();
		m_data.m_randomService.shuffle(imagesToAdd);

		FrameLayout resultFrameLayout = new FrameLayout(this);
		resultFrameLayout.setBackgroundResource(R.drawable.card_white_4);
		RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(a_imageWidth, a_imageHeight);
		// Equal left and right margins centre the frame. On a 1080 px wide screen with 340 px
		// cards, each side gets (1080 - 340) / 2 = 370.
		int sideMargin= (m_data.m_displayService.getWidth() - a_imageWidth) / 2;
		layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
		// Padding is 5% of the card width. A 340 px card gets 17 px on each side, leaving a 306 px
		// inner area.
		int imagePadding= 5 * a_imageWidth / 100;
		// imageIdx walks the shuffled array backwards while frameIdx counts up, and each view is
		// inserted at frameIdx. The array's first id therefore ends up at the highest child index:
		// the top of the FrameLayout and the card the child sees first.
		for (int imageIdx= imagesToAdd.length - 1, frameIdx= 0; imageIdx >= 0; --imageIdx, ++frameIdx){
			final Integer currentImageId= imagesToAdd[imageIdx];
	    	final CDragableImageView iv = new CDragableImageView(this);
	    	iv.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
	    	iv.setBackgroundResource(currentImageId);
	    	iv.m_enableDrag = false;
	    	iv.setId(currentImageId);
	    	iv.setAlpha(0f);
	    	// Only the final view added becomes visible and draggable. onItemClick relies on this
	    	// view being the last child of the frame.
	    	if (frameIdx == imagesToAdd.length - 1){// top frame
	    		iv.setAlpha(1f);
	    		iv.m_enableDrag = true;
	    	}
	    	iv.setDragController(m_dragController);
	    	iv.setOnTouchListener(this);
	    	iv.setOnClickListener(this);
	    	iv.setOnLongClickListener(this);
	
	    	// Fits the picture inside the padded area while keeping its aspect ratio. It first
	    	// asks for the width the picture would have at the full inner height; if that fits,
	    	// the full height is kept, otherwise the height for the full inner width is used.
	    	// Example: a 306 by 306 inner area and a picture twice as wide as tall give a scaled
	    	// width of 612, which is too wide, so the box becomes 306 by 153.
	    	float imageWidth= a_imageWidth - 2 * imagePadding;
	    	float imageHeight= a_imageHeight - 2 * imagePadding;
			float scalledWidth= (float) ImageService.getScalledWidth(this, currentImageId, (int) imageHeight);
			if (scalledWidth <= imageWidth){
			    imageWidth= scalledWidth;	
			}
			else {
				float scalledHeight= (float) ImageService.getScalledHeight(this, currentImageId, (int) imageWidth);
				imageHeight= scalledHeight;
			}
	    	FrameLayout.LayoutParams imageLayoutParams= new FrameLayout.LayoutParams((int)imageWidth, (int) imageHeight);
	    	iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        imageLayoutParams.gravity= Gravity.CENTER;
	        resultFrameLayout.addView(iv, frameIdx, imageLayoutParams);
		}
		parent.addView(resultFrameLayout, layoutParams);
		return resultFrameLayout;
	}
    
    /**
     * Same as addDragDropPair but with the target id first. Many groups in matchDragDropIds list
     * the target before the draggable picture, and this overload keeps that order while storing
     * the pair the same way.
     */
    private void addDropDragPair(int dropId, int dragId){
    	addDragDropPair(dragId, dropId);
    }

    /**
     * Height reserved above the picture stack for the header and timer: 15% of the screen height
     * with ads active, otherwise 10%. On a 1920 px screen that is 288 or 192.
     */
    private int getDragTopMargin(){
        return m_data.m_isAdsEngineActive ? (int) (.15 * m_data.m_displayService.getHeight()) : m_data.m_displayService.getHeight() * 10 / 100;
    }
    /**
     * Target-first version of addDragDropPairWithResult; the result picture is still keyed by the
     * draggable id.
     */
    private void addDropDragPairWithResult(int dropId, int dragId, int resultDragId) {
    	addDropDragPair(dropId, dragId);
    	m_dragController.setDropResultTumbId(dragId, resultDragId);
	}

	/**
	 * Pairs a target with a draggable picture, sets the picture shown after the drop and registers
	 * the sound for the draggable id. The single-id form wraps the sound in an array. No delay
	 * value is passed on this path.
	 */
	private void addDropDragPairWithResultAndSound(int dropId, int dragId, int resultDragId, int soundId) {
		addDropDragPairWithResultAndSound(dropId, dragId, resultDragId, new Integer[]{soundId});
	}

	private void addDropDragPairWithResultAndSound(int dropId, int dragId, int resultDragId, Integer[] soundId) {
		addDropDragPairWithResult(dropId, dragId, resultDragId);
		m_dragController.setRawResource(dragId, soundId);
	}

	/**
	 * Target-first, sound-only overloads. Forms without a delay route through
	 * addDragDropPairWithSound to pick up the default value 300.
	 */
	private void addDropDragPairWithSound(int dropId, int dragId, int soundId) {
		addDropDragPairWithSound(dropId, dragId, new Integer[] {soundId});
	}

	/**
	 * Registers two sounds in the given order with the given delay value. matchDragDropIds uses
	 * this form with 0 for the English cc pairs.
	 */
	private void addDropDragPairWithSound(int dropId, int dragId, Integer soundId1, Integer soundId2, Long a_playBothSoundsDelay) {
		addDropDragPairWithSound(dropId, dragId, new Integer[] {soundId1, soundId2}, a_playBothSoundsDelay);
	}

	private void addDropDragPairWithSound(int dropId, int dragId, Integer soundId, Long a_playBothSoundsDelay) {
		addDropDragPairWithSound(dropId, dragId, new Integer[] {soundId}, a_playBothSoundsDelay);
	}

	private void addDropDragPairWithSound(int dropId, int dragId, Integer[] soundId){
	    addDragDropPairWithSound(dragId, dropId, soundId, 300L);
	}

	/**
	 * End point of every sound overload. It stores the pair in both maps, then registers the sound
	 * list and delay value with the drag controller under the draggable id.
	 */
	private void addDropDragPairWithSound(int dropId, int dragId, Integer [] soundId, Long a_playBothSoundsDelay){
		addDropDragPair(dropId, dragId);
	    m_dragController.setRawResource(dragId, soundId, a_playBothSoundsDelay);
	}

	// Pig images are left out for these languages.
	private boolean noPig() {
		// fillQuestions calls this twice: once to pick the lt1 animal pool and once to pick the
		// spoken-word an pool.
		return m_data.m_configurationManager.isArabic() || m_data.m_configurationManager.isTurkish();
	}

	@Override
	public void addIncorrectTry() {
		++m_incorrectTries;
	}

	@Override
	public void exit() {
        // Empties the lesson's root layout before the activity finishes.
        MemoryManagement.clearView((RelativeLayout) findViewById(R.id.match_layout));
        finish();
	}

    /**
     * Builds m_matchShapes, indexed [level - 1][question - 1], from fixed pools of drawable ids.
     * Only levels 1 and 2 and questions 1 to 12 are filled. m_data.m_levelsNum must therefore be
     * at least 2 and m_data.m_levelQuestionsNum at least 12, or an assignment throws; any cells
     * beyond those stay null. Needs m_data and m_languageSoundsExist set first.
     */
    void fillQuestions()
    {
    	m_matchShapes= new CMatchShapes[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
    	// Each array below is one question's pool, and every pool holds nine or more ids. Longer
    	// pools give a different random subset of nine each time the question loads. Nine-id pools
    	// show all of their pictures, only in a new order.
    	Integer[] set_the_table= new Integer [] {
    	        R.drawable.pg4,
    	        R.drawable.nm3,
    	        R.drawable.jn2,
    	        R.drawable.ic2,
    	        R.drawable.frm3,
    	        R.drawable.mu3,
    	        R.drawable.by2,
    	        R.drawable.bl4,
    	        R.drawable.fr2
	        };
    	Integer[] set_the_table_nm= new Integer[] {
    	        R.drawable.lt2_nm6,
    	        R.drawable.lt2_nm4,
    	        R.drawable.lt2_nm2,
    	        R.drawable.lt2_nm14,
    	        R.drawable.lt2_nm16,
    	        R.drawable.lt2_nm10,
    	        R.drawable.lt2_nm8,
    	        R.drawable.lt2_nm12,
    	        R.drawable.lt2_nm18
    	        };
    	Integer[] clocksIds= new Integer [] {
	    	        R.drawable.lt2_cl2,
	    	        R.drawable.lt2_cl4,
	    	        R.drawable.lt2_cl6,
	    	        R.drawable.lt2_cl8,
	    	        R.drawable.lt2_cl10,
	    	        R.drawable.lt2_cl12,
	    	        R.drawable.lt2_cl14,
	    	        R.drawable.lt2_cl16,
	    	        R.drawable.lt2_cl18
    	        };
    	Integer[] handsOnClock= new Integer [] {
	    	        R.drawable.lt2_hm2,
	    	        R.drawable.lt2_hm4,
	    	        R.drawable.lt2_hm6,
	    	        R.drawable.lt2_hm8,
	    	        R.drawable.lt2_hm10,
	    	        R.drawable.lt2_hm12,
	    	        R.drawable.lt2_hm14,
	    	        R.drawable.lt2_hm16,
	    	        R.drawable.lt2_hm18
    	        };
    	Integer[] arabicKitchen= new Integer [] {
	    	        R.drawable.ins1,
	    	        R.drawable.pg3,
	    	        R.drawable.tr4,
	    	        R.drawable.jn3,
	    	        R.drawable.se4,
	    	        R.drawable.cl4,
	    	        R.drawable.el1,
	    	        R.drawable.fd2,
	    	        R.drawable.md2
    	        };
    	Integer[] geometricShapes= new Integer [] {
	    	        R.drawable.se3,
	    	        R.drawable.abc3,
	    	        R.drawable.wt4,
	    	        R.drawable.ins3,
	    	        R.drawable.sch1,
	    	        R.drawable.tr1,
	    	        R.drawable.nm1,
	    	        R.drawable.kt1,
	    	        R.drawable.el2
    	        };
    	Integer[] crosses= new Integer [] {
	    	        R.drawable.cc6,
	    	        R.drawable.cc2,
	    	        R.drawable.cc4,
	    	        R.drawable.cc8,
	    	        R.drawable.cc10,
	    	        R.drawable.cc12,
	    	        R.drawable.cc14,
	    	        R.drawable.cc16,
	    	        R.drawable.cc18
    	        };
    	Integer[] handsAndNumbers= new Integer [] {
	    	        R.drawable.lt2_hnd16,
	    	        R.drawable.lt2_hnd2,
	    	        R.drawable.lt2_hnd4,
	    	        R.drawable.lt2_hnd6,
	    	        R.drawable.lt2_hnd10,
	    	        R.drawable.lt2_hnd12,
	    	        R.drawable.lt2_hnd14,
	    	        R.drawable.lt2_hnd8,
	    	        R.drawable.lt2_hnd18
    	        };
    	Integer[] fingers= new Integer [] {
	    	        R.drawable.lt2_occ15,
	    	        R.drawable.lt2_occ3,
	    	        R.drawable.lt2_occ1,
	    	        R.drawable.lt2_occ7,
	    	        R.drawable.lt2_occ13,
	    	        R.drawable.lt2_occ17,
	    	        R.drawable.lt2_occ9,
	    	        R.drawable.lt2_occ5,
	    	        R.drawable.lt2_occ11
    	        };
    	Integer[] animalsNumbers= new Integer [] {
	    	        R.drawable.anm1,
	    	        R.drawable.anm3,
	    	        R.drawable.anm15,
	    	        R.drawable.anm7,
	    	        R.drawable.anm13,
	    	        R.drawable.anm17,
	    	        R.drawable.anm9,
	    	        R.drawable.anm5,
	    	        R.drawable.anm11
    	        };
    	Integer[] toysViews= new Integer [] {
	    	        R.drawable.lt3_dr10,
	    	        R.drawable.lt3_dr2,
	    	        R.drawable.lt3_dr16,
	    	        R.drawable.lt3_dr8,
	    	        R.drawable.lt3_dr14,
	    	        R.drawable.lt3_dr18,
	    	        R.drawable.lt3_dr4,
	    	        R.drawable.lt3_dr6,
	    	        R.drawable.lt3_dr12
    	        };
    	Integer[] animalVoicesWithoutPig= new Integer[] {
	    	        R.drawable.lt1_anm16,
	    	        R.drawable.lt1_anm4,
	    	        R.drawable.lt1_anm2,
	    	        R.drawable.lt1_anm8,
	    	        R.drawable.lt1_anm14,
	    	        R.drawable.lt1_anm18,
	    	        R.drawable.lt1_anm10,
	    	        R.drawable.lt1_anm12,
	    	        R.drawable.lt1_anm22,
	    	        R.drawable.lt1_anm32,
	    	        R.drawable.lt1_anm34
    	        };
    	Integer[] animalVoicesWithPig= new Integer[] {
	    	        R.drawable.lt1_anm16,
	    	        R.drawable.lt1_anm4,
	    	        R.drawable.lt1_anm2,
	    	        R.drawable.lt1_anm8,
	    	        R.drawable.lt1_anm14,
	    	        R.drawable.lt1_anm18,
	    	        R.drawable.lt1_anm10,
	    	        R.drawable.lt1_anm6,
	    	        R.drawable.lt1_anm12,
	    	        R.drawable.lt1_anm22,
	    	        R.drawable.lt1_anm32,
	    	        R.drawable.lt1_anm34
    	        };
    	// The without-pig pool for this question omits lt1_anm6. Its first id is lt1_anm16 in both
    	// variants, which becomes the icon of question [1][8].
    	Integer[] lt1AnimalVoices= noPig() ? animalVoicesWithoutPig : animalVoicesWithPig;
    	Integer[] bubbles= new Integer[] {
	    	        R.drawable.bms_4,
	    	        R.drawable.bms_5,
	    	        R.drawable.bms_6,
	    	        R.drawable.bms_19,
	    	        R.drawable.bms_20,
	    	        R.drawable.bms_21,
	    	        R.drawable.bms_22,
	    	        R.drawable.bms_23,
	    	        R.drawable.bms_24
    	        };
    	Integer[] cars= new Integer[] {
	    	        R.drawable.cr_16,
	    	        R.drawable.cr_2,
	    	        R.drawable.cr_4,
	    	        R.drawable.cr_6,
	    	        R.drawable.cr_8,
	    	        R.drawable.cr_10,
	    	        R.drawable.cr_12,
	    	        R.drawable.cr_14,
	    	        R.drawable.cr_18
    	        };
    	Integer[] shelfItems= new Integer[] {
	    	        R.drawable.lt2_tl2,
	    	        R.drawable.lt2_tl4,
	    	        R.drawable.lt2_tl6,
	    	        R.drawable.lt2_tl8,
	    	        R.drawable.lt2_tl10,
	    	        R.drawable.lt2_tl12,
	    	        R.drawable.lt2_tl14,
	    	        R.drawable.lt2_tl16,
	    	        R.drawable.lt2_tl18
    	        };
    	// Pool used when spoken sounds are absent. It includes an_17, which matchDragDropIds pairs
    	// only in its sound-effect branch.
    	Integer[] animalVoicesEnglish= new Integer[] {
	    	        R.drawable.an_17,
	    	        R.drawable.an_3,
	    	        R.drawable.an_29,
	    	        R.drawable.an_31,
	    	        R.drawable.an_9,
	    	        R.drawable.an_1,
	    	        R.drawable.an_19,
	    	        R.drawable.an_21,
	    	        R.drawable.an_23,
	    	        R.drawable.an_7,
	    	        R.drawable.an_27
    	        };
    	Integer[] animalVoicesEnglishWithoutPig= new Integer[] {
	    	        R.drawable.an_9,
	    	        R.drawable.an_3,
	    	        R.drawable.an_29,
	    	        R.drawable.an_31,
	    	        R.drawable.an_1,
	    	        R.drawable.an_19,
	    	        R.drawable.an_21,
	    	        R.drawable.an_7,
	    	        R.drawable.an_23,
	    	        R.drawable.an_13
    	        };
    	Integer[] animalVoicesEnglishWithPig= new Integer[] {
	    	        R.drawable.an_9,
	    	        R.drawable.an_3,
	    	        R.drawable.an_29,
	    	        R.drawable.an_31,
	    	        R.drawable.an_1,
	    	        R.drawable.an_19,
	    	        R.drawable.an_21,
	    	        R.drawable.an_23,
	    	        R.drawable.an_7,
	    	        R.drawable.an_27,
	    	        R.drawable.an_13
    	        };
    	// The spoken-word pools list the same an ids that matchDragDropIds pairs with
    	// word-plus-effect sounds. noPig removes an_27 from them. The choice between spoken and
    	// plain pools follows m_languageSoundsExist.
    	Integer[] animalVoicesLanguage= noPig() ? animalVoicesEnglishWithoutPig : animalVoicesEnglishWithPig;
    	Integer[] animalVoices= m_languageSoundsExist ? animalVoicesLanguage : animalVoicesEnglish;
    	Integer[] presentItems= new Integer[] {
	    	        R.drawable.prt_13,
	    	        R.drawable.prt_1,
	    	        R.drawable.prt_3,
	    	        R.drawable.prt_7,
	    	        R.drawable.prt_9,
	    	        R.drawable.prt_11,
	    	        R.drawable.prt_15,
	    	        R.drawable.prt_19,
	    	        R.drawable.prt_21,
	    	        R.drawable.prt_23,
	    	        R.drawable.prt_25,
	    	        R.drawable.prt_27
    	        };
    	Integer[] babyDesign= new Integer[] {
	    	        R.drawable.bby_1,
	    	        R.drawable.bby_3,
	    	        R.drawable.bby_5,
	    	        R.drawable.bby_7,
	    	        R.drawable.bby_9,
	    	        R.drawable.bby_11,
	    	        R.drawable.bby_13,
	    	        R.drawable.bby_15,
	    	        R.drawable.bby_17
    	        };
    	Integer[] tomatoDesign= new Integer[] {
	    	        R.drawable.bty_1,
	    	        R.drawable.bty_3,
	    	        R.drawable.bty_5,
	    	        R.drawable.bty_7,
	    	        R.drawable.bty_9,
	    	        R.drawable.bty_11,
	    	        R.drawable.bty_13,
	    	        R.drawable.bty_15,
	    	        R.drawable.bty_17
    	        };
    	
    	Integer[] animals= new Integer[] {
	    	        R.drawable.rs_16,
	    	        R.drawable.rs_2,
	    	        R.drawable.rs_4,
	    	        R.drawable.rs_6,
	    	        R.drawable.rs_8,
	    	        R.drawable.rs_10,
	    	        R.drawable.rs_12,
	    	        R.drawable.rs_14,
	    	        R.drawable.rs_18,
	    	        R.drawable.rs_20,
	    	        R.drawable.rs_22,
	    	        R.drawable.rs_24,
	    	        R.drawable.rs_26
    	        };
    	Integer[] largeMediumSmall= new Integer[] {
	    	        R.drawable.nnm_2,
	    	        R.drawable.nnm_5,
	    	        R.drawable.nnm_8,
	    	        R.drawable.nnm_11,
	    	        R.drawable.nnm_14,
	    	        R.drawable.nnm_17,
	    	        R.drawable.nnm_20,
	    	        R.drawable.nnm_23,
	    	        R.drawable.nnm_26
    	        };
    	Integer[] sourceForLight= new Integer[] {
	    	        R.drawable.um_5,
	    	        R.drawable.um_1,
	    	        R.drawable.um_3,
	    	        R.drawable.um_7,
	    	        R.drawable.um_9,
	    	        R.drawable.um_11,
	    	        R.drawable.um_13,
	    	        R.drawable.um_15,
	    	        R.drawable.um_17,
	    	        R.drawable.um_19,
	    	        R.drawable.um_21,
	    	        R.drawable.um_23,
	    	        R.drawable.um_25,
	    	        R.drawable.um_27
    	        };
    	Integer[] shadows= new Integer[] {
	    	        R.drawable.sh1,
	    	        R.drawable.sh2,
	    	        R.drawable.sh3,
	    	        R.drawable.sh4,
	    	        R.drawable.sh5,
	    	        R.drawable.sh6,
	    	        R.drawable.sh7,
	    	        R.drawable.sh8,
	    	        R.drawable.sh9
    	        };
    	Integer[] lightSources= new Integer[] {
	    	        R.drawable.src_7,
	    	        R.drawable.src_1,
	    	        R.drawable.src_5,
	    	        R.drawable.src_9,
	    	        R.drawable.src_11,
	    	        R.drawable.src_13,
	    	        R.drawable.src_15,
	    	        R.drawable.src_17,
	    	        R.drawable.src_19,
	    	        R.drawable.src_21
    	        };
    	
    	// An icon can be a pool member, taken by index 0 or named directly, or another drawable
    	// such as a target or result picture. For example, lt2_tl7 is the target of lt2_tl8, nnm_3
    	// is the result shown for nnm_2, and um_22 is the target of um_21.
    	m_matchShapes[0][0]= new CMatchShapes(animalVoices, R.drawable.an_17);
    	m_matchShapes[0][1]= new CMatchShapes(crosses, crosses[0]);
    	m_matchShapes[0][2]= new CMatchShapes(animalsNumbers, animalsNumbers[0]);
    	m_matchShapes[0][3]= new CMatchShapes(babyDesign, R.drawable.bby_13);
    	m_matchShapes[0][4]= new CMatchShapes(cars, R.drawable.cr_4);
    	m_matchShapes[0][5]= new CMatchShapes(clocksIds, clocksIds[0]);
    	m_matchShapes[0][6]= new CMatchShapes(toysViews, R.drawable.lt3_dr16);
    	m_matchShapes[0][7]= new CMatchShapes(shelfItems, R.drawable.lt2_tl7);
    	m_matchShapes[0][8]= new CMatchShapes(largeMediumSmall, R.drawable.nnm_3);
    	m_matchShapes[0][9]= new CMatchShapes(bubbles, R.drawable.bms_22);
    	m_matchShapes[0][10]= new CMatchShapes(geometricShapes, geometricShapes[0]);
    	m_matchShapes[0][11]= new CMatchShapes(presentItems, R.drawable.prt_21);
    	// Second row: level 2, questions 1 to 12, read by loadQuestion with level 2.
    	m_matchShapes[1][0]= new CMatchShapes(set_the_table_nm, set_the_table_nm[0]);
    	m_matchShapes[1][1]= new CMatchShapes(set_the_table, set_the_table[0]);
    	m_matchShapes[1][2]= new CMatchShapes(handsAndNumbers, handsAndNumbers[0]);
    	m_matchShapes[1][3]= new CMatchShapes(tomatoDesign, R.drawable.bty_14);
    	m_matchShapes[1][4]= new CMatchShapes(handsOnClock, handsOnClock[0]);
    	m_matchShapes[1][5]= new CMatchShapes(animals, R.drawable.rs_16);
    	m_matchShapes[1][6]= new CMatchShapes(arabicKitchen, arabicKitchen[0]);
    	m_matchShapes[1][7]= new CMatchShapes(fingers, fingers[0]);
    	m_matchShapes[1][8]= new CMatchShapes(lt1AnimalVoices, lt1AnimalVoices[0]);
    	m_matchShapes[1][9]= new CMatchShapes(sourceForLight, R.drawable.um_22);
    	m_matchShapes[1][10]= new CMatchShapes(shadows, R.drawable.sh8);
    	m_matchShapes[1][11]= new CMatchShapes(lightSources, R.drawable.src_21);
    }

    @Override
	public void finishLevel(int a_level){
    	// Delegates level completion to the shared lesson data. loadQuestion calls this when asked
    	// for a question past the last level.
    	m_data.finishLevel(a_level);
    }

    @Override
	public void finishQuestion(final int a_level, final int a_comleteQuestionNumber, final int a_resultStars){
		RelativeLayout matchLayout = (RelativeLayout)findViewById(R.id.shadow_layout);

		Integer correctFileId= m_data.m_examAudioPlayer.playCorrectAnswer();
		long soundLength= m_data.m_examAudioPlayer.getRawFileLength(correctFileId);
		long delay= Math.max((long) 1000, soundLength);

		// Captured now so the delayed check can tell whether a later loadQuestion replaced the
		// question. A question started after this moment has a later start time, and the report is
		// then dropped.
		final Date finishTime = new Date();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Date lastQuestionTimeLocal = getLastQuestionStartTime();
				// Skips the report when handleExitQuestion has cleared the start time, or when the
				// current question started at or after finishTime.
				if (lastQuestionTimeLocal == null || !lastQuestionTimeLocal.before(finishTime))
					return;

				// Reported with R.id.match_layout as the layout m_data works on next.
				m_data.finishQuestion(a_level, a_comleteQuestionNumber, a_resultStars, true, R.id.match_layout);
			}
		}, delay);
	}

    @Override
	public Activity getContext(){
		return this;
	}

    public int getCurrentLevel(){
    	return m_data.m_currentLevel;
    }
    public Date getCurrentLevelStartTime() {
    	return m_data.m_levelStartTime;
    }

    @Override
    public int getCurrentQuestionStars(){
    	int currentQuestionStars= 3;
    	if (m_incorrectTries > 1)
    		currentQuestionStars= m_incorrectTries <= 3 ? 2 : 1;
    	return currentQuestionStars;
    }
    
    Integer getDragImage(Integer i) {
    	// Both lookups fall back to the given id when it has no pair, so an unpaired picture acts
    	// as its own partner.
    	return m_imageIdToDragId.containsKey(i) ? m_imageIdToDragId.get(i) : i;
    }
    
    Integer getDropImage(Integer i) {
    	return m_imageIdToDropId.containsKey(i) ? m_imageIdToDropId.get(i) : i;
    }

	int getGridMargin() {
		// Outer margin of the grid. The regular side margin is cast to int before halving, so 41.6
		// becomes 41 and then 20.
		return (int) m_data.m_displayService.getRegularSideMargin() / 2;
	}
	
	/**
	 * Largest square card that fits both three across and four down. The width minus one spacing
	 * and two grid margins is split by 3. The height minus a_matchTitleHeight, two margins and one
	 * spacing is split by 4. Example: a 1080x1920 screen with a regular margin of 40 (spacing 20,
	 * margins 40), a 192 px header and no footer gives min((1080-20-40)/3, (1920-192-40-20)/4) =
	 * min(340, 417) = 340.
	 */
	int getImageWidth(int a_matchTitleHeight){
		int screenWidth = m_data.m_displayService.getWidth();
		int screenHeight= m_data.m_displayService.getHeight();
		int vDelta= (int) getInbetweenImagesOverallSpacing();
		int hDelta= vDelta;
		int gridMargin= getGridMargin() * 2;
		return Math.min((screenWidth - hDelta - gridMargin) / 3, (screenHeight - a_matchTitleHeight - gridMargin - vDelta) / 4);
	}

	/**
	 * Same value as getGridMargin; loadQuestion halves it again for the gaps between grid cells.
	 */
	int getInbetweenImagesOverallSpacing() {
		return (int) m_data.m_displayService.getRegularSideMargin() / 2;
	}

	@Override
	public Date getLastQuestionStartTime() {
		return m_currentQuestionStartTime;
	}
	
	@Override
	public Integer getQuestionIcon(int a_level, int a_questionNumber) {
		// Level and question numbers are 1-based and map onto the 0-based table.
		return m_matchShapes[a_level - 1][a_questionNumber - 1].m_icon;
	}
	
	@Override
	public CApplicationController.TLessonType getType() {
		return m_data.m_lessonType;
	}

	@Override
	public void handleExitQuestion(int a_questionLevel) {
		// Clearing the start time makes any pending finishQuestion runnable drop its report. The
		// timer is stopped before the levels page is shown again.
		m_currentQuestionStartTime= null;
		m_data.endTimer();
		loadLevelsPage(a_questionLevel, false);
	}

	@Override
	public void handleTimeOut(){
		// Reloads the same level and question, with the start-of-section sound suppressed for that
		// one reload.
		m_playStartLevelSound= false;
		loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber);
	}

	@Override
	public boolean isExiting() {
		return false;
	}

	@Override
	public boolean isNewQuestion(int level, int questionNumber) {
		return false;
	}
	
	@Override
	public void loadLevelsPage(int a_startLevel, boolean a_resetProgress){
		// Empties the match layout before m_data draws the levels page into it, starting at
		// a_startLevel, with a_resetProgress passed through.
		RelativeLayout matchLayout = (RelativeLayout)findViewById(R.id.match_layout);
		MemoryManagement.clearView(matchLayout);
		
		m_data.loadLevelsPage(matchLayout, R.drawable.play_bg, 2, 4 , 3, a_startLevel, a_resetProgress, false, true);
	}
	
	@Override
	public void loadQuestion(final int m_currentLevel, final int m_currentQuestionNumber) {
        m_data.startNewQuestion();
        m_touchDownIsActive= false;

        GeneralServices.reportMemoryUsage("Match section; start load question");
    	if (m_data.m_configurationManager.isQuestionForPurchase(getType(), m_currentLevel, m_currentQuestionNumber)) {
    		m_data.endTimer();
    		loadLevelsPage(m_currentLevel, false);
    		return;
    	}
    	
    	int questionLevel= m_currentLevel;
    	int questionNumber= m_currentQuestionNumber;
    	// Example: if m_data reports question 13 as past a 12-question level, a call with level 1
    	// becomes level 2, question 1. With two levels, the same overflow on level 2 ends the
    	// timer and finishes level 2 instead.
    	if (m_data.isQuestionNumberExceedingLevelQuestionsNumber(m_currentLevel, m_currentQuestionNumber))
    	{
    		if (m_currentLevel + 1 > m_data.m_levelsNum){
            	m_data.endTimer();
                finishLevel(m_currentLevel);
                return;
            }
    		questionLevel= m_currentLevel + 1;
    		questionNumber= 1;
    	}
		// The start-of-section sound plays only for the first question of level 1, and not on a
		// timeout reload. The flag is reset right away so the next load behaves normally.
		if (questionLevel == 1 && questionNumber == 1 && m_playStartLevelSound)
			m_data.playStartSection();
		m_playStartLevelSound= true;
    	// Both m_data and this class keep a start time; the copy in this class is the one
    	// finishQuestion's delayed check reads.
    	m_data.m_currentQuestionStartTime= new Date();
	    m_data.m_currentLevel= questionLevel;
	    m_data.m_currentQuestionNumber= questionNumber;
		m_incorrectTries= 0;
    	m_currentQuestionStartTime= new Date();
    	RelativeLayout matchLayout= (RelativeLayout) findViewById(R.id.match_layout);
    	
    	m_data.clearWindow(matchLayout);

		matchLayout.setBackgroundResource(R.drawable.bg22);
        // Vertical split of the screen. The header is getDragTopMargin, the stack area is max(card
        // size, (height - header) / 5), the footer is getFooterHeight, and the grid area gets the
        // rest. On a 1920 px screen without ads and with 340 px cards: header 192, stack area
        // max(340, 345) = 345, footer 0, grid area 1920 - 192 - 345 = 1383.
        int overallHeight = m_data.m_displayService.getHeight();
        int headerTextAndTimerHeight= getDragTopMargin();
        int footerHeight= getFooterHeight();
        int imageWidth= getImageWidth(headerTextAndTimerHeight + footerHeight);
        int midSectionHeight= Math.max(imageWidth, (overallHeight - headerTextAndTimerHeight) / 5);
        int regularSideMargin= (int)m_data.m_displayService.getRegularSideMargin();

        RelativeLayout matchTitle = new RelativeLayout(this);
        // Fixed ids let the RelativeLayout rules below place the question area under the stack
        // area and the footer under the question area.
        matchTitle.setId(32);
        RelativeLayout.LayoutParams matchTitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, midSectionHeight);
        matchTitleLayoutParams.setMargins(0, getDragTopMargin(), 0, 0);

        RelativeLayout matchQuestion = new RelativeLayout(this);
        matchQuestion.setId(33);
        RelativeLayout.LayoutParams matchQuestionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, overallHeight - headerTextAndTimerHeight - midSectionHeight - footerHeight);
        matchQuestionLayoutParams.addRule(RelativeLayout.BELOW, matchTitle.getId());

        RelativeLayout matchQuestionFooter = new RelativeLayout(this);
        RelativeLayout.LayoutParams matchQuestionFooterLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
        matchQuestionFooterLayoutParams.addRule(RelativeLayout.BELOW, matchQuestion.getId());

        matchLayout.addView(matchTitle, matchTitleLayoutParams);
        matchLayout.addView(matchQuestion, matchQuestionLayoutParams);
        matchLayout.addView(matchQuestionFooter, matchQuestionFooterLayoutParams);
        
        // The exit button and the optional timer are added to the root after the three areas, so
        // they draw above them.
        m_data.addExitQuestionButton(matchLayout);
        
        if (m_data.m_configurationManager.isQuestionTimerEnabled()) {
	        m_data.m_currentQuestionTimerImage= new ImageView(this);
	        // The timer icon is 6/5 of the top menu button height, e.g. 120 px for a 100 px
	        // button. It is pinned top-right with the regular side margin.
	        int timerDimension = 6 * m_data.getTopMenuButtonHeight() / 5;
	        m_data.m_currentQuestionTimerImage.setBackgroundResource(R.drawable.timer0);
	        RelativeLayout.LayoutParams timerLayoutParameters = new RelativeLayout.LayoutParams(timerDimension, timerDimension);
	        timerLayoutParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        timerLayoutParameters.setMargins(0, regularSideMargin, regularSideMargin, 0);
	        matchLayout.addView(m_data.m_currentQuestionTimerImage, timerLayoutParameters);
        }

        // Clones first so shuffling does not reorder the pool stored in m_matchShapes, then keeps
        // the first nine ids of the shuffled copy.
        Integer[] imageIds= m_matchShapes[questionLevel - 1][questionNumber - 1].m_shapes.clone();
        m_data.m_randomService.shuffle(imageIds);
        Integer[] imagesToAdd= new Integer[s_numberOfShapesInQuestion];
        System.arraycopy(imageIds, 0, imagesToAdd, 0, s_numberOfShapesInQuestion);
        Integer[] targetImages= new Integer[s_numberOfShapesInQuestion];

        // Targets are looked up in the same order as the stack ids. addDragImages shuffles its own
        // copy again, however, so the stack order and the grid order are independent.
        for (int idx= 0; idx < s_numberOfShapesInQuestion; ++idx){
        	targetImages[idx]= getDropImage(imagesToAdd[idx]);   
        }
        m_currentQuestionDragLayout= addDragImages(matchTitle, imagesToAdd, imageWidth, imageWidth);

        // The adapter receives the targets and the card size. Grid gaps are half of
        // getInbetweenImagesOverallSpacing, e.g. 10 px when that value is 20.
        CMatchQuestion matchQuestionAdapter = new CMatchQuestion(this, targetImages, imageWidth, imageWidth);
        int gridMargin = getGridMargin();
        int hSpacing= getInbetweenImagesOverallSpacing() / 2;
        int vSpacing= hSpacing;

        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(matchQuestionAdapter);
        gridView.setHorizontalSpacing(hSpacing);
        gridView.setVerticalSpacing(vSpacing);

        RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The grid is sized to exactly three cards plus two gaps each way and centred in the
        // question area. If the adapter reports 340, the width is 3 * 340 + 2 * 10 = 1040.
        gridViewLayoutParams.width = 3 * matchQuestionAdapter.getImageWidth() + 2 * hSpacing;
        gridViewLayoutParams.height = 3 * matchQuestionAdapter.getImageHeight() + 2 * vSpacing;
        gridViewLayoutParams.setMargins(gridMargin, 0, gridMargin, 0);
        gridViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A transparent selector hides the default highlight on tapped cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setId(34);
        gridView.setOnItemClickListener(this);
        // Tracks whether a finger is on the grid, for onTouch. Returning false leaves the touch to
        // the grid, so item clicks still reach onItemClick.
        gridView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent e) {
		        final int action = e.getActionMasked();
		        if(action == MotionEvent.ACTION_DOWN)
		        	m_touchDownIsActive= true;
		        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		        	m_touchDownIsActive= false;
				return false;
			}
		});

        // The drag layer is given the current stack, grid and question numbers before any drag on
        // this question starts.
        m_dragLayer.setDragLayout(m_currentQuestionDragLayout);
        m_dragLayer.setDropGridView(gridView);
        m_dragLayer.setCurrentQuestion(questionLevel, questionNumber);
        matchQuestion.addView(gridView, gridViewLayoutParams);

        if(m_data.m_isAdsEngineActive){
			m_data.m_adsMediator.createAdaptiveBanner(matchLayout, true, getFooterHeight());
		}else {
    		Log.i("", "mk: no banner ads");
		}
        // The timer starts only after the whole question is on screen.
        m_data.startTimer();
        GeneralServices.reportMemoryUsage("Match section; end load question");
    }

	private int getFooterHeight() {
		// Footer height kept for the banner: 15% of the screen height with ads, else 0.
		return m_data.m_isAdsEngineActive ? (int) (.15 * m_data.m_displayService.getHeight()) : 0;
	}
    
    /**
     * Rebuilds both maps from scratch and registers sounds and result pictures with
     * m_dragController, so the controller must already exist. Several groups choose their sounds
     * from m_languageSoundsExist or the configured language. A later call for the same key
     * overwrites the earlier one.
     */
    public void matchDragDropIds() {
    	m_imageIdToDropId= new HashMap<Integer, Integer>();
    	m_imageIdToDragId= new HashMap<Integer, Integer>();
		// In each nnm triple the first id is the target, the second is the draggable picture, and
		// the third is the picture shown after a successful drop.
		addDropDragPairWithResultAndSound(R.drawable.nnm_1, R.drawable.nnm_2, R.drawable.nnm_3, R.raw.lion_sound);
		

		addDropDragPairWithResult(R.drawable.nnm_4, R.drawable.nnm_5, R.drawable.nnm_6);
		addDropDragPairWithResultAndSound(R.drawable.nnm_7, R.drawable.nnm_8, R.drawable.nnm_9, R.raw.cow_sound);
		addDropDragPairWithResultAndSound(R.drawable.nnm_10, R.drawable.nnm_11,R.drawable.nnm_12, R.raw.alligator_sound);
		addDropDragPairWithResultAndSound(R.drawable.nnm_13, R.drawable.nnm_14, R.drawable.nnm_15, R.raw.frog_sound);
		addDropDragPairWithResultAndSound(R.drawable.nnm_16, R.drawable.nnm_17, R.drawable.nnm_18, R.raw.dog_sound);
		addDropDragPairWithResultAndSound(R.drawable.nnm_19, R.drawable.nnm_20, R.drawable.nnm_21, R.raw.bear_sound);
		addDropDragPairWithResultAndSound(R.drawable.nnm_22, R.drawable.nnm_23,R.drawable.nnm_24, R.raw.goat_sound);
		addDropDragPairWithResultAndSound(R.drawable.nnm_25, R.drawable.nnm_26, R.drawable.nnm_27, R.raw.rabbit_sound);
		
		// addDragDropPair takes the draggable picture first. Here each odd bty id is dragged onto
		// the next even id.
		addDragDropPair(R.drawable.bty_1, R.drawable.bty_2);
		addDragDropPair(R.drawable.bty_3, R.drawable.bty_4);
		addDragDropPair(R.drawable.bty_5, R.drawable.bty_6);
		addDragDropPair(R.drawable.bty_7, R.drawable.bty_8);
		addDragDropPair(R.drawable.bty_9, R.drawable.bty_10);
		addDragDropPair(R.drawable.bty_11, R.drawable.bty_12);
		addDragDropPair(R.drawable.bty_13, R.drawable.bty_14);
		addDragDropPair(R.drawable.bty_15, R.drawable.bty_16);
		addDragDropPair(R.drawable.bty_17, R.drawable.bty_18);
		
		// addDropDragPair takes the target first, so each even rs id is dragged onto the odd id
		// before it.
		addDropDragPair(R.drawable.rs_1, R.drawable.rs_2);
		addDropDragPair(R.drawable.rs_3, R.drawable.rs_4);
		addDropDragPair(R.drawable.rs_5, R.drawable.rs_6);
		addDropDragPair(R.drawable.rs_7, R.drawable.rs_8);
		addDropDragPair(R.drawable.rs_9, R.drawable.rs_10);
		addDropDragPair(R.drawable.rs_11, R.drawable.rs_12);
		addDropDragPair(R.drawable.rs_13, R.drawable.rs_14);
		addDropDragPair(R.drawable.rs_15, R.drawable.rs_16);
		addDropDragPair(R.drawable.rs_17, R.drawable.rs_18);
		addDropDragPair(R.drawable.rs_19, R.drawable.rs_20);
		addDropDragPair(R.drawable.rs_21, R.drawable.rs_22);
		addDropDragPair(R.drawable.rs_23, R.drawable.rs_24);
		addDropDragPair(R.drawable.rs_25, R.drawable.rs_26);
		
		addDragDropPair(R.drawable.bby_1, R.drawable.bby_2);
		// bby pairs with sound use one sound and the default delay value 300.
		addDragDropPairWithSound(R.drawable.bby_3, R.drawable.bby_4, R.raw.emn_1_sound);
		addDragDropPair(R.drawable.bby_5, R.drawable.bby_6);
		addDragDropPairWithSound(R.drawable.bby_7, R.drawable.bby_8, R.raw.emn_11_sound);
		addDragDropPair(R.drawable.bby_9, R.drawable.bby_10);
		addDragDropPairWithSound(R.drawable.bby_11, R.drawable.bby_12, R.raw.emn_8_sound);
		addDragDropPairWithSound(R.drawable.bby_13, R.drawable.bby_14, R.raw.emn_3_sound);
		addDragDropPairWithSound(R.drawable.bby_15, R.drawable.bby_16, R.raw.emn_15_sound);
		addDragDropPairWithSound(R.drawable.bby_17, R.drawable.bby_18, R.raw.emn_13_sound);
		
		addDragDropPair(R.drawable.src_1, R.drawable.src_2);
		addDragDropPair(R.drawable.src_3, R.drawable.src_4);
		addDragDropPair(R.drawable.src_5, R.drawable.src_6);
		addDragDropPair(R.drawable.src_7, R.drawable.src_8);
		addDragDropPair(R.drawable.src_9, R.drawable.src_10);
		addDragDropPair(R.drawable.src_11, R.drawable.src_12);
		addDragDropPair(R.drawable.src_13, R.drawable.src_14);
		addDragDropPair(R.drawable.src_15, R.drawable.src_16);
		addDragDropPair(R.drawable.src_17, R.drawable.src_18);
		addDragDropPair(R.drawable.src_19, R.drawable.src_20);
		addDragDropPair(R.drawable.src_21, R.drawable.src_22);

		addDragDropPair(R.drawable.um_1, R.drawable.um_2);
		addDragDropPair(R.drawable.um_3, R.drawable.um_4);
		addDragDropPair(R.drawable.um_5, R.drawable.um_6);
		addDragDropPair(R.drawable.um_7, R.drawable.um_8);
		addDragDropPair(R.drawable.um_9, R.drawable.um_10);
		addDragDropPair(R.drawable.um_11, R.drawable.um_12);
		addDragDropPair(R.drawable.um_13, R.drawable.um_14);
		addDragDropPair(R.drawable.um_15, R.drawable.um_16);
		addDragDropPair(R.drawable.um_17, R.drawable.um_18);
		addDragDropPair(R.drawable.um_19, R.drawable.um_20);
		addDragDropPair(R.drawable.um_21, R.drawable.um_22);
		addDragDropPair(R.drawable.um_23, R.drawable.um_24);
		addDragDropPair(R.drawable.um_25, R.drawable.um_26);
		addDragDropPair(R.drawable.um_27, R.drawable.um_28);
		
		// Each sh picture is dragged onto its _1 partner.
		addDragDropPair(R.drawable.sh1, R.drawable.sh1_1);
		addDragDropPair(R.drawable.sh2, R.drawable.sh2_1);
		addDragDropPair(R.drawable.sh3, R.drawable.sh3_1);
		addDragDropPair(R.drawable.sh4, R.drawable.sh4_1);
		addDragDropPair(R.drawable.sh5, R.drawable.sh5_1);
		addDragDropPair(R.drawable.sh6, R.drawable.sh6_1);
		addDragDropPair(R.drawable.sh7, R.drawable.sh7_1);
		addDragDropPair(R.drawable.sh8, R.drawable.sh8_1);
		addDragDropPair(R.drawable.sh9, R.drawable.sh9_1);
		
		addDropDragPair(R.drawable.lt2_cl1, R.drawable.lt2_cl2);
		addDropDragPair(R.drawable.lt2_cl3, R.drawable.lt2_cl4);
		addDropDragPair(R.drawable.lt2_cl5, R.drawable.lt2_cl6);
		addDropDragPair(R.drawable.lt2_cl7, R.drawable.lt2_cl8);
		addDropDragPair(R.drawable.lt2_cl9, R.drawable.lt2_cl10);
		addDropDragPair(R.drawable.lt2_cl11, R.drawable.lt2_cl12);
		addDropDragPair(R.drawable.lt2_cl13, R.drawable.lt2_cl14);
		addDropDragPair(R.drawable.lt2_cl15, R.drawable.lt2_cl16);
		addDropDragPair(R.drawable.lt2_cl17, R.drawable.lt2_cl18);
		
		// The same lt2_nm pairs are stored in both branches. Only the spoken branch attaches a
		// number word.
		if (m_languageSoundsExist) {
			addDropDragPairWithSound(R.drawable.lt2_nm1, R.drawable.lt2_nm2,R.raw.one);
			addDropDragPairWithSound(R.drawable.lt2_nm3, R.drawable.lt2_nm4,R.raw.two);
			addDropDragPairWithSound(R.drawable.lt2_nm5, R.drawable.lt2_nm6,R.raw.three);
			addDropDragPairWithSound(R.drawable.lt2_nm7, R.drawable.lt2_nm8,R.raw.four);
			addDropDragPairWithSound(R.drawable.lt2_nm9, R.drawable.lt2_nm10,R.raw.five);
			addDropDragPairWithSound(R.drawable.lt2_nm11, R.drawable.lt2_nm12,R.raw.six);
			addDropDragPairWithSound(R.drawable.lt2_nm13, R.drawable.lt2_nm14,R.raw.seven);
			addDropDragPairWithSound(R.drawable.lt2_nm15, R.drawable.lt2_nm16,R.raw.eight);
			addDropDragPairWithSound(R.drawable.lt2_nm17, R.drawable.lt2_nm18,R.raw.nine);
		}
		else {
			addDropDragPair(R.drawable.lt2_nm1, R.drawable.lt2_nm2);
			addDropDragPair(R.drawable.lt2_nm3, R.drawable.lt2_nm4);
			addDropDragPair(R.drawable.lt2_nm5, R.drawable.lt2_nm6);
			addDropDragPair(R.drawable.lt2_nm7, R.drawable.lt2_nm8);
			addDropDragPair(R.drawable.lt2_nm9, R.drawable.lt2_nm10);
			addDropDragPair(R.drawable.lt2_nm11, R.drawable.lt2_nm12);
			addDropDragPair(R.drawable.lt2_nm13, R.drawable.lt2_nm14);
			addDropDragPair(R.drawable.lt2_nm15, R.drawable.lt2_nm16);
			addDropDragPair(R.drawable.lt2_nm17, R.drawable.lt2_nm18);
		}
		
		// The same car pairs are stored in both branches. With spoken sounds each car gets a word;
		// otherwise only cr_16 gets a sound effect.
		if (m_languageSoundsExist) {
			addDropDragPairWithSound(R.drawable.cr_1, R.drawable.cr_2, R.raw.blue);
			addDropDragPairWithSound(R.drawable.cr_3, R.drawable.cr_4, R.raw.pink);
			addDropDragPairWithSound(R.drawable.cr_5, R.drawable.cr_6, R.raw.yellow);
			addDropDragPairWithSound(R.drawable.cr_7, R.drawable.cr_8, R.raw.gray);
			addDropDragPairWithSound(R.drawable.cr_9, R.drawable.cr_10, R.raw.red);
			addDropDragPairWithSound(R.drawable.cr_11, R.drawable.cr_12, R.raw.green);
			addDropDragPairWithSound(R.drawable.cr_13, R.drawable.cr_14, R.raw.orange);
			addDropDragPairWithSound(R.drawable.cr_15, R.drawable.cr_16, R.raw.black);
			addDropDragPairWithSound(R.drawable.cr_17, R.drawable.cr_18, R.raw.purple);
		}
		else {
			addDropDragPair(R.drawable.cr_1, R.drawable.cr_2);
			addDropDragPair(R.drawable.cr_3, R.drawable.cr_4);
			addDropDragPair(R.drawable.cr_5, R.drawable.cr_6);
			addDropDragPair(R.drawable.cr_7, R.drawable.cr_8);
			addDropDragPair(R.drawable.cr_9, R.drawable.cr_10);
			addDropDragPair(R.drawable.cr_11, R.drawable.cr_12);
			addDropDragPair(R.drawable.cr_13, R.drawable.cr_14);
			addDropDragPairWithSound(R.drawable.cr_15, R.drawable.cr_16, R.raw.police_car_02);
			addDropDragPair(R.drawable.cr_17, R.drawable.cr_18);
		}
		
		if (m_languageSoundsExist) {
			// Each bubble picture is its own target, so these pairs only attach a word sound.
			// Without spoken sounds no entry is made, and getDropImage still returns the same id
			// through its fallback.
			addDragDropPairWithSound(R.drawable.bms_4, R.drawable.bms_4, R.raw.big);
			addDragDropPairWithSound(R.drawable.bms_5, R.drawable.bms_5, R.raw.medium);
			addDragDropPairWithSound(R.drawable.bms_6, R.drawable.bms_6, R.raw.small);
			addDragDropPairWithSound(R.drawable.bms_19, R.drawable.bms_19, R.raw.big);
			addDragDropPairWithSound(R.drawable.bms_20, R.drawable.bms_20, R.raw.medium);
			addDragDropPairWithSound(R.drawable.bms_21, R.drawable.bms_21, R.raw.small);
			addDragDropPairWithSound(R.drawable.bms_22, R.drawable.bms_22, R.raw.big);
			addDragDropPairWithSound(R.drawable.bms_23, R.drawable.bms_23, R.raw.medium);
			addDragDropPairWithSound(R.drawable.bms_24, R.drawable.bms_24, R.raw.small);
		}
		
		// lt2_hnd pairs get number words whether or not m_languageSoundsExist is set.
		addDropDragPairWithSound(R.drawable.lt2_hnd1, R.drawable.lt2_hnd2, R.raw.one);
		addDropDragPairWithSound(R.drawable.lt2_hnd3, R.drawable.lt2_hnd4, R.raw.two);
		addDropDragPairWithSound(R.drawable.lt2_hnd5, R.drawable.lt2_hnd6, R.raw.three);
		addDropDragPairWithSound(R.drawable.lt2_hnd7, R.drawable.lt2_hnd8, R.raw.four);
		addDropDragPairWithSound(R.drawable.lt2_hnd9, R.drawable.lt2_hnd10, R.raw.five);
		addDropDragPairWithSound(R.drawable.lt2_hnd11, R.drawable.lt2_hnd12, R.raw.six);
		addDropDragPairWithSound(R.drawable.lt2_hnd13, R.drawable.lt2_hnd14, R.raw.seven);
		addDropDragPairWithSound(R.drawable.lt2_hnd15, R.drawable.lt2_hnd16, R.raw.eight);
		addDropDragPairWithSound(R.drawable.lt2_hnd17, R.drawable.lt2_hnd18, R.raw.nine);		

		addDropDragPair(R.drawable.lt2_hm1, R.drawable.lt2_hm2);
		addDropDragPair(R.drawable.lt2_hm3, R.drawable.lt2_hm4);
		addDropDragPair(R.drawable.lt2_hm5, R.drawable.lt2_hm6);
		addDropDragPair(R.drawable.lt2_hm7, R.drawable.lt2_hm8);
		addDropDragPair(R.drawable.lt2_hm9, R.drawable.lt2_hm10);
		addDropDragPair(R.drawable.lt2_hm11, R.drawable.lt2_hm12);
		addDropDragPair(R.drawable.lt2_hm13, R.drawable.lt2_hm14);
		addDropDragPair(R.drawable.lt2_hm15, R.drawable.lt2_hm16);
		addDropDragPair(R.drawable.lt2_hm17, R.drawable.lt2_hm18);
		
		addDropDragPair(R.drawable.lt2_tl1, R.drawable.lt2_tl2);
		addDropDragPair(R.drawable.lt2_tl3, R.drawable.lt2_tl4);
		addDropDragPair(R.drawable.lt2_tl5, R.drawable.lt2_tl6);
		addDropDragPairWithSound(R.drawable.lt2_tl7, R.drawable.lt2_tl8, R.raw.hammering_02);
		addDropDragPair(R.drawable.lt2_tl9, R.drawable.lt2_tl10);
		addDropDragPair(R.drawable.lt2_tl11, R.drawable.lt2_tl12);
		addDropDragPair(R.drawable.lt2_tl13, R.drawable.lt2_tl14);
		addDropDragPair(R.drawable.lt2_tl15, R.drawable.lt2_tl16);
		addDropDragPair(R.drawable.lt2_tl17, R.drawable.lt2_tl18);
		
		// With spoken sounds each an picture gets two sounds, a word and then an effect, with the
		// default delay value 300. an_17 is left out of this branch, matching the spoken-word
		// pools. Without spoken sounds a single effect is used and an_17 is included.
		if (m_languageSoundsExist){
			Integer[] soundId1= {R.raw.lion, R.raw.lion_sound};
			addDragDropPairWithSound(R.drawable.an_1, R.drawable.an_2,soundId1);
			Integer[] soundId2= {R.raw.rabbit, R.raw.rabbit_sound};
			addDragDropPairWithSound(R.drawable.an_3, R.drawable.an_4,soundId2);
			Integer[] soundId3= {R.raw.zebra, R.raw.zebra_sound};
			addDragDropPairWithSound(R.drawable.an_7, R.drawable.an_8,soundId3);
			Integer[] soundId4= {R.raw.bear, R.raw.bear_sound};			
			addDragDropPairWithSound(R.drawable.an_13, R.drawable.an_14,soundId4);
			Integer[] soundId5= {R.raw.dog, R.raw.dog_sound};			
			addDragDropPairWithSound(R.drawable.an_9, R.drawable.an_10,soundId5);
			Integer[] soundId7= {R.raw.sheep, R.raw.goat_sound};			
			addDragDropPairWithSound(R.drawable.an_19, R.drawable.an_20,soundId7);
			Integer[] soundId8= {R.raw.hippopotamus, R.raw.hippopotamus_sound};			
			addDragDropPairWithSound(R.drawable.an_21, R.drawable.an_22,soundId8);
			Integer[] soundId9= {R.raw.cow, R.raw.cow_sound};			
			addDragDropPairWithSound(R.drawable.an_23, R.drawable.an_24,soundId9);
			Integer[] soundId10= {R.raw.pig, R.raw.pig_sound};			
			addDragDropPairWithSound(R.drawable.an_27, R.drawable.an_28,soundId10);
			Integer[] soundId11= {R.raw.elephant, R.raw.elephant_sound};			
			addDragDropPairWithSound(R.drawable.an_29, R.drawable.an_30,soundId11);
			Integer[] soundId12= {R.raw.rhinoceros, R.raw.rhinoceros_sound};			
			addDragDropPairWithSound(R.drawable.an_31, R.drawable.an_32,soundId12);
		}
		else {
			addDragDropPairWithSound(R.drawable.an_1, R.drawable.an_2,R.raw.lion_sound);
			addDragDropPairWithSound(R.drawable.an_3, R.drawable.an_4,R.raw.rabbit_sound);
			addDragDropPairWithSound(R.drawable.an_7, R.drawable.an_8,R.raw.zebra_sound);
			addDragDropPairWithSound(R.drawable.an_9, R.drawable.an_10,R.raw.dog_sound);
			addDragDropPairWithSound(R.drawable.an_13, R.drawable.an_14,R.raw.bear_sound);
			addDragDropPairWithSound(R.drawable.an_17, R.drawable.an_18,R.raw.tiger_sound);
			addDragDropPairWithSound(R.drawable.an_19, R.drawable.an_20,R.raw.goat_sound);
			addDragDropPairWithSound(R.drawable.an_21, R.drawable.an_22,R.raw.hippopotamus_sound);
			addDragDropPairWithSound(R.drawable.an_23, R.drawable.an_24,R.raw.cow_sound);
			addDragDropPairWithSound(R.drawable.an_27, R.drawable.an_28,R.raw.pig_sound);
			addDragDropPairWithSound(R.drawable.an_29, R.drawable.an_30,R.raw.elephant_sound);
			addDragDropPairWithSound(R.drawable.an_31, R.drawable.an_32,R.raw.rhinoceros_sound);
		}
		
		//prt
		addDragDropPair(R.drawable.prt_1, R.drawable.prt_2);
		addDragDropPairWithSound(R.drawable.prt_3, R.drawable.prt_4, R.raw.golf_ball_hit);
		addDragDropPair(R.drawable.prt_7, R.drawable.prt_8);
		addDragDropPairWithSound(R.drawable.prt_9, R.drawable.prt_10, R.raw.arrow_hit);
		addDragDropPair(R.drawable.prt_11, R.drawable.prt_12);
		addDragDropPairWithSound(R.drawable.prt_13, R.drawable.prt_14, R.raw.gunshot_03);
		addDragDropPair(R.drawable.prt_15, R.drawable.prt_16);
		addDragDropPair(R.drawable.prt_17, R.drawable.prt_18);
		addDragDropPair(R.drawable.prt_19, R.drawable.prt_20);
		addDragDropPair(R.drawable.prt_21, R.drawable.prt_22);
		addDragDropPair(R.drawable.prt_23, R.drawable.prt_24);
		addDragDropPair(R.drawable.prt_25, R.drawable.prt_26);
		addDragDropPair(R.drawable.prt_27, R.drawable.prt_28);
		addDragDropPair(R.drawable.prt_29, R.drawable.prt_30);
		
		// Shape pairs register with delay value 0. Non-English setups get the shape sound only.
		// English gets R.raw.red, blue or green followed by the shape sound.
		if (!m_data.m_configurationManager.isEnglish()) {
			addDropDragPairWithSound(R.drawable.cc1, R.drawable.cc2, R.raw.triangle, 0L);
			addDropDragPairWithSound(R.drawable.cc3, R.drawable.cc4, R.raw.triangle, 0L);
			addDropDragPairWithSound(R.drawable.cc5, R.drawable.cc6, R.raw.triangle, 0L);
			
			addDropDragPairWithSound(R.drawable.cc7, R.drawable.cc8, R.raw.circle, 0L);
			addDropDragPairWithSound(R.drawable.cc9, R.drawable.cc10, R.raw.circle, 0L);
			addDropDragPairWithSound(R.drawable.cc11, R.drawable.cc12, R.raw.circle, 0L);
			
			addDropDragPairWithSound(R.drawable.cc13, R.drawable.cc14, R.raw.square, 0L);
			addDropDragPairWithSound(R.drawable.cc15, R.drawable.cc16, R.raw.square, 0L);
			addDropDragPairWithSound(R.drawable.cc17, R.drawable.cc18, R.raw.square, 0L);
		}
		else {
			addDropDragPairWithSound(R.drawable.cc1, R.drawable.cc2, R.raw.red, R.raw.triangle, 0L);
			addDropDragPairWithSound(R.drawable.cc3, R.drawable.cc4, R.raw.blue, R.raw.triangle, 0L);
			addDropDragPairWithSound(R.drawable.cc5, R.drawable.cc6, R.raw.green, R.raw.triangle, 0L);
			
			addDropDragPairWithSound(R.drawable.cc7, R.drawable.cc8, R.raw.red, R.raw.circle, 0L);
			addDropDragPairWithSound(R.drawable.cc9, R.drawable.cc10, R.raw.blue, R.raw.circle, 0L);
			addDropDragPairWithSound(R.drawable.cc11, R.drawable.cc12, R.raw.green, R.raw.circle, 0L);
			
			addDropDragPairWithSound(R.drawable.cc13, R.drawable.cc14, R.raw.red, R.raw.square, 0L);
			addDropDragPairWithSound(R.drawable.cc15, R.drawable.cc16, R.raw.blue, R.raw.square, 0L);
			addDropDragPairWithSound(R.drawable.cc17, R.drawable.cc18, R.raw.green, R.raw.square, 0L);
		}
		
		addDragDropPair(R.drawable.lt2_occ1, R.drawable.lt2_occ2); 
		addDragDropPairWithSound(R.drawable.lt2_occ3, R.drawable.lt2_occ4, R.raw.police_whistle_short); 
		addDragDropPair(R.drawable.lt2_occ5, R.drawable.lt2_occ6); 
		addDragDropPair(R.drawable.lt2_occ7, R.drawable.lt2_occ8); 
		addDragDropPair(R.drawable.lt2_occ9, R.drawable.lt2_occ10); 
		addDragDropPair(R.drawable.lt2_occ11, R.drawable.lt2_occ12); 
		addDragDropPair(R.drawable.lt2_occ13, R.drawable.lt2_occ14); 
		addDragDropPair(R.drawable.lt2_occ15, R.drawable.lt2_occ16); 
		addDragDropPair(R.drawable.lt2_occ17, R.drawable.lt2_occ18);
		
		// lt1_anm pairs always carry a sound. The lt1_anm5/lt1_anm6 pair is stored even when noPig
		// drops lt1_anm6 from the question pool.
		addDropDragPairWithSound(R.drawable.lt1_anm1, R.drawable.lt1_anm2, R.raw.bird);
		addDropDragPairWithSound(R.drawable.lt1_anm3, R.drawable.lt1_anm4, R.raw.cow);
		addDropDragPairWithSound(R.drawable.lt1_anm5, R.drawable.lt1_anm6, R.raw.pig);
		addDropDragPairWithSound(R.drawable.lt1_anm7, R.drawable.lt1_anm8, R.raw.camel);
		addDropDragPairWithSound(R.drawable.lt1_anm9, R.drawable.lt1_anm10, R.raw.turtle);
		addDropDragPairWithSound(R.drawable.lt1_anm11, R.drawable.lt1_anm12, R.raw.monkey);
		addDropDragPairWithSound(R.drawable.lt1_anm13, R.drawable.lt1_anm14, R.raw.snail);
		addDropDragPairWithSound(R.drawable.lt1_anm15, R.drawable.lt1_anm16, R.raw.alligator);
		addDropDragPairWithSound(R.drawable.lt1_anm17, R.drawable.lt1_anm18, R.raw.fish);
		addDropDragPairWithSound(R.drawable.lt1_anm21, R.drawable.lt1_anm22, R.raw.snake);
		addDropDragPairWithSound(R.drawable.lt1_anm31, R.drawable.lt1_anm32, R.raw.lion);
		addDropDragPairWithSound(R.drawable.lt1_anm33, R.drawable.lt1_anm34, R.raw.zebra);
		
		addDropDragPairWithSound(R.drawable.lt3_dr1, R.drawable.lt3_dr2, R.raw.bus_sound_3);
		addDropDragPairWithSound(R.drawable.lt3_dr3, R.drawable.lt3_dr4, R.raw.car_honk_02);
		addDropDragPairWithSound(R.drawable.lt3_dr5, R.drawable.lt3_dr6, R.raw.car_speeds_up);
		addDropDragPairWithSound(R.drawable.lt3_dr7, R.drawable.lt3_dr8, R.raw.car_start_1);
		addDropDragPairWithSound(R.drawable.lt3_dr9, R.drawable.lt3_dr10, R.raw.car_honk);
		addDropDragPairWithSound(R.drawable.lt3_dr11, R.drawable.lt3_dr12, R.raw.truck_sound);
		addDropDragPairWithSound(R.drawable.lt3_dr13, R.drawable.lt3_dr14, R.raw.truck_pass);
		addDropDragPairWithSound(R.drawable.lt3_dr15, R.drawable.lt3_dr16, R.raw.car_start_2);
		addDropDragPairWithSound(R.drawable.lt3_dr17, R.drawable.lt3_dr18, R.raw.cable_car_2);
		
		addDragDropPair(R.drawable.anm1, R.drawable.anm2);	
		addDragDropPair(R.drawable.anm3, R.drawable.anm4);	
		addDragDropPair(R.drawable.anm5, R.drawable.anm6);	
		addDragDropPairWithSound(R.drawable.anm7, R.drawable.anm8, R.raw.rooster_sound);	
		addDragDropPairWithSound(R.drawable.anm9, R.drawable.anm10, R.raw.frog_sound);	
		addDragDropPairWithSound(R.drawable.anm11, R.drawable.anm12, R.raw.tropical_bird_sound);	
		addDragDropPairWithSound(R.drawable.anm13, R.drawable.anm14, R.raw.penguin_sound);	
		addDragDropPairWithSound(R.drawable.anm15, R.drawable.anm16, R.raw.cow_sound);	
		addDragDropPairWithSound(R.drawable.anm17, R.drawable.anm18, R.raw.cat_sound);	
		
		
		// Many-to-one pairs: several draggable pictures share one target. m_imageIdToDropId gets a
		// distinct entry per picture, but m_imageIdToDragId keeps only the last one added for each
		// shared target, e.g. nm maps back to nm4.
		addDragDropPair(R.drawable.pg1, R.drawable.pg);
		addDragDropPair(R.drawable.pg2, R.drawable.pg);
		addDragDropPair(R.drawable.pg3, R.drawable.pg);
		addDragDropPair(R.drawable.pg4, R.drawable.pg);
		addDragDropPair(R.drawable.sch1, R.drawable.sch);
		addDragDropPair(R.drawable.sch4, R.drawable.sch);
		addDragDropPair(R.drawable.se3, R.drawable.se);
		addDragDropPair(R.drawable.se4, R.drawable.se);
		addDragDropPair(R.drawable.sp1, R.drawable.sp);
		addDragDropPair(R.drawable.tr1, R.drawable.tr);
		addDragDropPair(R.drawable.tr4, R.drawable.tr);
		addDragDropPair(R.drawable.wt2, R.drawable.wt);
		addDragDropPair(R.drawable.wt4, R.drawable.wt);
		addDragDropPair(R.drawable.abc1, R.drawable.abc);
		addDragDropPair(R.drawable.abc2, R.drawable.abc);
		addDragDropPair(R.drawable.abc3, R.drawable.abc);
		addDragDropPair(R.drawable.abc4, R.drawable.abc);
		addDragDropPair(R.drawable.cl1, R.drawable.cl);
		addDragDropPair(R.drawable.cl2, R.drawable.cl);
		addDragDropPair(R.drawable.cl3, R.drawable.cl);
		addDragDropPair(R.drawable.cl4, R.drawable.cl);
		addDragDropPair(R.drawable.el1, R.drawable.el);
		addDragDropPair(R.drawable.el2, R.drawable.el);
		addDragDropPair(R.drawable.el3, R.drawable.el);
		addDragDropPair(R.drawable.el4, R.drawable.el);
		addDragDropPair(R.drawable.fd1, R.drawable.fd);
		addDragDropPair(R.drawable.fd2, R.drawable.fd);
		addDragDropPair(R.drawable.fd3, R.drawable.fd);
		addDragDropPair(R.drawable.fd4, R.drawable.fd);
		addDragDropPair(R.drawable.jn2, R.drawable.jn);
		addDragDropPair(R.drawable.jn3, R.drawable.jn);
		
		addDragDropPair(R.drawable.bl1, R.drawable.bl);
		addDragDropPair(R.drawable.bl2, R.drawable.bl);
		addDragDropPair(R.drawable.bl3, R.drawable.bl);
		addDragDropPair(R.drawable.bl4, R.drawable.bl);
		addDragDropPair(R.drawable.frm1, R.drawable.frm);
		addDragDropPair(R.drawable.frm3, R.drawable.frm);
		addDragDropPair(R.drawable.fr1, R.drawable.fr);
		addDragDropPair(R.drawable.fr2, R.drawable.fr);
		addDragDropPair(R.drawable.fr3, R.drawable.fr);
		addDragDropPair(R.drawable.fr4, R.drawable.fr);
		addDragDropPair(R.drawable.ic2, R.drawable.ic);
		addDragDropPair(R.drawable.ins1, R.drawable.ins);
		addDragDropPair(R.drawable.ins3, R.drawable.ins);
		addDragDropPair(R.drawable.by2, R.drawable.by);
		addDragDropPair(R.drawable.kt1, R.drawable.kt);
		addDragDropPair(R.drawable.kt3, R.drawable.kt);
		addDragDropPair(R.drawable.md2, R.drawable.md);
		addDragDropPair(R.drawable.mu2, R.drawable.mu);
		addDragDropPair(R.drawable.mu3, R.drawable.mu);
		addDragDropPair(R.drawable.nm1, R.drawable.nm);
		addDragDropPair(R.drawable.nm2, R.drawable.nm);
		addDragDropPair(R.drawable.nm3, R.drawable.nm);
		addDragDropPair(R.drawable.nm4, R.drawable.nm);
    }
    
    @Override
    public void onClick(View v) {
    }

	@Override
	public void onConfigurationChanged(Configuration a_newConfig) {
		super.onConfigurationChanged(a_newConfig);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	GeneralServices.reportMemoryUsage("Begin Match section create ");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);          
        setContentView(R.layout.match);

        m_data= new CMultiLevelsLessonData(this, CApplicationController.TLessonType.MATCH);
        // Backgrounds for question icons with 0 to 3 stars, plus the locked background, used by
        // m_data when it draws the levels page.
        m_data.m_questionIconBackgrounds= new Integer[]{
                R.drawable.match_0_stars,
                R.drawable.match_1_stars,
                R.drawable.match_2_stars,
                R.drawable.match_3_stars
        };  
        m_data.m_questionIconLockBackground= R.drawable.match_locked;
        // Time-out value handed to m_data; handleTimeOut is this lesson's callback for a question
        // that runs out of time.
        m_data.m_timeOut= 90;

        m_dragController = new CDragController(this);
        // The drag layer from the layout reports back to this lesson and listens to the
        // controller. The controller uses card_red_4 as the background of cells that no longer
        // accept a drop, and onItemClick reads that id back.
        m_dragLayer = (CDragLayer) findViewById(R.id.match_drag_layer);
        m_dragLayer.setLesson(this);
        m_dragLayer.setDragController(m_dragController);
        m_dragController.setDragListener(m_dragLayer);
        m_dragController.setDropBackgroundImageId(R.drawable.card_red_4);
        // Number of questions before an ad is loaded, drawn from CRandomService.rand(1, 2).
        m_data.m_numberOfQuestionsToLoadAdAfter= CRandomService.rand(1, 2);

		m_languageSoundsExist= true;
        fillQuestions();
        matchDragDropIds();
    	m_dragController.setDropMap(m_imageIdToDropId);

        GeneralServices.reportMemoryUsage("Match section; before load levels page");
        loadLevelsPage(1, true);
        m_data.turnOnLessonMusic();
        GeneralServices.reportMemoryUsage("Match section; after load levels page");
    }

    public void onDistroy() {
        // Calls super.onDestroy, then drops the reverse map, the question table and the lesson
        // data after clearing the root layout.
        super.onDestroy();

        m_imageIdToDragId.clear();
        m_imageIdToDragId= null;
        m_matchShapes= null;
        m_data.clearWindow(findViewById(R.id.match_layout));
        m_data= null;
    }
    
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if (m_currentQuestionDragLayout.getChildCount() == 0)
    		return;

    	if (!startSelection())
    		return;

        Log.i("MatchLesson: onItemClick", "clicked on view at position:" + position);

        CDragableImageView dragView= (CDragableImageView) m_currentQuestionDragLayout.getChildAt(m_currentQuestionDragLayout.getChildCount() - 1);
        final CDragableImageView clickedView= (CDragableImageView) view;
        if (!clickedView.m_acceptDrop || !dragView.m_enableDrag){
        	// The guard is released at once and again after 100 ms on this early-return path.
        	endSelection();
        	new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				endSelection();
    			}
    		}, 100);
        	m_dragController.cancelDrag();
        	return;
        }
        
        // Start drag.
        startDrag(dragView);
   
        // A match means the top picture's drop id equals the tapped cell's view id. The cell's
        // m_acceptDrop is cleared before the drop completes, so it refuses further drops.
        if (dragView.getDropId() == clickedView.getId()) {
        	clickedView.m_acceptDrop= false;
        	dragView.onDropCompleted(clickedView, true);
        }
        else{
            // After 1000 ms the cell returns to the white card if it still accepts drops. If it
            // was matched in the meantime, it takes the controller's filled background instead.
            clickedView.setBackgroundResource(R.drawable.incorrect_answer_bg);
            new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
            		Integer backgroundColor;
					if (clickedView.m_acceptDrop)
						backgroundColor= R.drawable.card_white_4;
					else
						backgroundColor= m_dragController.getDropBackgroundImageId();
					clickedView.setBackgroundResource(backgroundColor);
				}
			}, 1000);

            // The miss sound is started from a posted runnable, and its MediaPlayer is released
            // when playback completes. A null player from playRawAudioFile is skipped.
            new Handler().post(new Runnable() {
				@Override
				public void run() {
                    MediaPlayer mp= m_data.m_examAudioPlayer.playRawAudioFile(R.raw.cartoon_sounds_bong_spring_01);
                    if (mp != null){
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    }				}
            	});
        }

        // On both outcomes the guard is released after 100 ms, while the drag started above is
        // cancelled at once.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				endSelection();
			}
		}, 100);

        m_dragController.cancelDrag();
    }

    private void endSelection() {
    	m_clickIsStillHandled= false;		
	}

	@Override
    public boolean onLongClick(View v) {
      return true;
    }

    @Override
    public void onPause() {
    	// Lesson pause runs before super.onPause. onResume hides the system bars, calls super,
    	// then resumes the lesson.
    	m_data.pauseLesson();
        super.onPause();
    }

    @Override
    public void onResume() {
		ViewService.hideSystemUI(this);
        super.onResume();
		m_data.resumeLesson();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent ev) {
    	
    	if (ev.getAction() != MotionEvent.ACTION_DOWN || m_touchDownIsActive)
    		return false;

    	return startDrag(v);
    }

	private synchronized boolean startDrag(View dragView) {
		// Each stack picture is a CDragableImageView passed as an IDragSource, serving as both the
		// source and the info argument with a move action. The method returns true on every call.
		IDragSource dragSource= (IDragSource) dragView;
		m_dragController.startDrag(dragView, dragSource, dragSource, CDragController.DRAG_ACTION_MOVE);
    	return true;
	}

	private synchronized boolean startSelection() {
    	// Claims the tap guard unless a tap is still being handled or the drag controller reports
    	// a drag in progress. It shares this object's lock with onTouch, startDrag and
    	// onItemClick.
    	if (m_clickIsStillHandled || m_dragController.isDragHandled())
    		return false;
		m_clickIsStillHandled= true;
		return true;
	}

	@Override
	public void setComplexityLevel(int complexityLevel) {
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        	ViewService.hideSystemUI(this);
    }
}

/*
 * Runs a picture-matching memory game as a full-screen portrait Android activity whose level and
 * question state, navigation and sounds are kept in a CMultiLevelsLessonData object. onCreate
 * builds that object and fills a table of card-image arrays, 2 levels of 12 questions each, plus
 * an image-to-sound map, then shows the levels page. loadQuestion lays out a header with a clock,
 * a grid of cards driven by a CMemoryQuestion that serves as both adapter and click listener, and
 * a footer or ad banner. It then starts a one-second Timer whose background ticks post to
 * m_handler, which redraws the clock digits on the UI thread. Grid size follows a complexity
 * value: 3x4, 4x5 or 5x6 cards.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavik.tech.general.utils.GeneralServices;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.ViewService;
import com.sari.lib.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CMemoryLesson  extends Activity implements ILesson
{
	/**
	 * Rebuilt by every loadQuestion; until the first question loads it is null, so
	 * getCurrentQuestionStars would throw.
	 */
	CMemoryQuestion											m_currentQuestion;
	/**
	 * Indexed [level - 1][questionNumber - 1]; each entry holds the card image ids of one
	 * question.
	 */
	private CMemoryQuestionData[][]							m_questionShapes;
	private boolean         								m_isExitingQuestion;
	private CMultiLevelsLessonData 							m_data;
	/**
	 * -1 means no complexity was set, so getComplexity derives one from the current level and
	 * question; setComplexityLevel stores only 1 to 3.
	 */
	private int     		  								m_complexity = -1;
	/**
	 * Created anew in each loadQuestion; its layout height is what updateTimerLayout sizes the
	 * digits from.
	 */
	private RelativeLayout m_currentQuestionTimerLayout;
    /**
     * Replaced on each startTimer because a cancelled java.util.Timer cannot schedule new tasks;
     * onDestroy cancels the last one.
     */
    Timer                       							m_currentQuestionTimer = new Timer();
    /**
     * Seconds counted for the current question: reset to 0 in startTimer, increased on the Timer
     * thread and read on the UI thread when drawing.
     */
    private int                     						m_currentQuestionEllapsedTime;
    /**
     * Maps a card's drawable id to the raw sound id passed to CMemoryQuestion; filled once in
     * fillQuestions.
     */
    private HashMap<Integer, Integer>						m_imagesAudio;

    
    private TextView addTimer()
    {
    	Timer timer = new Timer();
    	CTimerTask t = new CTimerTask(this);
    
    	timer.scheduleAtFixedRate(t,0, 1000);				// Schedule task
    	return t.getTimerTextView();
    }
    
    /**
     * Builds the sound map and the per-question image table; it reads m_data's level and question
     * counts, so it must run after m_data is created in onCreate.
     */
    private void fillQuestions()
	{
		// The assignments at the end write up to [1][11], so m_levelsNum must be at least 2 and
		// m_levelQuestionsNum at least 12, or an ArrayIndexOutOfBoundsException is thrown.
		m_questionShapes = new CMemoryQuestionData[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
		m_imagesAudio = new HashMap<Integer, Integer>();

		// sounds played for the matching card images
		m_imagesAudio.put(R.drawable.mm_an1, R.raw.lion_sound);
		m_imagesAudio.put(R.drawable.mm_an2, R.raw.goat_sound);
		m_imagesAudio.put(R.drawable.mm_an3, R.raw.tropical_bird_sound);
		m_imagesAudio.put(R.drawable.mm_an5, R.raw.elephant_sound);
		m_imagesAudio.put(R.drawable.mm_an6, R.raw.zebra_sound);
		m_imagesAudio.put(R.drawable.mm_an7, R.raw.dog_sound);
		m_imagesAudio.put(R.drawable.mm_an8, R.raw.cow_sound);
		m_imagesAudio.put(R.drawable.mm_an10, R.raw.horse_sound);
		m_imagesAudio.put(R.drawable.mm_an11, R.raw.tiger_sound);
		m_imagesAudio.put(R.drawable.mm_an13, R.raw.bird_sound);
		m_imagesAudio.put(R.drawable.mm_an14, R.raw.chicken_sound);
		
		// Several images share one sound, for example chicken_sound for mm_an14 and mm_fr_4;
		// values may repeat, but a repeated key would overwrite the earlier sound.
		m_imagesAudio.put(R.drawable.mm_fr_2, R.raw.pig_sound);
		m_imagesAudio.put(R.drawable.mm_fr_3, R.raw.rooster_sound);
		m_imagesAudio.put(R.drawable.mm_fr_4, R.raw.chicken_sound);
		m_imagesAudio.put(R.drawable.mm_fr_5, R.raw.fox_sound);
		m_imagesAudio.put(R.drawable.mm_fr_6, R.raw.goat_sound);
		m_imagesAudio.put(R.drawable.mm_fr_7, R.raw.cow_sound);
		m_imagesAudio.put(R.drawable.mm_fr_9, R.raw.cat_sound);
		m_imagesAudio.put(R.drawable.mm_fr_12, R.raw.goat_sound);
		m_imagesAudio.put(R.drawable.mm_fr_13, R.raw.rabbit_sound);
		m_imagesAudio.put(R.drawable.mm_fr_14, R.raw.dog_sound);
		m_imagesAudio.put(R.drawable.mm_fr_15, R.raw.chick_sound);
		
		// Images with no entry here, such as lt1_br2, get no sound from this map.
		m_imagesAudio.put(R.drawable.lt1_br1, R.raw.parrot_sound);
		m_imagesAudio.put(R.drawable.lt1_br5, R.raw.toucan_sound);
		m_imagesAudio.put(R.drawable.lt1_br6, R.raw.bird_sound);
		m_imagesAudio.put(R.drawable.lt1_br8, R.raw.owl_sound);
		m_imagesAudio.put(R.drawable.lt1_br11, R.raw.tropical_bird_sound);
		
        // Each array is one question's card pool of 15 or 16 ids, against 30 cells in the largest
        // 5x6 grid; element 0 is also the question's icon on the levels page, via getQuestionIcon,
        // so reordering an array changes that icon.
        Integer[] m_thumbIdsLt1Br = {
        		R.drawable.lt1_br1,
        		R.drawable.lt1_br2,
        		R.drawable.lt1_br8,
        		R.drawable.lt1_br7,
        		R.drawable.lt1_br5,
        		R.drawable.lt1_br6,
        		R.drawable.lt1_br3,
        		R.drawable.lt1_br4,
        		R.drawable.lt1_br9,
        		R.drawable.lt1_br11,
        		R.drawable.lt1_br12,
        		R.drawable.lt1_br13,
        		R.drawable.lt1_br15,
        		R.drawable.lt1_br16,
        		R.drawable.lt1_br17,  
        		R.drawable.lt1_br18  
        };

        Integer[] m_thumbIdsMmFd = {
        		R.drawable.mm_fd14,
        		R.drawable.mm_fd15,
        		R.drawable.mm_fd12,
        		R.drawable.mm_fd4,
        		R.drawable.mm_fd5,
        		R.drawable.mm_fd6,
        		R.drawable.mm_fd1,
        		R.drawable.mm_fd2,
        		R.drawable.mm_fd3,
        		R.drawable.mm_fd7,
        		R.drawable.mm_fd8,
        		R.drawable.mm_fd9,
        		R.drawable.mm_fd10,
        		R.drawable.mm_fd11,
        		R.drawable.mm_fd13
        };
        Integer[] m_thumbIdsMmWe = {
        		R.drawable.mm_we5,
        		R.drawable.mm_we8,
        		R.drawable.mm_we3,
        		R.drawable.mm_we15,

        		R.drawable.mm_we1,
        		R.drawable.mm_we6,
        		R.drawable.mm_we7,
        		R.drawable.mm_we4,
        		
        		R.drawable.mm_we2,
        		R.drawable.mm_we10,
        		R.drawable.mm_we11,
        		R.drawable.mm_we12,
        		
        		R.drawable.mm_we13,
        		R.drawable.mm_we14,
        		R.drawable.mm_we9
        };
        Integer[] m_thumbIdsMmTrn = {
        		R.drawable.mm_trn1,
        		R.drawable.mm_trn10,
        		R.drawable.mm_trn15,
        		R.drawable.mm_trn4,
        		R.drawable.mm_trn12,

        		R.drawable.mm_trn8,
        		R.drawable.mm_trn7,
        		R.drawable.mm_trn3,
        		
        		R.drawable.mm_trn9,
        		R.drawable.mm_trn6,
        		R.drawable.mm_trn13,
        		
        		R.drawable.mm_trn2,
        		R.drawable.mm_trn5,
        		R.drawable.mm_trn11,
        		R.drawable.mm_trn14
        };
        Integer[] m_thumbIdsMmOc = {
        		R.drawable.mm_oc10,
        		R.drawable.mm_oc2,
        		R.drawable.mm_oc3,
        		R.drawable.mm_oc7,
        		R.drawable.mm_oc14,
        		R.drawable.mm_oc12,
	
        		R.drawable.mm_oc1,
        		R.drawable.mm_oc4,
        		R.drawable.mm_oc5,
        		R.drawable.mm_oc6,
	
        		R.drawable.mm_oc8,
        		R.drawable.mm_oc9,
        		R.drawable.mm_oc11,
        		
        		R.drawable.mm_oc13,
        		R.drawable.mm_oc15

        };
        Integer[] m_thumbIdsMmSp = {
        		R.drawable.mm_sp6,
        		R.drawable.mm_sp1,
        		R.drawable.mm_sp8,
        		R.drawable.mm_sp14,
        		R.drawable.mm_sp10,
        		R.drawable.mm_sp11,

        		R.drawable.mm_sp2,
        		R.drawable.mm_sp3,
        		R.drawable.mm_sp4,
        		R.drawable.mm_sp5,
        		
        		R.drawable.mm_sp7,
        		R.drawable.mm_sp9,
        		R.drawable.mm_sp12,
        		
        		R.drawable.mm_sp13,
        		R.drawable.mm_sp15
        };        
               
        Integer[] m_thumbIdsMmAn =     {
        		R.drawable.mm_an11,
        		R.drawable.mm_an12,
        		R.drawable.mm_an3,
        		R.drawable.mm_an2,
        		R.drawable.mm_an15,

        		R.drawable.mm_an14,
        		R.drawable.mm_an1,
        		R.drawable.mm_an4,
        		
        		R.drawable.mm_an5,
        		R.drawable.mm_an6,
        		R.drawable.mm_an7,
        		
        		R.drawable.mm_an8,
        		R.drawable.mm_an9,
        		R.drawable.mm_an10,
        		R.drawable.mm_an13
        };       
        Integer[] m_thumbIdsMmAbc = {
        		R.drawable.mm_abc6,
        		R.drawable.mm_abc2,
        		R.drawable.mm_abc1,
        		R.drawable.mm_abc3,

        		R.drawable.mm_abc4,
        		R.drawable.mm_abc5,
        		R.drawable.mm_abc8,
        		
        		R.drawable.mm_abc7,
        		R.drawable.mm_abc11,
        		R.drawable.mm_abc9,
        		
        		R.drawable.mm_abc10,
        		R.drawable.mm_abc13,
        		R.drawable.mm_abc12,
        		R.drawable.mm_abc15,
        		R.drawable.mm_abc14
        };
        Integer[] m_thumbIdsMmFo = {
        		R.drawable.mm_fo13,
        		R.drawable.mm_fo2,
        		R.drawable.mm_fo8,
        		R.drawable.mm_fo5,
        		R.drawable.mm_fo15,

        		R.drawable.mm_fo6,
        		R.drawable.mm_fo1,
        		R.drawable.mm_fo3,
        		R.drawable.mm_fo4,
        	
        		R.drawable.mm_fo7,
        		R.drawable.mm_fo9,
        		R.drawable.mm_fo10,
        		R.drawable.mm_fo11,
        		R.drawable.mm_fo12,
        		R.drawable.mm_fo14
        };
        Integer[] m_thumbIdsMmFs =    {
        		R.drawable.mm_fs13,
        		R.drawable.mm_fs10,
        		R.drawable.mm_fs12,
        		R.drawable.mm_fs11,
        		R.drawable.mm_fs14,
        	
        		R.drawable.mm_fs15,
        		R.drawable.mm_fs1,
        		R.drawable.mm_fs2,
        	
        		R.drawable.mm_fs3,        		
        		R.drawable.mm_fs5,
        		R.drawable.mm_fs4,
        		
        		R.drawable.mm_fs8,        
        		R.drawable.mm_fs7,
        		R.drawable.mm_fs6,
        		R.drawable.mm_fs9
        };
        Integer[] m_thumbIdsMmIn =    {
        		R.drawable.mm_in1,
        		R.drawable.sh2_in7,
        		R.drawable.mm_in5,
        		R.drawable.mm_in7,
        		R.drawable.mm_in10,
        	
        		R.drawable.mm_in12,
        		R.drawable.mm_in2,
        		R.drawable.mm_in3,
        	
        		R.drawable.mm_in6,        		
        		R.drawable.mm_in8,
        		R.drawable.sh2_in17,
        		
        		R.drawable.mm_in11,        
        		R.drawable.mm_in13,
        		R.drawable.mm_in14,
        		R.drawable.mm_in15
        };

        Integer[] m_thumbIdsMmMu =    {
        		R.drawable.mm_mu10,
        		R.drawable.mm_mu1,
        		R.drawable.mm_mu4,
        		R.drawable.mm_mu11,

        		R.drawable.mm_mu6,
        		R.drawable.mm_mu13,
        		R.drawable.mm_mu12,
        	
        		R.drawable.mm_mu3,        		
        		R.drawable.mm_mu5,
        		R.drawable.mm_mu7,
        		
        		R.drawable.mm_mu8,        
        		R.drawable.mm_mu9,
        		
        		R.drawable.mm_mu2,
        		R.drawable.mm_mu14,
        		R.drawable.mm_mu15
        };
        
        Integer[] m_thumbIdsFc = {
				R.drawable.fc_25,
				R.drawable.fc_3,
				R.drawable.fc_5,
				R.drawable.fc_7,
				R.drawable.fc_9,
				R.drawable.fc_11,
				R.drawable.fc_13,
				R.drawable.fc_15,
				R.drawable.fc_17,
				R.drawable.fc_19,
				R.drawable.fc_21,
				R.drawable.fc_23,
				R.drawable.fc_1,
				R.drawable.fc_27,
				R.drawable.fc_29,
				R.drawable.fc_31
        };

        Integer[] m_thumbIdsBab = {
				R.drawable.bab_13,
				R.drawable.bab_3,
				R.drawable.bab_5,
				R.drawable.bab_7,
				R.drawable.bab_9,
				R.drawable.bab_11,
				R.drawable.bab_1,
				R.drawable.bab_15,
				R.drawable.bab_17,
				R.drawable.bab_19,
				R.drawable.bab_21,
				R.drawable.bab_23,
				R.drawable.bab_25,
				R.drawable.bab_27,
				R.drawable.bab_29
		};

        Integer[] m_thumbIdsCs = {
				R.drawable.cs_1,
				R.drawable.cs_3,
				R.drawable.cs_5,
				R.drawable.cs_7,
				R.drawable.cs_9,
				R.drawable.cs_11,
				R.drawable.cs_13,
				R.drawable.cs_15,
				R.drawable.cs_17,
				R.drawable.cs_19,
				R.drawable.cs_21,
				R.drawable.cs_23,
				R.drawable.cs_25,
				R.drawable.cs_27,
				R.drawable.cs_29
		};

        Integer[] m_thumbIdsHt = {
				R.drawable.ht_1,
				R.drawable.ht_3,
				R.drawable.ht_5,
				R.drawable.ht_7,
				R.drawable.ht_9,
				R.drawable.ht_11,
				R.drawable.ht_13,
				R.drawable.ht_15,
				R.drawable.ht_17,
				R.drawable.ht_19,
				R.drawable.ht_21,
				R.drawable.ht_23,
				R.drawable.ht_25,
				R.drawable.ht_27,
				R.drawable.ht_29
		};

        Integer[] m_thumbIdsKdm = {
				R.drawable.kdm_10,
				R.drawable.kdm_2,
				R.drawable.kdm_3,
				R.drawable.kdm_4,
				R.drawable.kdm_5,
				R.drawable.kdm_6,
				R.drawable.kdm_7,
				R.drawable.kdm_8,
				R.drawable.kdm_9,
				R.drawable.kdm_1,
				R.drawable.kdm_11,
				R.drawable.kdm_12,
				R.drawable.kdm_13,
				R.drawable.kdm_14,
				R.drawable.kdm_15
		};

        Integer[] m_thumbIdsBid = {
				R.drawable.bid_1,
				R.drawable.bid_2,
				R.drawable.bid_3,
				R.drawable.bid_4,
				R.drawable.bid_5,
				R.drawable.bid_6,
				R.drawable.bid_7,
				R.drawable.bid_8,
				R.drawable.bid_9,
				R.drawable.bid_10,
				R.drawable.bid_11,
				R.drawable.bid_12,
				R.drawable.bid_13,
				R.drawable.bid_14,
				R.drawable.bid_15
		};

        Integer[] m_thumbIdsMmFr = {
				R.drawable.mm_fr_14,
				R.drawable.mm_fr_2,
				R.drawable.mm_fr_3,
				R.drawable.mm_fr_4,
				R.drawable.mm_fr_5,
				R.drawable.mm_fr_6,
				R.drawable.mm_fr_7,
				R.drawable.mm_fr_8,
				R.drawable.mm_fr_9,
				R.drawable.mm_fr_10,
				R.drawable.mm_fr_11,
				R.drawable.mm_fr_12,
				R.drawable.mm_fr_13,
				R.drawable.mm_fr_1,
				R.drawable.mm_fr_15
		};

        Integer[] m_thumbIdsFrg = {
				R.drawable.frg_3,
				R.drawable.frg_2,
				R.drawable.frg_1,
				R.drawable.frg_4,
				R.drawable.frg_5,
				R.drawable.frg_6,
				R.drawable.frg_7,
				R.drawable.frg_8,
				R.drawable.frg_9,
				R.drawable.frg_10,
				R.drawable.frg_11,
				R.drawable.frg_12,
				R.drawable.frg_13,
				R.drawable.frg_14,
				R.drawable.frg_15
		};

        Integer[] m_thumbIdsAbnm = {
				R.drawable.abnm_15,
				R.drawable.abnm_2,
				R.drawable.abnm_3,
				R.drawable.abnm_4,
				R.drawable.abnm_5,
				R.drawable.abnm_6,
				R.drawable.abnm_7,
				R.drawable.abnm_8,
				R.drawable.abnm_9,
				R.drawable.abnm_10,
				R.drawable.abnm_11,
				R.drawable.abnm_12,
				R.drawable.abnm_13,
				R.drawable.abnm_14,
				R.drawable.abnm_1
		};

        Integer[] m_thumbIdsSp = {
				R.drawable.sp_3,
				R.drawable.sp_2,
				R.drawable.sp_1,
				R.drawable.sp_4,
				R.drawable.sp_5,
				R.drawable.sp_6,
				R.drawable.sp_7,
				R.drawable.sp_8,
				R.drawable.sp_9,
				R.drawable.sp_10,
				R.drawable.sp_11,
				R.drawable.sp_12,
				R.drawable.sp_13,
				R.drawable.sp_14,
				R.drawable.sp_15
		};

        Integer[] m_thumbIdsMmSh = {
				R.drawable.mm_sh_1,
				R.drawable.mm_sh_2,
				R.drawable.mm_sh_3,
				R.drawable.mm_sh_4,
				R.drawable.mm_sh_5,
				R.drawable.mm_sh_6,
				R.drawable.mm_sh_7,
				R.drawable.mm_sh_8,
				R.drawable.mm_sh_9,
				R.drawable.mm_sh_10,
				R.drawable.mm_sh_11,
				R.drawable.mm_sh_12,
				R.drawable.mm_sh_13,
				R.drawable.mm_sh_14,
				R.drawable.mm_sh_15
		};

        Integer[] m_thumbIdsTr = {
				R.drawable.tr_9,
				R.drawable.tr_2,
				R.drawable.tr_3,
				R.drawable.tr_4,
				R.drawable.tr_5,
				R.drawable.tr_6,
				R.drawable.tr_7,
				R.drawable.tr_8,
				R.drawable.tr_1,
				R.drawable.tr_10,
				R.drawable.tr_11,
				R.drawable.tr_12,
				R.drawable.tr_13,
				R.drawable.tr_14,
				R.drawable.tr_15
		};
        
// assign image icons to questions
		m_questionShapes[0][0] = new CMemoryQuestionData(m_thumbIdsLt1Br);
		m_questionShapes[0][1] = new CMemoryQuestionData(m_thumbIdsMmFo);
		m_questionShapes[0][2] = new CMemoryQuestionData(m_thumbIdsMmAn);
		m_questionShapes[0][3] = new CMemoryQuestionData(m_thumbIdsMmTrn);
		m_questionShapes[0][4] = new CMemoryQuestionData(m_thumbIdsMmMu);
		m_questionShapes[0][5] = new CMemoryQuestionData(m_thumbIdsMmFs);
		m_questionShapes[0][6] = new CMemoryQuestionData(m_thumbIdsMmFd);
		m_questionShapes[0][7] = new CMemoryQuestionData(m_thumbIdsMmSp);
		
		m_questionShapes[0][8] = new CMemoryQuestionData(m_thumbIdsMmOc);
		m_questionShapes[0][9] = new CMemoryQuestionData(m_thumbIdsMmIn);
		m_questionShapes[0][10] = new CMemoryQuestionData(m_thumbIdsMmAbc);
		m_questionShapes[0][11] = new CMemoryQuestionData(m_thumbIdsMmWe);
				
		// Row 1 is level 2; callers pass 1-based level and question numbers, which loadQuestion
		// and getQuestionIcon shift down by one.
		m_questionShapes[1][0] = new CMemoryQuestionData(m_thumbIdsBab);
		m_questionShapes[1][1] = new CMemoryQuestionData(m_thumbIdsAbnm);
		m_questionShapes[1][2] = new CMemoryQuestionData(m_thumbIdsCs);
		m_questionShapes[1][3] = new CMemoryQuestionData(m_thumbIdsHt);
		
		m_questionShapes[1][4] = new CMemoryQuestionData(m_thumbIdsKdm);
		m_questionShapes[1][5] = new CMemoryQuestionData(m_thumbIdsBid);
		m_questionShapes[1][6] = new CMemoryQuestionData(m_thumbIdsMmFr);
		m_questionShapes[1][7] = new CMemoryQuestionData(m_thumbIdsFrg);
		
		m_questionShapes[1][8] = new CMemoryQuestionData(m_thumbIdsFc);
		m_questionShapes[1][9] = new CMemoryQuestionData(m_thumbIdsSp);

		m_questionShapes[1][10] = new CMemoryQuestionData(m_thumbIdsMmSh);
		m_questionShapes[1][11] = new CMemoryQuestionData(m_thumbIdsTr);
	}

	// refreshes the timer digits on the UI thread
	public Handler m_handler =  new Handler() 
	{
		// The no-argument Handler binds to the looper of the thread that builds the activity, the
		// main thread, so handleMessage may touch views even though messages come from the Timer
		// thread; the message's what value is not checked.
		@Override
		public void handleMessage(Message msg) 
    	{
    		updateTimerLayout();
    	}
	};

	/**
	 * An explicit complexity wins; otherwise level 1 always gives 1, and later levels give 2 only
	 * past question 9. Level 2 question 10 gives 2 (a 4x5 grid), level 2 question 9 gives 1 (3x4);
	 * 3 is reachable only through setComplexityLevel. It reads m_currentLevel and
	 * m_currentQuestionNumber, so those must be set before any size is computed.
	 */
	private int getComplexity() { return (m_complexity != -1)?m_complexity:(m_data.m_currentLevel > 1)?(m_data.m_currentQuestionNumber > 9)?2:1:1; }

	/**
	 * Screen height less header (10%), top margin (2%) and footer (15%); for a 1280 px screen that
	 * is 1280 - 128 - 25 - 192 = 935 px.
	 */
	private int getContentHeight() { return m_data.m_displayService.getHeight() - getHeaderHeight() - getContentTopMargin() - getFooterHeight(); }

	private int getContentTopMargin() { return m_data.m_displayService.getHeight() * 2 / 100; }

	private int getFooterHeight() { return (int)(m_data.m_displayService.getHeight() * 0.15); }

	private int getHeaderHeight() { return m_data.m_displayService.getHeight() * 10 / 100; }

	/**
	 * Cards are square, so the height reuses the width fit.
	 */
	private int getImageHeight() { return getImageWidth(); }   	

	/**
	 * Fits the columns across the screen with a spacing on each outer side, (columns + 1) gaps,
	 * and the rows down the content height with (rows - 1) gaps plus top and bottom padding, then
	 * takes the smaller size. For 720x1280 with a 40 px side margin at complexity 1: spacing 20,
	 * (720 - 80) / 3 = 213 wide, (935 - 60 - 40) / 4 = 208 high, so 208.
	 */
	private int getImageWidth() 
	{
		int matrixDim = getQuestionMatrixColumns();
		int availableWidth = m_data.m_displayService.getWidth() - (matrixDim + 1) * getImagesSpacing();
		int availableWidthHeight = availableWidth / matrixDim;
		matrixDim = getQuestionMatrixRows();
		int availableHeight = getContentHeight() - (matrixDim - 1) * getImagesSpacing() - getUpDownPadding() * 2;
		int availableHeightWidth = availableHeight / matrixDim;
		return Math.min(availableWidthHeight, availableHeightWidth);
	}

	/**
	 * Columns are always 3, 4 or 5, so the divisor is never zero; a 40 px margin gives 20 px at 3
	 * columns and 13 px at 4.
	 */
	private int getImagesSpacing() 
	{
		int matrixDim = getQuestionMatrixColumns();
		return m_data.m_displayService.getRegularSideMargin() / (matrixDim - 1);
	}

	private int getOverallQuestionMatrixHeightSpacing() { return getImagesSpacing() * (getQuestionMatrixColumns() - 1); }

	private int getOverallQuestionMatrixWidthSpacing() { return getImagesSpacing() * (getQuestionMatrixRows() - 1); }

	/**
	 * Complexity 1 gives 3 columns, 2 gives 4, anything else 5; rows below follow as 4, 5 and 6,
	 * so 12, 20 or 30 cells.
	 */
	private int getQuestionMatrixColumns() { return (getComplexity() == 1)?3:(getComplexity() == 2)?4:5; }

	private int getQuestionMatrixRows() { return (getComplexity() == 1)?4:(getComplexity() == 2)?5:6; }

	/**
	 * Top and bottom grid padding equals the card spacing; getImageWidth subtracts it twice.
	 */
	private int getUpDownPadding() { return getImagesSpacing(); }

    /**
     * Cancels the previous question's timer first so two timers never count into the same field.
     */
    private void startTimer()
    { 
    	m_currentQuestionTimer.cancel();					// last timer cancel
    	m_currentQuestionTimer = new Timer();				// create a NEW timer
    	m_currentQuestionEllapsedTime = 0;
    	// Delay 0 means the first tick runs at once, so the clock already reads 00:01 in its first
    	// redraw.
    	m_currentQuestionTimer.scheduleAtFixedRate( new TimerTask() 
    	{
    		@Override
            public void run() 
            {
				// While the lesson is inactive a tick neither counts nor redraws, so paused time
				// is not added; the timer keeps running.
				if (!m_data.m_applicationIsActive) return;
				m_currentQuestionEllapsedTime++;
				// Views may only be changed on the UI thread, so the tick only posts a message and
				// m_handler does the drawing.
				m_handler.obtainMessage(1).sendToTarget();
            }

        }, 0, 1000);
    }

    /**
     * Redraws the clock as MM:SS from the elapsed seconds; 125 seconds gives minutes 2 and seconds
     * 5, drawn as 0, 2, dots, 0, 5. Minutes wrap at 60, so 3600 seconds shows 00:00.
     */
    private void updateTimerLayout()
    {
    	int elapsedTime = m_currentQuestionEllapsedTime;
    	int q = elapsedTime / 60 % 60; 
        int s = elapsedTime % 60;

    	// The previous digits' drawables are released through MemoryManagement before new digit
    	// views are added to the same layout.
    	MemoryManagement.unbindDrawables(m_currentQuestionTimerLayout);
        
    	// Uses the height that loadQuestion set on this layout, so it only works after a question
    	// has been loaded.
    	int timerHeight = m_currentQuestionTimerLayout.getLayoutParams().height;
        Integer[] timerImages = {
        		ImageService.getNumberIcon(this, q / 10),
        		ImageService.getNumberIcon(this, q % 10),
        		R.drawable.dots,
        		ImageService.getNumberIcon(this, s / 10),
				ImageService.getNumberIcon(this, s % 10)
		};
        
        // A digit is 70% of the clock height and 77% as wide as tall; a 70 px clock gives 49 px
        // high and 37 px wide digits.
        int height = timerHeight * 7 / 10;
        int width = height * 77 / 100;
        int padding = m_data.m_displayService.dbToPixel(2f);
		ImageView lastView = null;
        
        for (int i = 0; i < timerImages.length; i++)
        {
	        ImageView timerImage = new ImageView(this);
	        // Ids 35 to 39 give each digit an id that the next one's RIGHT_OF rule can point to;
	        // the first digit has no rule and sits at the left.
	        timerImage.setId(i + 35);
	        timerImage.setImageResource(timerImages[i]);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height); 
        	
	        if (lastView != null)
	        	lp.addRule(RelativeLayout.RIGHT_OF, lastView.getId());
	        
	        // The 2 dp right padding, converted to pixels, leaves a gap between digits.
	        timerImage.setPadding(0, 0, padding, 0);
	    	m_currentQuestionTimerLayout.addView(timerImage, lp);
	    	
	    	lastView = timerImage;
	    }
    }

	@Override
	public void addIncorrectTry() 
    {
    }

	@Override
	public void exit() 
    {
		// The memory layout is cleared before finish so its views and drawables are released.
		MemoryManagement.clearView((RelativeLayout)findViewById(R.id.memory_layout));
		finish();
	}

	@Override
	public void finishLevel(int levelNumber)
    {
		m_data.finishLevel(levelNumber);
	}

	/**
	 * The correct-answer sound plays at once, while m_data.finishQuestion runs one second later on
	 * the main thread; the end-of-method memory report therefore runs before that delayed work.
	 */
	@Override
	public void finishQuestion(final int level, final int questionNumber, final int stars) 
    {
		GeneralServices.reportMemoryUsage("Start finish memory question");
		m_data.m_examAudioPlayer.playCorrectAnswer();
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	m_data.finishQuestion(level, questionNumber, stars, true, R.id.memory_layout);
               }
         }, 1000);
		GeneralServices.reportMemoryUsage("End finish memory question");
	}

	@Override
	public Activity getContext() { return this; }

	/**
	 * Reads the live question, so it needs loadQuestion to have run.
	 */
	@Override
	public int getCurrentQuestionStars() { return m_currentQuestion.getStars(); }

	@Override
	public Date getLastQuestionStartTime() { return m_data.m_currentQuestionStartTime; }

	/**
	 * Returns element 0 of the question's image array; level 2 question 1 reads [1][0], which is
	 * bab_13.
	 */
	@Override
	public Integer getQuestionIcon(int level, int questionNumber) 
    {
		return m_questionShapes[level - 1][questionNumber - 1].m_thumbIds[0];
	} 

	@Override
	public CApplicationController.TLessonType getType() { return m_data.m_lessonType; }

	/**
	 * Clearing the start time makes questionWasStartedAtLeastBefore return false until the next
	 * question starts.
	 */
	@Override
	public void handleExitQuestion(int level) 
    {
		m_data.endTimer();
		m_data.m_currentQuestionStartTime = null;
		loadLevelsPage(level, false);
	}

	@Override
	public void handleTimeOut() 
    {
	}

	@Override
	public boolean isExiting() { return m_isExitingQuestion; }

	@Override
	public boolean isNewQuestion(int q, int qNum) { return false; }

	/**
	 * The levels page is drawn by m_data into the memory layout on the play_bg background,
	 * starting at firstLevelNumber.
	 */
	@Override
	public void loadLevelsPage(int firstLevelNumber, boolean fromActivityStart) 
    {
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.memory_layout);
		m_data.loadLevelsPage(layout, R.drawable.play_bg, 2, 4, 3, firstLevelNumber, fromActivityStart, true, true);
	}

	/**
	 * Order matters: a question still for purchase sends the user back to the levels page, a
	 * number past the level's last question ends the level, and only then is the screen built.
	 * m_currentLevel and m_currentQuestionNumber are stored before any size is read because
	 * getComplexity depends on them.
	 */
	@Override
	public void loadQuestion(int level, int questionNumber)
	{
		GeneralServices.reportMemoryUsage("Start load memory question");
		m_data.startNewQuestion();
		if (m_data.m_configurationManager.isQuestionForPurchase(getType(), level, questionNumber))
    	{
			m_data.endTimer();
    		loadLevelsPage(level, false);
    		return;
    	}
    	else if (m_data.isQuestionNumberExceedingLevelQuestionsNumber(level, questionNumber))
    	{
			m_data.endTimer();
			finishLevel(level);
    		return;
    	}
    	
    	// The section start sound plays only on the first question of the first level.
    	if (level == 1 && questionNumber == 1)
    		m_data.playStartSection();
    	
		m_data.m_currentQuestionStartTime = new Date();
		m_data.m_currentLevel = level;
		m_data.m_currentQuestionNumber = questionNumber;

		RelativeLayout qMainLayout = (RelativeLayout)findViewById(R.id.memory_layout);
		// Removes the previous screen's views before the new ones are added.
		m_data.clearWindow(qMainLayout);
		qMainLayout.setBackgroundResource(R.drawable.bg22);
		int iconWidth = getImageWidth();
		int iconHeight = getImageHeight();
		int displayWidth = m_data.m_displayService.getWidth();
		int headerHeight = getHeaderHeight();
		int belowContentHeight = getFooterHeight();
		int regularSideMargin = m_data.m_displayService.getRegularSideMargin();
		
		RelativeLayout questionTopLayout = new RelativeLayout(this);
		// Ids 31, 32 and 33 let the header, content and grid be targets of relative layout rules
		// such as BELOW.
		questionTopLayout.setId(31);
		int layoutHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
		qMainLayout.addView(questionTopLayout, new RelativeLayout.LayoutParams(layoutHeight, headerHeight));			
		questionTopLayout.setPadding(regularSideMargin, regularSideMargin, regularSideMargin, 0);
		
		// The clock is 70% of the header or the header minus the side margin, whichever is
		// smaller; a 128 px header with a 40 px margin gives min(89, 88) = 88.
		int timerLayoutHeight = Math.min(headerHeight * 7 / 10, headerHeight - regularSideMargin);
		m_data.addExitQuestionButton(qMainLayout);
    	m_currentQuestionTimerLayout = new RelativeLayout(this);
    	// WRAP_CONTENT width lets the clock grow with its five digits while staying pinned to the
    	// right.
    	RelativeLayout.LayoutParams timerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, timerLayoutHeight); 
    	timerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	questionTopLayout.addView(m_currentQuestionTimerLayout, timerLayoutParams);
    	
		RelativeLayout questionLayout = new RelativeLayout(this);
		questionLayout.setId(32);
		
		int qHeight = getContentHeight(); 
		RelativeLayout.LayoutParams qMainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, qHeight);
		qMainLayoutParams.setMargins(0, getContentTopMargin(), 0, 0);
		// Placing the content below the header plus a 2% top margin matches the height split in
		// getContentHeight.
		qMainLayoutParams.addRule(RelativeLayout.BELOW, questionTopLayout.getId());
		qMainLayout.addView(questionLayout, qMainLayoutParams);

		int imagesSpacing = getImagesSpacing();   
		
		RelativeLayout questionFooterLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams questionFooterLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, timerLayoutHeight);
		// The footer starts a tenth of the screen width from the left and shares the clock's
		// height.
		questionFooterLayoutParams.setMargins(displayWidth / 10, 0, 0, 0);
		questionFooterLayout.setLayoutParams(questionFooterLayoutParams);
		
		Integer[] thumbIds = m_questionShapes[level - 1][questionNumber - 1].m_thumbIds;

		int backColourResId= R.drawable.new_memory_card_2;
		// The question gets the complexity, so its cell count matches the grid's column count set
		// below, plus the footer layout, card images, card sizes and the sound map.
		m_currentQuestion = new CMemoryQuestion(this, level, questionNumber, getComplexity(), questionFooterLayout, backColourResId, thumbIds, R.drawable.new_memory_card, iconWidth, iconHeight, m_imagesAudio);

		int frameSize = displayWidth;
		
		GridView questionGrid = new GridView(this);
		int numOfColumns = getQuestionMatrixColumns();
		questionGrid.setNumColumns(numOfColumns);
		questionGrid.setAdapter(m_currentQuestion);
		questionGrid.setOnItemClickListener(m_currentQuestion);
		questionGrid.setHorizontalSpacing(imagesSpacing);
		questionGrid.setVerticalSpacing(imagesSpacing);
		// Side padding that centres the cards: (720 - 3 * 208 - 2 * 20) / 2 = 28 px for the 208 px
		// example.
		int horizontalSpacing = (frameSize - iconWidth * numOfColumns - (numOfColumns - 1) * imagesSpacing) / 2;
		questionGrid.setPadding(horizontalSpacing, getUpDownPadding(), horizontalSpacing, getUpDownPadding());
		// With clipping off, cards may draw into the padding area instead of being cut at its
		// edge.
		questionGrid.setClipToPadding(false);
		
		RelativeLayout.LayoutParams questionGridParams = new RelativeLayout.LayoutParams(frameSize, qHeight);
		questionGridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A transparent selector hides the default highlight when a card is tapped.
		questionGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		questionGrid.setId(33);
		questionGrid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_from_center));
		questionLayout.addView(questionGrid, questionGridParams);      
		
        RelativeLayout belowQuestionLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams belowQuestionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, belowContentHeight);
		belowQuestionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		qMainLayout.addView(belowQuestionLayout, belowQuestionLayoutParams);
		// With ads active the footer layout is never added and a banner fills the bottom area;
		// otherwise the footer is pinned to the bottom with a side-margin gap below it. The
		// question receives the footer in both cases.
		if (m_data.m_isAdsEngineActive)
			m_data.m_adsMediator.createAdaptiveBanner(qMainLayout, true, belowContentHeight);
		else
		{
			belowQuestionLayout.setPadding(0, 0, 0, regularSideMargin);
			questionFooterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			belowQuestionLayout.addView(questionFooterLayout, questionFooterLayoutParams);
		}
		
		// Started last so the clock layout exists before the first tick redraws it.
		startTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		GeneralServices.reportMemoryUsage("Begin memory section create");
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must exist before fillQuestions, which sizes the image table from it.
		m_data = new CMultiLevelsLessonData(this, CApplicationController.TLessonType.MEMORY);

        // Four backgrounds, indexed 0 to 3, one for each star count a question can show on the
        // levels page.
        m_data.m_questionIconBackgrounds = new Integer[4]; 
        m_data.m_questionIconBackgrounds[0] = R.drawable.memory_0_stars;
        m_data.m_questionIconBackgrounds[1] = R.drawable.memory_1_stars;
        m_data.m_questionIconBackgrounds[2] = R.drawable.memory_2_stars;
        m_data.m_questionIconBackgrounds[3] = R.drawable.memory_3_stars;
        
        m_data.m_questionIconLockBackground = R.drawable.memory_locked;
        m_data.m_numberOfQuestionsToLoadAdAfter = CRandomService.rand(1, 2);
        
        GeneralServices.reportMemoryUsage("memory section create befor fill question");
		fillQuestions();
		GeneralServices.reportMemoryUsage("memory section create after fill question");

		// The first levels page starts at level 1 and tells m_data it comes from activity start.
		loadLevelsPage(1, true);

		m_data.turnOnLessonMusic();
		GeneralServices.reportMemoryUsage("End memory section create");
	}

	
	public void onDistroy()
	{
		super.onDestroy();
        m_currentQuestionTimerLayout.setBackground(null);

		m_questionShapes = null;
		m_data.clearWindow(findViewById(R.id.memory_layout));
		
		m_data = null;
	}

	@Override
	protected void onDestroy()
	{
		// The question timer's thread would tick on and keep the finished activity.
		m_currentQuestionTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onPause()
    {
		// The lesson is paused through m_data before the framework's own pause work.
		m_data.pauseLesson();
		super.onPause();
	}

	@Override
	public void onResume() 
    {
        super.onResume();
        // System bars are hidden again on every resume, after the framework's resume work.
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
    public void onWindowFocusChanged(boolean hasFocus)
    {
	    super.onWindowFocusChanged(hasFocus);
	    // Focus can return with the system bars visible, so they are hidden again each time the
	    // window regains focus.
	    if (hasFocus) {
            ViewService.hideSystemUI(this);
	    	}
    }
	
    /**
     * Compares in milliseconds: with 3000 it returns true once 3 seconds have passed since the
     * question started. With no start time, such as after handleExitQuestion, it returns false.
     */
    protected boolean questionWasStartedAtLeastBefore(int leastSecondIntervalFromStart)
    {
    	Date questionStartTime = getLastQuestionStartTime();
    	if (questionStartTime == null) return false;
    	
    	return new Date().getTime() - leastSecondIntervalFromStart >= questionStartTime.getTime();
    }

	@Override
	public void setComplexityLevel(int complexity) 
    {
		// Clamps to 1..3: 0 becomes 1 and 7 becomes 3.
		m_complexity = (complexity < 1)?1:complexity > 3?3:complexity;
	}

	/**
	 * Keeps the given array itself, not a copy, for one question's cards.
	 */
	private class CMemoryQuestionData
	{
        public Integer[] 					m_thumbIds;
        
        public CMemoryQuestionData(Integer[] thumbIds)
        {
        	m_thumbIds = thumbIds;
        }
   }
}

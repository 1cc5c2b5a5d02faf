/*
 * Runs a shadow-matching lesson as an Android activity: each question shows one picture card above
 * a two-column grid of four shadows, and the child drags the card onto, or taps, the matching
 * shadow. onCreate links a CDragController and a CDragLayer and builds a fixed table of questions
 * per level, each holding two to four picture variants that share the same four shadows.
 * loadQuestion picks one variant at random and lays out the header, the drag card and the shadow
 * grid. Shared picture-to-shadow maps tell the drag code which drop is correct. finishQuestion
 * awards stars from the count of incorrect tries, then after a delay hands over to m_data to move
 * on.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.ViewService;
import com.sari.lib.R;

import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the ILesson passed to CMultiLevelsLessonData and CDragLayer (through the constructor and
 * setLesson(this)), and as the touch, long-click and grid item-click listener for the views it
 * builds.
 */
public class CShadowLesson extends Activity implements ILesson, View.OnTouchListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, OnActivityFinishListener {

    /**
     * One picture variant of a question: m_image is the draggable picture and m_shadows[0] its own
     * shadow. The other three entries are the remaining shadows of the same question, shown as
     * wrong choices.
     */
    private class CShadowImage {
        public CShadowImage(Integer _image, Integer _firstShadow, Integer _secondShadow, Integer _thirdShadow,
                            Integer _fourthShadow){
            m_shadows = new Integer[4];
            // Registers the picture-shadow pair in both outer maps, so those maps must already
            // exist when a variant is built; onCreate creates them before fillQuestions. A later
            // pair with the same key replaces the earlier one in the HashMap.
            addDragDrop(_image, _firstShadow);
            m_image = _image;
            m_shadows[0] = _firstShadow;
            m_shadows[1] = _secondShadow;
            m_shadows[2] = _thirdShadow;
            m_shadows[3] = _fourthShadow;
        }
        public Integer m_image;
        public Integer[] m_shadows;
    }


    /**
     * Sizes the third dimension of m_shadowImages, though addQuestion replaces each slot with its
     * own array of two to four variants.
     */
    private static int m_shadowNumber = 4;
    CMultiLevelsLessonData m_data;
    /**
     * Indexed [level - 1][question - 1][variant]; the inner arrays come from addQuestion.
     */
    private CShadowImage[][][] m_shadowImages;
    /**
     * Reset to 0 by loadQuestion, raised by addIncorrectTry and read by getCurrentQuestionStars.
     */
    int m_incorrectTries;
    /**
     * Picture id to its shadow id; handed to the drag controller as its drop map.
     */
    private HashMap<Integer, Integer> m_imageIdToDropId;
    /**
     * Reverse of m_imageIdToDropId: shadow id to picture id.
     */
    private HashMap<Integer, Integer> m_imageIdToDragId;
    /**
     * Main picture of a question to the picture shown as its icon on the levels page, read by
     * getQuestionIcon.
     */
    private HashMap<Integer, Integer> m_imageIdToThumbnailId;

    private CShadowQuestion m_currentQuestion;
    GridView m_currentQuestionShadowGrid;
    private FrameLayout m_currentQuestionDragLayout;

    private CDragLayer m_dragLayer;
    private CDragController m_dragController;
    /**
     * Set only in finishQuestion's delayed step and cleared by loadQuestion; tells finishActivity
     * whether to load the next question or restore the ad banner.
     */
    private boolean m_loadNextQuestionAfterActivity;
    /**
     * Guard set by startSelection and cleared by endSelection, so only one grid tap is handled at
     * a time.
     */
    private boolean m_clickIsStillHandled;


    private void addDragDrop(int _dragId, int _dropId){
        m_imageIdToDropId.put(_dragId,_dropId);
        m_imageIdToDragId.put(_dropId,_dragId);
    }

    /**
     * Builds the white card holding the draggable picture, centred horizontally in _layout, and
     * returns the card so the drag layer and onItemClick can reach the picture as its child. The
     * picture view's id is the picture resource id, which the drop maps are keyed on. This
     * activity becomes its touch and long-click listener.
     */
    private FrameLayout addDragImage(Integer _shape, RelativeLayout _layout, int _width, int _height){

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundResource(R.drawable.card_white_4);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_width,_height);

        // Equal side margins centre the card: a 1080 px display and a 472 px card give 304 on each
        // side.
        int margins = (m_data.m_displayService.getWidth() - _width) / 2;
        params.setMargins(margins,0,margins,0);

        CDragableImageView image = new CDragableImageView(this);
        // 5% of the card's pixel width: a 458 px card gives 22.
        int padding = _width * 5 / 100;
        image.setPadding(padding,padding,padding,padding);
        image.setBackgroundResource(_shape);
        image.m_enableDrag = true;
        image.setId(_shape);
        CMultiLevelsLessonData.m_animationService.setAlpha(image,1);
        image.setDragController(m_dragController);
        image.setOnTouchListener(this);
        image.setOnLongClickListener(this);

        // Inner area left after padding on both sides: a 472 px card with padding 23 leaves 426 px
        // each way.
        int imageWidth = _width - padding * 2;
        int imageHeight = _height - padding * 2;
        int currentImageHeight = imageHeight;
        int currentImageWidth = imageWidth;

        // Fit the image inside the padded card while keeping its aspect ratio
        int scaledWidth = ImageService.getScalledWidth(this,_shape,imageHeight);
        // If the width returned for the full inner height fits, the full height is kept; otherwise
        // the width stays at the inner width and the height is taken for it. Example: inner 426 x
        // 426 and a returned width of 852 doesn't fit, so the size becomes 426 wide by
        // getScalledHeight(..., 426) high.
        if(scaledWidth <= imageWidth)
            currentImageWidth = scaledWidth;
        else
            currentImageHeight =ImageService.getScalledHeight(this,_shape,imageWidth);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(currentImageWidth, currentImageHeight);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageParams.gravity = Gravity.CENTER;
        frameLayout.addView(image,imageParams);

        _layout.addView(frameLayout, params);

        return frameLayout;
    }

    /**
     * Builds the variants of one question from a thumbnail, the main picture with its shadow, and
     * three more shape/shadow pairs. A shape of -1 adds no variant, but its shadow still joins
     * every other variant's four shadows as a wrong choice. The count is 2 plus one for each of
     * the two optional shapes that isn't -1. For the first level-1 question, variant 0 is sh3_hk15
     * with shadows hk16, hk26, hk8, hk14 and variant 1 is sh3_hk25 with hk26, hk16, hk8, hk14.
     */
    private CShadowImage[] addQuestion(int _thumbnail,int _image, int _firstShadow,
                                       int _downRightShape, int _downRightShadow,
                                       int _downLeftShape, int _downLeftShadow,
                                       int _upLeftShape, int _upLeftShadow){
        // Keyed by the main picture, which is variant 0's m_image, so getQuestionIcon can find it.
        m_imageIdToThumbnailId.put(_image,_thumbnail);
        int number = 2;
        if(_downLeftShape != -1)
            number++;
        if(_upLeftShape != -1)
            number++;
        CShadowImage [] images = new CShadowImage[number];

        // Each variant lists its own shadow first, so m_shadows[0] is always that variant's
        // correct answer.
        images[0] = new CShadowImage(_image,_firstShadow, _downRightShadow, _downLeftShadow, _upLeftShadow);
        images[1] = new CShadowImage(_downRightShape,_downRightShadow,_firstShadow,_downLeftShadow,_upLeftShadow);
        if(_downLeftShape != -1)
            images[2] = new CShadowImage(_downLeftShape,_downLeftShadow,_firstShadow,_downRightShadow,_upLeftShadow);
        if(_upLeftShape != -1)
            images[3] = new CShadowImage(_upLeftShape,_upLeftShadow,_firstShadow,_downRightShadow,_downLeftShadow);

        return images;
    }

    /**
     * onItemClick schedules this 100 ms after each handled tap.
     */
    private void endSelection(){
        m_clickIsStillHandled = false;
    }

    /**
     * Fills the question table for levels 1 to 4 and questions 1 to 12 (array indices 0-3 and
     * 0-11). Slots are set by explicit index, so the order of the statements doesn't matter. Drag
     * sounds are registered first, which needs m_dragController, so this must run after onCreate
     * creates it. Only the thumbnail map is created here; the drop and drag maps must already
     * exist.
     */
    private void fillQuestions(){
        setDragAudio();
        m_shadowImages = new CShadowImage[m_data.m_levelsNum][m_data.m_levelQuestionsNum][m_shadowNumber];

        m_imageIdToThumbnailId = new HashMap<Integer, Integer>();

        m_shadowImages[0][0] = addQuestion(R.drawable.sh3_hk15,R.drawable.sh3_hk15,
                R.drawable.sh3_hk16, R.drawable.sh3_hk25,R.drawable.sh3_hk26, -1, R.drawable.sh3_hk8,
                -1,R.drawable.sh3_hk14);

        m_shadowImages[0][1] = addQuestion(R.drawable.sh3_db7,R.drawable.sh3_db7, R.drawable.sh3_db8,
                R.drawable.sh3_db3,R.drawable.sh3_db4, R.drawable.sh3_db9, R.drawable.sh3_db10, R.drawable.sh3_db5,
                R.drawable.sh3_db6);

        m_shadowImages[0][2] = addQuestion(R.drawable.sh2_ch15,R.drawable.sh2_ch15, R.drawable.sh2_ch16,
                R.drawable.sh2_ch1,R.drawable.sh2_ch2, R.drawable.sh2_ch5, R.drawable.sh2_ch6, R.drawable.sh2_ch7,
                R.drawable.sh2_ch8);

        m_shadowImages[0][3] = addQuestion(R.drawable.sh2_in17,R.drawable.sh2_in17, R.drawable.sh2_in18,
                R.drawable.sh2_in7,R.drawable.sh2_in8, -1, R.drawable.sh2_in22, -1, R.drawable.sh2_in24);

        m_shadowImages[0][8] = addQuestion(R.drawable.sh3_hk39,R.drawable.sh3_hk39, R.drawable.sh3_hk40,
                R.drawable.sh3_hk33,R.drawable.sh3_hk34, -1, R.drawable.sh3_hk28, -1,R.drawable.sh3_hk42);

        m_shadowImages[0][5] = addQuestion(R.drawable.sh3_ow9,R.drawable.sh3_ow9, R.drawable.sh3_ow10,
                R.drawable.sh3_ow11,R.drawable.sh3_ow12, R.drawable.sh3_ow15, R.drawable.sh3_ow16,
                R.drawable.sh3_ow17, R.drawable.sh3_ow18);

        m_shadowImages[0][7] = addQuestion(R.drawable.sh2_chk5,R.drawable.sh2_chk5, R.drawable.sh2_chk6,
                R.drawable.sh2_chk7,R.drawable.sh2_chk8, -1, R.drawable.sh2_chk4, -1, R.drawable.sh2_chk2);

        m_shadowImages[0][6] = addQuestion(R.drawable.sh2_ch13,R.drawable.sh2_ch13, R.drawable.sh2_ch14,
                R.drawable.sh2_ch19,R.drawable.sh2_ch20, R.drawable.sh2_ch25, R.drawable.sh2_ch26, R.drawable.sh2_ch3,
                R.drawable.sh2_ch4);

        m_shadowImages[0][4] = addQuestion(R.drawable.sh2_ic9,R.drawable.sh2_ic9, R.drawable.sh2_ic10,
                R.drawable.sh2_ic3,R.drawable.sh2_ic4, R.drawable.sh2_ic5, R.drawable.sh2_ic6, R.drawable.sh2_ic7,
                R.drawable.sh2_ic8);

        m_shadowImages[0][9] = addQuestion(R.drawable.sh3_hk37,R.drawable.sh3_hk37, R.drawable.sh3_hk38,
                R.drawable.sh3_hk35,R.drawable.sh3_hk36, R.drawable.sh3_hk55, R.drawable.sh3_hk56, R.drawable.sh3_hk9,
                R.drawable.sh3_hk10);

        // The thumbnail here is the second variant's picture, so getQuestionIcon maps variant 0's
        // sh2_br3 to sh2_br5 for the level icon.
        m_shadowImages[0][10] = addQuestion(R.drawable.sh2_br5,R.drawable.sh2_br3, R.drawable.sh2_br4,
                R.drawable.sh2_br5,R.drawable.sh2_br6, -1, R.drawable.sh2_br8, -1, R.drawable.sh2_br2);

        m_shadowImages[0][11] = addQuestion(R.drawable.sh3_hk51,R.drawable.sh3_hk51, R.drawable.sh3_hk52,
                R.drawable.sh3_hk47,R.drawable.sh3_hk48, R.drawable.sh3_hk49, R.drawable.sh3_hk50, R.drawable.sh3_hk29,
                R.drawable.sh3_hk30);

        m_shadowImages[1][0] = addQuestion(R.drawable.sh2_ab7,R.drawable.sh2_ab7, R.drawable.sh2_ab8,
                R.drawable.sh2_ab15,R.drawable.sh2_ab16, R.drawable.sh2_ab5, R.drawable.sh2_ab6,
                R.drawable.sh2_ab17, R.drawable.sh2_ab18);

        m_shadowImages[1][1] = addQuestion(R.drawable.sd1_sh9,R.drawable.sd1_sh9, R.drawable.sd1_sh10,
                R.drawable.sd1_sh13,R.drawable.sd1_sh14, R.drawable.sd1_sh11, R.drawable.sd1_sh12, R.drawable.sd1_sh7,
                R.drawable.sd1_sh8);

        m_shadowImages[1][2] = addQuestion(R.drawable.sh2_hm11,R.drawable.sh2_hm11, R.drawable.sh2_hm12,
                R.drawable.sh2_hm5,R.drawable.sh2_hm6, R.drawable.sh2_hm7, R.drawable.sh2_hm8, R.drawable.sh2_hm9,
                R.drawable.sh2_hm10);

        m_shadowImages[1][3] = addQuestion(R.drawable.sh2_th5,R.drawable.sh2_th5, R.drawable.sh2_th6,
                R.drawable.sh2_th1,R.drawable.sh2_th2, R.drawable.sh2_th3, R.drawable.sh2_th4, R.drawable.sh2_th13,
                R.drawable.sh2_th14);

        m_shadowImages[1][4] = addQuestion(R.drawable.sh3_hk17,R.drawable.sh3_hk17, R.drawable.sh3_hk18,
                R.drawable.sh3_hk21,R.drawable.sh3_hk22, -1, R.drawable.sh3_hk54,
                -1, R.drawable.sh3_hk20);

        m_shadowImages[1][5] = addQuestion(R.drawable.sh2_ch27,R.drawable.sh2_ch27, R.drawable.sh2_ch28,
                R.drawable.sh2_ch23,R.drawable.sh2_ch24, R.drawable.sh2_ch9, R.drawable.sh2_ch10, R.drawable.sh2_ch11,
                R.drawable.sh2_ch12);

        m_shadowImages[1][6] = addQuestion(R.drawable.sh2_ab3,R.drawable.sh2_ab3, R.drawable.sh2_ab4,
                R.drawable.sh2_ab13,R.drawable.sh2_ab14, R.drawable.sh2_ab9, R.drawable.sh2_ab10,
                R.drawable.sh2_ab11, R.drawable.sh2_ab12);

        m_shadowImages[1][7] = addQuestion(R.drawable.sh3_hk53,R.drawable.sh3_hk53, R.drawable.sh3_hk54,
                R.drawable.sh3_hk19,R.drawable.sh3_hk20, -1, R.drawable.sh3_hk18, -1,R.drawable.sh3_hk22);

        m_shadowImages[1][8] = addQuestion(R.drawable.sh3_ow13,R.drawable.sh3_ow13, R.drawable.sh3_ow14,
                R.drawable.sh3_ow1,R.drawable.sh3_ow2, R.drawable.sh3_ow3, R.drawable.sh3_ow4, R.drawable.sh3_ow7,
                R.drawable.sh3_ow8);

        m_shadowImages[1][9] = addQuestion(R.drawable.sh3_fc7,R.drawable.sh3_fc7, R.drawable.sh3_fc8,
                R.drawable.sh3_fc1,R.drawable.sh3_fc2, R.drawable.sh3_fc3, R.drawable.sh3_fc4, R.drawable.sh3_fc5,
                R.drawable.sh3_fc6);

        m_shadowImages[1][10] = addQuestion(R.drawable.sh2_ck15,R.drawable.sh2_ck15, R.drawable.sh2_ck16,
                R.drawable.sh2_ck17,R.drawable.sh2_ck18, -1, R.drawable.sh2_ck20, -1, R.drawable.sh2_ck24);

        m_shadowImages[1][11] = addQuestion(R.drawable.sh3_db11,R.drawable.sh3_db11, R.drawable.sh3_db12,
                R.drawable.sh3_db1,R.drawable.sh3_db2, R.drawable.sh3_db15, R.drawable.sh3_db16, R.drawable.sh3_db13,
                R.drawable.sh3_db14);

        m_shadowImages[2][0] = addQuestion(R.drawable.sh2_in19,R.drawable.sh2_in19, R.drawable.sh2_in20,
                R.drawable.sh2_in1,R.drawable.sh2_in2, R.drawable.sh2_in15, R.drawable.sh2_in16, R.drawable.sh2_in27,
                R.drawable.sh2_in28);

        m_shadowImages[2][1] = addQuestion(R.drawable.sh2_ck23,R.drawable.sh2_ck19, R.drawable.sh2_ck20,
                R.drawable.sh2_ck23,R.drawable.sh2_ck24, -1, R.drawable.sh2_ck16, -1, R.drawable.sh2_ck18);

        m_shadowImages[2][2] = addQuestion(R.drawable.sd1_wr5,R.drawable.sd1_wr5, R.drawable.sd1_wr6,
                R.drawable.sd1_wr3,R.drawable.sd1_wr4, R.drawable.sd1_wr7, R.drawable.sd1_wr8, R.drawable.sd1_wr9,
                R.drawable.sd1_wr10);

        m_shadowImages[2][3] = addQuestion(R.drawable.sh3_tb11,R.drawable.sh3_tb11, R.drawable.sh3_tb12,
                R.drawable.sh3_tb13,R.drawable.sh3_tb14, R.drawable.sh3_tb15, R.drawable.sh3_tb16, R.drawable.sh3_tb7,
                R.drawable.sh3_tb8);

        m_shadowImages[2][4] = addQuestion(R.drawable.sh2_th7,R.drawable.sh2_th7, R.drawable.sh2_th8,
                R.drawable.sh2_th9,R.drawable.sh2_th10, -1, R.drawable.sh2_th12, -1,R.drawable.sh2_th18);

        m_shadowImages[2][5] = addQuestion(R.drawable.sh2_ho13,R.drawable.sh2_ho13, R.drawable.sh2_ho14,
                R.drawable.sh2_ho3,R.drawable.sh2_ho4, R.drawable.sh2_ho11, R.drawable.sh2_ho12, R.drawable.sh2_ho15,
                R.drawable.sh2_ho16);

        m_shadowImages[2][6] = addQuestion(R.drawable.sh2_chk3,R.drawable.sh2_chk3, R.drawable.sh2_chk4,
                R.drawable.sh2_chk1,R.drawable.sh2_chk2, -1, R.drawable.sh2_chk6, -1,R.drawable.sh2_chk8);

        m_shadowImages[2][7] = addQuestion(R.drawable.sh2_in11,R.drawable.sh2_in5,R.drawable.sh2_in6,
                R.drawable.sh2_in11,R.drawable.sh2_in12, R.drawable.sh2_in25, R.drawable.sh2_in26, R.drawable.sh2_in9,
                R.drawable.sh2_in10);

        m_shadowImages[2][8] = addQuestion(R.drawable.sh2_ch21,R.drawable.sh2_ch21, R.drawable.sh2_ch22,
                R.drawable.sh2_ch17,R.drawable.sh2_ch18, R.drawable.sh2_ch7, R.drawable.sh2_ch8, R.drawable.sh2_ch13,
                R.drawable.sh2_ch14);

        m_shadowImages[2][9] = addQuestion(R.drawable.sh2_ck3,R.drawable.sh2_ck3, R.drawable.sh2_ck4,
                R.drawable.sh2_ck9,R.drawable.sh2_ck10, -1, R.drawable.sh2_ck6, -1,R.drawable.sh2_ck8);

        m_shadowImages[2][10] = addQuestion(R.drawable.sh2_elp3,R.drawable.sh2_elp3, R.drawable.sh2_elp4,
                R.drawable.sh2_elp1,R.drawable.sh2_elp2, -1, R.drawable.sh2_elp6, -1,R.drawable.sh2_elp8);

        m_shadowImages[2][11] = addQuestion(R.drawable.sh3_hk3,R.drawable.sh3_hk3, R.drawable.sh3_hk4,
                R.drawable.sh3_hk1,R.drawable.sh3_hk2, -1, R.drawable.sh3_hk32, -1,R.drawable.sh3_hk12);

        m_shadowImages[3][0] = addQuestion(R.drawable.sh2_br1,R.drawable.sh2_br7, R.drawable.sh2_br8,
                R.drawable.sh2_br1,R.drawable.sh2_br2, -1, R.drawable.sh2_br4, -1,R.drawable.sh2_br6);

        m_shadowImages[3][1] = addQuestion(R.drawable.sh2_in23,R.drawable.sh2_in21, R.drawable.sh2_in22,
                R.drawable.sh2_in23,R.drawable.sh2_in24, -1, R.drawable.sh2_in18, -1,R.drawable.sh2_in8);

        m_shadowImages[3][2] = addQuestion(R.drawable.sh3_hk31,R.drawable.sh3_hk31, R.drawable.sh3_hk32,
                R.drawable.sh3_hk11,R.drawable.sh3_hk12, -1, R.drawable.sh3_hk4, -1,R.drawable.sh3_hk2);

        m_shadowImages[3][3] = addQuestion(R.drawable.sh3_hk7,R.drawable.sh3_hk7, R.drawable.sh3_hk8,
                R.drawable.sh3_hk13,R.drawable.sh3_hk14, -1, R.drawable.sh3_hk16, -1,R.drawable.sh3_hk26);

        m_shadowImages[3][4] = addQuestion(R.drawable.sd1_sh21,R.drawable.sd1_sh21, R.drawable.sd1_sh22,
                R.drawable.sd1_sh17,R.drawable.sd1_sh18, R.drawable.sd1_sh19, R.drawable.sd1_sh20, R.drawable.sd1_sh23,
                R.drawable.sd1_sh24);

        m_shadowImages[3][5] = addQuestion(R.drawable.sh3_hk27,R.drawable.sh3_hk27, R.drawable.sh3_hk28,
                R.drawable.sh3_hk41,R.drawable.sh3_hk42, -1, R.drawable.sh3_hk40, -1,R.drawable.sh3_hk34);

        m_shadowImages[3][6] = addQuestion(R.drawable.sd1_sh31,R.drawable.sd1_sh31, R.drawable.sd1_sh32,
                R.drawable.sd1_sh25,R.drawable.sd1_sh26, -1, R.drawable.sd1_sh28, -1,R.drawable.sd1_sh30);

        m_shadowImages[3][7] = addQuestion(R.drawable.sh2_ck7,R.drawable.sh2_ck5,R.drawable.sh2_ck6,
                R.drawable.sh2_ck7,R.drawable.sh2_ck8, -1, R.drawable.sh2_ck4, -1,R.drawable.sh2_ck10);

        m_shadowImages[3][8] = addQuestion(R.drawable.sd1_sh29,R.drawable.sd1_sh27 ,R.drawable.sd1_sh28,
                R.drawable.sd1_sh29,R.drawable.sd1_sh30, -1, R.drawable.sd1_sh32, -1,R.drawable.sd1_sh26);

        m_shadowImages[3][9] = addQuestion(R.drawable.sh3_tb1,R.drawable.sh3_tb1, R.drawable.sh3_tb2,
                R.drawable.sh3_tb3,R.drawable.sh3_tb4, R.drawable.sh3_tb5, R.drawable.sh3_tb6, R.drawable.sh3_tb17,
                R.drawable.sh3_tb18);

        m_shadowImages[3][10] = addQuestion(R.drawable.sd1_br11,R.drawable.sd1_br11, R.drawable.sd1_br12,
                R.drawable.sd1_br3,R.drawable.sd1_br4, R.drawable.sd1_br13, R.drawable.sd1_br14, R.drawable.sd1_br17,
                R.drawable.sd1_br18);

        m_shadowImages[3][11] = addQuestion(R.drawable.sh2_th11,R.drawable.sh2_th11, R.drawable.sh2_th12,
                R.drawable.sh2_th17,R.drawable.sh2_th18, -1, R.drawable.sh2_th8, -1,R.drawable.sh2_th10);
    }

    /**
     * Side length of a square card so that one drag card and two rows of the two-column shadow
     * grid fit: usable width is halved and usable height split in three. Usable height drops the
     * header, 15% kept for the ad banner, three spacings and one side margin. Usable width drops
     * two side margins and one spacing. Example, 1080 x 1920 with header 96 and margin 30: height
     * 1920-96-288-120 = 1416, /3 = 472; width 1080-90 = 990, /2 = 495; result 472.
     */
    private int getImageDiminsion(int _headerHeight){
        int width = m_data.m_displayService.getWidth();
        int height = m_data.m_displayService.getHeight();
        int startAdsHeight = (int) (m_data.m_displayService.getHeight() * 0.15);
        height -= _headerHeight;
        height -= startAdsHeight;

        width -= getSideMargin() * 2 + getSpacing();
        height -= getSpacing() * 2 + getSpacing() + getSideMargin();

        int questionMaxWidth = width / 2;
        int questionMaxHeight = height / 3;
        return Math.min(questionMaxWidth,questionMaxHeight);
    }

    private int getSideMargin(){
        return m_data.m_displayService.getRegularSideMargin();
    }

    /**
     * Same value as getSideMargin, so every margin and gap in the layout math is one regular side
     * margin.
     */
    private int getSpacing(){
        return m_data.m_displayService.getRegularSideMargin();
    }

    /**
     * Screen point for the star feedback: the grid's on-screen origin moved to the correct
     * answer's cell, with positions numbered row by row across two columns, plus a twelfth of the
     * width inward. Example: grid at (240, 700), 974 x 974, correct position 3 gives column 1, row
     * 1: x = 240 + 487 + 81 = 808, y = 700 + 487 = 1187.
     */
    private int[] getStarsPosition(){
        int [] position = {0,0};
        m_currentQuestionShadowGrid.getLocationOnScreen(position);

        int width = m_currentQuestionShadowGrid.getWidth();
        int height = m_currentQuestionShadowGrid.getHeight();

        int correctAnswerPosition = m_currentQuestion.getCorrectAnswerPosition();

        position[0] += correctAnswerPosition % 2 * width / 2 + width / 12;

        position[1] += correctAnswerPosition / 2 * height / 2;


        return position;
    }

    /**
     * Replaces the shadow grid's adapter with a freshly picked random variant of the current
     * question. Level and question come from m_data, set by loadQuestion, both 1-based. It
     * computes the same 5% header as loadQuestion, so cells keep the card size. Only the grid's
     * adapter changes; the drag card built by loadQuestion is left as it is.
     */
    private void reorderShapesGrid(){
        int level = m_data.m_currentLevel;
        int question = m_data.m_currentQuestionNumber;
        int headerHeight = m_data.m_displayService.getHeight() * 5 / 100;
        int imageDiminsion = getImageDiminsion(headerHeight);

        int questionNumber = CRandomService.rand(0, m_shadowImages[level - 1][ question - 1].length - 1);
        CShadowImage currentQuestion =  m_shadowImages[level - 1][question - 1][questionNumber];

        // The four shadow ids go into a fresh array, so the stored variant's array is not the one
        // handed to CShadowQuestion.
        Integer [] shadows = new Integer[4];
        for(int i = 0; i < 4; i++){
            shadows[i] = currentQuestion.m_shadows[i];
        }

        m_currentQuestion = new CShadowQuestion(this, currentQuestion.m_image, shadows,
                imageDiminsion, imageDiminsion);

        // The old grid's drawables are unbound before the new adapter is set.
        MemoryManagement.unbindDrawables(m_currentQuestionShadowGrid);

        m_currentQuestionShadowGrid.setAdapter(m_currentQuestion);

        m_currentQuestion.notifyDataSetChanged();

        m_currentQuestionShadowGrid.setOnItemClickListener(this);

        // Tracks whether a finger is down on the grid so onTouch won't start a drag of the card
        // meanwhile. Returning false leaves the event to the grid, so item clicks still fire.
        m_currentQuestionShadowGrid.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if(action == MotionEvent.ACTION_DOWN)
                    m_touchDownIsActive = true;
                if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    m_touchDownIsActive = false;
                return false;
            }});
    }

    /**
     * Links some drag pictures to a sound resource through the drag controller, one sound each.
     */
    private void setDragAudio(){
        setDragAudio(R.drawable.sh3_db1,R.raw.bear_sound);
        setDragAudio(R.drawable.sh3_db5,R.raw.monkey_sound);
        setDragAudio(R.drawable.sh3_db7,R.raw.lion_sound);
        setDragAudio(R.drawable.sh3_db11,R.raw.dog_sound);
        setDragAudio(R.drawable.sh3_db15,R.raw.tiger_sound);
        setDragAudio(R.drawable.sh3_hk13,R.raw.lion_sound);
        setDragAudio(R.drawable.sh3_hk17,R.raw.monkey_sound);
        setDragAudio(R.drawable.sh3_hk25,R.raw.tiger_sound);
        setDragAudio(R.drawable.sh3_hk27,R.raw.tiger_sound);
        setDragAudio(R.drawable.sh3_hk31,R.raw.rhinoceros_sound);
        setDragAudio(R.drawable.sh3_hk35,R.raw.elephant_sound);
        setDragAudio(R.drawable.sh3_hk37,R.raw.dog_sound);
        setDragAudio(R.drawable.sh3_hk39,R.raw.cat_sound);
        setDragAudio(R.drawable.sh3_hk43,R.raw.rabbit_sound);
        setDragAudio(R.drawable.sh3_hk47,R.raw.cow_sound);
        setDragAudio(R.drawable.sh3_hk49,R.raw.cow_sound);
        setDragAudio(R.drawable.sh3_hk51,R.raw.goat_sound);
        setDragAudio(R.drawable.sh3_hk53,R.raw.pig_sound);
        setDragAudio(R.drawable.sh3_hk55,R.raw.hippopotamus_sound);
        setDragAudio(R.drawable.sh3_ow1,R.raw.owl_sound);
        setDragAudio(R.drawable.sh3_ow3,R.raw.owl_sound);
        setDragAudio(R.drawable.sh3_ow7,R.raw.owl_sound);
        setDragAudio(R.drawable.sh3_ow9,R.raw.owl_sound);
        setDragAudio(R.drawable.sh3_ow11,R.raw.owl_sound);
        setDragAudio(R.drawable.sh3_ow15,R.raw.owl_sound);
        setDragAudio(R.drawable.sh3_ow17,R.raw.owl_sound);
        setDragAudio(R.drawable.sh3_ow13,R.raw.owl_sound);
        setDragAudio(R.drawable.sh2_elp1,R.raw.elephant_sound);
        setDragAudio(R.drawable.sh2_elp3,R.raw.elephant_sound);
        setDragAudio(R.drawable.sh2_elp5,R.raw.elephant_sound);
        setDragAudio(R.drawable.sh2_elp7,R.raw.elephant_sound);
        setDragAudio(R.drawable.sh2_chk1,R.raw.chicken_sound);
        setDragAudio(R.drawable.sh2_chk3,R.raw.chicken_sound);
        setDragAudio(R.drawable.sh2_chk5,R.raw.chicken_sound);
        setDragAudio(R.drawable.sh2_chk7,R.raw.chicken_sound);
        setDragAudio(R.drawable.sh2_br1,R.raw.bird_sound);
        setDragAudio(R.drawable.sh2_br3,R.raw.bird_sound);
        setDragAudio(R.drawable.sh2_br5,R.raw.bird_sound);
        setDragAudio(R.drawable.sh2_br7,R.raw.bird_sound);
        setDragAudio(R.drawable.sd1_br3,R.raw.bear_sound);
        setDragAudio(R.drawable.sd1_br11,R.raw.bear_sound);
        setDragAudio(R.drawable.sd1_br13,R.raw.bear_sound);
        setDragAudio(R.drawable.sd1_br17,R.raw.bear_sound);

    }

    /**
     * Wraps the single sound in a one-element array, the form setRawResource takes.
     */
    private void setDragAudio(int _image, int _sound){
        Integer audios [] =  new Integer []{_sound};
        m_dragController.setRawResource(_image,audios);
    }

    /**
     * The view is cast to IDragSource and serves as both the drag source and the drag info;
     * callers here pass only CDragableImageView instances. Returns true so onTouch consumes the
     * down event.
     */
    private synchronized boolean startDrag(View view) {

        // Let the DragController initiate a drag-drop sequence.
        IDragSource dragInfo = (IDragSource) view;
        m_dragController.startDrag(view, dragInfo, dragInfo,
                CDragController.DRAG_ACTION_MOVE);
        return true;
    }

    /**
     * Synchronized test-and-set: the first caller gets true and holds the guard until
     * endSelection; any tap arriving meanwhile gets false and is dropped.
     */
    private synchronized boolean startSelection(){
        if(m_clickIsStillHandled)
            return false;
        m_clickIsStillHandled = true;
        return true;
    }

    @Override
    public void addIncorrectTry(){
        m_incorrectTries++;
    }

    @Override
    public void exit(){
        // The lesson layout's views are cleared before the activity finishes.
        MemoryManagement.clearView((RelativeLayout) findViewById(R.id.shadow_layout));
        this.finish();
    }

    @Override
    public void finishActivity(){
        // Callback passed to m_data.finishQuestion. With the flag set by finishQuestion's delayed
        // step it loads the next question of the same level; loadQuestion itself ends the level
        // when the number goes past the level's count. Otherwise it restores the ad banner at the
        // same 15% of display height.
        if(m_loadNextQuestionAfterActivity)
            loadQuestion(m_data.m_currentLevel,m_data.m_currentQuestionNumber + 1);
        else {
            RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.shadow_layout);
            m_data.m_adsMediator.createAdaptiveBanner(baseLayout,true,(int) (m_data.m_displayService.getHeight() * 0.15));
        }
    }

    @Override
    public void finishLevel(final int _levelNumber){
        m_data.finishLevel(_levelNumber);
    }

    @Override
    public void finishQuestion(final int _level, final int _question, final int _stars) {
        Integer soundToPlay = m_data.m_examAudioPlayer.playCorrectAnswer();

        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.shadow_layout);

        // Stars are a third of the grid width wide.
        int starWidth = m_currentQuestionShadowGrid.getWidth() / 3;

        m_data.AddStarsFeedback(getStarsPosition(),starWidth,getCurrentQuestionStars(),parentLayout);

        m_data.addV(parentLayout);

        long waitingTime = m_data.m_examAudioPlayer.getRawFileLength(soundToPlay);

        long minimumWaitingTime = 2500;

        long time = Math.max(minimumWaitingTime,waitingTime);
        // Taken before the delay, so the delayed step can compare it with the start time of
        // whatever question is current by then.
        final Date finishTime = new Date();

        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // handleExitQuestion sets the start time to null, so leaving the question during
                // the wait also skips the hand-over.
                Date lastQuestionStartTime = getLastQuestionStartTime();
                // Skip if another question was started since this one finished
                if(lastQuestionStartTime != null && lastQuestionStartTime.before(finishTime)) {
                    m_loadNextQuestionAfterActivity = true;
                    m_data.finishQuestion(_level, _question, _stars, CShadowLesson.this);
                }
            }
        }, time);
    }

    @Override
    public Activity getContext(){
        return this;
    }

    @Override
    public int getCurrentQuestionStars(){
        if(m_incorrectTries == 0)
            return 3;
        else if (m_incorrectTries <= 1)
            return 2;
        else
            return 1;
    }

    /**
     * Shadow id to its picture id; an id missing from the map comes back unchanged.
     */
    Integer getDragImage(Integer resource){
        if(m_imageIdToDragId.containsKey(resource))
            return m_imageIdToDragId.get(resource);
        return resource;
    }

    /**
     * Picture id to its shadow id, e.g. sh2_ch15 gives sh2_ch16; an id missing from the map comes
     * back unchanged.
     */
    Integer getDropImage(Integer resource){
        if(m_imageIdToDropId.containsKey(resource))
            return m_imageIdToDropId.get(resource);
        return resource;
    }

    /**
     * Set when loadQuestion builds a question and nulled by handleExitQuestion; finishQuestion's
     * delayed step checks it.
     */
    private Date m_currentQuestionStartTime;

    @Override
    public Date getLastQuestionStartTime(){
        return m_currentQuestionStartTime;
    }

    @Override
    public Integer getQuestionIcon(int _level, int _question) {
        int firstQuestion = m_shadowImages[_level - 1][ _question - 1][0].m_image;
        if(m_imageIdToThumbnailId.containsKey(firstQuestion))
            firstQuestion = m_imageIdToThumbnailId.get(firstQuestion);
        return firstQuestion;
    }

    @Override
    public CApplicationController.TLessonType getType(){
        return m_data.m_lessonType;
    }

    @Override
    public void handleExitQuestion(int _level){
        m_data.endTimer();
        m_currentQuestionStartTime = null;
        loadLevelsPage(_level,false);
    }

    @Override
    public void handleTimeOut(){
        reorderShapesGrid();
    }

    @Override
    public boolean isExiting(){
        return false;
    }

    @Override
    public boolean isNewQuestion(int level, int question) {
        return false;
    }

    @Override
    public void loadLevelsPage(int _level, boolean _animate){
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.shadow_layout);
        m_data.loadLevelsPage(baseLayout,R.drawable.play_bg,4,4,3,
                _level,_animate,false,false);
    }

    @Override
    public void loadQuestion(int _level, int _question) {
        m_data.startNewQuestion();
        // The flag is cleared for every new question, whatever the last gesture left.
        m_touchDownIsActive = false;
        if(m_data.m_configurationManager.isQuestionForPurchase(getType(),_level,_question)){
            m_data.endTimer();
            loadLevelsPage(_level,false);
            return;
        }
        // Cleared so finishActivity won't jump ahead until this question's finishQuestion sets it
        // again.
        m_loadNextQuestionAfterActivity = false;

        if(m_data.isQuestionNumberExceedingLevelQuestionsNumber(_level,_question)){
            m_data.endTimer();
            finishLevel(_level);
            return;
        }

        // Only the first question of level 1 plays the start section.
        if((_level == 1) && (_question == 1))
           m_data.playStartSection();

        // Stamp that finishQuestion's delayed step compares against.
        m_currentQuestionStartTime = new Date();
        m_data.m_currentQuestionNumber = _question;
        m_data.m_currentLevel = _level;
        m_incorrectTries = 0;
        RelativeLayout m_baseLayout = (RelativeLayout)findViewById(R.id.shadow_layout);
        m_data.clearWindow(m_baseLayout);

        m_baseLayout.setBackgroundResource(R.drawable.bg22);

        int parentWidth = m_data.m_displayService.getWidth();
        int parentHeight = m_data.m_displayService.getHeight();

        // Header is 5% of display height, e.g. 96 on 1920, matching the value reorderShapesGrid
        // computes.
        m_headerHeight = parentHeight * 5 / 100;
        int dragHeight = getImageDiminsion(m_headerHeight);
        // The shadow area takes whatever height is left below the header and the drag area.
        int shadowAreaHeight = parentHeight - m_headerHeight - dragHeight;
        int spacing = getSpacing();
        int margin = getSideMargin();

        RelativeLayout header = new RelativeLayout(this);
        // The three areas get ids because RelativeLayout BELOW rules refer to siblings by id.
        header.setId(31);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,m_headerHeight);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout dragArea = new RelativeLayout(this);
        dragArea.setId(32);
        RelativeLayout.LayoutParams dragAreaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dragHeight);
        dragAreaParams.addRule(RelativeLayout.BELOW, header.getId());

        RelativeLayout shadowArea = new RelativeLayout(this);
        shadowArea.setId(33);
        RelativeLayout.LayoutParams shadowAreaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,shadowAreaHeight);
        shadowAreaParams.addRule(RelativeLayout.BELOW, dragArea.getId());

        m_baseLayout.addView(header,headerParams);
        m_baseLayout.addView(dragArea,dragAreaParams);
        m_baseLayout.addView(shadowArea,shadowAreaParams);

        header.setPadding(margin, margin, margin, 0);

        m_data.addExitQuestionButton(m_baseLayout);
        m_data.addStickersIcon(m_baseLayout,this);

        // Asks CRandomService for an index between 0 and the last variant of this question.
        int questionNumber = CRandomService.rand(0, m_shadowImages[_level - 1][ _question - 1].length - 1);
        CShadowImage currentQuestion =  m_shadowImages[_level - 1][ _question - 1][questionNumber];

        Integer [] shadows = new Integer[4];
        for(int i = 0; i < 4; i++){
            shadows[i] = currentQuestion.m_shadows[i];
        }

        m_currentQuestion = new CShadowQuestion(this, currentQuestion.m_image, shadows,
                dragHeight, dragHeight);

        // The card's picture view has the variant's picture id, which the drop map turns into the
        // correct shadow.
        m_currentQuestionDragLayout = addDragImage(currentQuestion.m_image,dragArea,dragHeight,dragHeight);

        // The drag layer is given the new card and the question it belongs to.
        m_dragLayer.setDragLayout(m_currentQuestionDragLayout);
        m_dragLayer.setCurrentQuestion(_level,_question);

        m_currentQuestionShadowGrid = new GridView(this);

        m_currentQuestionShadowGrid.setNumColumns(2);
        m_currentQuestionShadowGrid.setVerticalSpacing(spacing);
        m_currentQuestionShadowGrid.setHorizontalSpacing(spacing);

        m_currentQuestionShadowGrid.setBackgroundColor(Color.TRANSPARENT);
        m_currentQuestionShadowGrid.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Two cards plus one horizontal gap: 2 x 472 + 30 = 974, leaving side margins of (1080 -
        // 974) / 2 = 53.
        gridParams.width = 2 * dragHeight + spacing;

        int gridMargin = (parentWidth - gridParams.width) / 2;

        // The grid sits two spacings below the top of the shadow area.
        gridParams.setMargins(gridMargin,2*spacing,gridMargin,0);

        m_currentQuestionShadowGrid.setAdapter(m_currentQuestion);

        // A transparent selector keeps a tapped cell from being painted with a highlight.
        m_currentQuestionShadowGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The drag layer also gets the grid, to find the cells that drops land on.
        m_dragLayer.setDropGridView(m_currentQuestionShadowGrid);

        shadowArea.addView(m_currentQuestionShadowGrid,gridParams);

        m_currentQuestionShadowGrid.setOnItemClickListener(this);

        // Same finger-down tracking as in reorderShapesGrid, for the newly built grid.
        m_currentQuestionShadowGrid.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if(action == MotionEvent.ACTION_DOWN)
                    m_touchDownIsActive = true;
                if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    m_touchDownIsActive = false;
                return false;
            }});

        // The banner uses the same 15% of display height that getImageDiminsion keeps free.
        if(m_data.m_isAdsEngineActive)
            m_data.m_adsMediator.createAdaptiveBanner(m_baseLayout,true,(int) (parentHeight * 0.15));
    }

    /**
     * Set by loadQuestion on each question.
     */
    private int m_headerHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.shadow);

        m_data = new CMultiLevelsLessonData(this, CApplicationController.TLessonType.SHADOW);
        m_data.m_questionIconBackgrounds = new Integer[] {R.drawable.shadow_0_stars, R.drawable.shadow_1_stars, R.drawable.shadow_2_stars, R.drawable.shadow_3_stars};
        m_data.m_questionIconLockBackground = R.drawable.shadow_locked;

        m_data.m_numberOfQuestionsToLoadAdAfter = 5;
        m_data.m_numberOfQuestionsToShowGiftAfter = 6;

        m_data.m_timeOut = 15;

        // The controller and the drag layer refer to each other: the layer gets the controller and
        // listens to its drags.
        m_dragController = new CDragController(this);

        m_dragLayer = (CDragLayer) findViewById(R.id.shadow_drag_layer);
        m_dragLayer.setLesson(this);
        m_dragLayer.setDragController(m_dragController);
        m_dragController.setDragListener(m_dragLayer);
        m_dragController.setDropBackgroundImageId(R.drawable.card_red_4);
        // Created before fillQuestions, whose CShadowImage constructors write into them.
        m_imageIdToDropId = new HashMap<Integer, Integer>();
        m_imageIdToDragId = new HashMap<Integer, Integer>();

        fillQuestions();
        // The drop map is handed over after fillQuestions has filled it.
        m_dragController.setDropMap(m_imageIdToDropId);
        loadLevelsPage(1,true);

        m_data.turnOnLessonMusic();
    }

    /**
     * Releases the maps, question table and drag objects, clearing the window through m_data
     * before that reference is dropped.
     */
    public void onDistroy() {
        super.onDestroy();
        m_imageIdToDropId.clear();
        m_shadowImages = null;
        m_dragLayer = null;
        m_dragController = null;
        m_data.clearWindow(findViewById(R.id.shadow_layout));
        m_data = null;

    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no picture left in the drag card there is nothing to match, so the tap is ignored.
        if(m_currentQuestionDragLayout.getChildCount() == 0)
            return;
        if(!startSelection()) {
            return;
        }
        Log.i("MatchLesson: onItemClick", "clicked on view at position:" + position);
        // The picture is the last child added to the card.
        CDragableImageView dragView = (CDragableImageView) m_currentQuestionDragLayout.getChildAt(m_currentQuestionDragLayout.getChildCount() - 1);
        final CDragableImageView clickedView = (CDragableImageView) view;

        // A drag is started on the picture and cancelled at the end of the method, so the drop
        // handling below runs inside a drag and a tap never leaves one running.
        startDrag(dragView);

        // A match is when the picture's drop id equals the tapped cell's id; the matched cell then
        // stops accepting drops.
        if(dragView.getDropId() == clickedView.getId()){
            clickedView.m_acceptDrop = false;
            dragView.onDropCompleted(clickedView, true);
        }
        else {
            // A wrong cell shows the incorrect background for 1000 ms before going back to the
            // white card.
            clickedView.setBackgroundResource(R.drawable.incorrect_answer_bg);
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    clickedView.setBackgroundResource(R.drawable.card_white_4);

                }
            },1000);
            m_data.m_examAudioPlayer.playIncorrectAnswer();
        }
        // The guard is released 100 ms later, so taps arriving within that window are dropped.
        new Handler().postDelayed(new Runnable(){
            public void run(){
                endSelection();

            }
        },100);

        m_dragController.cancelDrag();

    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void onPause(){
        // Lesson data is paused before the framework's onPause.
        m_data.pauseLesson();
        super.onPause();

    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // System UI is hidden again and the lesson resumed each time the activity comes back.
        ViewService.hideSystemUI(this);
        m_data.resumeLesson();
    }

    /**
     * Set and cleared by the grid's touch listeners, cleared again by loadQuestion; read by
     * onTouch.
     */
    private boolean m_touchDownIsActive;

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == (MotionEvent.ACTION_DOWN)){
            if(!m_touchDownIsActive) {
                return startDrag(v);
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When the window gains focus, hide the system UI.
        if (hasFocus) {
            ViewService.hideSystemUI(this);
        }
    }

    @Override
    public void setComplexityLevel(int _complextiyLevel){
    }
}

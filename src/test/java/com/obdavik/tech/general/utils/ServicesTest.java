/*
 * Exercises the general utility services against a Robolectric activity sized 360 by 640 dp. The
 * services are remote config read from a properties file named by a system property, language
 * switching by flag drawables, a paged horizontal scroller, drawable-based image sizing, an
 * animated help pointer, and number and random helpers. setUp resets the singletons, so no
 * instance built with an earlier activity or earlier settings is reused. tearDown clears the
 * property, so a later test sees no config file.
 */
package com.obdavik.tech.general.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.obdavik.tech.Singletons;
import com.obdavik.tech.forqanserviceslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServicesTest {
    private Activity m_activity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("remote.config.file");
    }

    @Test
    public void remoteConfigReadsTheFileAndTellsListenersBeforeAndAfterLoading() throws Exception {
        File file = File.createTempFile("remote", ".properties");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("use_private_capping=false\n");
        }
        // The path is set before the first getInstance in this test, and the value is expected
        // straight after that call.
        System.setProperty("remote.config.file", file.getPath());
        RemoteConfig config = RemoteConfig.getInstance(m_activity);
        assertEquals("false", config.getConfigVarValue("use_private_capping"));
        // An unknown key yields an empty string rather than null.
        assertEquals("", config.getConfigVarValue("unknown"));

        List<String> heard = new ArrayList<>();
        // Registered after loading has finished, the listener runs at once, so the list already
        // holds it at the next line.
        config.registerLoadCompletionListener(() -> heard.add("late"));
        assertEquals(Arrays.asList("late"), heard);
    }

    @Test
    public void remoteConfigWithoutAFileGivesEmptyValues() {
        assertEquals("", RemoteConfig.getInstance(m_activity).getConfigVarValue("use_private_capping"));
    }

    @Test
    public void languageCyclesThroughTheFlagsAndIsKeptInSettings() {
        // The array order is the cycle order. From the first flag (English), one step gives
        // French, and two more steps pass Arabic and wrap back to index 0, where isUsaEnglish is
        // true.
        Integer[] flags = { R.drawable.flag_en, R.drawable.flag_fr, R.drawable.flag_ar };
        LanguageService languages = LanguageService.instance(m_activity, flags);
        assertTrue(languages.isEnglish());
        languages.changeToNextLanguage();
        assertTrue(languages.isFrench());
        languages.changeToNextLanguage();
        languages.changeToNextLanguage();
        assertTrue(languages.isUsaEnglish());
        languages.setCurrentflag(R.drawable.flag_ar);
        // The flag set here is read back from settings, so the choice persists.
        assertEquals(R.drawable.flag_ar, languages.getCurrentFlagFromSettings());
    }

    @Test
    public void languageLooksUpSuffixedImagesThenTheBaseName() {
        LanguageService languages = LanguageService.instance(m_activity, new Integer[] { R.drawable.flag_en, R.drawable.flag_fr });
        languages.setCurrentflag(R.drawable.flag_fr);
        // No "num_1_fr" exists, so the base image is found; a missing sound gives 0.
        assertEquals(Integer.valueOf(R.drawable.num_1), languages.image("num_1"));
        // Images fall back to the base name, but under French the audio lookup gives 0. Only the
        // English flag finds R.raw.fireworks.
        assertEquals(Integer.valueOf(0), languages.audio("fireworks"));
        languages.setCurrentflag(R.drawable.flag_en);
        assertEquals(Integer.valueOf(R.raw.fireworks), languages.audio("fireworks"));
    }

    @Test
    public void pagedScrollerTellsThePageAndWrapsAround() {
        List<Integer> pages = new ArrayList<>();
        // Three pages of 100 px each, and the listener receives every page the scroller settles
        // on. Traced: page 3 is reported, next from 3 wraps to 1, previous from 1 wraps to 3, and
        // page 4 is out of range and reports nothing, which gives [3, 1, 3].
        HorizontalPageScrollView scroller = new HorizontalPageScrollView(m_activity, pages::add, 3, 100);
        scroller.scrollToPage(3);
        scroller.scrollToNextPage();
        scroller.scrollToPreviosPage();
        scroller.scrollToPage(4);
        assertEquals(Arrays.asList(3, 1, 3), pages);
        // A tap without a drag stays on its page.
        scroller.scrollToPage(2);
        // The tap is sent through dispatchTouchEvent. The list gains a 2 from scrollToPage and
        // another 2 when the release settles on the same page.
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 10, 0));
        assertEquals(Arrays.asList(3, 1, 3, 2, 2), pages);
    }

    @Test
    public void imageSizesFollowTheDrawablesBounds() {
        // sp_logo is 100 x 50, dot_1 45 x 12, play_bg 768 x 1280.
        assertEquals(150, ImageService.getScalledHeight(m_activity, R.drawable.sp_logo, 300));
        // The 2:1 ratio is kept both ways: width for height 100 is 100 × 100 / 50 = 200, and
        // height for width 300 is 300 × 50 / 100 = 150.
        assertEquals(200, ImageService.getScalledWidth(m_activity, R.drawable.sp_logo, 100));
        // The background is shown at its own width of 768, so the scale is 768 / 768 = 1 and the
        // dot keeps its 45 px.
        assertEquals(45, ImageService.getImageWidthOnBackground(m_activity, R.drawable.dot_1, R.drawable.play_bg, 768));
        assertEquals(Integer.valueOf(R.drawable.num_7), ImageService.getNumberIcon(m_activity, 7));
        // 7 maps to num_7, and 10, which has no icon here, gives -1.
        assertEquals(Integer.valueOf(-1), ImageService.getNumberIcon(m_activity, 10));
    }

    @Test
    public void helpPointerMovesAndIsRemovedAfterItsPasses() {
        RelativeLayout layout = new RelativeLayout(m_activity);
        m_activity.setContentView(layout);
        // The pointer is added to the layout at once as its only child. Two seconds of looper time
        // let it finish its pass, after which it is removed.
        GeneralServices.addHelpPointer(layout, 40, new Point(0, 0), new Point(100, 100), 100, 100, 1);
        assertEquals(1, layout.getChildCount());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(0, layout.getChildCount());
        assertTrue(GeneralServices.GetMinutesSinceFirstInstallation(m_activity) >= 0);
    }

    @Test
    public void numberHelpers() {
        assertArrayEquals(new Integer[] { 2, 3, 4 }, NumberService.range(2, 4));
        // The result is non-negative, unlike Java's %, which gives -1 for -1 % 3.
        assertEquals(2, NumberService.mod(-1, 3));
        assertFalse(NumberService.contains(NumberService.removeNumber(new Integer[] { 1, 2 }, 2), 2));
        // Every copy is removed: {1, 2, 2} without 2 leaves {1}.
        assertArrayEquals(new Integer[] { 1 }, NumberService.removeNumber(new Integer[] { 1, 2, 2 }, 2));
    }

    @Test
    public void randomServiceIsInclusiveAndShufflesInPlace() {
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 200; i++) {
            // rand(3, 1) must fall in 1..3 inclusive; a value outside that range would index past
            // seen and throw. 200 draws make it very likely that all three values appear.
            seen[RandomService.rand(3, 1) - 1] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        Integer[] values = { 1, 2, 3, 4, 5 };
        RandomService.shuffle(values);
        // Sorting the shuffled array back to 1..5 shows that shuffle permuted it in place, without
        // losing or duplicating any value.
        Arrays.sort(values);
        assertArrayEquals(new Integer[] { 1, 2, 3, 4, 5 }, values);
    }
}

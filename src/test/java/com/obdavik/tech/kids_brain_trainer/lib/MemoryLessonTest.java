/*
 * Tests the memory lesson: a question is opened from the levels layout, cards flip when grid cells
 * are tapped, and each card's picture is read from the tag of its first child image. setUp keeps
 * the controller, so a test can later destroy the activity. The tests cover finding every pair,
 * turning back mismatched pairs while taps stay locked, that no question repeats a picture, and
 * that a locked question or one past the last never reaches the grid.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.Singletons;
import com.sari.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MemoryLessonTest {
    private ActivityController<CMemoryLesson> m_controller;
    private CMemoryLesson m_lesson;
    private RelativeLayout m_layout;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        m_controller = Robolectric.buildActivity(CMemoryLesson.class).setup();
        m_lesson = m_controller.get();
        m_layout = m_lesson.findViewById(R.id.memory_layout);
    }

    private static Object tag(GridView grid, int position) {
        // Cards with the same tag form a pair.
        return ((ImageView) ((ViewGroup) grid.getChildAt(position)).getChildAt(0)).getTag();
    }

    @Test
    public void pairsStayOpenAndAFinishedQuestionKeepsItsStarsAndGoesOn() {
        LessonSupport.tap(m_layout.getChildAt(0));
        // Taps right after a question opens are not acted on, so the start time is moved back
        // first.
        LessonSupport.startedAMinuteAgo(m_lesson);
        GridView grid = m_lesson.findViewById(33);
        int cards = grid.getAdapter().getCount();
        Map<Object, Integer> firstOfPair = new HashMap<>();
        for (int i = 0; i < cards; i++) {
            // put returns the earlier position with the same tag, so each pair is tapped when its
            // second card is reached, with 600 ms between pairs.
            Integer first = firstOfPair.put(tag(grid, i), i);
            if (first != null) {
                LessonSupport.tapCell(grid, first);
                LessonSupport.tapCell(grid, i);
                LessonSupport.idle(600);
            }
        }
        // Every card shows its picture on the white card.
        ImageView card = (ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        // new_memory_card_2 is what a turned-back card shows, as the next test checks.
        assertTrue(shadowOf(card.getDrawable()).getCreatedFromResId() != R.drawable.new_memory_card_2);

        LessonSupport.idle(3000);
        // With no misses, level 1 question 1 stores 3 stars. Back on the levels page, the first
        // button then shows memory_3_stars.
        assertEquals(3, LessonSupport.stars(m_lesson, "MEMORY", 1, 1));
        assertEquals(2, LessonSupport.data(m_lesson).m_currentQuestionNumber);
        m_lesson.handleExitQuestion(1);
        assertEquals(R.drawable.memory_3_stars, shadowOf(m_layout.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void twoDifferentCardsTurnBack() {
        LessonSupport.tap(m_layout.getChildAt(0));
        LessonSupport.startedAMinuteAgo(m_lesson);
        GridView grid = m_lesson.findViewById(33);
        int other = 1;
        while (tag(grid, other) == tag(grid, 0)) other++;
        LessonSupport.tapCell(grid, 0);
        LessonSupport.tapCell(grid, other);
        // 1500 ms lets the mismatched pair turn back.
        LessonSupport.idle(1500);
        ImageView card = (ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.new_memory_card_2, shadowOf(card.getDrawable()).getCreatedFromResId());

        // A second wrong pair, opened while the first is still turning back, stays locked until it
        // turns back too: a tap on it then opens nothing, and the next tap opens a first card.
        // (Each tap's flip animation moves the clock on by some 400 ms, so these taps are direct.)
        int third = other + 2;
        while (tag(grid, third) == tag(grid, other + 1)) third++;
        LessonSupport.tapCell(grid, 0);
        LessonSupport.tapCell(grid, other);
        // The second pair, other + 1 and third, has different tags and is tapped directly while
        // the first pair is still turning.
        grid.performItemClick(grid.getChildAt(other + 1), other + 1, other + 1);
        grid.performItemClick(grid.getChildAt(third), third, third);
        LessonSupport.idle(600);
        // Tapped again 600 ms later, third is still locked and opens nothing.
        grid.performItemClick(grid.getChildAt(third), third, third);
        LessonSupport.idle(1000);
        // Card 0 is used unless its tag equals third's; in that case other is used. The card must
        // stay open 1500 ms later, showing it was opened alone as a first card.
        int next = tag(grid, 0) != tag(grid, third) ? 0 : other;
        LessonSupport.tapCell(grid, next);
        LessonSupport.idle(1500);
        card = (ImageView) ((ViewGroup) grid.getChildAt(next)).getChildAt(0);
        assertNotEquals(R.drawable.new_memory_card_2, shadowOf(card.getDrawable()).getCreatedFromResId());

        // Destroyed, the lesson stops its question timer.
        m_controller.pause().stop().destroy();
        // Destroy cancels the question Timer, and scheduling on a cancelled java.util.Timer throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> m_lesson.m_currentQuestionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void noQuestionNamesAPictureTwice() {
        // Per-level arrays may hold null slots, which are skipped below.
        Object[][] questions = ReflectionHelpers.getField(m_lesson, "m_questionShapes");
        for (Object[] level : questions) {
            for (Object question : level) {
                if (question == null) continue;
                Integer[] pictures = ReflectionHelpers.getField(question, "m_thumbIds");
                // The set is only as large as the array when no picture id appears twice.
                assertEquals(pictures.length, new HashSet<>(Arrays.asList(pictures)).size());
            }
        }
    }

    @Test
    public void lockedQuestionsStayOnTheLevelsPageAndThePastLastEndsTheLevel() {
        CMultiLevelsLessonData data = LessonSupport.data(m_lesson);
        // The first free questions open; the rest need the full version, which the stand-in never sells.
        assertEquals(R.drawable.memory_locked, shadowOf(m_layout.getChildAt(6).getBackground()).getCreatedFromResId());
        // Child 6 already shows the locked image. Loading the first question past the free count
        // opens no grid, and the first button still shows 0 stars.
        m_lesson.loadQuestion(1, CConfigurationManager.FREE_QUESTIONS_PER_LEVEL + 1);
        assertNull(m_lesson.findViewById(33));
        assertEquals(R.drawable.memory_0_stars, shadowOf(m_layout.getChildAt(0).getBackground()).getCreatedFromResId());

        data.m_levelQuestionsNum = 1;
        // With one question per level, asking for question 2 moves the lesson to level 2 instead
        // of opening a question.
        m_lesson.loadQuestion(1, 2);
        assertEquals(2, data.m_currentLevel);
        assertNull(m_lesson.findViewById(33));
    }
}

/*
 * Tests the match and shadow lessons, where pictures lie stacked in a FrameLayout and are placed
 * on grid cells. stack and top read the current stack by reflection and take its last child as the
 * picture on top. cell finds a grid cell whose id equals the picture's drop id and that still
 * accepts drops, or the first cell that does not. Pictures are placed by a real touch drag through
 * the decor view or by tapping a cell, and the looper is advanced so animations, star saving and
 * timeouts run.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obdavik.tech.Singletons;
import com.sari.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DragLessonsTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    private static FrameLayout stack(Activity lesson) {
        return ReflectionHelpers.getField(lesson, "m_currentQuestionDragLayout");
    }

    private static CDragableImageView top(Activity lesson) {
        FrameLayout stack = stack(lesson);
        // The last child is drawn on top, so it is the picture that can be dragged.
        return (CDragableImageView) stack.getChildAt(stack.getChildCount() - 1);
    }

    // The first grid cell that takes the top picture, or with want false the first that does not.
    private static int cell(GridView grid, CDragableImageView picture, boolean want) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            CDragableImageView cell = (CDragableImageView) grid.getChildAt(i);
            // A cell matches when it has the picture's drop id and still accepts a drop. With want
            // false, the first cell failing either test is returned.
            if ((cell.getId() == picture.getDropId() && cell.m_acceptDrop) == want) return i;
        }
        throw new AssertionError("no such cell");
    }

    private CMatchLesson openMatch() {
        CMatchLesson lesson = Robolectric.buildActivity(CMatchLesson.class).setup().get();
        // Child 0 of the levels layout opens level 1's first question.
        LessonSupport.tap(((RelativeLayout) lesson.findViewById(R.id.match_layout)).getChildAt(0));
        return lesson;
    }

    private CShadowLesson openShadow() {
        CShadowLesson lesson = Robolectric.buildActivity(CShadowLesson.class).setup().get();
        LessonSupport.tap(((RelativeLayout) lesson.findViewById(R.id.shadow_layout)).getChildAt(0));
        return lesson;
    }

    @Test
    public void matchTakesRightDropsAndTapsAndPutsWrongOnesBack() {
        CMatchLesson lesson = openMatch();
        GridView grid = lesson.findViewById(34);

        CDragableImageView picture = top(lesson);
        // A wrong drop puts the picture back: after 100 ms the stack still holds 9, one incorrect
        // try is counted and the picture is fully opaque again.
        LessonSupport.drag(lesson, picture, grid.getChildAt(cell(grid, picture, false)));
        LessonSupport.idle(100);
        assertEquals(9, stack(lesson).getChildCount());
        assertEquals(1, lesson.m_incorrectTries);
        assertEquals(1f, picture.getAlpha(), 0f);

        int right = cell(grid, picture, true);
        LessonSupport.drag(lesson, picture, grid.getChildAt(right));
        // The right drop takes the picture off the stack, from 9 to 8. The cell then stops
        // accepting drops and shows the card.
        assertEquals(8, stack(lesson).getChildCount());
        CDragableImageView filled = (CDragableImageView) grid.getChildAt(right);
        assertFalse(filled.m_acceptDrop);
        assertEquals(R.drawable.card_red_4, shadowOf(filled.getBackground()).getCreatedFromResId());

        LessonSupport.idle(1000);
        // The 1000 ms wait lets the earlier drop finish. Tapping the right cell then places the
        // new top picture, from 8 to 7.
        LessonSupport.tapCell(grid, cell(grid, top(lesson), true));
        assertEquals(7, stack(lesson).getChildCount());
    }

    @Test
    public void matchStarsFallWithTriesAndAnEmptyStackFinishesTheQuestion() {
        CMatchLesson lesson = openMatch();
        GridView grid = lesson.findViewById(34);
        for (int i = 0; i < 3; i++) {
            // Three wrong taps, each followed by 1000 ms, bring the question's stars down to 2.
            LessonSupport.tapCell(grid, cell(grid, top(lesson), false));
            LessonSupport.idle(1000);
        }
        assertEquals(2, lesson.getCurrentQuestionStars());
        // Nine right taps empty the stack of 9 and finish the question. 3000 ms later the stars
        // are stored and question 2 loads with a new stack of 9.
        for (int i = 0; i < 9; i++) {
            LessonSupport.tapCell(grid, cell(grid, top(lesson), true));
            LessonSupport.idle(1000);
        }
        LessonSupport.idle(3000);
        assertEquals(2, LessonSupport.stars(lesson, "MATCH", 1, 1));
        assertEquals(2, LessonSupport.data(lesson).m_currentQuestionNumber);
        assertEquals(9, stack(lesson).getChildCount());
    }

    @Test
    public void matchReloadsTheQuestionWhenTheTimeRunsOut() {
        CMatchLesson lesson = openMatch();
        FrameLayout first = stack(lesson);
        // At 88 s the question still holds its first stack. By 91 s the timeout has replaced it
        // with a new FrameLayout.
        LessonSupport.idle(88_000);
        assertEquals(first, stack(lesson));
        LessonSupport.idle(3_000);
        assertNotSame(first, stack(lesson));
    }

    @Test
    public void shadowEndsATapWithoutAMoveAndReshufflesAfterItsTimeOut() {
        CShadowLesson lesson = openShadow();
        View root = lesson.getWindow().getDecorView();
        // A little real time passes first, so the touch comes after the load.
        LessonSupport.later();
        LessonSupport.touch(root, MotionEvent.ACTION_DOWN, top(lesson));
        // Down and up on the same spot with no move: no drag is handled, and the picture stays
        // opaque.
        LessonSupport.touch(root, MotionEvent.ACTION_UP, top(lesson));
        assertFalse(((CDragController) ReflectionHelpers.getField(lesson, "m_dragController")).isDragHandled());
        assertEquals(1f, top(lesson).getAlpha(), 0f);

        GridView grid = lesson.m_currentQuestionShadowGrid;
        Object shadows = grid.getAdapter();
        // The adapter is the same at 14 s and replaced by 16 s, so the timeout reshuffles the grid
        // by setting a new adapter.
        LessonSupport.idle(14_000);
        assertSame(shadows, grid.getAdapter());
        LessonSupport.idle(2_000);
        assertNotSame(shadows, grid.getAdapter());
        LessonSupport.drag(lesson, top(lesson), grid.getChildAt(cell(grid, top(lesson), true)));
        // A right drop still lands after the reshuffle, and the single picture leaves the stack
        // empty.
        assertEquals(0, stack(lesson).getChildCount());
    }

    @Test
    public void shadowTakesThePictureOnItsShadowAndFinishes() {
        CShadowLesson lesson = openShadow();
        GridView grid = lesson.m_currentQuestionShadowGrid;
        // A wrong tap comes first, so the finished question scores 2 stars rather than the full
        // count.
        LessonSupport.tapCell(grid, cell(grid, top(lesson), false));
        LessonSupport.idle(1000);
        LessonSupport.drag(lesson, top(lesson), grid.getChildAt(cell(grid, top(lesson), true)));
        assertEquals(0, stack(lesson).getChildCount());
        LessonSupport.idle(3000);
        assertEquals(2, LessonSupport.stars(lesson, "SHADOW", 1, 1));
        assertEquals(2, LessonSupport.data(lesson).m_currentQuestionNumber);
    }
}

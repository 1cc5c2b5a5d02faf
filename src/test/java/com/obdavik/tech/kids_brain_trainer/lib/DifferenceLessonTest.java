/*
 * Drives the spot-the-difference lesson as a child would, through LessonSupport: open a question
 * from the levels layout, tap grid cells and advance the looper. The current question's state is
 * read by reflection from m_currentQuestionData, so answer() and wrongCell() pick the odd cell and
 * some other cell whatever the shuffle. The tests cover tries, the footer's hammer and answer
 * icons, stars stored by level and question, the reload after three misses, the gift dialog after
 * a set number of questions, and the width of the share dialog's icon row.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.Singletons;
import com.sari.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DifferenceLessonTest {
    private CDifferenceLesson m_lesson;
    private RelativeLayout m_layout;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        m_lesson = Robolectric.buildActivity(CDifferenceLesson.class).setup().get();
        m_layout = m_lesson.findViewById(R.id.diff_layout);
    }

    private GridView grid() {
        // The grid sits as child 0 of the view with id 32.
        return (GridView) ((RelativeLayout) m_lesson.findViewById(32)).getChildAt(0);
    }

    private GridView openQuestion(int index) {
        LessonSupport.tap(m_layout.getChildAt(index));
        // If view 33 is absent after the tap, no question opened and null is returned.
        return m_lesson.findViewById(33) == null ? null : grid();
    }

    private Object question(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(m_lesson, "m_currentQuestionData"), field);
    }

    private int answer() {
        return (int) question("m_correctAnswerPosition");
    }

    private int wrongCell() {
        // Any cell but the answer: cell 1 when the answer is cell 0, otherwise cell 0.
        return answer() == 0 ? 1 : 0;
    }

    @Test
    public void aMissThenTheOddOneGivesTwoStarsAndTheNextQuestion() {
        GridView grid = openQuestion(0);
        RelativeLayout footer = m_lesson.findViewById(33);
        assertEquals(R.drawable.shk_0, shadowOf(footer.getChildAt(0).getBackground()).getCreatedFromResId());
        LessonSupport.tapCell(grid, wrongCell());
        // Tries start at 3, as the reload test confirms, so one miss leaves 2.
        assertEquals(2, (int) question("m_numberOfRemainingTries"));
        // The hammer shows the tries left, the answer icon lies over it.
        assertEquals(R.drawable.shk_1, shadowOf(footer.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.x, shadowOf(footer.getChildAt(1).getBackground()).getCreatedFromResId());
        // After 1100 ms the answer icon is gone, and only the hammer is left in the footer.
        LessonSupport.idle(1100);
        assertEquals(1, footer.getChildCount());
        LessonSupport.tapCell(grid, answer());
        assertEquals(R.drawable.v, shadowOf(footer.getChildAt(1).getBackground()).getCreatedFromResId());
        // A question solved after one miss scores 2 stars.
        assertEquals(2, m_lesson.getCurrentQuestionStars());
        LessonSupport.idle(3000);
        // Three seconds after the answer, the stars are stored under level 1, question 1, and
        // question 2 is loaded.
        assertEquals(2, LessonSupport.stars(m_lesson, "DIFF", 1, 1));
        assertEquals(2, (int) question("m_questionNumber"));

        // A cell that the grid recycles for the odd one's position shows the odd picture.
        grid = grid();
        // Passing the wrong cell as convertView forces the recycle path for the answer's position.
        // The returned image must match the answer cell's picture.
        ImageView recycled = (ImageView) grid.getAdapter().getView(answer(), grid.getChildAt(wrongCell()), grid);
        assertEquals(shadowOf(((ImageView) grid.getChildAt(answer())).getDrawable()).getCreatedFromResId(),
                shadowOf(recycled.getDrawable()).getCreatedFromResId());
    }

    private void missThreeTimes(GridView grid) {
        for (int i = 0; i < 3; i++) {
            LessonSupport.tapCell(grid, wrongCell());
            // A 1100 ms wait between misses lets each answer icon clear before the next tap; there
            // is no wait after the third miss.
            if (i < 2) LessonSupport.idle(1100);
        }
    }

    @Test
    public void threeMissesOnLevelOneShowTheAnswerAndReloadTheQuestion() {
        GridView grid = openQuestion(0);
        missThreeTimes(grid);
        // 1200 ms after the third miss, the correct cell carries the highlight background.
        LessonSupport.idle(1200);
        assertEquals(R.drawable.correct_answer_bg,
                shadowOf(grid.getChildAt(answer()).getBackground()).getCreatedFromResId());
        LessonSupport.idle(7000);
        // After 7000 ms more, question 1 is loaded again with 3 tries.
        assertEquals(3, (int) question("m_numberOfRemainingTries"));
        assertEquals(1, (int) question("m_questionNumber"));

        // Left for the levels page before the reload, the question is not loaded over it.
        missThreeTimes(grid());
        // Level 1's page is opened before the reload fires, and 8000 ms covers the reload's time.
        m_lesson.handleExitQuestion(1);
        LessonSupport.idle(8000);
        assertNull(m_lesson.findViewById(33));
    }

    @Test
    public void everyFifthQuestionGivesAGift() {
        // With the interval set to 1, the first solved question shows the stickers dialog.
        LessonSupport.data(m_lesson).m_numberOfQuestionsToShowGiftAfter = 1;
        GridView grid = openQuestion(0);
        LessonSupport.tapCell(grid, answer());
        LessonSupport.idle(3000);
        Dialog stickers = ShadowDialog.getLatestDialog();
        assertTrue(stickers.isShowing());
        stickers.dismiss();
        LessonSupport.idle(0);
        // Question 2 is checked only after the stickers dialog is dismissed and the looper has
        // run.
        assertEquals(2, (int) question("m_questionNumber"));
    }

    @Test
    public void shareDialogOpensFromALessonWithRoomForEachIcon() {
        // One package is installed under this name, so the share dialog offers an icon for it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(m_lesson.getPackageManager()).installPackage(whatsapp);
        new ShareAppDialog(m_lesson).Show();
        LessonSupport.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Without Facebook, WhatsApp's icon comes first: the tool bar is as wide as its icons and gaps.
        ViewGroup share = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(1);
        // The last LinearLayout child of the share view is taken as the tool bar.
        LinearLayout tools = null;
        for (int i = 0; i < share.getChildCount(); i++) {
            if (share.getChildAt(i) instanceof LinearLayout) tools = (LinearLayout) share.getChildAt(i);
        }
        int width = 0;
        for (int i = 0; i < tools.getChildCount(); i++) {
            LinearLayout.LayoutParams icon = (LinearLayout.LayoutParams) tools.getChildAt(i).getLayoutParams();
            // Each icon adds its left margin plus its width. The sum must equal the bar's width,
            // so icons neither overflow the bar nor leave room unused.
            width += icon.leftMargin + icon.width;
        }
        // Two icons, matching the one installed package plus one other.
        assertEquals(2, tools.getChildCount());
        assertEquals(tools.getLayoutParams().width, width);
    }
}

/*
 * Drives the example screens and the library's lessons under Robolectric as a user would, then
 * prints a summary of each screen and writes a PNG of it. Each test builds an activity, steps the
 * main looper forward with idle, and feeds it clicks, grid taps or touch gestures. After each
 * step, shot draws the decor view into a bitmap and saves it. Private lesson state, such as the
 * drag stack or the correct answer, is read by reflection so the test can pick wrong and right
 * moves on purpose.
 */
package com.obdavik.tech.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.kids_brain_trainer.lib.CDifferenceLesson;
import com.obdavik.tech.kids_brain_trainer.lib.CDragableImageView;
import com.obdavik.tech.kids_brain_trainer.lib.CMatchLesson;
import com.obdavik.tech.kids_brain_trainer.lib.CMemoryLesson;
import com.obdavik.tech.kids_brain_trainer.lib.CShadowLesson;
import com.obdavik.tech.kids_brain_trainer.lib.ShareAppDialog;
import com.obdavik.tech.Singletons;
import com.sari.lib.R;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the library's screens in Robolectric, as an app would, plays them a little, prints what
 * each shows and saves a screenshot of it to target/screens. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ExampleStart {

    /**
     * Runs before every test, so each test starts after Singletons.reset() instead of reusing
     * state from the previous one.
     */
    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    /**
     * Moves Robolectric's main-looper clock forward by the given time and runs every task that
     * falls due; idle(0) runs only the tasks that are already due.
     */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The root must already have a non-zero laid-out size, because createBitmap throws on a width
     * or height of 0. Measuring with EXACTLY keeps the current size, so the picture matches what
     * is on screen.
     */
    static void shot(View root, String name) throws Exception {
        idle(0);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + describe(root) + " -> target/screens/" + name + ".png");
    }

    /**
     * The result only covers visible views. For example, a visible FrameLayout holding one
     * ImageView and one hidden GridView gives "2 views, 1 pictures, 0 grids".
     */
    static String describe(View root) {
        int[] counts = new int[3];
        count(root, counts);
        return counts[0] + " views, " + counts[1] + " pictures, " + counts[2] + " grids";
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, so hidden pages add
     * nothing to any count.
     */
    static void count(View view, int[] counts) {
        if (view.getVisibility() != View.VISIBLE) return;
        counts[0]++;
        if (view instanceof ImageView) counts[1]++;
        if (view instanceof GridView) counts[2]++;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count(((ViewGroup) view).getChildAt(i), counts);
        }
    }

    /**
     * performClick runs the click listener at once; the idle afterwards runs whatever that
     * listener posted.
     */
    static void tap(View view) {
        view.performClick();
        idle(0);
    }

    /**
     * The cell view comes from getChildAt(position), so the position has to be one of the grid's
     * current children; the same number is passed as the item's position and id.
     */
    static void tapGridCell(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(0);
    }

    /**
     * The event is placed at the centre of the at view in screen coordinates and sent through the
     * target's root view, so whichever view handles touches at the root gets it. For example, a 80
     * by 60 view at (40, 100) is touched at (80, 130).
     */
    static void touch(View target, int action, View at) {
        int[] location = new int[2];
        at.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, location[0] + at.getWidth() / 2f, location[1] + at.getHeight() / 2f, 0);
        target.getRootView().dispatchTouchEvent(event);
        idle(0);
    }

    @Test
    public void splashAndMusic() throws Exception {
        // setup() takes the splash through create, start and resume. idle(2000) then covers the
        // 2000 ms that GetLoadingDelay returns before the flag is printed.
        ExampleSplash splash = Robolectric.buildActivity(ExampleSplash.class).setup().get();
        shot(splash.getWindow().getDecorView(), "splash");
        idle(2000);
        System.out.println("splash: load complete = " + splash.m_loadComplete);

        // Gives every media source a length of 60000 ms and no preparation delay, so the service's
        // player can be created and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ExampleMusic music = Robolectric.buildService(ExampleMusic.class).create().get();
        // The private field is looked up by its name as a string, so renaming it in
        // BackGroundMusicService breaks this only at run time.
        MediaPlayer player = ReflectionHelpers.getField(music, "player");
        // The actions are sent in this order to the same service, so each line of output shows the
        // state left by all the actions before it.
        for (String action : new String[] { "turn_on", "low_volume", "high_volume", "turn_off", "exit" }) {
            music.onStartCommand(new Intent(action), 0, 1);
            System.out.println("music: " + action + " -> playing " + player.isPlaying() + ", volume "
                    + shadowOf(player).getLeftVolume() + ", stopped " + shadowOf(music).isStoppedBySelf());
        }
    }

    @Test
    public void exampleScreen() throws Exception {
        ExampleScreen screen = Robolectric.buildActivity(ExampleScreen.class).setup().get();
        idle(100);
        shot(screen.getWindow().getDecorView(), "example_screen");
        // The first child is the flag, because the flag is the first view onCreate adds to
        // m_layout.
        tap(screen.m_layout.getChildAt(0));
        System.out.println("language after a tap on the flag: " + screen.m_languageService.getLanguageSuffix(screen.m_languageService.getCurrentLanguageFlagIcon()));
        screen.showStickers();
        idle(100);
        // Takes the most recent dialog Robolectric has seen, which is the one showStickers just
        // opened.
        Dialog stickers = ShadowDialog.getLatestDialog();
        shot(stickers.getWindow().getDecorView(), "stickers_page");
    }

    /**
     * The last child of a FrameLayout is drawn above the others, so it is the picture that can be
     * dragged.
     */
    static CDragableImageView top(FrameLayout stack) {
        return (CDragableImageView) stack.getChildAt(stack.getChildCount() - 1);
    }

    // A grid cell that takes the picture (right) or one that does not.
    static int cell(GridView grid, CDragableImageView picture, boolean right) {
        // Returns the first cell whose match result equals right, or -1 if no cell qualifies.
        for (int i = 0; i < grid.getChildCount(); i++) {
            CDragableImageView cell = (CDragableImageView) grid.getChildAt(i);
            if ((cell.getId() == picture.getDropId() && cell.m_acceptDrop) == right) return i;
        }
        return -1;
    }

    /**
     * Sends down on the source's centre, then move and up on the target's centre, all through the
     * source's root view, so the drag controller sees the whole gesture.
     */
    static void drag(View from, View to) throws Exception {
        Thread.sleep(5);
        touch(from, MotionEvent.ACTION_DOWN, from);
        touch(from, MotionEvent.ACTION_MOVE, to);
        touch(from, MotionEvent.ACTION_UP, to);
    }

    /**
     * Makes a wrong drop first and then a right drop, and waits 1000 ms after each so that posted
     * work can finish before the stack size is printed. A right tap is tried only while pictures
     * are still left on the stack.
     */
    static void playDrags(Activity lesson, GridView grid, String name) throws Exception {
        FrameLayout stack = ReflectionHelpers.getField(lesson, "m_currentQuestionDragLayout");
        drag(top(stack), grid.getChildAt(cell(grid, top(stack), false)));
        idle(1000);
        System.out.println(name + ": wrong drop, pictures left " + stack.getChildCount());
        drag(top(stack), grid.getChildAt(cell(grid, top(stack), true)));
        idle(1000);
        System.out.println(name + ": right drop, pictures left " + stack.getChildCount());
        if (stack.getChildCount() > 0) {
            Thread.sleep(5);
            tapGridCell(grid, cell(grid, top(stack), true));
            System.out.println(name + ": right tap, pictures left " + stack.getChildCount());
        }
        shot(lesson.getWindow().getDecorView(), name);
    }

    @Test
    public void memoryLesson() throws Exception {
        // Taps the first child of the memory layout, then finds the grid by the plain id 33 and
        // flips cells 0 and 1.
        CMemoryLesson lesson = Robolectric.buildActivity(CMemoryLesson.class).setup().get();
        RelativeLayout layout = lesson.findViewById(R.id.memory_layout);
        shot(lesson.getWindow().getDecorView(), "memory_levels");
        tap(layout.getChildAt(0));
        GridView grid = lesson.findViewById(33);
        tapGridCell(grid, 0);
        tapGridCell(grid, 1);
        idle(300);
        shot(lesson.getWindow().getDecorView(), "memory_question");
    }

    @Test
    public void differenceLesson() throws Exception {
        CDifferenceLesson lesson = Robolectric.buildActivity(CDifferenceLesson.class).setup().get();
        RelativeLayout layout = lesson.findViewById(R.id.diff_layout);
        shot(lesson.getWindow().getDecorView(), "difference_levels");
        tap(layout.getChildAt(0));
        // The grid is the first child of the view with id 32, and the correct cell is read from
        // the current question data.
        GridView grid = (GridView) ((RelativeLayout) lesson.findViewById(32)).getChildAt(0);
        int answer = ReflectionHelpers.getField(ReflectionHelpers.getField(lesson, "m_currentQuestionData"), "m_correctAnswerPosition");
        Thread.sleep(5);
        // This always taps a cell other than the answer. For example, answer 0 taps cell 1, and
        // answer 3 taps cell 0.
        tapGridCell(grid, answer == 0 ? 1 : 0);
        idle(1100);
        shot(lesson.getWindow().getDecorView(), "difference_miss");
        Thread.sleep(5);
        tapGridCell(grid, answer);
        idle(200);
        shot(lesson.getWindow().getDecorView(), "difference_answer");
        // Waits 3000 ms after the right answer so the next question is up before the last shot.
        idle(3000);
        shot(lesson.getWindow().getDecorView(), "difference_next_question");
    }

    @Test
    public void shareDialog() throws Exception {
        CMemoryLesson lesson = Robolectric.buildActivity(CMemoryLesson.class).setup().get();
        // The memory lesson is used only as the activity that hosts the dialog.
        new ShareAppDialog(lesson).Show();
        idle(1000);
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "share_dialog");
    }

    @Test
    public void matchLesson() throws Exception {
        CMatchLesson lesson = Robolectric.buildActivity(CMatchLesson.class).setup().get();
        tap(((RelativeLayout) lesson.findViewById(R.id.match_layout)).getChildAt(0));
        // The match grid is found by the plain id 34, while the shadow test below reads its grid
        // from a private field.
        playDrags(lesson, lesson.findViewById(34), "match_question");
    }

    @Test
    public void shadowLesson() throws Exception {
        CShadowLesson lesson = Robolectric.buildActivity(CShadowLesson.class).setup().get();
        tap(((RelativeLayout) lesson.findViewById(R.id.shadow_layout)).getChildAt(0));
        playDrags(lesson, ReflectionHelpers.getField(lesson, "m_currentQuestionShadowGrid"), "shadow_question");
        idle(3000);
        shot(lesson.getWindow().getDecorView(), "shadow_next_question");
    }
}

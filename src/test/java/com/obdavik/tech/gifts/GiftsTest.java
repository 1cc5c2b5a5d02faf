/*
 * Tests the stickers page dialog and the fireworks animation. showStickers builds the page data,
 * shows the page and runs the looper so the dialog is up. findByTag locates views by tag, and drop
 * hands a drop event straight to a view through a hidden View method, so no drag session is
 * needed. The first test touches gift 5, drops it on the board (tag 100), checks the stored count,
 * then reopens the page view-only to see the received gift in the first slot.
 */
package com.obdavik.tech.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.Singletons;
import com.obdavik.tech.forqanserviceslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GiftsTest {
    private Activity m_activity;
    /**
     * Incremented by the page's finish callback, so it counts how often a page closed.
     */
    private int m_finished;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog showStickers(boolean viewOnly) {
        StickersPageData data = new StickersPageData();
        data.m_isPortrait = true;
        data.m_bg = R.drawable.play_bg;
        data.m_back = R.drawable.back;
        data.m_giftPrefix = "gift_";
        // 30 gifts under the prefix "gift_".
        data.m_giftsNumber = 30;
        data.m_isViewOnly = viewOnly;
        new StickersPage(m_activity, data, () -> m_finished++, null).Show();
        // Posted work runs first, so the dialog returned below is the one this call showed.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    // The board is the view tagged as the drop area.
    private static View findByTag(View view, Object tag) {
        // Depth-first search in child order; the first match wins, and null means no view carries
        // the tag. equals lets a boxed Integer such as 5 match an Integer tag.
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static DragEvent dropEvent() throws Exception {
        // The overload is chosen by name and by having more than three parameters, not by exact
        // signature. Primitive slots get zeros or false, and object slots stay null, the array
        // default.
        for (Method method : DragEvent.class.getDeclaredMethods()) {
            if (method.getName().equals("obtain") && method.getParameterCount() > 3) {
                Object[] args = new Object[method.getParameterCount()];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    if (types[i] == int.class) args[i] = 0;
                    else if (types[i] == float.class) args[i] = 0f;
                    else if (types[i] == boolean.class) args[i] = false;
                }
                // The first parameter is taken as the event action.
                args[0] = DragEvent.ACTION_DROP;
                method.setAccessible(true);
                return (DragEvent) method.invoke(null, args);
            }
        }
        // Reached only when the running platform has no such overload.
        throw new AssertionError("no DragEvent.obtain");
    }

    // Hands a drop to the view's own drag listener, as the window does under the finger.
    private static void drop(View view) throws Exception {
        // callDragEventHandler is not public, so it is opened by reflection to reach the view's
        // drag listener.
        Method handler = View.class.getDeclaredMethod("callDragEventHandler", DragEvent.class);
        handler.setAccessible(true);
        handler.invoke(view, dropEvent());
    }

    @Test
    public void aGiftDroppedOnTheBoardIsKeptAndShownNextTime() throws Exception {
        Dialog page = showStickers(false);
        assertTrue(page.isShowing());
        View root = page.getWindow().getDecorView();
        View gift = findByTag(root, 5);
        long now = SystemClock.uptimeMillis();
        // A touch down on the gift starts its drag, so the drop on the board below has a gift to
        // take.
        gift.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        drop(findByTag(root, 100));
        // One received sticker is now stored for the activity.
        assertEquals(1, StickersPage.GetReceivedStickersNumber(m_activity));

        page.dismiss();
        ShadowLooper.idleMainLooper();
        // Dismissing the page ran the finish callback exactly once.
        assertEquals(1, m_finished);
        Dialog viewOnly = showStickers(true);
        View board = findByTag(viewOnly.getWindow().getDecorView(), 100);
        // The board's child 1 is the scroller. In its first page, slot 0 must show the received
        // gift's background and slot 1 must have none.
        ViewGroup scroller = (ViewGroup) ((ViewGroup) board).getChildAt(1);
        ViewGroup firstPage = (ViewGroup) ((ViewGroup) scroller.getChildAt(0)).getChildAt(0);
        assertTrue(firstPage.getChildAt(0).getBackground() != null);
        assertTrue(firstPage.getChildAt(1).getBackground() == null);
    }

    @Test
    public void fireworksPlayOneAfterAnotherAndLeave() {
        RelativeLayout layout = new RelativeLayout(m_activity);
        m_activity.setContentView(layout);
        // The fireworks add one view to the layout; 60 seconds of looper time let every burst play
        // in turn and remove it.
        new FireworksService(m_activity, null).Show(layout);
        assertEquals(1, layout.getChildCount());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(0, layout.getChildCount());
    }
}

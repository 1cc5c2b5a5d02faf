package com.obdavik.tech.kids_brain_trainer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.sari.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MemoryLessonTest {

    @Test
    public void levelsPageOpensAQuestion() {
        CMemoryLesson lesson = Robolectric.buildActivity(CMemoryLesson.class).setup().get();
        RelativeLayout layout = lesson.findViewById(R.id.memory_layout);
        assertTrue(layout.getChildCount() > 12);
        layout.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = lesson.findViewById(33);
        assertTrue(grid != null);
    }
}

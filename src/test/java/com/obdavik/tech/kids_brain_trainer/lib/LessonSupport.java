package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * What the lesson tests do as a child would: wait, tap, touch and drag.
 */
class LessonSupport {
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    // The lessons compare wall-clock dates; a few real milliseconds keep a tap after a load.
    static void later() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(View view) {
        later();
        view.performClick();
        idle(0);
    }

    static void tapCell(AdapterView<?> grid, int position) {
        later();
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(0);
    }

    static void touch(View root, int action, View at) {
        int[] location = new int[2];
        at.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, location[0] + at.getWidth() / 2f,
                location[1] + at.getHeight() / 2f, 0));
        idle(0);
    }

    static void drag(Activity lesson, View from, View to) {
        later();
        View root = lesson.getWindow().getDecorView();
        touch(root, MotionEvent.ACTION_DOWN, from);
        touch(root, MotionEvent.ACTION_MOVE, to);
        touch(root, MotionEvent.ACTION_UP, to);
    }

    // The memory question acts on taps only some real time after it started: it started a minute ago.
    static void startedAMinuteAgo(Activity lesson) {
        data(lesson).m_currentQuestionStartTime = new java.util.Date(System.currentTimeMillis() - 60000);
    }

    static CMultiLevelsLessonData data(Activity lesson) {
        return ReflectionHelpers.getField(lesson, "m_data");
    }

    static int stars(Context context, String type, int level, int question) {
        return context.getSharedPreferences("obdavik_app_preferences", 0).getInt("stars_" + type + "_" + level + "_" + question, 0);
    }
}

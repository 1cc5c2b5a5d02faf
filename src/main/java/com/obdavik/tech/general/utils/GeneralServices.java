/*
 * Static utilities for logging, a help-pointer animation and install age. addHelpPointer places a
 * pointer image, slides it horizontally and then vertically, and replays the sequence with pauses
 * before removing it. GetMinutesSinceFirstInstallation converts the package's first install time
 * into elapsed whole minutes.
 */
package com.obdavik.tech.general.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.forqanserviceslib.R;

import java.util.Date;

public class GeneralServices {

	public static void reportTimeStamp(String placeName) {
		String timeStamp = getCurrentTimeStamp();
		if (timeStamp != null)
			Log.i("", placeName + " timeStamp: " + timeStamp);
	}

	public static void reportMemoryUsage(String placeName) {
		long memorySize = getUsedMemorySize();
		Log.i("", placeName + " memory usage: " + memorySize);
	}

	private static String getCurrentTimeStamp() {
		return null;
	}

	/**
	 * Used heap is the Java runtime's total memory minus its free memory, in bytes. The method
	 * returns -1 if the query throws.
	 */
	private static long getUsedMemorySize() {
		long usedSize = -1L;
		try {
			Runtime info = Runtime.getRuntime();
			long freeSize = info.freeMemory();
			long totalSize = info.totalMemory();
			usedSize = totalSize - freeSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return usedSize;
	}

    // add pointer between 2 points on layout
    public static void addHelpPointer(final RelativeLayout layout, int imgWidth, final Point startPnt, final Point endPnt, long xDuration, long yDuration, final int repeatCount) {
        // The pointer is placed at startPnt, and both translations are offsets from there, so the
        // pointer ends at endPnt.
        final ImageView pointer = ImageService.addImageWithWidthToLayout(R.drawable.pointer, imgWidth, layout, startPnt.x, startPnt.y, 0, 0, -1, null);
        ObjectAnimator pointerXAnimation = ObjectAnimator.ofFloat(pointer, "translationX", 0, endPnt.x - startPnt.x);
        pointerXAnimation.setDuration(xDuration);

        ObjectAnimator pointerYAnimation = ObjectAnimator.ofFloat(pointer, "translationY", 0, endPnt.y - startPnt.y);
        pointerYAnimation.setDuration(yDuration);

        final AnimatorSet pointerAnimation = new AnimatorSet();// create animation set.
        // before() runs the X move to completion and then the Y move, so one pass takes xDuration
        // plus yDuration.
        pointerAnimation.play(pointerXAnimation).before(pointerYAnimation);
        pointerAnimation.start();
        pointerAnimation.addListener(new Animator.AnimatorListener() {
            // The counter lives in the listener so it survives across restarts. With repeatCount 2
            // the sequence plays three times before the pointer is removed.
            int m_repeatCount = repeatCount;

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (m_repeatCount > 0) {
                    pointer.setVisibility(View.INVISIBLE);
                    // The Handler posts to the looper of the thread running this end callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pointer.setVisibility(View.VISIBLE);
                            pointerAnimation.start();
                            m_repeatCount--;
                        }
                    }, 500);// if repeat count is greater than 0 then wait for 500 ms, restart the animation set and decrease the repeat count.
                } else {
                    // After the last pass, the pointer view is passed to
                    // MemoryManagement.removeView.
                    MemoryManagement.removeView(pointer);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
    }

    public static int GetMinutesSinceFirstInstallation(Activity activity) {
        long firstAppInstall;
        try {
            firstAppInstall = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            PackageManager.GET_PERMISSIONS)
                    .firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as 0 minutes.
            return 0;
        }
        long curTime = (new Date()).getTime();
        // Converts milliseconds to whole minutes, dropping any remainder, so 7,200,000 ms since
        // install gives 120.
        int diff = (int) ((curTime - firstAppInstall) / 60000);

        return diff;
    }

}

package com.obdavik.tech.general.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of views and their drawables once a screen no longer shows them.
 */
public class MemoryManagement {

    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // Drops the backgrounds and images of the view and all that it holds; a plain layout also
    // loses its children.
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    // Empties a screen's layout for the next page while the layout itself stays.
    public static void clearView(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        unbindDrawables(view);
    }
}

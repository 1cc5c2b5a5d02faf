/*
 * Single callback asking its holder to finish the current activity.
 */
package com.obdavik.tech.general.utils;

public interface OnActivityFinishListener {
    void finishActivity();
}

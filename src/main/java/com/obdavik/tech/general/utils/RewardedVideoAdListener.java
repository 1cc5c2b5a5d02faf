/*
 * Hears when a rewarded video ad opens and when it closes.
 */
package com.obdavik.tech.general.utils;

public interface RewardedVideoAdListener {
    void onOpen();
    void onClose();
}

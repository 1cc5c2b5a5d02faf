/*
 * Hears when a full-page ad opens and when it closes.
 */
package com.obdavik.tech.general.utils;

public interface FullPageAdListener {
    void onOpen();
    void onClose();
}

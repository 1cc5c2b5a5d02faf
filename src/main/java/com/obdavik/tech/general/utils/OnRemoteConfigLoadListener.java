/*
 * Single-method callback for the work that follows a remote config load.
 */
package com.obdavik.tech.general.utils;

public interface OnRemoteConfigLoadListener {
    void executeRemoteConfigLoad();
}

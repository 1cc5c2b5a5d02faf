/*
 * Callback for an action's outcome: success, or failure with a response code.
 */
package com.obdavik.tech.general.utils;

public interface ActionResult {
    void onSuccess();
    void onFail(int responseCode);
}

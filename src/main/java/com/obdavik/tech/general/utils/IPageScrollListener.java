/*
 * Told when a scroll to another page starts, and from which page.
 */
package com.obdavik.tech.general.utils;

public interface IPageScrollListener {
    void startScrollToPage(int fromPage);
}

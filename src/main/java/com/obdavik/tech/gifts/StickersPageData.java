package com.obdavik.tech.gifts;

/**
 * What a stickers page shows: its orientation, background and back button, the gift images
 * (named prefix + number, 1 to m_giftsNumber), and whether a gift may be taken.
 */
public class StickersPageData {
    public boolean m_isPortrait;
    public int m_bg;
    public int m_back;
    public String m_giftPrefix;
    public int m_giftsNumber;
    public boolean m_isViewOnly;
}

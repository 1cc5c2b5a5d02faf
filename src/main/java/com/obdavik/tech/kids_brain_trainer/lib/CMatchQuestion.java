/*
 * Feeds a grid one drop target per entry of m_targetThumbIds, each a CDragableImageView that uses
 * that entry both as its picture and as its view id. A dragged picture lands only on the card
 * whose id equals the picture's drop id. The size passed in sets each card's layout size and its
 * padding.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sari.lib.R;

/**
 * Adapter for the grid of a match question: one white card a target picture, each taking the
 * drag picture whose drop id is the target's id.
 */
public class CMatchQuestion extends BaseAdapter {
    private final Context m_context;
    private final Integer[] m_targetThumbIds;
    private final int m_imageWidth;
    private final int m_imageHeight;

    public CMatchQuestion(Context context, Integer[] targetThumbIds, int imageWidth, int imageHeight) {
        m_context = context;
        m_targetThumbIds = targetThumbIds;
        m_imageWidth = imageWidth;
        m_imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return m_imageWidth;
    }

    public int getImageHeight() {
        return m_imageHeight;
    }

    public int getCount() {
        return m_targetThumbIds.length;
    }

    public Object getItem(int position) {
        return m_targetThumbIds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is handed back unchanged, with the picture and id it was built with.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        CDragableImageView imageView = new CDragableImageView(m_context);
        // The padding is 5% of the card width on every side: a 200 px wide card gets 10 px.
        int padding = m_imageWidth * 5 / 100;
        imageView.setLayoutParams(new AbsListView.LayoutParams(m_imageWidth, m_imageHeight));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setBackgroundResource(R.drawable.card_white_4);
        imageView.setImageResource(m_targetThumbIds[position]);
        // The view id is the thumb id, so CDragableImageView.acceptDrop compares the dragged
        // picture's drop id against this value.
        imageView.setId(m_targetThumbIds[position]);
        // The card stays open for a drop until onDrop clears this flag, so each card takes one
        // picture.
        imageView.m_acceptDrop = true;
        return imageView;
    }
}

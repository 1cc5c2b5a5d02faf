/*
 * A grid adapter that always reports a single cell and shows one fixed image resource in it, sized
 * to the pixel width and height given at construction. Fresh cells get their size, scale type and
 * zero padding in getView; a recycled cell keeps those and only has its image and clickable flag
 * set again.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CSingleImageGridViewAdapter extends BaseAdapter {
    private Context m_context;
    private Integer m_imageId;
    private int m_imageWidth; // and (next) image height in pixels
    private int m_imageHeight;

    /**
     * Nothing is built here; the stored image ID and size are applied later, in getView.
     */
    public CSingleImageGridViewAdapter(Context c, Integer imageId, int imageWidth, int imageHeight) {

        m_imageId = imageId;
        m_context = c;
        
        m_imageWidth = imageWidth;
        m_imageHeight = imageHeight;
    }

    public int getCount() {
        // a single image only
        return 1;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        Log.i("CSingleImageGridViewAdapter", "view at position" + String.valueOf(position));
        // Layout settings are applied to new views only. A recycled view is cast to ImageView, so
        // it must be one this adapter created earlier.
        if (convertView == null) {
            imageView = new ImageView(m_context);
        
            imageView.setLayoutParams(new AbsListView.LayoutParams(m_imageWidth, m_imageHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(0, 0, 0, 0);
        }
        else
        	imageView = (ImageView)convertView;

        // Set on every call, so a recycled view still ends up showing this adapter's image.
        imageView.setImageResource(m_imageId);
        imageView.setClickable(true);
        
        return imageView;
    }
}

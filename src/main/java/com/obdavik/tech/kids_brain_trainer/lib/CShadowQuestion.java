package com.obdavik.tech.kids_brain_trainer.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdavik.tech.general.utils.DisplayService;
import com.sari.lib.R;

/**
 * Adapter for four shadow cards, one of which is the right answer.
 */
public class CShadowQuestion extends BaseAdapter {
    private Context m_context;
    // the following are stored as integers (IDs):
    private Integer[] m_shadowImageThumbIds;
    private int m_correctAnswerPosition;
    private static int s_numberOfShadowShapes = 4;
    public CRandomService m_randomService;
    private DisplayService m_displayService;
    private int m_imageWidth;
	private int m_imageHeight;
    private View m_correctView;


    /**
     * Expects exactly four IDs, with the correct one first. Any other count only logs and returns,
     * leaving the IDs, display service and sizes unset.
     */
    public CShadowQuestion(Context c, Integer imageId, Integer[] shadowImageThumbIds, int imageWidth, int imageHeight) {
        int i;
        
        m_randomService = new CRandomService();

        m_context = c;

        //  if a different number of shadow shapes are passed to this, disable the class!
        if (shadowImageThumbIds.length != s_numberOfShadowShapes) {
        	Log.i("ShadowQuestion", "Incorrect data passed to constructor: please pass 4 shadow images!");
        	return;
        }
        
        //  get the correct image (note that the shadow images will be shown shuffled!)
        Integer correctPicId = shadowImageThumbIds[0];
        Integer[] allImages = new Integer[s_numberOfShadowShapes];

        // set the predefined list of images:
        m_shadowImageThumbIds = shadowImageThumbIds; 

        // shuffle images
        m_randomService.shuffle(shadowImageThumbIds);
        
        i = 0;
        // and now let's go back and select the correct image's new position:
        while (i < shadowImageThumbIds.length) {
            // Reference comparison. It finds the entry because the shuffle moves the same Integer
            // objects.
            if (m_shadowImageThumbIds[i] == correctPicId) {
                m_correctAnswerPosition = i;
            }
            i++;
        }
        
        m_displayService = new DisplayService(m_context);
        
        m_imageWidth = imageWidth;
        m_imageHeight = imageHeight;
    }

    /**
     * Null until getView has built the view at the correct position.
     */
    public View getCorrectAnswer() {
		return m_correctView;
	}

	public int getCorrectAnswerPosition() {
        return m_correctAnswerPosition;
    }

    public int getCount() {
        // the getView() call below may be called only four times (the number of shadow shapes!)
        return s_numberOfShadowShapes;
    }

    public int getImageHeight() {
		return m_imageHeight;
	}

	public int getImageWidth() {
		return m_imageWidth;
	}

	public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View imageView;

        Log.i("ShadowQuestion", "view at position" + String.valueOf(position));
        // A recycled view is kept only when it already shows this position's shadow.
        if (convertView != null && convertView.getId() == m_shadowImageThumbIds[position]) {
            return convertView;
        }

        // padding of 5% of the image width
        int paddingSize = m_imageWidth * 5 / 100;
        
        imageView = new CDragableImageView(m_context);
        
        imageView.setBackgroundColor(Color.WHITE);
        // THIS WILL DETERMINE THE SHADOW'S SIZE 
        imageView.setLayoutParams(new AbsListView.LayoutParams(m_imageWidth + 0, m_imageHeight + 0));
        ((ImageView)imageView).setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((ImageView)imageView).setPadding(paddingSize,  paddingSize,  paddingSize,  paddingSize);
        ((ImageView)imageView).setBackgroundResource(R.drawable.card_white_4);
        
        ((ImageView)imageView).setImageResource(m_shadowImageThumbIds[position]);
        
        // The view ID is the image resource ID.
        imageView.setId(m_shadowImageThumbIds[position]);
        imageView.setAlpha(1);
        
        // mark this as a view we can accept drop on!
        ((CDragableImageView) imageView).m_acceptDrop = true;
        
        // mark the correctView
        if (position == m_correctAnswerPosition) {
        	Log.i("", "set correctView");
        	m_correctView = imageView;
        }
        
        return imageView;
    }
}

/*
 * Builds the grid adapter for an odd-one-out question: nine cells that all show the regular thumb
 * except one randomly chosen cell showing the irregular thumb. The constructor fixes that layout
 * once, so the answer position returned by getCorrectAnswerPosition matches what getView draws for
 * the adapter's whole life. getView renders each cell as a padded ImageView sized from the width
 * and height given at construction.
 */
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

import java.util.Random;

public class CDifferenceQuestion extends BaseAdapter 
{
	/**
	 * One static generator is shared by every question, so each new adapter takes the next draw
	 * from the same sequence.
	 */
	private static Random s_RandGenerator = new Random(); 
	/**
	 * nextInt(9) yields 0 to 8, so the irregular index always falls inside the thumb array.
	 */
	private static int s_numberOfShapes = 9;

	private Context m_context;
	private Integer m_gridThumbIds[];
	private Integer m_regularShapeThumbId;
	private Integer m_irregularShapeThumbId;
	private int m_irregularShapePosition;
	private DisplayService m_displayService;
	private int m_imageWidth, m_imageHeight;

	public CDifferenceQuestion(Context context, Integer regularShapeThumbId, Integer irregShapeThumbId, int imageWidth, int imageHeight) 
	{
		m_context = context;
		m_regularShapeThumbId = regularShapeThumbId;
		m_irregularShapeThumbId = irregShapeThumbId;
		m_displayService = new DisplayService(m_context);
		m_imageWidth = imageWidth;
		m_imageHeight = imageHeight;

		// select a random position for the irregular shape
		m_irregularShapePosition = s_RandGenerator.nextInt(s_numberOfShapes);

		// set the grid thumbs to regular or irregular
		// as appropriate
		m_gridThumbIds = new Integer[s_numberOfShapes];
		// Exactly one cell gets the irregular thumb: with position 4, indices 0 to 3 and 5 to 8
		// hold the regular thumb.
		for ( int i=0; i<s_numberOfShapes; ++i )
		{
			if ( i==m_irregularShapePosition )
				m_gridThumbIds[i] = m_irregularShapeThumbId;
			else
				m_gridThumbIds[i] = m_regularShapeThumbId;
		}

	}

	public int getCorrectAnswerPosition()
	{
		return m_irregularShapePosition;
	}
	
	@Override
	public int getCount() 
	{
		// Always nine, because the constructor sizes the array from the shape count.
		return m_gridThumbIds.length;
	}

	public int getImageHeight()
	{
		return m_imageHeight;
	}
	
	public int getImageWidth()
	{
		return m_imageWidth;
	}
	
	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    // The cast assumes the recycled view is an ImageView that this adapter created.
	    if (convertView != null) 
	    {
	    	// A recycled cell may come from another position: it gets this position's thumb.
	    	((ImageView) convertView).setImageResource(m_gridThumbIds[position]);
	    	return convertView;
	    }
	    	    
        Log.i("DiffereceQuestion", "view at position" +  position) ;
	    
	    // set up the image view for this position
	    ImageView imageView = new ImageView(m_context);
	    imageView.setBackgroundColor(Color.WHITE);
	    // Padding is 5% of the width with integer division: a width of 200 gives 10 pixels on each
	    // side, and widths below 20 give 0.
	    int padding = m_imageWidth*5/100;
	    imageView.setLayoutParams(new AbsListView.LayoutParams( m_imageWidth + 0, m_imageHeight + 0));
	    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    imageView.setPadding(padding, padding, padding, padding);
	    // This background resource replaces the white colour set above as the cell's background.
	    imageView.setBackgroundResource(R.drawable.btn_white_no_border_2);
	    imageView.setImageResource(m_gridThumbIds[position]);
	    return imageView;
	}

}

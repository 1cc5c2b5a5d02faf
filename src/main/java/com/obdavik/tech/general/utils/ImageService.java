/*
 * Builds ImageViews that show a drawable resource as their background and adds them to a
 * LinearLayout or RelativeLayout with a given pixel size, margins and an optional RelativeLayout
 * rule. Other helpers read only a drawable's pixel bounds to find a size that keeps its aspect
 * ratio or matches it to a background, resolve drawable names to resource ids, and decode
 * drawables into a view's background or image. All methods are static, and the three setters share
 * one BitmapFactory.Options instance.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Adds, sizes and sets images from drawable resources.
 */
public class ImageService
{
	/**
	 * Shared decode options for setBackground and setImage; each sets inScaled to false before
	 * decoding, so the bitmap keeps the pixel size stored in the resource instead of being scaled
	 * to the screen density.
	 */
	private static Options m_BMOptions = new Options();
	
	/**
	 * The resource is set as background, so it is stretched to exactly p_widthPx by p_heightPx;
	 * the new view is appended after the layout's existing children.
	 */
	public static ImageView addImageToLayout(Integer p_imageThumbId, int p_widthPx, int p_heightPx, int p_leftMarginPx, int p_topMarginPx, int p_rightMarginPx, int p_bottomMarginPx, LinearLayout p_linearLayout)
	{
		Context t_context = p_linearLayout.getContext();
		
		ImageView _ivImage = new ImageView(t_context);

		_ivImage.setBackgroundResource(p_imageThumbId);
		
		LinearLayout.LayoutParams _LLParam = new LinearLayout.LayoutParams(p_widthPx, p_heightPx);
		_LLParam.setMargins(p_leftMarginPx, p_topMarginPx, p_rightMarginPx, p_bottomMarginPx);
		p_linearLayout.addView(_ivImage, _LLParam);
		
		return _ivImage;
	}

	public static ImageView addImageToLayout(Integer p_imageThumbId, int p_widthPx, int p_heightPx, RelativeLayout p_RelativeLayout, int p_leftMarginPx, int p_topMarginPx, int p_rightMarginPx, int p_bottomMarginPx, int p_addRule, View p_anchorTo)
	{
		Context t_context = p_RelativeLayout.getContext();
		
		ImageView _ivImage = new ImageView(t_context);
		
		_ivImage.setBackgroundResource(p_imageThumbId);
		
		RelativeLayout.LayoutParams _LLParam = new RelativeLayout.LayoutParams(p_widthPx, p_heightPx);
		_LLParam.setMargins(p_leftMarginPx, p_topMarginPx, p_rightMarginPx, p_bottomMarginPx);
		// -1 means no rule. With an anchor, the rule points at that view's id; without one, the
		// rule is added on its own, which suits rules relative to the parent.
		if (p_addRule != -1)
		{
			if (p_anchorTo != null)
			{
				// The anchor needs an id assigned, since the rule stores only getId().
				_LLParam.addRule(p_addRule, p_anchorTo.getId());
			}
			else
			{
				_LLParam.addRule(p_addRule);
			}
		}
		p_RelativeLayout.addView(_ivImage, _LLParam);
		
		return _ivImage;
	}
	
	public static ImageView addImageToLayout(Integer p_imageThumbId, int p_widthPx, int p_heightPx, RelativeLayout p_RelativeLayout, int p_addRule, int p_leftMarginPx, int p_topMarginPx, int p_rightMarginPx, int p_bottomMarginPx)
	{
		Context t_context = p_RelativeLayout.getContext();
		
		ImageView _ivImage = new ImageView(t_context);

		_ivImage.setBackgroundResource(p_imageThumbId);
		
		RelativeLayout.LayoutParams _LLParam = new RelativeLayout.LayoutParams(p_widthPx, p_heightPx);
		_LLParam.setMargins(p_leftMarginPx, p_topMarginPx, p_rightMarginPx, p_bottomMarginPx);
		// Like the anchored overload but without an anchor, so only parent-relative rules fit;
		// here the rule comes before the margins in the parameter list.
		if (p_addRule != -1)
		{
			_LLParam.addRule(p_addRule);
		}
		p_RelativeLayout.addView(_ivImage, _LLParam);
		
		return _ivImage;
	}
	
	public static ImageView addImageToLinearLayout(Integer p_imageThumbId, int p_widthPx, int p_heightPx, int p_leftMarginPx, int p_topMarginPx, int p_rightMarginPx, int p_bottomMarginPx, LinearLayout p_LinearLayout)
	{
		Context t_context = p_LinearLayout.getContext();
		
		ImageView _ivImage = new ImageView(t_context);
		
		_ivImage.setBackgroundResource(p_imageThumbId);
		
		LinearLayout.LayoutParams _LLParam = new LinearLayout.LayoutParams(p_widthPx, p_heightPx);
		_LLParam.setMargins(p_leftMarginPx, p_topMarginPx, p_rightMarginPx, p_bottomMarginPx);
		p_LinearLayout.addView(_ivImage, _LLParam);
		
		return _ivImage;
	}

	public static ImageView addImageWithWidthToLayout(Integer p_imageThumbId, int p_widthPx, RelativeLayout p_RelativeLayout, int p_leftMarginPx, int p_topMarginPx, int p_rightMarginPx, int p_bottomMarginPx, int p_addRule, View p_anchorTo)
	{
		Context t_context = p_RelativeLayout.getContext();
		
		// The height follows the drawable's aspect ratio at the given width, e.g. a 200x100
		// drawable at 300 px wide gets 150 px.
		int _newHeight = ImageService.getScalledHeight(t_context, p_imageThumbId, p_widthPx);
		
		ImageView _ivImage = new ImageView(t_context);
		
		_ivImage.setBackgroundResource(p_imageThumbId);
		
		RelativeLayout.LayoutParams _LLParam = new RelativeLayout.LayoutParams(p_widthPx, _newHeight);
		_LLParam.setMargins(p_leftMarginPx, p_topMarginPx, p_rightMarginPx, p_bottomMarginPx);
		if (p_addRule != -1)
		{
			if (p_anchorTo != null)
			{
				_LLParam.addRule(p_addRule, p_anchorTo.getId());
			}
			else
			{
				_LLParam.addRule(p_addRule);
			}
		}
		p_RelativeLayout.addView(_ivImage, _LLParam);
		
		return _ivImage;
	}

	public static int getImageHeightOnBackground(Context p_context, Integer p_backgroundThumbId, Integer p_imageThumbId, int p_scailedHeight)
	{
		final Options t_BMImageOptions = new Options();
		// Both decodes set inJustDecodeBounds, so they fill only outWidth and outHeight and
		// allocate no pixels.
		t_BMImageOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(p_context.getResources(), p_backgroundThumbId, t_BMImageOptions);
	
		final Options t_BMImageOriginalOptions = new Options();
		t_BMImageOriginalOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(p_context.getResources(), p_imageThumbId, t_BMImageOriginalOptions);
		
		// Scales by background height over image height: a 400 px background, a 200 px image and
		// p_scailedHeight 50 give 50 * 400 / 200 = 100. The product is formed first, so only the
		// final division truncates.
		return p_scailedHeight * t_BMImageOptions.outHeight / t_BMImageOriginalOptions.outHeight;
	}
	
	
	public static Integer getImageThumbId(Context p_context, String p_thumbnailName)
	{
		// getIdentifier returns 0 when no drawable has that name, and callers such as
		// LanguageService.image treat 0 as not found.
		return p_context.getResources().getIdentifier(p_thumbnailName, "drawable", p_context.getPackageName());
	}
	
	public static int getImageWidthOnBackground(Context p_context, Integer p_backgroundThumbId, Integer p_imageThumbId, int p_scailedWidth)
	{
		final Options t_BMImageOptions = new Options();
		t_BMImageOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(p_context.getResources(), p_backgroundThumbId, t_BMImageOptions);
	    
		final Options t_BMImageOriginalOptions = new Options();
		t_BMImageOriginalOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(p_context.getResources(), p_imageThumbId, t_BMImageOriginalOptions);
		
		// The width counterpart of getImageHeightOnBackground: p_scailedWidth times background
		// width, divided by image width.
		return p_scailedWidth * t_BMImageOptions.outWidth / t_BMImageOriginalOptions.outWidth;
	}
	
	public static Integer getNumberIcon(Context p_context, int p_number)
	{
		// Only digits 0 to 9 map to drawables named num_0 to num_9; anything else returns -1,
		// unlike the 0 that getImageThumbId gives for a missing name.
		if (p_number > 9 || p_number < 0)
		{
			return -1;
		}
		
		return getImageThumbId(p_context, "num_" + p_number);
	}

	public static int getScalledHeight(Context p_context, Integer p_imageThumbId, int p_newWidth)
	{
		final Options t_BMImageOriginalOptions = new Options();
		t_BMImageOriginalOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(p_context.getResources(), p_imageThumbId, t_BMImageOriginalOptions);
		
		// The float cast keeps the fraction until the end, then truncates: width 100 on a 300x200
		// drawable gives 100 * 200 / 300 = 66.
		return (int) ((float) p_newWidth * t_BMImageOriginalOptions.outHeight / t_BMImageOriginalOptions.outWidth);
	}
	
	public static int getScalledWidth(Context p_context, Integer p_imageThumbId, int p_newHeight)
	{
		final Options t_BMImageOriginalOptions = new Options();
		t_BMImageOriginalOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(p_context.getResources(), p_imageThumbId, t_BMImageOriginalOptions);
		
		// Same with the axes swapped: height 100 on a 300x200 drawable gives 150.
		return (int) ((float) p_newHeight * t_BMImageOriginalOptions.outWidth / t_BMImageOriginalOptions.outHeight);
	}
	
	public static void setBackground(FrameLayout p_layout, Integer p_imageThumbId)
	{	
		m_BMOptions.inScaled = false;
		Context t_context = p_layout.getContext();
		
		// Decodes the full bitmap, not just its bounds, and wraps it in a BitmapDrawable that
		// stretches to the layout's size.
		Bitmap _bmBackground = BitmapFactory.decodeResource(t_context.getResources(), p_imageThumbId, m_BMOptions);
		p_layout.setBackground(new BitmapDrawable(t_context.getResources(), _bmBackground));
	}
	
	public static void setBackground(ImageView p_image, Integer p_imageThumbId)
	{
		m_BMOptions.inScaled = false;
		Context t_context = p_image.getContext();
		
		Bitmap _bmBackground = BitmapFactory.decodeResource(t_context.getResources(), p_imageThumbId, m_BMOptions);
		p_image.setBackground(new BitmapDrawable(t_context.getResources(), _bmBackground));
	}

	public static void setImage(ImageView p_image, Integer p_imageThumbId)
	{
		m_BMOptions.inScaled = false;
		Context t_context = p_image.getContext();
		
		Bitmap _bmBackground = BitmapFactory.decodeResource(t_context.getResources(), p_imageThumbId, m_BMOptions);
		// Unlike setBackground, the bitmap becomes the view's content, so it is drawn according to
		// the ImageView's scale type.
		p_image.setImageBitmap(_bmBackground);
	}
}

/*
 * Builds and shows a pop-up that invites the user to share a store link to the app. Show registers
 * the pop-up with the application controller, then lays out a sized RelativeLayout holding a close
 * button, a randomly chosen message image and a row of share icons, and shows it with a fly-in
 * animation. One icon is added for each detected share app, and a chooser button is always added.
 * Each click handler logs the tool and the message index, then starts an intent built around a
 * link made from the package name. Sizes are scaled from the display width as fractions of a
 * 768-wide design.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.ShareService;
import com.sari.lib.R;

public class ShareAppDialog {

	/**
	 * Activity that supplies views and resources and starts the share activities.
	 */
	private Activity m_context;
	
	/**
	 * Display size is read once in the constructor, and every dialog measure below is scaled from
	 * the width.
	 */
	private int m_displayWidth;
	private int m_displayHeight;
	
	private AnalyticsLogger m_analyticsLogger;

	/**
	 * Message images; the chosen one is stored 1-based in m_shareMessageIndex, which stays -1
	 * until a message is added and is logged with every share click.
	 */
	private Integer[] m_ShareMessages ={
			R.drawable.share_1,
			R.drawable.share_2,
			R.drawable.share_3,
			R.drawable.share_4,
	};
	private int m_shareMessageIndex = -1;
	
	public ShareAppDialog(Activity context){
		m_context = context;
		DisplayService displayService = new DisplayService(m_context);
    	m_displayWidth = displayService.getWidth(); 
    	m_displayHeight = displayService.getHeight();
    	
    	m_analyticsLogger = new AnalyticsLogger(m_context);
	}

	////////////////////////////////// Add Views to Share Dialog //////////////////////////

	private void AddShareMessage(RelativeLayout layout, int dialogWidth, int dialogHeight) {
		int maxIdx = m_ShareMessages.length; 
		// The index is treated as 1-based and shifted down by one when the array is read.
		m_shareMessageIndex = CRandomService.rand(1, maxIdx);
		// In a 700x820 dialog the message is 700*723/768=658 wide, centred with a left margin of
		// 21 and placed 820*230/900=209 from the top.
		int masWidth = dialogWidth*723/768;
		int marTop = dialogHeight*230/900;
		int lMar = (dialogWidth- masWidth)/2;
		ImageService.addImageWithWidthToLayout(m_ShareMessages[m_shareMessageIndex-1], masWidth, layout, lMar, marTop, 0, 0, -1, null);
		m_analyticsLogger.logEvent("share", "selected_message", Integer.toString(m_shareMessageIndex));
	}

	////////////////////////////////////////// Share //////////////////////////////////////////////////////////
	private String GetAppLink(){
		// The link is built from the running app's package name, so it follows whatever package
		// this class is built into.
		String appPackage = m_context.getPackageName();
		String appLink = "https://play.google.com/store/apps/details?id="+appPackage+"&feature=search_result";
		return appLink;
	}
	
	private void shareAppLinkInFB(ImageView button, final ShareService shareService) {
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any failure while building or starting the intent, such as no app able to handle
				// it, is only logged as an analytics event.
				try{
					// Logging
					m_analyticsLogger.logEvent("share", "clicked_tool", "FB");
					m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
					// Compose Intent
					String content = GetAppLink();
			        Intent shareIntent = shareService.GetFBIntent(content);
					
			        // Action
					m_context.startActivity(shareIntent);

				}
				catch (Exception e){
	    			m_analyticsLogger.logEvent("exception", "share", "FB_activity_start");
				}
			}
		});
	}
	
	private void shareAppLinkInTwitter(ImageView button, final ShareService shareService) {
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the FB handler, with the Twitter intent from ShareService.
				try{
					// Logging
					m_analyticsLogger.logEvent("share", "clicked_tool", "Twitter");
					m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
					// Compose Intent
					String content = GetAppLink();
			        Intent shareIntent = shareService.GetTwitterIntent(content);
					
			        // Action
					m_context.startActivity(shareIntent);

				}
				catch (Exception e){
	    			m_analyticsLogger.logEvent("exception", "share", "Twitter_activity_start");
				}
			}
		});
	}
	
	private void shareAppLinkInVK(ImageView button, final ShareService shareService) {
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the FB handler, with the VK intent.
				try{
					// Logging
					m_analyticsLogger.logEvent("share", "clicked_tool", "VK");
					m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
					// Compose Intent
					String content = GetAppLink();
					Intent shareIntent = shareService.GetVKIntent(content);
					
			        // Action
					m_context.startActivity(shareIntent);
				}
				catch (Exception e){
	    			m_analyticsLogger.logEvent("exception", "share", "VK_activity_start");
				}
			}
		});
	}
	
	private void shareAppLinkInWhatsapp(ImageView button, final ShareService shareService) {
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the FB handler, with the Whatsapp intent.
				try{
					// Logging
					m_analyticsLogger.logEvent("share", "clicked_tool", "Whatsapp");
					m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
					// Compose Intent
					String content = GetAppLink();
			        Intent shareIntent = shareService.GetWhatsappIntent(content);
					
			        // Action
					m_context.startActivity(shareIntent);

				}
				catch (Exception e){
	    			m_analyticsLogger.logEvent("exception", "share", "Whatsapp_activity_start");
				}
			}
		});
	}

	private void shareAppLinkWithAppChooser(ImageView button) {
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A plain-text send intent wrapped in a system chooser, so this works even when no
				// dedicated tool was detected.
				try{
					// Logging
					m_analyticsLogger.logEvent("share", "clicked_tool", "Tool-Chooser");
					m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
		            // Compose Share Intent 
		            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		            shareIntent.setType("text/plain");
		            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GetAppLink());
		            // Launch the Share Dialog (App Chooser)
                    m_context.startActivity(Intent.createChooser(shareIntent, "Share Kids Garden"));
				}
				catch (Exception e){
	    			m_analyticsLogger.logEvent("exception", "share", "ToolChooser_activity_start");
				}
			}
		});
	}
	
	
	//////////////////////////////////////////Compose Share Dialog/////////////////////////////
	
	public void Show(){
		
		// The pop-up is registered with the application controller before any view is built.
		CApplicationController appController = CApplicationController.GetInstance(m_context);
		appController.registerSharePopUp();
		
		final Dialog dialog = new Dialog(m_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.main_menu);
		
		// compute size
		// Dialog Size
		final int masWidth = m_displayWidth*700/768;
		final int masHeight = masWidth*900/768;
		
		// Layout
		final RelativeLayout layout = new RelativeLayout(m_context);
        // Forced left-to-right so the margin-based positions below land the same under
        // right-to-left locales.
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                                 masWidth,
                                 masHeight);
        
		layout.setBackgroundResource(R.drawable.share_pop_up);
		
		// Add Close Button
		int ExitButtonSize = m_displayWidth*40/768;
		// Close button pinned to the parent's right edge; it is the only on-screen control that
		// dismisses the dialog.
		ImageView ExitButton = ImageService.addImageWithWidthToLayout(R.drawable.exit, ExitButtonSize, layout,0,0,0,0,RelativeLayout.ALIGN_PARENT_RIGHT, null);
		ExitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		// Add Share Text
		AddShareMessage(layout, masWidth, masHeight);
		
		// Add Available ShareTools
		final ShareService shareService = new ShareService(m_context);
		LinearLayout toolsLayout = new LinearLayout(m_context);

		// This count sizes the toolbar further down, so the width is only right when it matches
		// the icons actually added.
		int numberOfAvailableTools = shareService.GetAvailableShareTools();
		Log.i("","Share: is FB installed? "+shareService.IsFBInstalled());
		Log.i("","Share: is VK installed? "+shareService.IsVKInstalled());
		Log.i("","Share: is Twitter installed? "+shareService.IsTwitterInstalled());
		Log.i("","Share: is Whatsapp installed? "+shareService.IsWhatsappInstalled());
		m_analyticsLogger.logEvent("share", "avialable_tools", Integer.toString(numberOfAvailableTools));
        int toolIconSize = m_displayWidth*105/768;
        ImageView fbButton, vkButton, tweeterButton, whatsappButton, moreButton;
        // Room is budgeted for five icons: 105-pixel icons in a 700-wide dialog leave
        // (700-525)/6=29 pixels between icons.
        int toolsMargin = (masWidth - toolIconSize*5)/6;
        // if no available share tool is present, add the share-chooser
        if(shareService.IsFBInstalled() || numberOfAvailableTools==0){
        	fbButton = ImageService.addImageToLayout(R.drawable.share_facebook, toolIconSize,toolIconSize,0,0,0,0,toolsLayout);
        	if(shareService.IsFBInstalled()){
    			m_analyticsLogger.logEvent("share", "tool", "FB");
        		shareAppLinkInFB(fbButton, shareService);
        	}
        	else{
        		shareAppLinkWithAppChooser(fbButton);
        	}
        }
        if(shareService.IsVKInstalled()){
			m_analyticsLogger.logEvent("share", "tool", "VK");
        	vkButton = ImageService.addImageToLayout(R.drawable.share_vk, toolIconSize,toolIconSize,toolsMargin,0,0,0,toolsLayout);
        	shareAppLinkInVK(vkButton, shareService);
        }
        if(shareService.IsTwitterInstalled()){
			m_analyticsLogger.logEvent("share", "tool", "Twitter");
			tweeterButton = ImageService.addImageToLayout(R.drawable.share_twitter, toolIconSize,toolIconSize,toolsMargin,0,0,0,toolsLayout);
			shareAppLinkInTwitter(tweeterButton, shareService);
        }
        if(shareService.IsWhatsappInstalled()){
			m_analyticsLogger.logEvent("share", "tool", "Whatsapp");
			whatsappButton = ImageService.addImageToLayout(R.drawable.share_whatsapp, toolIconSize,toolIconSize,toolsMargin,0,0,0,toolsLayout);
			shareAppLinkInWhatsapp(whatsappButton, shareService);
        }
        // Share Chooser always available
        moreButton = ImageService.addImageToLayout(R.drawable.share_more, toolIconSize,toolIconSize,toolsMargin,0,0,0,toolsLayout);
        shareAppLinkWithAppChooser(moreButton);
        // Whichever icon comes first, it has no left margin.
        ((LinearLayout.LayoutParams) toolsLayout.getChildAt(0).getLayoutParams()).leftMargin = 0;
        
        // Add the ToolBar to layout and position it
		int yPos = masHeight*595/900 ;					// only one line at this point..
        // With two detected tools there are 3 icons, width 3*105+2*29=373 and x=(700-373)/2=163;
        // with none, max(0,1)+1=2 counts the chooser-backed first icon and the more button.
        int numberOfIconsInToolbar = Math.max(numberOfAvailableTools, 1)+1; // 1 for moreButton
        int toolBarWidth = (toolIconSize*numberOfIconsInToolbar)+(toolsMargin*(numberOfIconsInToolbar-1));
        int xPos = (masWidth - toolBarWidth)/2; // center it 
        RelativeLayout.LayoutParams toolsLayoutParam = new RelativeLayout.LayoutParams(toolBarWidth, toolIconSize);
        toolsLayoutParam.setMargins(xPos,yPos,0,0);
        layout.addView(toolsLayout, toolsLayoutParam);
        
		// Create Dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		Drawable d = new ColorDrawable(Color.TRANSPARENT);
		// A transparent window background lets the share_pop_up drawable set the visible shape.
		dialog.getWindow().setBackgroundDrawable(d);
		// The sized layout is added on top of the content view set earlier.
		dialog.addContentView(layout, layoutParam);
		
		dialog.show();
		// The fly-in starts after show, so the layout is already attached when it animates.
		layout.startAnimation(AnimationUtils.loadAnimation(m_context, R.anim.flyin_from_top_with_overshoot));
	}
	
}

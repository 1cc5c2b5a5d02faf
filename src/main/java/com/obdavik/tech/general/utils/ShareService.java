/*
 * Checks whether four social apps are installed and builds plain-text ACTION_SEND intents aimed at
 * one of them. Each tool is resolved to its package name through one shared mapping.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ShareService
{
	/**
	 * Each value maps to an app package in GetPackageName.
	 */
	public enum ShareTool
	{
		FB, 
		VK,
		Twitter, 
		Whatsapp
	}
	
	private Activity m_context;
	
	public ShareService(Activity p_context)
	{
		m_context = p_context;
	}

	private String GetPackageName(ShareTool p_tool)
	{
		String _packageName = "com.facebook.katana";
		switch (p_tool)
		{
		// The default label falls through into the FB case, so unmatched values use the FB
		// package.
		default:
		case FB:
			_packageName = "com.facebook.katana";
			break;
		case VK:
			_packageName = "com.vkontakte.android";
			break;
		case Twitter:
			_packageName = "com.twitter.android";
			break;
		case Whatsapp:
			_packageName = "com.whatsapp";
			break;
		}
		
		return _packageName;
	}

	private Intent GetToolIntent(ShareTool p_tool, String p_textToPost)
	{
		String _packageName = GetPackageName(p_tool);
		
		Intent _shareBody = new Intent(Intent.ACTION_SEND);
		// setPackage limits the send to that one app, so starting the intent fails when the app is
		// not installed; check the matching Is...Installed method first.
		_shareBody.setPackage(_packageName);
		_shareBody.setType("text/plain");

		_shareBody.putExtra(android.content.Intent.EXTRA_TEXT, p_textToPost);

		return _shareBody;
	}
	
	private boolean IsToolInstalled(ShareTool p_tool)
	{
		String _packageName = GetPackageName(p_tool);
	
		return IsAppInstalled(_packageName);
	}
	
	public int GetAvailableShareTools()
	{
		// Counts how many of the four tools are installed, from 0 to 4.
		int _count = 0;
		
		if (IsVKInstalled())
		{
			_count++;
		}
		if (IsFBInstalled())
		{
			_count++;
		}
		if (IsTwitterInstalled())
		{
			_count++;
		}
		if (IsWhatsappInstalled())
		{
			_count++;
		}
		
		return _count;
	}

	public Intent GetFBIntent(String p_textToPost)
	{
		return GetToolIntent(ShareTool.FB, p_textToPost);
	}

	public Intent GetTwitterIntent(String p_textToPost)
	{
		return GetToolIntent(ShareTool.Twitter, p_textToPost);
	}

	public Intent GetVKIntent(String p_textToPost)
	{
		return GetToolIntent(ShareTool.VK, p_textToPost);
	}

	public Intent GetWhatsappIntent(String p_textToPost)
	{
		return GetToolIntent(ShareTool.Whatsapp, p_textToPost);
	}
	
	public boolean IsAppInstalled(String p_packageName)
	{
		PackageManager _pm = m_context.getPackageManager();
		
		try
		{
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// and that exception maps to false.
			_pm.getApplicationInfo(p_packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	public boolean IsFBInstalled()
	{
		return IsToolInstalled(ShareTool.FB);
	}

	public boolean IsTwitterInstalled()
	{
		return IsToolInstalled(ShareTool.Twitter);
	}
	
	public boolean IsVKInstalled()
	{
		return IsToolInstalled(ShareTool.VK);
	}

	public boolean IsWhatsappInstalled()
	{
		return IsToolInstalled(ShareTool.Whatsapp);
	}
}

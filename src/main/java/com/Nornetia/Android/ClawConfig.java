/*
 * Fixed configuration read by the Android layer: the GL version choice, whether OnStartup fetches
 * accounts, license settings, and the downloader screen's layout, view and string ids, each taken
 * from this package's generated R class.
 */
package com.Nornetia.Android;

import com.gamelion.loh.premium.R;

public class ClawConfig
{

	public static int GL_ES1 = 1;
	/**
	 * GL_ES1 is 1 and GL_ES2 is 2; mGl selects ES1. These fields are not final, so they can be
	 * changed at run time.
	 */
	public static int GL_ES2 = GL_ES1 + 1;

	public static int mGl = GL_ES1;
	/**
	 * Read by ClawActivityCommon.OnStartup; false leaves the account list null.
	 */
	public static boolean mGetAccounts = false;
	public static boolean mNativeActivity = false;

	public static final boolean mLicenseCheck = false;
    public static final byte[] mLicenseSalt = {0};
    public static String getLicenseKey()
    {
    	return null;
    }

	// retrieve downloader ids

    public static final int dlMainLayout()
    {
    	// This and the dl accessors below let callers get the downloader screen's resource ids
    	// through this class without importing the package's R class.
    	return R.layout.main; 
    }
	
	public static final int dlStatusText()
	{
		return R.id.statusText; 
	}
	
	public static final int dlProgressAsFraction()
	{
		return R.id.progressAsFraction; 
	}
	
	public static final int dlProgressAsPercentage()
	{
		return R.id.progressAsPercentage; 
	}
	
	public static final int dlProgressAverageSpeed()
	{
		return R.id.progressAverageSpeed; 
	}
	
	public static final int dlProgressTimeRemaining()
	{
		return R.id.progressTimeRemaining; 
	}
	
	public static final int dlDownloaderDashboard()
	{
		return R.id.downloaderDashboard; 
	}
	
	public static final int dlApproveCellular()
	{
		return R.id.approveCellular; 
	}
	
	public static final int dlPauseButton()
	{
		return R.id.pauseButton; 
	}

	public static final int dlWifiSettingsButton()
	{
		return R.id.wifiSettingsButton; 
	}
	
	public static final int dlProgressBar()
	{
		return R.id.progressBar; 
	}
	
	public static final int dlResumeOverCellular()
	{
		return R.id.resumeOverCellular; 
	}
	
	public static final int dlProgressErrorMsg()
	{
		return R.id.progressErrorMsg; 
	}

    public static final int dlTextButtonResume()
    {
    	// The string ids give the resume and pause button labels and the speed and time-remaining
    	// formats.
    	return R.string.text_button_resume; 
    }
	
    public static final int dlTextButtonPause()
    {
    	return R.string.text_button_pause; 
    }

    public static final int dlKBps()
    {
    	return R.string.kilobytes_per_second; 
    }
    
    public static final int dlTimeRemaining()
    {
    	return R.string.time_remaining; 
    }

}

package com.Nornetia.Android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by ClawNativeActivity when the engine asks for the downloader. Shows the downloader
 * screen that ClawConfig names.
 */
public class ClawActivity extends Activity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Every view id that ClawConfig names must exist in this layout; ClawConfigTest inflates
		// it and checks each one.
		setContentView( ClawConfig.dlMainLayout() );
	}
}

package com.Nornetia.Android;

import android.content.Intent;

/**
 * Gets the activity results that ClawActivityCommon.DispatchActivityResult hands on.
 */
public interface ClawActivityListener
{
	/**
	 * requestCode is the code the activity was started with; VIDEO_VIEW results reach no listener.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data );
}

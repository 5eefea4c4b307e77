/*
 * Inflates ClawConfig's downloader layout and checks that each view id the downloader uses is
 * found in it. It also checks that the button, speed and time strings resolve with their format
 * arguments, and that the licence check is off with no key.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class ClawConfigTest
{
	@Test
	public void downloaderLayoutHoldsEveryViewAndStringsResolve()
	{
		Context context = RuntimeEnvironment.getApplication();
		// A null parent is enough here, because only the lookup of the view ids is checked.
		View layout = LayoutInflater.from( context ).inflate( ClawConfig.dlMainLayout(), null );
		int[] ids = { ClawConfig.dlStatusText(), ClawConfig.dlProgressAsFraction(), ClawConfig.dlProgressAsPercentage(),
			ClawConfig.dlProgressAverageSpeed(), ClawConfig.dlProgressTimeRemaining(), ClawConfig.dlDownloaderDashboard(),
			ClawConfig.dlApproveCellular(), ClawConfig.dlPauseButton(), ClawConfig.dlWifiSettingsButton(),
			ClawConfig.dlProgressBar(), ClawConfig.dlResumeOverCellular(), ClawConfig.dlProgressErrorMsg() };
		for( int id : ids )
			assertNotNull( layout.findViewById( id ) );
		assertEquals( "Resume", context.getString( ClawConfig.dlTextButtonResume() ) );
		assertEquals( "Pause", context.getString( ClawConfig.dlTextButtonPause() ) );
		// The "12" argument is formatted into the string, giving "12 KB/s".
		assertEquals( "12 KB/s", context.getString( ClawConfig.dlKBps(), "12" ) );
		assertEquals( "Time remaining: 3:00", context.getString( ClawConfig.dlTimeRemaining(), "3:00" ) );
		assertFalse( ClawConfig.mLicenseCheck );
		assertNull( ClawConfig.getLicenseKey() );
	}
}

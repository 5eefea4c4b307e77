/*
 * Base class for the activity tests. It sets the external storage state and, if asked, creates the
 * expansion file, then builds ClawNativeActivity through Robolectric's full setup. The controller
 * is kept for later pause and resume, and after each test the statics the tests change are reset.
 */
package com.Nornetia.Android;

import android.os.Environment;

import com.Nornetia.stubs.ShadowClawActivityCommon;
import com.Nornetia.stubs.ShadowClawNativeActivity;

import java.io.File;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the launcher as the system would, and resets the statics that the tests change.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class ClawActivityFixture
{
	protected ActivityController<ClawNativeActivity> controller;
	protected ClawNativeActivity activity;

	/**
	 * The storage state and the expansion file must be in place before setup, because the activity
	 * reads them while it starts. The empty file sits under external storage's Android/obb folder
	 * with the name that nativeDownloader is expected to receive.
	 */
	protected ClawNativeActivity start( boolean mounted, boolean expansionFile ) throws Exception
	{
		ShadowEnvironment.setExternalStorageState( mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED );
		if( expansionFile )
		{
			File obb = new File( Environment.getExternalStorageDirectory(), "Android/obb/com.gamelion.loh.premium/.1.com.gamelion.loh.premium.obb" );
			obb.getParentFile().mkdirs();
			obb.createNewFile();
		}
		// setup() runs create, start, postCreate, resume and visible in order, as a launch does.
		controller = Robolectric.buildActivity( ClawNativeActivity.class ).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * The game running: external storage mounted and the expansion file in place.
	 */
	protected ClawNativeActivity start() throws Exception
	{
		return start( true, true );
	}

	@After
	public void resetStatics()
	{
		// CloseKb runs first, so an open edit box and its rect do not carry over into the next
		// test. mPreventDimming returns to true, its value in the tests after start().
		ClawActivityCommon.CloseKb();
		ClawActivityCommon.mMoviePlaying = false;
		ClawActivityCommon.mAccelerometerEnabled = false;
		ClawActivityCommon.mPreventDimming = true;
		ClawActivityCommon.mAccounts = null;
		ClawConfig.mGetAccounts = false;
		ShadowClawNativeActivity.finished = false;
		ShadowClawActivityCommon.text = null;
		ShadowClawActivityCommon.newLines = 0;
		ShadowClawActivityCommon.vkbRect = null;
	}
}

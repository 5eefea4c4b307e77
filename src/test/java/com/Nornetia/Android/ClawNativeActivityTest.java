/*
 * Tests ClawNativeActivity's start-up and lifecycle: the context, storage paths and expansion file
 * it hands to natives that ShadowClawNativeActivity records, and the hand-over to ClawActivity
 * when nativeDownloader reports the file missing. It also covers the dialog shown at start, the
 * wake lock across pause and resume, accelerometer values remapped for the display rotation, and
 * how activity results reach ClawActivityCommon's listeners.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.Nornetia.stubs.ShadowClawNativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

public class ClawNativeActivityTest extends ClawActivityFixture
{
	/**
	 * Expected external files path, relative to the external storage root.
	 */
	private static final String EXTERNAL = "/Android/data/com.gamelion.loh.premium/files/";

	/**
	 * With the expansion file present, start hands over the activity and its internal and external
	 * directories, sets the window fullscreen and the volume keys to the music stream, puts
	 * mLayout in as content and takes the wake lock. It neither starts another activity nor
	 * finishes.
	 */
	@Test
	public void startHandsTheEngineContextStorageAndExpansionFile() throws Exception
	{
		start();
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertSame( activity, ShadowClawNativeActivity.context );
		assertEquals( activity.getFilesDir().getAbsolutePath(), ShadowClawNativeActivity.internalDir );
		assertEquals( storage + EXTERNAL, ShadowClawNativeActivity.externalDir );
		assertEquals( storage + "/Android/obb/com.gamelion.loh.premium/", ShadowClawNativeActivity.obbFolder );
		assertEquals( ".1.com.gamelion.loh.premium.obb", ShadowClawNativeActivity.obbName );
		assertTrue( ( activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0 );
		assertEquals( AudioManager.STREAM_MUSIC, activity.getVolumeControlStream() );
		assertSame( ClawActivityCommon.mLayout, ( (ViewGroup)activity.findViewById( android.R.id.content ) ).getChildAt( 0 ) );
		assertTrue( ClawActivityCommon.mWakeLock.isHeld() );
		assertFalse( activity.isFinishing() );
		assertNull( shadowOf( activity ).getNextStartedActivity() );
		assertFalse( ShadowClawNativeActivity.finished );
	}

	/**
	 * With external storage unmounted, the external directory is handed over as null, while the
	 * internal one is still set.
	 */
	@Test
	public void startWithoutExternalStorageHandsNullExternalDir() throws Exception
	{
		start( false, false );
		assertEquals( activity.getFilesDir().getAbsolutePath(), ShadowClawNativeActivity.internalDir );
		assertNull( ShadowClawNativeActivity.externalDir );
	}

	/**
	 * A missing file makes the activity start ClawActivity with ACTION_MAIN, finish, and call
	 * nativeFinish. The downloader screen it opens then holds the progress bar.
	 */
	@Test
	public void missingExpansionFileHandsOverToClawActivity() throws Exception
	{
		start( true, false );
		Intent next = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_MAIN, next.getAction() );
		assertEquals( ClawActivity.class.getName(), next.getComponent().getClassName() );
		assertTrue( activity.isFinishing() );
		assertTrue( ShadowClawNativeActivity.finished );

		Activity downloader = Robolectric.buildActivity( ClawActivity.class, next ).setup().get();
		assertNotNull( downloader.findViewById( ClawConfig.dlProgressBar() ) );
	}

	@Test
	public void licenceCheckRefusesAndClosingFinishes() throws Exception
	{
		start();
		// A dialog is showing after start. Its dismiss listener runs from a message posted to the
		// main looper, so the looper is idled before checking that the activity is finishing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		dialog.dismiss();
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( activity.isFinishing() );
	}

	/**
	 * Pause sets mPause and releases the wake lock, and resume clears mPause and takes the lock
	 * again.
	 */
	@Test
	public void pauseReleasesWakeLockAndResumeTakesIt() throws Exception
	{
		start();
		controller.pause();
		assertTrue( ClawActivityCommon.mPause );
		assertFalse( ClawActivityCommon.mWakeLock.isHeld() );
		controller.resume();
		assertFalse( ClawActivityCommon.mPause );
		assertTrue( ClawActivityCommon.mWakeLock.isHeld() );
	}

	/**
	 * Sets the display rotation first, because the remapping reads it at each event. Returns the
	 * three values that reached nativeAccelerometerEvent.
	 */
	private float[] sensorAt( int rotation, float x, float y, float z )
	{
		shadowOf( ShadowDisplay.getDefaultDisplay() ).setRotation( rotation );
		activity.onSensorChanged( SensorEventBuilder.newBuilder( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ), new float[] { x, y, z } ).build() );
		return new float[] { ShadowClawNativeActivity.x, ShadowClawNativeActivity.y, ShadowClawNativeActivity.z };
	}

	/**
	 * Each reading is divided by GRAVITY_EARTH and negated, so at ROTATION_0 (g, -g/2, 2g) becomes
	 * (-1, 0.5, -2). DisableAccelerometer removes the activity as a listener for every sensor.
	 */
	@Test
	public void accelerometerRegistersAndSendsGWithSignFlipped() throws Exception
	{
		start();
		Sensor sensor = ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER );
		shadowOf( ClawActivityCommon.mSensorManager ).addSensor( sensor );
		ClawNativeActivity.EnableAccelerometer();
		assertTrue( shadowOf( ClawActivityCommon.mSensorManager ).hasListener( activity, sensor ) );
		assertArrayEquals( new float[] { -1, 0.5F, -2 }, sensorAt( Surface.ROTATION_0, SensorManager.GRAVITY_EARTH, -SensorManager.GRAVITY_EARTH / 2, 2 * SensorManager.GRAVITY_EARTH ), 1e-5F );
		ClawNativeActivity.DisableAccelerometer();
		assertFalse( shadowOf( ClawActivityCommon.mSensorManager ).hasListener( activity ) );
	}

	/**
	 * From x = -1 and y = -2, ROTATION_90 sends (-y, x) = (2, -1), ROTATION_180 sends (-x, -y) =
	 * (1, 2), and ROTATION_270 sends (y, -x) = (-2, 1). z passes through.
	 */
	@Test
	public void accelerometerFollowsDisplayRotation() throws Exception
	{
		start();
		float g = SensorManager.GRAVITY_EARTH;
		// device x = -1 g, y = -2 g after the sign flip
		assertArrayEquals( new float[] { 2, -1, 0 }, sensorAt( Surface.ROTATION_90, g, 2 * g, 0 ), 1e-5F );
		assertArrayEquals( new float[] { 1, 2, 0 }, sensorAt( Surface.ROTATION_180, g, 2 * g, 0 ), 1e-5F );
		assertArrayEquals( new float[] { -2, 1, 0 }, sensorAt( Surface.ROTATION_270, g, 2 * g, 0 ), 1e-5F );
	}

	/**
	 * Keeps the request codes in the order the listener gets them, duplicates included.
	 */
	private final List<Integer> got = new ArrayList<Integer>();
	private final ClawActivityListener listener = new ClawActivityListener()
	{
		public void onActivityResult( int requestCode, int resultCode, Intent data )
		{
			got.add( requestCode );
		}
	};

	@Test
	public void activityResultsReachListeners() throws Exception
	{
		start();
		ClawActivityCommon.AddListener( listener );
		activity.onActivityResult( 7, Activity.RESULT_OK, null );
		ClawActivityCommon.RemoveListener( listener );
		assertEquals( List.of( 7 ), got );
	}

	/**
	 * The same listener added twice gets the result for code 7 twice. The VIDEO_VIEW result clears
	 * the movie flag and reaches no listener. A single RemoveListener call drops both entries, so
	 * code 8 reaches none.
	 */
	@Test
	public void listenerTwiceGetsTwiceRemovedGetsNoneVideoResultReachesNone() throws Exception
	{
		start();
		ClawActivityCommon.AddListener( listener );
		ClawActivityCommon.AddListener( listener );
		ClawActivityCommon.mMoviePlaying = true;
		activity.onActivityResult( ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal(), Activity.RESULT_CANCELED, null );
		assertFalse( ClawActivityCommon.IsMoviePlaying() );
		activity.onActivityResult( 7, Activity.RESULT_OK, null );
		ClawActivityCommon.RemoveListener( listener );
		activity.onActivityResult( 8, Activity.RESULT_OK, null );
		assertEquals( List.of( 7, 7 ), got );
	}

	/**
	 * The test runs on Robolectric's default device, and there IsOXKeysSwapped answers false.
	 */
	@Test
	public void oxKeysAreNotSwappedWithoutAnOLabelledDevice() throws Exception
	{
		start();
		assertFalse( ClawActivityCommon.IsOXKeysSwapped() );
	}
}

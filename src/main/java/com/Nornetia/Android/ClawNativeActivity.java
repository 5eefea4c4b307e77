/*
 * NativeActivity host for the native game code. Its static initializer loads two shared libraries.
 * During creation it fills ClawActivityCommon's shared state, passes storage paths to the native
 * side and asks nativeDownloader whether to hand over to ClawActivity. It sends accelerometer
 * readings in units of g, rotated to the display orientation, to the native side. onCreate,
 * onPause, onResume and onDestroy run the Claw handler before Kiwi, while activity results and
 * dialogs go to Kiwi first and fall back to the Claw handling or the superclass.
 */
package com.Nornetia.Android;

import android.accounts.Account;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.amazon.android.Kiwi;

import java.util.List;

public class ClawNativeActivity extends NativeActivity implements SensorEventListener
{
	//	----------------------------------------------------
    //  public static
	//	----------------------------------------------------

	public static ClawNativeActivity mClawNativeActivity = null;
	public static	Account[] mAccounts = null;

	//	----------------------------------------------------
	//	native interface
	//	----------------------------------------------------

	private static native void nativeFinish();
	private static native void nativeInitStorage( String internalDir, String externalDir );
	private static native void nativeAccelerometerEvent( float x, float y, float z );
	private static native void nativeSetContext( Object context );
	private static native boolean nativeDownloader( String obbPath, String fileName );

    /**
     * Loaded in this order when the class is first used, before any native method here can be
     * called.
     */
    static
    {
        System.loadLibrary( "stlport_shared" );
        System.loadLibrary( "ClawNativeApp" );
    }
    
	//	----------------------------------------------------
    //  native Activity
	//	----------------------------------------------------

	protected void onCreateClawNativeActivity( Bundle savedInstanceState )
	{
		// OnStartup runs first so that mActivity is set before it is handed to nativeSetContext.
		ClawActivityCommon.OnStartup( this );
		mClawNativeActivity = this;

		nativeSetContext( ClawActivityCommon.mActivity );
		
		// NativeActivity's onCreate starts the native code, which therefore already has its
		// context.
		super.onCreate( savedInstanceState );

        ClawActivityCommon.mAssetManager = getAssets();
        try
        {
            // getFileStreamPath only builds a path in the app's files directory, so the parent of
            // "aaa" is that directory.
            ClawActivityCommon.mFilesDir = getFileStreamPath("aaa").getParentFile();
            Log.d(getClass().getName(), "files dir: " + ClawActivityCommon.mFilesDir);

            String state = Environment.getExternalStorageState();
            ClawActivityCommon.mExternalAvailable = Environment.MEDIA_MOUNTED.equals(state);
            if (ClawActivityCommon.mExternalAvailable)
            {
                ClawActivityCommon.mExternalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/";
                Log.d(getClass().getName(), "external dir: " + ClawActivityCommon.mExternalDir);
            }
            else
            {
                Log.d(getClass().getName(), "SD card not available or not writable");
            }
        }
        catch( Exception e )
        {
            throw new RuntimeException(e);
        }
		if( ClawActivityCommon.mExternalAvailable )
		{
			// hand the storage paths over to the native side
			nativeInitStorage( ClawActivityCommon.mFilesDir.getAbsolutePath(), ClawActivityCommon.mExternalDir );
		}
		else
		{
			nativeInitStorage( ClawActivityCommon.mFilesDir.getAbsolutePath(), null );
		}

		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

		// Makes the volume keys adjust the music stream.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		ClawActivityCommon.mSensorManager = (SensorManager) getSystemService( SENSOR_SERVICE );

		ClawActivityCommon.mLayout = new RelativeLayout( this );
		// OpenKb later adds its hidden edit field to this layout.
		setContentView( ClawActivityCommon.mLayout );

		try
		{
			String obbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + this.getPackageName() + "/";
			// The name looks like ".<versionCode>.<package>.obb".
			String fileName = "." + getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + "." + this.getPackageName() + ".obb";

			boolean justStartMenu = nativeDownloader(obbPath, fileName);
			// When nativeDownloader returns true, ClawActivity is started and this activity
			// finishes, which also runs nativeFinish.
			if( justStartMenu )
			{
				Intent mainIntent = new Intent( Intent.ACTION_MAIN );
				mainIntent.setClassName( this, "com.Nornetia.Android.ClawActivity" );
				startActivity( mainIntent );
				finish();
			}
		}
		catch( PackageManager.NameNotFoundException e )
		{
		}
	}

	/**
	 * Every finish, including the hand-over in onCreate, also notifies the native side.
	 */
	public void finish()
	{
		super.finish();
		nativeFinish();
	}
	
	protected void onDestroyClawNativeActivity()
	{
		super.onDestroy();
	}

	protected void onPauseClawNativeActivity()
	{
		// The pause flag is set before super.onPause, and the wake lock is released after it.
		ClawActivityCommon.mPause = true;
		super.onPause();
		ClawActivityCommon.EnableWakeLock( false );
	}

	protected void onResumeClawNativeActivity()
	{
		super.onResume();
		// Acquires only while dimming prevention is on.
		ClawActivityCommon.EnableWakeLock( true );
		ClawActivityCommon.mPause = false;
	}
	
	//	----------------------------------------------------
    //  accelerometer
	//	----------------------------------------------------

	public static void EnableAccelerometer()
	{
		Log.d( "ClawNativeActivity", "EnableAccelerometer" );

		// The flag becomes true even when no accelerometer exists, so later calls do not query
		// again.
		if( !ClawActivityCommon.mAccelerometerEnabled )
		{
			List<Sensor> accelerometers = ClawActivityCommon.mSensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER );
			Log.d( "ClawActivity", "detected " + accelerometers.size() + " accelerometer(s)" );
			// Only the first accelerometer is used, at the game delivery rate.
			if( accelerometers.size() > 0 )
				ClawActivityCommon.mSensorManager.registerListener( mClawNativeActivity, accelerometers.get(0), SensorManager.SENSOR_DELAY_GAME );

			ClawActivityCommon.mAccelerometerEnabled = true;
		}
	}

	public static void DisableAccelerometer()
	{
		Log.d( "ClawNativeActivity", "DisableAccelerometer" );

		if( ClawActivityCommon.mAccelerometerEnabled )
		{
			ClawActivityCommon.mSensorManager.unregisterListener( mClawNativeActivity );

			ClawActivityCommon.mAccelerometerEnabled = false;
		}

	}

	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy )
	{
	}

	@Override
	public void onSensorChanged( SensorEvent event )
	{
		//1g = 9.80665 m/s^2
		//device axis to Claw axis, in units of g
		float g = SensorManager.GRAVITY_EARTH;
		// Readings are negated and divided by gravity, so a device lying face up with values[2]
		// near 9.81 gives z near -1.
		float x = 0.0F - event.values[0] / g;
		float y = 0.0F - event.values[1] / g;
		float z = 0.0F - event.values[2] / g;

		// adjust the axes to the current display rotation
		int orientation = ClawActivityCommon.mActivity.getWindow().getWindowManager().getDefaultDisplay().getRotation();
		// ROTATION_90 maps (x, y) to (-y, x), for example (0.5, 0.2) to (-0.2, 0.5); ROTATION_270
		// maps it to (y, -x); ROTATION_180 negates both.
		switch( orientation )
		{
		case Surface.ROTATION_0:
			break;
		case Surface.ROTATION_90:
			{
				float swap = x;
				x = -y;
				y = swap;
			}
			break;
		case Surface.ROTATION_180:
			x = 0.0F - x;
			y = 0.0F - y;
			break;
		case Surface.ROTATION_270:
			{
				float swap = x;
				x = y;
				y = -swap;
			}
			break;
		}
		
		nativeAccelerometerEvent( x, y, z );
	}

	//	----------------------------------------------------
    //  other callbacks
	//	----------------------------------------------------

	protected void onActivityResultClawNativeActivity( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// Any result with request code 0 counts as the end of the movie.
		if( requestCode == ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal() )
		{
			Log.d( "ClawNativeActivity", "Movie stopped" );
			ClawActivityCommon.mMoviePlaying = false;
		}
		else
		{
			ClawActivityCommon.DispatchActivityResult( requestCode, resultCode, data );
		}
	}

	// Kiwi management of the activity

	public void onStart()
	{
		super.onStart();
		Kiwi.onStart( this );
	}

	public void onStop()
	{
		super.onStop();
		Kiwi.onStop( this );
	}

	public Dialog onCreateDialog( int id )
	{
		Dialog dialog = Kiwi.onCreateDialog( this, id );
		if( dialog == null )
    		dialog = super.onCreateDialog( id );
    	return dialog;
	}

	public Dialog onCreateDialog( int id, Bundle args )
	{
		Dialog dialog = Kiwi.onCreateDialog( this, id );
		if( dialog == null )
			dialog = super.onCreateDialog( id, args );
		return dialog;
	}

	/**
	 * The Claw handler, which calls super, runs before Kiwi in destroy, pause and resume.
	 */
	public void onDestroy()
	{
		onDestroyClawNativeActivity();
		Kiwi.onDestroy( this );
	}

	public void onPause()
	{
		onPauseClawNativeActivity();
		Kiwi.onPause( this );
	}

	public void onResume()
	{
		onResumeClawNativeActivity();
		Kiwi.onResume( this );
	}

	public void onCreate( Bundle savedInstanceState )
	{
		onCreateClawNativeActivity( savedInstanceState );
		Kiwi.onCreate( this, true ); // call last
	}
	
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Kiwi gets the first chance; the Claw handling runs only when Kiwi reports it did not use
		// the result.
		if( !Kiwi.onActivityResult( this, requestCode, resultCode, data ))
			onActivityResultClawNativeActivity( requestCode, resultCode, data );
	}
}

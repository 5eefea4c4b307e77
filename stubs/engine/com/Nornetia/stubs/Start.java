/*
 * The start command: Robolectric as the app's host starts the launcher activity from the
 * manifest, as a device would, with external storage mounted, and prints the app's log and what
 * the engine's stand-in received. Run: mvn -B -q test -Dtest=Start
 */
package com.Nornetia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class Start
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		System.out.println( "launcher: " + launch.getComponent().getClassName() );
		Activity activity = launch( launch );

		System.out.println( "engine: context " + ShadowClawNativeActivity.context );
		System.out.println( "engine: storage " + ShadowClawNativeActivity.internalDir + " | " + ShadowClawNativeActivity.externalDir );
		System.out.println( "engine: expansion file " + ShadowClawNativeActivity.obbFolder + " " + ShadowClawNativeActivity.obbName );
		System.out.println( "engine: finish " + ShadowClawNativeActivity.finished );

		Intent next = shadowOf( activity ).getNextStartedActivity();
		if( next != null )
		{
			System.out.println( "hand-over: " + next.getComponent().getClassName() );
			launch( next );
		}
	}

	private static Activity launch( Intent intent ) throws ClassNotFoundException
	{
		Class<? extends Activity> type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		return Robolectric.buildActivity( type, intent ).create().start().resume().get();
	}
}

/*
 * STAND-IN for the app store's DRM licence check (com.amazon.android.Kiwi), which no registry
 * serves. It always refuses: onCreate with the check on shows the refusal through the activity's
 * own dialog path, and closing that dialog finishes the activity. No setting, key or start passes
 * it. It starts no activity, so it claims no result; the other lifecycle calls do nothing.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public class Kiwi
{
	private static final int DIALOG_LICENCE_REFUSED = 0x4b697769;

	public static void onCreate( Activity activity, boolean checkLicense )
	{
		if( checkLicense )
		{
			Log.w( "Kiwi", "licence check: refused" );
			activity.showDialog( DIALOG_LICENCE_REFUSED );
		}
	}

	public static Dialog onCreateDialog( final Activity activity, int id )
	{
		if( id != DIALOG_LICENCE_REFUSED )
			return null;

		Dialog dialog = new AlertDialog.Builder( activity )
			.setTitle( "Licence" )
			.setMessage( "The licence check refused this copy." )
			.setPositiveButton( android.R.string.ok, null )
			.create();
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
		{
			public void onDismiss( DialogInterface d )
			{
				activity.finish();
			}
		});
		return dialog;
	}

	public static boolean onActivityResult( Activity activity, int requestCode, int resultCode, Intent data )
	{
		return false;
	}

	public static void onStart( Activity activity )
	{
	}

	public static void onStop( Activity activity )
	{
	}

	public static void onPause( Activity activity )
	{
	}

	public static void onResume( Activity activity )
	{
	}

	public static void onDestroy( Activity activity )
	{
	}
}

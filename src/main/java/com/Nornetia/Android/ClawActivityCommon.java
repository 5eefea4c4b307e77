/*
 * Holds process-wide static state and helper methods for the Android layer. The host activity
 * supplies the activity, asset manager, storage paths, layout and sensor manager. OnStartup sets
 * the activity, the O/X key flag, the optional account list and the wake lock. The browser,
 * keyboard, vibration, orientation, movie and network-country methods all dereference mActivity,
 * so OnStartup must run before them. Keyboard open and close build or tear down their views on the
 * UI thread and block the calling thread until that work ends. Child-activity results other than
 * the movie player reach weakly held listeners through DispatchActivityResult.
 */
package com.Nornetia.Android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ClawActivityCommon
{
	/**
	 * Set by OnStartup and used as the Context for system services, UI-thread posting and starting
	 * child activities.
	 */
	public static Activity mActivity = null;
	public static AssetManager mAssetManager = null;
	public static File mFilesDir;
	/**
	 * The host assigns this only when external storage is mounted, so it stays null when
	 * mExternalAvailable is false.
	 */
	public static String mExternalDir;
	public static boolean mExternalAvailable = false;
	public static SensorManager mSensorManager;
	public static RelativeLayout mLayout;
	/**
	 * Guards the host's accelerometer enable and disable so the listener is registered at most
	 * once.
	 */
	public static boolean mAccelerometerEnabled = false;
	/**
	 * Created in OnStartup without reference counting, so a single release undoes any number of
	 * earlier acquires.
	 */
	public static PowerManager.WakeLock mWakeLock;

	/**
	 * Set by PlayMovie and cleared by the host when the VIDEO_VIEW result arrives; while it is
	 * true, PlayMovie refuses to start another movie.
	 */
	public static boolean mMoviePlaying = false;
	public static Account[] mAccounts = null;
	/**
	 * The host sets this true in onPause and false at the end of onResume.
	 */
	public static boolean mPause = false;
	public static boolean mIsOXKeysSwapped = false;

	private static final char DEFAULT_O_BUTTON_LABEL = '\u25cb';

    /**
     * Starts true, so the host's resume call to EnableWakeLock(true) acquires the lock until
     * PreventDimming(false) is called.
     */
    public static boolean mPreventDimming = true;

	//	----------------------------------------------------
	//	Listener interface
	//	----------------------------------------------------

	private static ArrayList<WeakReference<ClawActivityListener>> mListeners = new ArrayList<WeakReference<ClawActivityListener>>();
	/**
	 * Listeners are held weakly, so registering one does not keep it alive. Cleared entries stay
	 * in the list and are skipped on dispatch. Adding the same listener twice gives two entries
	 * and two callbacks.
	 */
	public static void AddListener( ClawActivityListener listener ){ mListeners.add( new WeakReference<ClawActivityListener>(listener) ); }
	/**
	 * Matches by identity and removes every entry for that listener through the iterator. Passing
	 * null removes the entries whose referents have already been collected.
	 */
	public static void RemoveListener( ClawActivityListener listener )
	{
		Iterator<WeakReference<ClawActivityListener> > iterator = mListeners.iterator();
		while( iterator.hasNext() )
		{
			WeakReference<ClawActivityListener> i = iterator.next();
			if( i.get() == listener )
				iterator.remove();
		}
	}
	/**
	 * Forwards to each live listener in registration order. The host calls this for every request
	 * code except the movie player's.
	 */
	public static void DispatchActivityResult( int requestCode, int resultCode, Intent data )
	{
		for( WeakReference<ClawActivityListener> i : mListeners )
		{
			ClawActivityListener listener = i.get();
			if( listener != null )
				listener.onActivityResult( requestCode, resultCode, data );
		}
	}

	//	----------------------------------------------------
	//	enums
	//	----------------------------------------------------

	public enum ChildActivity
	{
		/**
		 * Its ordinal, 0, is the request code for the movie player, and the host uses it to
		 * recognise that player's result.
		 */
		VIDEO_VIEW,
	}

	//	----------------------------------------------------
	//	native interface
	//	----------------------------------------------------

	private static native void nativeSetVkbRect( int left, int top, int right, int bottom );
	/**
	 * Receives the whole current edit text after every change, not only the characters that
	 * changed.
	 */
	private static native void nativeOnText( String text );
	private static native void nativeOnTextNewLine();
	/**
	 * Offset and length arrive already narrowed to int by FillAndroidFD.
	 */
	private static native void nativeFillAndroidFD( FileDescriptor fd, int offset, int length );

	//	----------------------------------------------------
	//	OnStartup
	//	----------------------------------------------------

	public static void OnStartup( Activity activity )
	{
		mActivity = activity;

		// InputDevice.getDeviceIds and KeyCharacterMap.load by device id exist only from API 9, so
		// on older devices the swap flag stays false.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
		{
			// a device whose DPAD center key is labelled with the O symbol has the O and X keys swapped
			int[] deviceIds = InputDevice.getDeviceIds();
			// Stops at the first device whose centre key shows the label, so one such device is
			// enough to set the flag.
			for( int i=0; deviceIds!=null && i<deviceIds.length; ++i )
			{
				KeyCharacterMap kcm = KeyCharacterMap.load( deviceIds[i] );
				if( kcm != null )
				{
					if( DEFAULT_O_BUTTON_LABEL == kcm.getDisplayLabel( KeyEvent.KEYCODE_DPAD_CENTER ) )
					{
						mIsOXKeysSwapped = true;
						break;
					}
				}
			}

		}

		// With the shown ClawConfig this stays false, so mAccounts stays null and
		// GetUserAccountsCount returns 0.
		if( ClawConfig.mGetAccounts )
		{
			mAccounts = AccountManager.get( mActivity ).getAccountsByType("com.google");
		}

		// The lock is only created here; the host acquires it on resume. ACQUIRE_CAUSES_WAKEUP
		// turns the screen on when the lock is acquired.
		mWakeLock = ((PowerManager)mActivity.getSystemService( Context.POWER_SERVICE )).newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Claw" );
		mWakeLock.setReferenceCounted( false );
	}

	//	----------------------------------------------------
	//	functions
	//	----------------------------------------------------

	public static boolean OpenWebBrowser( final String url )
	{
		// Returns true whenever startActivity returns; if no app handles the URI, startActivity
		// throws and the exception propagates.
		Log.d( "ClawActivityCommon", "OpenWebBrowser " + url );

		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
		mActivity.startActivity( intent );

		return true;
	}

	/**
	 * Non-null exactly while a keyboard session is open. OpenKb creates it and CloseKb clears it,
	 * both on the UI thread.
	 */
	private static EditText mEdit = null;
	/**
	 * Kept so CloseKb can remove the same listener instance it added.
	 */
	private static ViewTreeObserver.OnGlobalLayoutListener mEditListener = null;

	/**
	 * text must be non-null, because its length is always read. While a session is already open,
	 * only the keyboard is shown again, and the new text and limit are ignored.
	 */
	public static void OpenKb( final String text, final int maxLength, final int kt )
	{
		if( mEdit == null )
		{
			// The view work must run on the UI thread; the caller waits on this runnable until run
			// clears working and notifies.
			SynchronizedRunnable runnable = new SynchronizedRunnable()
			{
				public void run()
				{
					// The UI thread takes the runnable's monitor, which the waiting caller has
					// released inside wait, so the notify at the end reaches it.
					synchronized( this )
					{
						mEditListener = new ViewTreeObserver.OnGlobalLayoutListener()
						{
							public void onGlobalLayout()
							{
								Rect r = new Rect();
								mActivity.findViewById( android.R.id.content ).getWindowVisibleDisplayFrame( r );
								int screenHeight = mActivity.findViewById( android.R.id.content ).getRootView().getHeight();
								// r.bottom is the position above soft keypad or device button.
								// if keypad is shown, the r.bottom is smaller than that before.
								int keypadHeight = screenHeight - (r.bottom-r.top);
								nativeSetVkbRect( 0, r.bottom-r.top, r.right-r.left, keypadHeight );
							}
						};
						mLayout.getViewTreeObserver().addOnGlobalLayoutListener( mEditListener );

						mEdit = new EditText( mActivity ){

							// Back is taken before the IME sees it, so it ends the whole session.
							// Called here on the UI thread, runOnUiThread runs CloseKb's runnable
							// at once, so CloseKb's wait loop finds working false and does not
							// block.
							public boolean onKeyPreIme( int keyCode, KeyEvent event )
							{
								// Return true if you have consumed the event, false if you haven't.
								boolean handled = false;
					            if( keyCode == KeyEvent.KEYCODE_BACK )
					            {
					                Log.d( "ClawActivity", "Back key" );
					                CloseKb();
					                handled = true;
					            }

								return handled;
							}

						};
						// Added with plain params first, then given RelativeLayout params below so
						// the margin applies.
						mLayout.addView( mEdit, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

						// keep the edit box off screen, only the soft keyboard is shown
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
						// The negative top margin puts the field above the visible area, yet it
						// can still hold focus and receive IME input.
						params.setMargins( 0, -1000, 0, 0 );
						mEdit.setLayoutParams( params );

						mEdit.setLines( 1 );

						// Focus is needed before showSoftInput, which only shows the keyboard for
						// the focused view.
						mEdit.requestFocus();
						// NO_EXTRACT_UI stops the full-screen landscape editor, which would
						// otherwise show the hidden field's text.
						mEdit.setImeOptions( EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI );
						mEdit.setKeyListener( QwertyKeyListener.getInstance( false, TextKeyListener.Capitalize.NONE ) );
						mEdit.setOnEditorActionListener( new TextView.OnEditorActionListener()
						{
							@Override
							public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
							{
								boolean ret = false;
								// IME_NULL covers Enter from a hardware keyboard. Returning true
								// consumes the action, so no newline is inserted into the
								// single-line field.
								if( actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL )
								{
									nativeOnTextNewLine();
									ret = true;
								}
								return ret;
							}
						});
						mEdit.addTextChangedListener( new TextWatcher()
						{
							@Override
							public void afterTextChanged( Editable s )
							{
								// The watcher is attached before setText, so the initial text is
								// also reported to the native side.
								nativeOnText( s.toString() );
							}
							@Override
							public void beforeTextChanged( CharSequence s, int start, int count, int after )
							{
							}
							@Override
							public void onTextChanged( CharSequence s, int start, int before, int count )
							{
							}
					    });

						String defaultTxt = text;
						// A maxLength of zero or less means no limit. For example, text
						// "HELLOWORLD" with maxLength 5 yields the default "HELLO" and limits
						// typing to 5 characters.
						if( maxLength > 0 )
						{
							mEdit.setFilters( new InputFilter[] { new InputFilter.LengthFilter( maxLength ) } );
							if( text.length() > maxLength )
							{
								defaultTxt = text.substring( 0, maxLength );
							}
						}
						mEdit.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
						mEdit.setText( defaultTxt, TextView.BufferType.EDITABLE );
						// Puts the cursor at the end so typing appends to the default text.
						mEdit.setSelection( defaultTxt.length() );
						InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput( mEdit, 0 );

						// Signalled last, so the caller resumes only after the view, listeners and
						// keyboard are in place.
						working = false;
						notify();
					}
				}

			};

			// The caller holds the monitor while posting, so run cannot notify before the caller
			// waits. The loop survives spurious wakeups, and interrupts are swallowed so the wait
			// continues.
			synchronized( runnable )
			{
				mActivity.runOnUiThread( runnable );

				while( runnable.working )
				{
					try
					{
						runnable.wait();
					}
					catch( InterruptedException e )
					{
					}
				}
			}
		}
		else
		{
			// The session is already open, for example after the user hid the keyboard, so the
			// keyboard is only shown again, on the caller's thread.
			InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput( mEdit, 0 );
		}
	}

	/**
	 * Does nothing when no session is open.
	 */
	public static void CloseKb()
	{
		if( mEdit != null )
		{
			SynchronizedRunnable runnable = new SynchronizedRunnable()
			{
				public void run()
				{
					synchronized( this )
					{
						InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The window token must be taken while the view is still attached, so the
						// hide comes before removeView.
						imm.hideSoftInputFromWindow( mEdit.getWindowToken(), 0 );
						mLayout.removeView( mEdit );
						mLayout.getViewTreeObserver().removeGlobalOnLayoutListener( mEditListener );
						mEditListener = null;
						mEdit = null;
						// All zeros tell the native side that no keyboard area remains.
						nativeSetVkbRect( 0, 0, 0, 0 );

						working = false;
						Log.d("CloseKB: runnable","notify....");
						notify();
					}
				}

			};
			// Unlike OpenKb, the post happens before the lock is taken. If run finishes first,
			// working is already false under the lock, so no wait occurs.
			mActivity.runOnUiThread( runnable );
			synchronized( runnable )
			{
				while( runnable.working )
				{
					try
					{
						runnable.wait();
					}
					catch( InterruptedException e )
					{
					}
				}
			}
		}
	}

	public static void StartVibra( int time )
	{
		// The duration is in milliseconds, and no strength can be set.
		Log.d( "ClawActivityCommon", "StartVibra time: " + time + " ms, power: ignored" );

		Vibrator v = (Vibrator)mActivity.getSystemService( Context.VIBRATOR_SERVICE );
        v.vibrate( time );
	}

	public static void StopVibra()
	{
		Log.d( "ClawActivityCommon", "StopVibra" );

		Vibrator v = (Vibrator)mActivity.getSystemService( Context.VIBRATOR_SERVICE );
		v.cancel();
	}

	public static void PreventDimming( boolean yes )
	{
        // Only a change acts. The flag is stored before EnableWakeLock so that a true value passes
        // its mPreventDimming check and acquires the lock.
        if( yes != mPreventDimming )
        {
            mPreventDimming = yes;
    		EnableWakeLock( yes );
        }
	}

	/**
	 * enable true acquires only while mPreventDimming is true; enable false releases whatever the
	 * flag says.
	 */
	public static void EnableWakeLock( boolean enable )
	{
		if( enable && mPreventDimming )
			 mWakeLock.acquire();
		else if( !enable )
			 mWakeLock.release();
	}

	public static void SetOrientation( int orientation )
	{
		// Values other than 1 and 2 leave the orientation unchanged.
		Log.d( "ClawActivityCommon", "SetOrientation " + orientation );
		// 1: portrait, 2: landscape
		if( orientation == 1 )
			 mActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		else if( orientation == 2 )
			mActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
	}

	public static boolean FillAndroidFD( String fileName )
	{
        try
        {
            Log.d("ClawActivityCommon", "Checking for: " + fileName);
            // openFd works only for assets stored uncompressed; a missing or compressed asset
            // makes it throw, and that becomes a RuntimeException, not false.
            AssetFileDescriptor fd = mAssetManager.openFd(fileName);
            FileDescriptor fileDescriptor = fd.getFileDescriptor();
            if (!fileDescriptor.valid())
            {
                Log.d("ClawActivityCommon", "Invalid descriptor");
                fd.close();
                return false;
            }
            else
            {
                Log.d("ClawActivityCommon", "Descriptor found offset=" + fd.getStartOffset() + " length=" + fd.getLength());

                // Example: an asset at offset 4096 with length 10000 inside the package file gives
                // the native side that file's descriptor with 4096 and 10000. The descriptor is
                // closed right after the call returns.
                nativeFillAndroidFD(fileDescriptor, (int)fd.getStartOffset(), (int)fd.getLength());

                fd.close();
                return true;
            }
        }
        catch( Exception e )
        {
            throw new RuntimeException(e);
        }
	}

	public static boolean PlayMovie( String name, int fileLocation )
	{
		Log.d( "ClawActivityCommon", "PlayMovie: " + name );

		boolean ret = true;

		// Returns false without starting anything while a movie is marked as playing.
		if( mMoviePlaying )
		{
			ret = false;
		}
		else
		{
			mMoviePlaying = true;

			String pack = mActivity.getPackageName();

			Uri uri;

			// 0: raw resource, 1: internal files dir, 2: external dir
			switch( fileLocation )
			{
			case 0:
				int	resourceId = mActivity.getResources().getIdentifier( pack + ":raw/" + name, null, null );
				uri = Uri.parse( "android.resource://" + pack + "/" + resourceId );

				// An explicit intent starts ClawVideoView; its result with this request code is
				// what clears mMoviePlaying.
				mActivity.startActivityForResult(	new Intent( Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class ),
										 			ChildActivity.VIDEO_VIEW.ordinal() );
				break;
			case 1:
				uri = Uri.parse( "file:///" + mFilesDir + "/" + name );
				mActivity.startActivityForResult(	new Intent( Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class ),
										 			ChildActivity.VIDEO_VIEW.ordinal() );
				break;
			case 2:
				{
					uri = Uri.parse( "file:///" + mExternalDir + "/" +name );
					mActivity.startActivityForResult(	new Intent( Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class ),
											 			ChildActivity.VIDEO_VIEW.ordinal() );
				}
				break;
			}
		}
		return ret;
	}

	public static boolean IsMoviePlaying()
	{
		return mMoviePlaying;
	}

	public static int GetUserAccountsCount()
	{
		// Returns 0 while accounts have not been fetched.
		return mAccounts != null ? mAccounts.length : 0;
	}

	public static String GetUserAccount( int num )
	{
		// Returns the account name, or null when accounts are absent or num is past the end.
		return mAccounts != null && mAccounts.length > num ? mAccounts[num].name : null; 
	}

	public static boolean IsOXKeysSwapped()
	{
		return mIsOXKeysSwapped;
	}

	public static String GetLanguageCode()
	{
		// Returns the ISO language code of the default locale, such as "en".
		return Locale.getDefault().getLanguage();
	}
	
	public static String GetCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	public static String GetNetworkCountryCode()
	{
		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the network's country ISO code, which can be empty, or "" when there is no
		// telephony service.
		return telephonyManager != null ? telephonyManager.getNetworkCountryIso() : "";
	}
	
    /**
     * working starts true and is cleared by run under the runnable's own monitor; callers read it
     * under that same monitor.
     */
    private static abstract class SynchronizedRunnable implements Runnable
    {
    	public boolean working = true;
    }

}

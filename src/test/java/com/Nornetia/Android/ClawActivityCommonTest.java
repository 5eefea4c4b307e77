/*
 * Exercises ClawActivityCommon's static entry points on a ClawNativeActivity started through the
 * fixture, and checks what each one leaves on the Android side: intents started for movies and the
 * browser, the edit box in mLayout, the vibrator, the wake lock, the requested orientation, and
 * the account and locale answers. Calls into the engine are checked through
 * ShadowClawActivityCommon's static fields, which hold the last text, keyboard rect and asset
 * bytes handed over. Most tests call start() first, and the fixture's @After closes the keyboard
 * and resets the movie, dimming and account statics, so tests do not depend on their order.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.VideoView;

import com.Nornetia.stubs.ShadowClawActivityCommon;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVibrator;

public class ClawActivityCommonTest extends ClawActivityFixture
{
	/**
	 * Checks that PlayMovie accepted the request and started ClawVideoView for a result with
	 * ACTION_RUN and the VIDEO_VIEW ordinal as request code. The intent is returned so that the
	 * caller can check its URI and hand it back as the result. getNextStartedActivityForResult
	 * removes the intent it returns, so a later call sees only later starts.
	 */
	private Intent movie( String name, int fileLocation )
	{
		assertTrue( ClawActivityCommon.PlayMovie( name, fileLocation ) );
		ShadowActivity.IntentForResult started = shadowOf( activity ).getNextStartedActivityForResult();
		assertEquals( ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal(), started.requestCode );
		assertEquals( Intent.ACTION_RUN, started.intent.getAction() );
		assertEquals( ClawVideoView.class.getName(), started.intent.getComponent().getClassName() );
		return started.intent;
	}

	/**
	 * ClawVideoView's only content is the VideoView it builds, so that view is the first child of
	 * android.R.id.content.
	 */
	private VideoView videoView( Activity video )
	{
		return (VideoView)( (ViewGroup)video.findViewById( android.R.id.content ) ).getChildAt( 0 );
	}

	@Test
	public void movieFromFilesDirPlaysAndItsEndClearsTheFlag() throws Exception
	{
		start();
		Intent intent = movie( "intro.mp4", 1 );
		assertEquals( Uri.parse( "file:///" + activity.getFilesDir() + "/intro.mp4" ), intent.getData() );
		assertTrue( ClawActivityCommon.IsMoviePlaying() );

		Activity video = Robolectric.buildActivity( ClawVideoView.class, intent ).setup().get();
		assertEquals( intent.getData().toString(), shadowOf( videoView( video ) ).getVideoURIString() );
		// The MediaPlayer argument can be null because ClawVideoView's onCompletion ignores it.
		shadowOf( videoView( video ) ).getOnCompletionListener().onCompletion( null );
		assertTrue( video.isFinishing() );
		// The result is matched to the intent's request code, so it reaches the activity's
		// onActivityResult as VIDEO_VIEW.
		shadowOf( activity ).receiveResult( intent, Activity.RESULT_CANCELED, null );
		assertFalse( ClawActivityCommon.IsMoviePlaying() );
	}

	/**
	 * Location 0 builds an android.resource URI from the raw resource's id, and location 2 builds
	 * a file URI under mExternalDir. While the flag is set, a second PlayMovie returns false and
	 * starts nothing. Location 3 still returns true and sets the flag, but it starts no activity.
	 */
	@Test
	public void movieLocationsRefusalAndUnknownLocation() throws Exception
	{
		start();
		// Raw resources are looked up by name without the file extension, so the test passes
		// "intro" and not "intro.mp4".
		int id = activity.getResources().getIdentifier( "com.gamelion.loh.premium:raw/intro", null, null );
		assertEquals( Uri.parse( "android.resource://com.gamelion.loh.premium/" + id ), movie( "intro", 0 ).getData() );
		assertFalse( ClawActivityCommon.PlayMovie( "intro", 0 ) );
		assertNull( shadowOf( activity ).getNextStartedActivityForResult() );

		// No result arrives in this test to clear the flag, so it is cleared by hand before the
		// next PlayMovie.
		ClawActivityCommon.mMoviePlaying = false;
		assertEquals( Uri.parse( "file:///" + ClawActivityCommon.mExternalDir + "/intro.mp4" ), movie( "intro.mp4", 2 ).getData() );

		ClawActivityCommon.mMoviePlaying = false;
		assertTrue( ClawActivityCommon.PlayMovie( "intro.mp4", 3 ) );
		assertNull( shadowOf( activity ).getNextStartedActivityForResult() );
		assertTrue( ClawActivityCommon.IsMoviePlaying() );
	}

	/**
	 * start() is not needed here, because ClawVideoView reads only its own intent. A true return
	 * from onError tells MediaPlayer that the error was handled.
	 */
	@Test
	public void videoViewClosesOnError() throws Exception
	{
		Intent intent = new Intent( Intent.ACTION_RUN, Uri.parse( "file:///missing.mp4" ) );
		Activity video = Robolectric.buildActivity( ClawVideoView.class, intent ).setup().get();
		assertTrue( shadowOf( videoView( video ) ).getOnErrorListener().onError( null, 1, 0 ) );
		assertTrue( video.isFinishing() );
	}

	/**
	 * While the keyboard is open, the edit box is mLayout's first and only child.
	 */
	private EditText editBox()
	{
		return (EditText)ClawActivityCommon.mLayout.getChildAt( 0 );
	}

	private boolean softInputVisible()
	{
		return shadowOf( (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE ) ).isSoftInputVisible();
	}

	/**
	 * The second argument of OpenKb caps the length, so "hello" with 4 becomes "hell" with the
	 * cursor at 4. Each edit reaches nativeOnText, so deleting one character reports "hel", and
	 * IME_ACTION_DONE counts one new line.
	 */
	@Test
	public void keyboardSendsTextNewLineRectAndCloses() throws Exception
	{
		start();
		ClawActivityCommon.OpenKb( "hello", 4, 0 );
		EditText edit = editBox();
		assertEquals( "hell", edit.getText().toString() );
		assertEquals( 4, edit.getSelectionStart() );
		assertEquals( "hell", ShadowClawActivityCommon.text );
		assertTrue( softInputVisible() );

		edit.getText().delete( 3, 4 );
		assertEquals( "hel", ShadowClawActivityCommon.text );
		edit.onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertEquals( 1, ShadowClawActivityCommon.newLines );

		// Firing the layout listener makes it report the keyboard rect.
		ClawActivityCommon.mLayout.getViewTreeObserver().dispatchOnGlobalLayout();
		View content = activity.findViewById( android.R.id.content );
		Rect r = new Rect();
		content.getWindowVisibleDisplayFrame( r );
		// The expected rect is 0, the visible height, the visible width, and the root height minus
		// the visible height. For example, a visible frame of 480 by 700 in a root 800 high gives
		// {0, 700, 480, 100}.
		assertArrayEquals( new int[] { 0, r.height(), r.width(), content.getRootView().getHeight() - r.height() }, ShadowClawActivityCommon.vkbRect );

		( (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE ) ).hideSoftInputFromWindow( edit.getWindowToken(), 0 );
		// A second OpenKb while the box exists shows the input again but keeps the one box and its
		// text "hel", and ignores "other".
		ClawActivityCommon.OpenKb( "other", 0, 0 );
		assertTrue( softInputVisible() );
		assertEquals( 1, ClawActivityCommon.mLayout.getChildCount() );
		assertEquals( "hel", editBox().getText().toString() );

		// CloseKb removes the box, reports an all-zero rect and hides the soft input.
		ClawActivityCommon.CloseKb();
		assertEquals( 0, ClawActivityCommon.mLayout.getChildCount() );
		assertArrayEquals( new int[] { 0, 0, 0, 0 }, ShadowClawActivityCommon.vkbRect );
		assertFalse( softInputVisible() );
	}

	/**
	 * A length of 0 leaves the text untrimmed. BACK in onKeyPreIme is consumed and closes the
	 * keyboard.
	 */
	@Test
	public void keyboardWithoutLimitKeepsTextAndBackCloses() throws Exception
	{
		start();
		ClawActivityCommon.OpenKb( "hello", 0, 0 );
		assertEquals( "hello", editBox().getText().toString() );
		assertTrue( editBox().onKeyPreIme( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
		assertEquals( 0, ClawActivityCommon.mLayout.getChildCount() );
	}

	/**
	 * The browser is started with a plain start rather than for a result, so it is read with
	 * getNextStartedActivity.
	 */
	@Test
	public void webBrowserViewsTheUrl() throws Exception
	{
		start();
		assertTrue( ClawActivityCommon.OpenWebBrowser( "https://example.com/news" ) );
		Intent intent = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( Uri.parse( "https://example.com/news" ), intent.getData() );
	}

	/**
	 * The argument is passed on as the vibration time in milliseconds, and StopVibra cancels it.
	 */
	@Test
	public void vibraStartsAndStops() throws Exception
	{
		start();
		ShadowVibrator vibrator = shadowOf( (Vibrator)activity.getSystemService( Context.VIBRATOR_SERVICE ) );
		ClawActivityCommon.StartVibra( 300 );
		assertTrue( vibrator.isVibrating() );
		assertEquals( 300, vibrator.getMilliseconds() );
		ClawActivityCommon.StopVibra();
		assertTrue( vibrator.isCancelled() );
	}

	/**
	 * false releases the lock that start() took, and true takes it again. The fixture puts
	 * mPreventDimming back to true afterwards.
	 */
	@Test
	public void preventDimmingTakesAndReleasesWakeLock() throws Exception
	{
		start();
		ClawActivityCommon.PreventDimming( false );
		assertFalse( ClawActivityCommon.mWakeLock.isHeld() );
		ClawActivityCommon.PreventDimming( true );
		assertTrue( ClawActivityCommon.mWakeLock.isHeld() );
	}

	/**
	 * With EnableWakeLock(false), PreventDimming(true) repeats the current value and the lock
	 * stays released. After PreventDimming(false), EnableWakeLock(true) takes nothing, because
	 * dimming is no longer prevented.
	 */
	@Test
	public void dimmingActsOnChangeOnlyAndEnableWakeLockRespectsIt() throws Exception
	{
		start();
		ClawActivityCommon.EnableWakeLock( false );
		ClawActivityCommon.PreventDimming( true );
		assertFalse( ClawActivityCommon.mWakeLock.isHeld() );

		ClawActivityCommon.PreventDimming( false );
		ClawActivityCommon.EnableWakeLock( true );
		assertFalse( ClawActivityCommon.mWakeLock.isHeld() );
	}

	/**
	 * 1 requests portrait and 2 requests landscape. 3 leaves the earlier landscape request in
	 * place.
	 */
	@Test
	public void orientationPortraitLandscapeOrNothing() throws Exception
	{
		start();
		ClawActivityCommon.SetOrientation( 1 );
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation() );
		ClawActivityCommon.SetOrientation( 2 );
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation() );
		ClawActivityCommon.SetOrientation( 3 );
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation() );
	}

	/**
	 * FillAndroidFD opens the asset and hands its descriptor, offset and length to the engine. The
	 * shadow's bytes must equal the asset's contents.
	 */
	@Test
	public void assetDescriptorReachesTheEngine() throws Exception
	{
		start();
		assertTrue( ClawActivityCommon.FillAndroidFD( "probe.txt" ) );
		assertEquals( "asset for FillAndroidFD\n", new String( ShadowClawActivityCommon.fdBytes, "UTF-8" ) );
	}

	/**
	 * fail() throws an AssertionError, which is not a RuntimeException, so the catch cannot hide a
	 * missing exception.
	 */
	@Test
	public void missingAssetThrowsUnchecked() throws Exception
	{
		start();
		try
		{
			ClawActivityCommon.FillAndroidFD( "missing.txt" );
			fail();
		}
		catch( RuntimeException e )
		{
		}
	}

	/**
	 * mGetAccounts must be set before start(), where the accounts are read. Only accounts of type
	 * "com.google" are kept, so the count is 1, and index 1 is past the end and gives null.
	 */
	@Test
	public void accountsOfGoogleTypeWhenAsked() throws Exception
	{
		ClawConfig.mGetAccounts = true;
		AccountManager accounts = AccountManager.get( RuntimeEnvironment.getApplication() );
		shadowOf( accounts ).addAccount( new Account( "player@example.com", "com.google" ) );
		shadowOf( accounts ).addAccount( new Account( "other", "com.example" ) );
		start();
		assertEquals( 1, ClawActivityCommon.GetUserAccountsCount() );
		assertEquals( "player@example.com", ClawActivityCommon.GetUserAccount( 0 ) );
		assertNull( ClawActivityCommon.GetUserAccount( 1 ) );
	}

	/**
	 * The codes come from Locale.getDefault at call time, and the finally block restores the
	 * default for the tests that follow. The network country is returned as TelephonyManager
	 * reports it, in lower case.
	 */
	@Test
	public void localeAndNetworkCountry() throws Exception
	{
		start();
		Locale before = Locale.getDefault();
		try
		{
			Locale.setDefault( new Locale( "fr", "CA" ) );
			assertEquals( "fr", ClawActivityCommon.GetLanguageCode() );
			assertEquals( "CA", ClawActivityCommon.GetCountryCode() );
		}
		finally
		{
			Locale.setDefault( before );
		}
		shadowOf( (TelephonyManager)activity.getSystemService( Context.TELEPHONY_SERVICE ) ).setNetworkCountryIso( "ca" );
		assertEquals( "ca", ClawActivityCommon.GetNetworkCountryCode() );
	}
}

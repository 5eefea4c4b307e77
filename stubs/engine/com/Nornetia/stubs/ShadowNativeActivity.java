/*
 * STAND-IN for the native engine's host class under Robolectric: NativeActivity.onCreate loads
 * native code, which exists only on a device. Here onCreate runs Activity.onCreate alone.
 */
package com.Nornetia.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements( NativeActivity.class )
public class ShadowNativeActivity extends ShadowActivity
{
	@Implementation
	protected void onCreate( Bundle savedInstanceState )
	{
		// Unlike NativeActivity.onCreate, this loads no native library.
		reflector( ActivityReflector.class, realActivity ).onCreate( savedInstanceState );
	}

	@ForType( Activity.class )
	interface ActivityReflector
	{
		@Direct
		void onCreate( Bundle savedInstanceState );
	}
}

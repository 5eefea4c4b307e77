/*
 * STAND-IN for the native engine (libClawNativeApp): ClawNativeActivity's natives. Each keeps
 * what the Java side handed over; nativeDownloader answers from its input.
 */
package com.Nornetia.stubs;

import com.Nornetia.Android.ClawNativeActivity;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( ClawNativeActivity.class )
public class ShadowClawNativeActivity extends ShadowNativeActivity
{
	public static Object context;
	public static String internalDir;
	public static String externalDir;
	public static String obbFolder;
	public static String obbName;
	public static float x, y, z;
	public static boolean finished;

	@Implementation
	protected static void nativeSetContext( Object c )
	{
		context = c;
	}

	@Implementation
	protected static void nativeInitStorage( String internal, String external )
	{
		internalDir = internal;
		externalDir = external;
	}

	/**
	 * The folder comes first and the file second. True when the expansion file is missing.
	 */
	@Implementation
	protected static boolean nativeDownloader( String folder, String fileName )
	{
		obbFolder = folder;
		obbName = fileName;
		return !new File( folder, fileName ).exists();
	}

	@Implementation
	protected static void nativeAccelerometerEvent( float ax, float ay, float az )
	{
		x = ax;
		y = ay;
		z = az;
	}

	@Implementation
	protected static void nativeFinish()
	{
		finished = true;
	}
}

/*
 * STAND-IN for the native engine (libClawNativeApp): ClawActivityCommon's natives. Each keeps
 * what the Java side handed over.
 */
package com.Nornetia.stubs;

import com.Nornetia.Android.ClawActivityCommon;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( ClawActivityCommon.class )
public class ShadowClawActivityCommon
{
	public static int[] vkbRect;
	public static String text;
	public static int newLines;
	public static byte[] fdBytes;

	@Implementation
	protected static void nativeSetVkbRect( int left, int top, int right, int bottom )
	{
		vkbRect = new int[] { left, top, right, bottom };
	}

	@Implementation
	protected static void nativeOnText( String t )
	{
		text = t;
	}

	@Implementation
	protected static void nativeOnTextNewLine()
	{
		newLines++;
	}

	/**
	 * Reads the bytes there and then, since the descriptor is closed right after.
	 */
	@Implementation
	protected static void nativeFillAndroidFD( FileDescriptor fd, int offset, int length ) throws IOException
	{
		// the stream is left open: closing it would close the caller's descriptor
		FileChannel channel = new FileInputStream( fd ).getChannel();
		ByteBuffer buffer = ByteBuffer.allocate( length );
		while( buffer.hasRemaining() && channel.read( buffer, offset + buffer.position() ) > 0 )
		{
		}
		fdBytes = buffer.array();
	}
}

package com.Nornetia.Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * The movie screen. Plays the intent's URI filling the screen, and finishes when the movie ends or
 * fails to play, so the caller's VIDEO_VIEW result clears the playing flag.
 */
public class ClawVideoView extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		VideoView video = new VideoView( this );
		video.setOnCompletionListener( this );
		video.setOnErrorListener( this );
		setContentView( video );

		video.setVideoURI( getIntent().getData() );
		video.start();
	}

	@Override
	public void onCompletion( MediaPlayer mp )
	{
		// finish() without setResult hands the caller RESULT_CANCELED, which still clears the
		// playing flag.
		finish();
	}

	@Override
	public boolean onError( MediaPlayer mp, int what, int extra )
	{
		finish();
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion as well.
		return true;
	}
}

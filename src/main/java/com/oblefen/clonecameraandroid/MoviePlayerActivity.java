/*
 * Plays the raw guide video in a VideoView once and closes the activity when playback completes.
 */
package com.oblefen.clonecameraandroid;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the guide video once and closes when it ends.
 */
public class MoviePlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        
        VideoView video = (VideoView)findViewById(R.id.VideoView);
        // android.resource URIs address a raw resource by package name and resource id.
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.guide));
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // finish returns to whichever screen started the player.
                finish();
            }
        });
        video.start();
    }
}

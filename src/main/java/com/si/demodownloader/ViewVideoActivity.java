/*
 * Fills the screen with a VideoView, attaches a MediaController anchored to it for playback
 * controls, then sets the path from the "path" extra and starts playing at once.
 */
package com.si.demodownloader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video file named by the extra "path". */
public class ViewVideoActivity extends Activity {

    public VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = new VideoView(this);
        setContentView(video);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoPath(getIntent().getStringExtra("path"));
        video.start();
    }
}

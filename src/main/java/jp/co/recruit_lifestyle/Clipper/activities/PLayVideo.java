/*
 * Plays the video file named by the "video_path" intent extra in a VideoView. A MediaController
 * anchored to the view gives playback controls, and playback starts as soon as the activity is
 * created.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.it.clipper.R;

import java.io.File;

public class PLayVideo extends Activity {

    VideoView videoView2;
    MediaController mediaControls;

    RelativeLayout.LayoutParams lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_dialog);

        lv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lv.addRule(RelativeLayout.CENTER_VERTICAL);

        videoView2 = (VideoView) findViewById(R.id.videoView2);

        // create an object of media controller class
        if (mediaControls == null) {
            mediaControls = new MediaController(PLayVideo.this);
        }

        // If the extra is missing, new File throws a NullPointerException. ListAdapter sets this
        // extra only after checking that the file exists.
        String videoPath = getIntent().getStringExtra("video_path");

        File file = new File(videoPath);
        Log.d("file", file.toString());
        if (mediaControls == null) {
            mediaControls = new MediaController(PLayVideo.this);
        }

        // set the media controller for video view
        videoView2.setMediaController(mediaControls);

        // The path is turned into a file URI for the VideoView.
        videoView2.setVideoURI(Uri.fromFile(file));

        // Anchoring attaches the controls to the video view so they show over it.
        mediaControls.setAnchorView(videoView2);
        // start the video
        videoView2.requestFocus();
        videoView2.start();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}

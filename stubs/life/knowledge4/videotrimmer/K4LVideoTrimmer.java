/*
 * Stand-in for the video trimmer library the app was built with (not served): a view that shows a
 * clip, lets the user pick its start and end second on two SeekBars (content descriptions "Start"
 * and "End", kept at most maxDuration apart: moving one pushes the other), shows the span, and has
 * "Cancel" and "Save" buttons. Save cuts the span into trimmed_<ms>.mp4 in the destination folder
 * with isoparser on a background thread and hands its Uri to OnTrimVideoListener.getResult there.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Only plain SeekBars, a span text and two buttons are built here, unlike the library's view,
 * which shows a timeline of frame thumbnails under a two-thumb range bar with a play control.
 */
public class K4LVideoTrimmer extends FrameLayout {
    private static final String TAG = "K4LVideoTrimmer";

    private VideoView videoView;
    private TextView spanText;
    private SeekBar startBar;
    private SeekBar endBar;
    private int maxDuration = Integer.MAX_VALUE;
    private String destinationPath;
    private Uri videoUri;
    private OnTrimVideoListener listener;

    public K4LVideoTrimmer(Context context) {
        super(context);
        init(context);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView = new VideoView(context);
        column.addView(videoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        spanText = new TextView(context);
        column.addView(spanText);
        startBar = new SeekBar(context);
        startBar.setContentDescription("Start");
        column.addView(startBar);
        endBar = new SeekBar(context);
        endBar.setContentDescription("End");
        column.addView(endBar);
        startBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int start, boolean fromUser) {
                int end = endBar.getProgress();
                if (end < start) {
                    end = start;
                }
                if (end - start > maxDuration) {
                    end = start + maxDuration;
                }
                endBar.setProgress(end);
                videoView.seekTo(start * 1000);
                showSpan();
            }
        });
        endBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int end, boolean fromUser) {
                int start = startBar.getProgress();
                if (start > end) {
                    start = end;
                }
                if (end - start > maxDuration) {
                    start = end - maxDuration;
                }
                startBar.setProgress(start);
                showSpan();
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        column.addView(buttons);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        buttons.addView(cancel);
        Button save = new Button(context);
        save.setText("Save");
        buttons.addView(save);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelAction();
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        showSpan();
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
        endBar.setProgress(Math.min(endBar.getProgress(), startBar.getProgress() + seconds));
    }

    public void setDestinationPath(String dir) {
        destinationPath = dir;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        // The length is read from the mp4 header at the Uri's file path, so a Uri that is not a
        // readable mp4 file gives 0, and both bars get a max of 0; the library instead takes the
        // length from the VideoView once it is prepared.
        int duration = readDuration(uri.getPath());
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        endBar.setProgress(Math.min(duration, maxDuration));
        showSpan();
    }

    private void showSpan() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        spanText.setText(start + " s - " + end + " s (" + (end - start) + " s)");
    }

    private void save() {
        final File src = new File(videoUri.getPath());
        final File dst = new File(destinationPath, "trimmed_" + System.currentTimeMillis() + ".mp4");
        final int start = startBar.getProgress();
        final int end = endBar.getProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cut(src, dst, start, end);
                } catch (Exception e) {
                    Log.e(TAG, "trimming " + src + " failed", e);
                    return;
                }
                listener.getResult(Uri.fromFile(dst));
            }
        }).start();
    }

    /** Length of the mp4 at path in whole seconds (rounded up), from its movie header; 0 if unreadable. */
    static int readDuration(String path) {
        try {
            IsoFile iso = new IsoFile(path);
            try {
                MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
                return (int) Math.ceil((double) header.getDuration() / header.getTimescale());
            } finally {
                iso.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read the length of " + path, e);
            return 0;
        }
    }

    /**
     * Copies the samples of src from startSec to endSec into dst. The start moves back to the key
     * frame before it, since a video track can only begin at one; each track keeps at least one sample.
     */
    static void cut(File src, File dst, double startSec, double endSec) throws IOException {
        Movie movie = MovieCreator.build(src.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            if (sync != null && sync.length > 0) {
                double[] times = sampleTimes(track);
                double keyTime = 0;
                for (long sample : sync) {
                    if (times[(int) sample - 1] <= startSec) {
                        keyTime = times[(int) sample - 1];
                    }
                }
                startSec = keyTime;
                break;
            }
        }
        for (Track track : tracks) {
            double[] times = sampleTimes(track);
            int from = 0;
            int to = 0;
            for (double time : times) {
                if (time < startSec) {
                    from++;
                }
                if (time < endSec) {
                    to++;
                }
            }
            from = Math.min(from, times.length - 1);
            to = Math.max(to, from + 1);
            movie.addTrack(new CroppedTrack(track, from, to));
        }
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // The builder's own default writes no samples for a track shorter than about two seconds.
        builder.setFragmenter(new DefaultFragmenterImpl(2));
        Container out = builder.build(movie);
        FileOutputStream fos = new FileOutputStream(dst);
        try {
            out.writeContainer(fos.getChannel());
        } finally {
            fos.close();
            for (Track track : tracks) {
                track.close();
            }
        }
    }

    /** Start time in seconds of each sample of track. */
    private static double[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double[] times = new double[durations.length];
        long sum = 0;
        for (int i = 0; i < durations.length; i++) {
            times[i] = sum / timescale;
            sum += durations[i];
        }
        return times;
    }

    private abstract static class BarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }
}

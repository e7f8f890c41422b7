/*
 * Encodes a MediaProjection's screen into an mp4 on a thread of its own. run() builds an H.264
 * encoder whose input surface receives a VirtualDisplay of the projection, then loops taking
 * encoded buffers and passing them to a MediaMuxer. The muxer track is added and started only when
 * the encoder reports its output format, so no sample is written before that. quit(), called from
 * another thread, sets an atomic flag that the loop checks after each dequeue, then joins, so the
 * finally block in run() has released everything before quit returns.
 */
package jp.co.recruit_lifestyle.Clipper.Utils;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records a MediaProjection into an mp4: a VirtualDisplay draws into the input surface of an H.264
 * encoder, whose output MediaMuxer writes to dstPath, until quit() is called.
 */
public class ScreenRecorder extends Thread {
    private static final String MIME_TYPE = "video/avc";
    /**
     * At 30 fps with a key frame every 10 s, roughly one frame in 300 is a sync frame.
     */
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 10;
    /**
     * In microseconds: 10000 µs is 10 ms, the longest one dequeue waits before the loop checks
     * mQuit again.
     */
    private static final int TIMEOUT_US = 10000;

    private final int mWidth, mHeight, mBitRate, mDpi;
    private final MediaProjection mMediaProjection;
    private final String mDstPath;
    /**
     * Atomic because the caller's thread writes it and the recording thread reads it.
     */
    private final AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * Reused for every dequeue; dequeueOutputBuffer overwrites its offset, size and flags each
     * time.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Stays -1 until the format-change event adds the track.
     */
    private int mVideoTrackIndex = -1;
    /**
     * Guards writeSampleData and stop, since a MediaMuxer must be started before either is used.
     */
    private boolean mMuxerStarted;

    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mp, String dstPath) {
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
    }

    /**
     * Ends the recording loop and returns once the thread has released the encoder, display and
     * muxer, so the mp4 is finished and can be read.
     */
    public final void quit() {
        // The flag must be set before join, or join would wait on a loop that never ends.
        mQuit.set(true);
        try {
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt status for the caller; in this case quit returns without
            // waiting for the thread.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            // Surface colour format means frames arrive through createInputSurface rather than
            // through input byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            Surface surface = mEncoder.createInputSurface();
            mEncoder.start();
            mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // A projection must have a callback before it may create a display.
            mMediaProjection.registerCallback(new MediaProjection.Callback() {
            }, new Handler(Looper.getMainLooper()));
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder-display", mWidth, mHeight, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
            while (!mQuit.get()) {
                // Returns a buffer index of 0 or more, or a negative info code; a timeout's
                // INFO_TRY_AGAIN_LATER matches neither branch and just loops.
                int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Arrives before the first data buffer, so the track index is valid whenever
                    // mMuxerStarted is true.
                    mVideoTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                    mMuxer.start();
                    mMuxerStarted = true;
                } else if (index >= 0) {
                    ByteBuffer encoded = mEncoder.getOutputBuffer(index);
                    // Codec config data travels in the output format, not as a sample.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Zeroing size skips the write below, but the buffer is still released.
                        mBufferInfo.size = 0;
                    }
                    if (mBufferInfo.size != 0 && mMuxerStarted) {
                        // Limits the ByteBuffer to the valid bytes; with offset 0 and size 4096,
                        // position is 0 and limit is 4096.
                        encoded.position(mBufferInfo.offset);
                        encoded.limit(mBufferInfo.offset + mBufferInfo.size);
                        mMuxer.writeSampleData(mVideoTrackIndex, encoded, mBufferInfo);
                    }
                    // Every dequeued buffer must go back, whether it was written or not, or the
                    // encoder runs out of output buffers.
                    mEncoder.releaseOutputBuffer(index, false);
                }
            }
        } catch (IOException e) {
            // Wraps the checked errors from createEncoderByType and the MediaMuxer constructor;
            // the finally block still runs first.
            throw new RuntimeException(e);
        } finally {
            release();
        }
    }

    /**
     * Null checks cover a setup that failed partway. The muxer is stopped only if it was started,
     * and MediaMuxer.stop is what finishes the mp4 file.
     */
    private void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        mMediaProjection.stop();
        if (mMuxer != null) {
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
        }
    }
}

/*
 * Captures a single screenshot through MediaProjection. onCreate asks for consent.
 * onActivityResult turns the grant into a projection held in a static field, points a
 * VirtualDisplay at an ImageReader of the screen's size, and handles the reader's first usable
 * image: it crops it, saves it as a PNG, passes it to the media scanner and tears the capture
 * down. Because the projection is static, another instance started with "stopcapturing" can stop
 * it, and the projection's onStop callback then finishes the instance still waiting.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;

/**
 * Takes one screenshot: asks for capture consent, then writes the first frame the projection
 * delivers as a PNG under CapIt/screenshot and finishes. Started with the "stopcapturing" extra it
 * ends a capture that is still waiting for its frame.
 */
public class ScreenShotActivity extends Activity {
    private static final int REQUEST_CODE = 100;
    /**
     * Static so the stop instance can reach it; it is null when no capture is running.
     */
    private static MediaProjection sMediaProjection;
    private MediaProjectionManager mProjectionManager;
    private VirtualDisplay mVirtualDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stop path finishes without asking for consent.
        if (getIntent().getStringExtra("stopcapturing") != null) {
            stopProjection();
            finish();
            return;
        }
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused or dismissed consent closes the screen without capturing.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // RGBA_8888 has 4 bytes per pixel, as ARGB_8888 bitmaps do, so the plane copies straight
        // in; room for 2 images lets acquireLatestImage drop a stale frame.
        ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                // After the first save the projection is null, so a frame still queued is ignored
                // here.
                if (image == null || sMediaProjection == null) {
                    return;
                }
                // Rows may be padded past the screen width; the padded bitmap is cropped back.
                Image.Plane plane = image.getPlanes()[0];
                // With width 1080, pixel stride 4 and row stride 4352, the padding is 4352 - 4320
                // = 32 bytes, which makes the padded bitmap 1088 pixels wide.
                int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
                Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(plane.getBuffer());
                // Closed once copied, so the reader can reuse its buffer.
                image.close();
                saveScreenshot(Bitmap.createBitmap(padded, 0, 0, width, height));
                // The display is released before the projection stops.
                mVirtualDisplay.release();
                stopProjection();
                finish();
            }
        }, null);
        // Registered before createVirtualDisplay; a null handler delivers onStop on this thread's
        // looper.
        sMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // A capture stopped while it waits for its frame closes its screen.
                finish();
            }
        }, null);
        mVirtualDisplay = sMediaProjection.createVirtualDisplay("ScreenShot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    private void saveScreenshot(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CapIt/screenshot/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each capture its own name. An IOException below is only
        // printed, and the scan is still requested.
        File file = new File(dir, "screenshot-" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Constants.sendBroadcast(this, new String[]{file.getAbsolutePath()});
    }

    /**
     * Clearing the field makes a second call do nothing and makes later frames return early.
     */
    private static void stopProjection() {
        if (sMediaProjection != null) {
            sMediaProjection.stop();
            sMediaProjection = null;
        }
    }
}

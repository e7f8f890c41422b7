package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's parts the recording jobs meet that the host lacks: the capture consent's token, a
 * recorder that writes its file, the media provider's scan, and the screen's frames.
 */
final class Device {
    private Device() {
    }

    /** The consent screen's answer: a projection token from the host. */
    static Intent consent() throws Exception {
        final Binder token = new Binder();
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        IInterface projection = (IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            if (m.getName().equals("asBinder")) {
                return token;
            }
            return r == boolean.class ? (Object) true : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
        token.attachInterface(projection, type.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The host renders the screen into the capture's surface. */
    static void drawFrame(Activity shooter) {
        Surface surface = ((VirtualDisplay) ReflectionHelpers.getField(shooter, "mVirtualDisplay")).getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Throws the checked exception that the device's method declares and the shadow's doesn't. */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> void raise(Exception e) throws E {
        throw (E) e;
    }

    static void write(File file, int bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    /**
     * The device's recorder writes the file it records into. It can't prepare a file whose folder
     * isn't there, and its stop fails when it never started or had no time (100 ms) to record.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started = -1;

        @Implementation
        protected void prepare() {
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                Device.<RuntimeException>raise(new IOException("can't open " + getOutputPath()));
            }
            super.prepare();
        }

        @Implementation
        protected void stop() {
            if (started < 0 || SystemClock.uptimeMillis() - started < 100) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }

        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
            try {
                write(new File(getOutputPath()), 3000000);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's media provider gives a scanned file a content URI. */
    @Implements(MediaStore.class)
    public static class MediaProvider extends ShadowMediaStore {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
        }
    }

    /** The device's frame buffer: one plane the size of the screen. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class FrameImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            final int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
            int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
            final ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() {
                    return width * 4;
                }

                public int getPixelStride() {
                    return 4;
                }

                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }
    }
}

/*
 * A Picasso request handler that takes requests whose URI scheme is "video". It answers them with
 * a mini-size thumbnail cut from the video file at the URI's path.
 */
package jp.co.recruit_lifestyle.Clipper.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import jp.co.recruit_lifestyle.Clipper.activities.DbHelper;

public class VideoRequestHandler extends RequestHandler {
    public static String SCHEME_VIDEO = "video";

    Context context;

    DbHelper dbHelper;

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        dbHelper=DbHelper.getInstance(context);
        // Only the scheme decides; a URI such as video:/some/file.mp4 is accepted, and file or
        // http URIs go to Picasso's other handlers.
        return (SCHEME_VIDEO.equals(scheme));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        // Only the URI path is used as the local file to read, and MINI_KIND asks for the small
        // thumbnail size.
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);

        // The result is marked as loaded from disk because the frame comes from a local file.
        return new Result(bm, Picasso.LoadedFrom.DISK);
    }
}

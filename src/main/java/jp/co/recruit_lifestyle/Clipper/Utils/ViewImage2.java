/*
 * A full-screen viewer that reads "position" and "filepath" from its starting intent. Picasso then
 * loads the file at that path into the large image view.
 */
package jp.co.recruit_lifestyle.Clipper.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.clipper.R;
import com.squareup.picasso.Picasso;

public class ViewImage2  extends AppCompatActivity {
    ImageView imageview;
    TextView text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image2);
        Intent i = getIntent();
        // getExtras() needs the intent to carry at least one extra, and a missing "position" reads
        // as 0.
        int position = i.getExtras().getInt("position");
        String filepath = i.getStringExtra("filepath");

        text=(TextView)findViewById(R.id.imagetext);
        imageview = (ImageView) findViewById(R.id.full_image_view);

        Bitmap b= BitmapFactory.decodeFile(filepath);
        Picasso.with(this)
        .load("file:///" + filepath)
                .into(imageview);
    }
}

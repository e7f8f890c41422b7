/*
 * A grid cell view that inflates the item_grid layout into itself and keeps its label, picture and
 * second image view. display(text, isSelected) uses the same string as the label and as the image
 * file path, then hands the selection state to display(isSelected). That overload only restyles
 * the label and shows or hides the second image, so it can be called on its own when just the
 * selection changes.
 */
package jp.co.recruit_lifestyle.Clipper.GridViewFiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.clipper.R;

public class GridItemView extends FrameLayout {

    private TextView textView;
    private ImageView img,imageView2;

    public GridItemView(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's views to this FrameLayout, so the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.item_grid, this);
        this.textView = (TextView) this.getRootView().findViewById(R.id.text);
        this.img = (ImageView) this.getRootView().findViewById(R.id.img);
        this.imageView2 = (ImageView) this.getRootView().findViewById(R.id.imageView2);

    }

    public void display(String text, boolean isSelected) {
        this.textView.setText(text);
        // The text doubles as a file path; BitmapFactory.decodeFile returns null when it can't
        // decode the file, which leaves the picture empty.
        Bitmap bmp= BitmapFactory.decodeFile(text);
        img.setImageBitmap(bmp);
        this.display(isSelected);
    }

    public void display(boolean isSelected) {
        // Selected cells get the dark primary background and show imageView2; unselected cells get
        // the accent background and imageView2 is removed from the layout with GONE.
        this.textView.setBackgroundResource(isSelected ? R.color.colorPrimaryDark : R.color.colorAccent);
        if (isSelected==true) {
            imageView2.setVisibility(VISIBLE);
        }
        else {
            imageView2.setVisibility(GONE);
        }
    }

}

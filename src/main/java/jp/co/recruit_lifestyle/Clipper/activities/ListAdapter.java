/*
 * Shows a list of recorded videos in a RecyclerView. Each row shows the video's name, duration,
 * size and a thumbnail, loaded through one shared Picasso that has a video request handler.
 * Tapping the thumbnail plays the video, the edit icon opens the trimmer, and the menu icon opens
 * a popup with delete, rename and share. Click handlers look up path and id in
 * DbHelper.getAllVIdeo() at the row's position, so they rely on that list being in the same order
 * as dataList. Delete and rename write to the database, change dataList and call
 * notifyDataSetChanged, which rebinds rows so the positions captured in the listeners are
 * refreshed.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.clipper.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.recruit_lifestyle.Clipper.Utils.VideoRequestHandler;

/**
 * Each row is one UserData entry. The database helper used by the click handlers is set in
 * onCreateViewHolder, which RecyclerView always runs before the first bind.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list object, so removals and name
     * edits made here change the caller's list as well.
     */
    List<UserData> dataList = new ArrayList<>();
    /**
     * Holds the popup that is currently open. Each popUp call replaces it, and the popup's button
     * handlers dismiss through this field.
     */
    public PopupWindow mPopupWindow;
    Picasso picassoInstance;
    Context context;

    VideoRequestHandler videoRequestHandler;
    AlertDialog.Builder optionDialog;

    DbHelper dbHelper;


    /**
     * The inflater is built once from the given context and reused for every row.
     */
    public ListAdapter(Context context, List<UserData> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    LayoutInflater inflater;
    int lastBoundPosition = 0;

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        View convertView = inflater.inflate(R.layout.recycle_tem, parent, false);

        ListViewHolder viewHolder = new ListViewHolder(convertView);

        // Fetched again on each holder creation. Every handler set up in onBindViewHolder reads
        // rows through it.
        dbHelper = DbHelper.getInstance(context);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {

        lastBoundPosition = position;

        // One Picasso instance, built on the first bind, serves every row, with its video handler
        // for the SCHEME_VIDEO prefix used in the load below.
        if (picassoInstance == null) {
            videoRequestHandler = new VideoRequestHandler();
            picassoInstance = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(videoRequestHandler).build();
        }

        // The delete icon carries its row index as a tag.
        holder.iv_delete.setTag(position);
        holder.tv_name.setText(dataList.get(position).name);
        holder.tv_duration.setText(dataList.get(position).duration);
        // Size is shown as stored with a unit appended, so a stored "12" displays as "12 MB".
        holder.tv_size_mb.setText(dataList.get(position).size + " MB");

        // The request URI is VideoRequestHandler.SCHEME_VIDEO, a colon, then the file path, so the
        // request goes to the handler registered above. The placeholder drawable shows until the
        // frame is ready.
        picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + dataList.get(position).path).placeholder(R.drawable.backround_list).into(holder.icon_video);

        holder.icon_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Path and id come from the database list at this row's index, not from dataList.
                // The file is checked before playback because a stored row can point to a file
                // that is no longer on disk.
                String path = dbHelper.getAllVIdeo().get(position).path;
                String id = dbHelper.getAllVIdeo().get(position).id;

                File videoFile = new File(path);

                if (videoFile.exists()) {
                    Log.d("pos", path);
                    // PLayVideo reads the path back from the "video_path" extra.
                    Intent intentEdit = new Intent(context, PLayVideo.class);
                    intentEdit.putExtra("video_path", path);
                    context.startActivity(intentEdit);
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();

                }

            }
        });

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All five values are read from the database entry at the row's index and passed
                // to the trimmer under the keys below.
                String path = dbHelper.getAllVIdeo().get(position).path;
                String name = dbHelper.getAllVIdeo().get(position).path;
                String id = dbHelper.getAllVIdeo().get(position).id;
                String size = dbHelper.getAllVIdeo().get(position).size;
                String dur = dbHelper.getAllVIdeo().get(position).duration;

                File videoFile = new File(path);

                if (videoFile.exists()) {
                    Intent intentEdit = new Intent(context, TrimmerActivity.class);
                    intentEdit.putExtra("videofilename", path);
                    intentEdit.putExtra("name", name);
                    intentEdit.putExtra("id", id);
                    intentEdit.putExtra("size", size);
                    intentEdit.putExtra("duration", dur);
                    context.startActivity(intentEdit);
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();

                }

            }
        });

        holder.sp_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view only supplies a window token, because popUp centers the popup on
                // screen.
                popUp(position, view);
            }
        });


        ArrayList<String> samplelist = new ArrayList<>(Arrays.asList("", "Delete", "Rename", "Share"));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, samplelist);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Opens a dialog whose text box is prefilled with the current name. OK saves the typed text to
     * the database by the row's id and to dataList, then refreshes the list. An empty entry is
     * saved as an empty name. CANCEL only refreshes.
     */
    public void dialogRename(final int position, String name) {
        optionDialog = new AlertDialog.Builder(context);
        LinearLayout LL_Info = new LinearLayout(context);
        final EditText enterText = new EditText(context);
        enterText.setHint("Enter Value...");
        enterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        enterText.setInputType(InputType.TYPE_CLASS_TEXT);
        enterText.setPadding(30, 30, 30, 30);
        enterText.setText(name);
        optionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when OK is pressed, so it is whatever the user typed last.
                String id = dbHelper.getAllVIdeo().get(position).id;
                dbHelper.updateTableVideoRecording(id, enterText.getText().toString());
                dataList.get(position).name = enterText.getText().toString();
                notifyDataSetChanged();
            }
        });
        optionDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyDataSetChanged();
            }
        });
        LL_Info.setOrientation(LinearLayout.VERTICAL);
        LL_Info.setPadding(30, 10, 20, 0);
        LL_Info.addView(enterText);
        optionDialog.setMessage("Rename File");
        optionDialog.setView(LL_Info);
        optionDialog.setCancelable(true);
        optionDialog.show();
    }

    /**
     * Asks for confirmation before deleting. OK removes the database row by id and then the
     * dataList entry at the same index, so later rows shift up by one: deleting position 2 of 5
     * leaves 4 rows, and the old row 3 becomes row 2.
     */
    public void deleteVideo(final int position, String name) {
        AlertDialog.Builder optionDialog = new AlertDialog.Builder(context);
        LinearLayout LL_Info = new LinearLayout(context);

        optionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String id = dbHelper.getAllVIdeo().get(position).id;

                dbHelper.deleteRowVideo(id);
                dataList.remove(position);
                Toast.makeText(context, "Deleted ", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        optionDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        // The layout added here stays empty; the dialog's message carries the file name.
        LL_Info.setOrientation(LinearLayout.VERTICAL);
        LL_Info.setPadding(30, 10, 20, 0);
        optionDialog.setMessage("Are You Sure Want to Delete ?   " + name);
        optionDialog.setView(LL_Info);
        optionDialog.setCancelable(true);
        optionDialog.show();
    }

    /**
     * Returns a new bitmap with the same size and config as src, with R.drawable.video drawn
     * unscaled at the top-left corner over it. src itself is not drawn on.
     */
    private Bitmap addWaterMark(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        //water mark:
        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.video);
        canvas.drawBitmap(watermark, 0, 0, null);
        return result;
    }


    /**
     * Inflates the dialogforrename layout into a wrap-content PopupWindow and wires its three
     * buttons. Each button re-reads the row from the database at the given position.
     */
    public void popUp(final int position, View view) {

        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.dialogforrename, null);
        RelativeLayout mRelativeLayout = (RelativeLayout) customView.findViewById(R.id.rl_custom_layout);

        // initialize a pop up window type
        mPopupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Set the elevation on Lolipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from Lollipop (API 21), so older devices skip it.
            mPopupWindow.setElevation(5.0f);
        }

        // Outside touch, focus and a background drawable together let a tap outside dismiss the
        // popup. The drawable is transparent so the inflated layout's own look shows.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        // Get the buttons of the popup window
        Button delete = (Button) customView.findViewById(R.id.btn_delete);
        Button rename = (Button) customView.findViewById(R.id.btn_rename);
        Button share = (Button) customView.findViewById(R.id.btn_share);

        // Set a click listener for the popup window delete button
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = dbHelper.getAllVIdeo().get(position).path;
                String id = dbHelper.getAllVIdeo().get(position).id;

                File videoFile = new File(path);

                if (videoFile.exists() || path !=null) {
                    // The database row is removed by id and the dataList entry at the same index,
                    // then the popup closes.
                    dbHelper.deleteRowVideo(id);
                    notifyDataSetChanged();
                    dataList.remove(position);
                    mPopupWindow.dismiss();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Set a click listener for the popup window rename button
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = dbHelper.getAllVIdeo().get(position).name;
                String path = dbHelper.getAllVIdeo().get(position).path;

                File videoFile = new File(path);
                if(videoFile.exists()) {
                    // The rename dialog does the saving itself. The popup is closed right after
                    // the dialog opens.
                    dialogRename(position, name);
                    notifyDataSetChanged();
                    mPopupWindow.dismiss();
                }else{
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = dbHelper.getAllVIdeo().get(position).path;

                File videoFile = new File(path);

                if(videoFile.exists()) {
                    // Sends the video as a stream through the system chooser, using a file URI
                    // built from the stored path.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("video/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + path));
                    context.startActivity(Intent.createChooser(sharingIntent, "shared with CapIt"));
                    mPopupWindow.dismiss();
                }else{
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Finally, show the popup window centered
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Looks up all row views once per holder, so binding a recycled row does not search the layout
     * again.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_Resolution, tv_duration, tv_size_mb;
        ImageView iv_delete, iv_edit, sp_multi, icon_video;

        public ListViewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            tv_Resolution = (TextView) itemView.findViewById(R.id.tv_Resolution);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            tv_size_mb = (TextView) itemView.findViewById(R.id.tv_size_mb);
            iv_edit = (ImageView) itemView.findViewById(R.id.iv_edit);
            sp_multi = (ImageView) itemView.findViewById(R.id.sp_multi);
            icon_video = (ImageView) itemView.findViewById(R.id.icon_video);
        }

    }
}

/*
 * Binds a list of recorded videos to rows showing name, duration, size in megabytes and a
 * thumbnail, and wires each row's buttons to play, trim, or open a popup with delete, rename and
 * share actions. Rows draw their text from dataList, but every click handler re-reads path, id or
 * name from DbHelper.getAllCamera() at the same position, so the two lists must keep the same
 * order. Rename and delete change both the database row and the matching dataList entry, then call
 * notifyDataSetChanged so every row rebinds.
 */
package jp.co.recruit_lifestyle.Clipper.models;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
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
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.Utils.VideoRequestHandler;
import jp.co.recruit_lifestyle.Clipper.activities.DbHelper;
import jp.co.recruit_lifestyle.Clipper.activities.PLayVideo;
import jp.co.recruit_lifestyle.Clipper.activities.TrimmerActivityCamera;
import jp.co.recruit_lifestyle.Clipper.activities.UserData;

/**
 * Holds state shared by all rows: one Picasso instance, one DbHelper reference and the popup most
 * recently shown.
 */
public class ListCameraAdapter extends RecyclerView.Adapter<ListCameraAdapter.ListViewHolder> {

    /**
     * Both this field and picassoInstance stay null until the first row is bound.
     */
    VideoRequestHandler videoRequestHandler;
    Picasso picassoInstance;
    LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list object, so removals made here change
     * the caller's list too.
     */
    List<UserData> dataList = new ArrayList<>();
    /**
     * Set on each onCreateViewHolder call, so it stays null until a row has been created; the
     * click handlers and dialogs use it without a null check.
     */
    DbHelper dbHelper;
    /**
     * Each popUp call replaces this, and the popup's button handlers dismiss through the field, so
     * they act on the latest popup.
     */
    PopupWindow mPopupWindow;
    int lastBoundPosition = 0;
    Context context;

    public ListCameraAdapter(Context context, List<UserData> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ListViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView.
        View convertView = inflater.inflate(R.layout.recycle_tem, parent, false);
        ListViewHolder viewHolder = new ListViewHolder(convertView);
        dbHelper = DbHelper.getInstance(context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // The request handler and Picasso instance are built on the first bind and shared by
        // every row after it.
        if (picassoInstance == null) {
            videoRequestHandler = new VideoRequestHandler();
            picassoInstance = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(videoRequestHandler)
                    .build();
        }



        lastBoundPosition = position;

        holder.iv_delete.setTag(position);
        holder.tv_name.setText(dataList.get(position).name);
        holder.tv_duration.setText(dataList.get(position).duration);
        // The size is shown with a unit suffix, so a size of 12 is displayed as "12 MB".
        holder.tv_size_mb.setText(dataList.get(position).size + " MB");

        // Prefixing SCHEME_VIDEO and a colon to the path routes the load through the custom
        // request handler registered above. The placeholder stays until that load finishes.
        picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + dataList.get(position).path)
                .placeholder(R.drawable.backround_list)
                .into(holder.icon_video)
        ;


        // Once the file loads, replace the image with a thumbnail taken from the video
        Picasso.with(context)
                .load(dataList.get(position).path)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The loaded bitmap is ignored and a MINI_KIND thumbnail is built from the
                        // file path inside the callback. createVideoThumbnail returns null when it
                        // cannot read the file, which clears the image.
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(dataList.get(position).path, MediaStore.Video.Thumbnails.MINI_KIND);
                        holder.icon_video.setImageBitmap(thumb);
                    }


                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    // Nothing happens on failure, so the result of the earlier handler-based load
                    // stays in place.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }
                });



        holder.icon_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was fixed when this row was bound, and the path comes from the
                // database list rather than from dataList.
                String path = dbHelper.getAllCamera().get(position).path;
                File file = new File(path);
                if (file.exists()) {

                    // Playback only starts while the shared Constants.videoList holds
                    // "cameraList". Otherwise a tap on an existing file does nothing.
                    if (Constants.videoList.equals("cameraList")) {

                        Log.d("pos", path);
                        Intent intent = new Intent(context, PLayVideo.class);
                        intent.putExtra("video_path", path);
                        context.startActivity(intent);


                    }

                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getAllCamera is called twice here, and path and id are taken at the same index.
                String path = dbHelper.getAllCamera().get(position).path;
                String id = dbHelper.getAllCamera().get(position).id;
                File file = new File(path);
                if (file.exists()) {

                    Intent intent = new Intent(context, TrimmerActivityCamera.class);
                    // The trimmer receives the file path under "videofilename" and the database id
                    // under "id".
                    intent.putExtra("videofilename", path);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });


        holder.sp_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is passed along to supply the window for the popup.
                popUp(position, v);
            }
        });




        List<String> list = new ArrayList<String>(Arrays.asList("", "Delete", "Rename", "Share"));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }

    @Override
    public int getItemCount() {
        // The count follows dataList, so a removal there shrinks the list on the next rebind.
        return dataList.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding only sets values and listeners.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,  tv_Resolution , tv_duration, tv_size_mb;
        ImageView iv_delete,iv_edit,sp_multi,icon_video;

        public ListViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            tv_Resolution = (TextView) itemView.findViewById(R.id.tv_Resolution);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            tv_size_mb = (TextView) itemView.findViewById(R.id.tv_size_mb);
            iv_edit=(ImageView)itemView.findViewById(R.id.iv_edit);
            sp_multi=(ImageView)itemView.findViewById(R.id.sp_multi);
            icon_video = (ImageView) itemView.findViewById(R.id.icon_video);


        }
    }



    /**
     * Shows an edit box prefilled with the current name. OK writes the text to the database row
     * whose id sits at this position in getAllCamera, then copies it into dataList's entry and
     * rebinds all rows. Any text is accepted, including an empty string.
     */
    public void dialogRename(final int position,String name) {

        final AlertDialog.Builder optionDialog = new AlertDialog.Builder(context);
        final LinearLayout LL_Info = new LinearLayout(context);
        final EditText enterText = new EditText(context);

        enterText.setHint("Enter Value...");
        enterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        enterText.setInputType(InputType.TYPE_CLASS_TEXT);
        enterText.setPadding(30, 30, 30, 30);
        enterText.setText(name);

        optionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String id = dbHelper.getAllCamera().get(position).id;
                dbHelper.updateTableCameraRecording(id,enterText.getText().toString());
                dataList.get(position).name=enterText.getText().toString();

                notifyDataSetChanged();

            }

        });
        optionDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, "I am cancel", Toast.LENGTH_SHORT).show();
                // Cancel also rebinds every row, although no data changed.
                notifyDataSetChanged();

            }
        });

        // The padding insets the edit box inside the dialog's custom view.
        LL_Info.setOrientation(LinearLayout.VERTICAL);
        LL_Info.setPadding(30, 10, 20, 0);
        LL_Info.addView(enterText);
        optionDialog.setMessage("Rename File");
        optionDialog.setView(LL_Info);
        // Because the dialog is cancelable, back or an outside touch closes it without running
        // either button handler.
        optionDialog.setCancelable(true);
        optionDialog.show();
    }

    /**
     * Asks for confirmation, naming the video in the message. OK deletes the database row by id,
     * then removes the dataList entry at this position, which moves every later row up by one
     * index before the rebind.
     */
    public void deleteCamera(final int position,String name) {
        AlertDialog.Builder optionDialog = new AlertDialog.Builder(context);
        final LinearLayout LL_Info = new LinearLayout(context);

        optionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is read before deleting, so it names the row currently at this position.
                String id = dbHelper.getAllCamera().get(position).id;
                dbHelper.deleteRowCamera(id);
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

        LL_Info.setOrientation(LinearLayout.VERTICAL);
        LL_Info.setPadding(30, 10, 20, 0);
        optionDialog.setMessage("Are You Sure Want to Delete ?   " + name);
        optionDialog.setView(LL_Info);
        optionDialog.setCancelable(true);
        optionDialog.show();
    }



    /**
     * Inflates a new popup from dialogforrename on every call and shows it centered in the window
     * of the given view. Delete, rename and share each check first that the file still exists.
     */
    public void popUp(final int position, View v) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialogforrename, null);

        RelativeLayout mRelativeLayout = (RelativeLayout) customView.findViewById(R.id.rl_custom_layout);

        mPopupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // setElevation exists only from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.setElevation(5.0f);
        }

        // Outside touches can dismiss the popup because a background drawable is set below, which
        // older platform versions need. Focusable lets the popup take the back key.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button delete = (Button) customView.findViewById(R.id.btn_delete);
        Button rename = (Button) customView.findViewById(R.id.btn_rename);
        Button share = (Button) customView.findViewById(R.id.btn_share);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path decides which branch runs; an existing file removes both the database
                // row and the list entry, while a missing file only shows a toast.
                String path = dbHelper.getAllCamera().get(position).path;
                String id = dbHelper.getAllCamera().get(position).id;
                File file = new File(path);
                // This delete skips the confirmation dialog that deleteCamera shows.
                if (file.exists()) {
                    dbHelper.deleteRowCamera(id);
                    notifyDataSetChanged();
                    dataList.remove(position);
                    // The popup is only dismissed in this branch, so after a missing-file toast it
                    // stays open.
                    mPopupWindow.dismiss();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = dbHelper.getAllCamera().get(position).name;
                String path = dbHelper.getAllCamera().get(position).path;
                File file = new File(path);
                if (file.exists()) {
                    // dialogRename returns as soon as its dialog is shown, so the rebind and
                    // dismiss below run before the user confirms a new name.
                    dialogRename(position,name);
                    notifyDataSetChanged();
                    mPopupWindow.dismiss();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = dbHelper.getAllCamera().get(position).path;
                File file = new File(path);
                if (file.exists()) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("video/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + path));
                    context.startActivity(Intent.createChooser(sharingIntent, "share with CapIt"));
                    mPopupWindow.dismiss();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Gravity.CENTER with zero offsets places the popup in the middle of the window that v
        // belongs to.
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


}

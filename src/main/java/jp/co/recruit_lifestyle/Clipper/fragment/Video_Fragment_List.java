/*
 * Shows the saved video recordings from the database as a scrolling list, with each row's name,
 * duration, size and a thumbnail, plus an ad slot on alternate rows. The adapter reads
 * dbHelper.getAllVIdeo() again for every count and every bind, so each delete or rename only has
 * to change the database and call notifyDataSetChanged to redraw. Tapping a thumbnail opens the
 * player, the edit icon opens the trimmer, and the overflow icon opens a popup to delete, rename
 * or share. A long press starts a multi-select action mode whose delete command removes the chosen
 * rows after a confirmation. Selections survive recreation through the saved-instance bundle, and
 * the row and dialog code depends on context, which is set in onCreateView.
 */
package jp.co.recruit_lifestyle.Clipper.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.it.clipper.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.Utils.VideoRequestHandler;
import jp.co.recruit_lifestyle.Clipper.activities.DbHelper;
import jp.co.recruit_lifestyle.Clipper.activities.Listener;
import jp.co.recruit_lifestyle.Clipper.activities.PLayVideo;
import jp.co.recruit_lifestyle.Clipper.activities.TrimmerActivity;
import jp.co.recruit_lifestyle.Clipper.activities.UserData;

public class Video_Fragment_List extends Fragment implements Listener {

    /**
     * Used as the key for the selection bundle in onSaveInstanceState and onActivityCreated, as
     * well as a tag name.
     */
    private static final String TAG = "crimeListFragment";
    TextView noAudioVideo;
    DbHelper dbHelper;
    VideoAdapter adapter;
    RecyclerView recyclerVideo;
    private VideoView myVideoView;
    private MediaController mediaControls;
    private int position = 0;
    Context context;
    UserData userData;
    Picasso picassoInstance;
    public PopupWindow mPopupWindow;
    AlertDialog.Builder optionDialog;
    VideoRequestHandler videoRequestHandler;
    private boolean mSubtitleVisible;
    private ProgressDialog progressDialog;
    private int positionVideo = 0;
    /**
     * Written by every bindVideo call, so it holds the position of whichever row any holder bound
     * last, not a per-row value.
     */
    int lastBoundPosition = 0;

    /**
     * Shared by every VideoHolder and by mDeleteMode, so its selected positions are adapter
     * positions, which are also indexes into dbHelper.getAllVIdeo().
     */
    private MultiSelector mMultiSelector = new MultiSelector();
    /**
     * Action-mode callback that drives multi-select: it is started by a long press on a row or
     * restored in onActivityCreated, and its menu item deletes the selected rows.
     */
    private ModalMultiSelectorCallback mDeleteMode = new ModalMultiSelectorCallback(mMultiSelector) {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            super.onCreateActionMode(actionMode, menu);
            // Puts the delete item of the context menu resource into the action bar while
            // selection mode is active.
            getActivity().getMenuInflater().inflate(R.menu.crime_list_item_context, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode,
                                           MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.menu_item_delete_crime) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure, you want to delete ? ");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Selections are read when Yes is pressed, not when the dialog
                                // opened.
                                List<Integer> idsAr = mMultiSelector.getSelectedPositions();
                                List<UserData> savedRecordsAr = dbHelper.getAllVIdeo();
                                for (int i = 0; i < idsAr.size(); i++) {
                                    // Indexes come from savedRecordsAr, which is fetched once
                                    // before any delete, so removing earlier rows does not shift
                                    // later lookups. For example, with rows A, B, C and selected
                                    // positions [0, 2], the loop deletes the ids of A and C.
                                    dbHelper.deleteRowVideo(savedRecordsAr.get(idsAr.get(i)).id);
                                }
                                // The adapter recounts from the database, so this notify is what
                                // removes the deleted rows from the screen.
                                adapter.notifyDataSetChanged();
                                mMultiSelector.clearSelections();
                            }
                        });
                builder.setNegativeButton(
                        "No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                // The action mode closes as soon as the dialog is shown, without waiting for Yes
                // or No.
                actionMode.finish();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
        getActivity().setTitle("CapIt");
        mSubtitleVisible = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the multi-selector state so that onActivityCreated can restore the selection
        // after recreation.
        outState.putBundle(TAG, mMultiSelector.saveSelectionStates());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (mMultiSelector != null) {
            if (savedInstanceState != null) {
                // The bundle is null on a first creation, so a restore only happens after a
                // configuration change or process restore.
                mMultiSelector.restoreSelectionStates(savedInstanceState.getBundle(TAG));
            }
            // Selectable is true only when the state was saved while selection mode was on. The
            // action mode is restarted here with clearOnPrepare off, so the restored selections
            // are not wiped when the mode prepares.
            if (mMultiSelector.isSelectable()) {
                if (mDeleteMode != null) {
                    mDeleteMode.setClearOnPrepare(false);
                    ((AppCompatActivity) getActivity()).startSupportActionMode(mDeleteMode);
                }
            }
        }
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        recyclerVideo = (RecyclerView) view.findViewById(R.id.recyclerVideo);
        noAudioVideo = (TextView) view.findViewById(R.id.noAudioVideo);
        // bindVideo, popUp and dialogRename all use this context, so they depend on onCreateView
        // having run first.
        context = getActivity();
        dbHelper = DbHelper.getInstance(getActivity());
        adapter = new VideoAdapter();
        recyclerVideo.setAdapter(adapter);
        // The empty-state label is hidden only here, when the view is created, and only if at
        // least one video row exists.
        if (dbHelper.getAllVIdeo().size() != 0) {
            noAudioVideo.setVisibility(View.GONE);
        }
        // Sets a shared static value in Constants each time this list's view is created.
        Constants.videoList = "videoList";
        recyclerVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the list for any returning activity, whatever the request or result code, so
        // changes made in the trimmer or player show up.
        recyclerVideo.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        // Uses the same menu resource as the selection action mode.
        inflater.inflate(R.menu.crime_list_item_context, menu);
    }

    /**
     * Row holder that is tied to mMultiSelector, so the row can change its look when selected. The
     * whole row handles taps for selection and long presses for starting delete mode.
     */
    private class VideoHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView tv_name, tv_Resolution, tv_duration, tv_size_mb;
        ImageView iv_delete, iv_edit, sp_multi, icon_video;
        String[] data;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private RelativeLayout topLayout;
        private LinearLayout adsLayout;
        PublisherAdView mPublisherAdView;

        public VideoHolder(View itemView) {
            super(itemView, mMultiSelector);
            // Any exception while finding views or attaching listeners is caught and ignored,
            // which leaves the later fields null.
            try {
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                tv_Resolution = (TextView) itemView.findViewById(R.id.tv_Resolution);
                tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
                tv_size_mb = (TextView) itemView.findViewById(R.id.tv_size_mb);
                iv_edit = (ImageView) itemView.findViewById(R.id.iv_edit);
                sp_multi = (ImageView) itemView.findViewById(R.id.sp_multi);
                icon_video = (ImageView) itemView.findViewById(R.id.icon_video);
                adsLayout = (LinearLayout) itemView.findViewById(R.id.adsLayout);
                topLayout = (RelativeLayout) itemView.findViewById(R.id.topLayout);
                mPublisherAdView = (PublisherAdView) itemView.findViewById(R.id.publisherAdView);

                itemView.setOnClickListener(this);
                itemView.setLongClickable(true);
                itemView.setOnLongClickListener(this);

            } catch (Exception e) {

            }

        }


        /**
         * Fills one row from data at position and attaches click handlers that capture that
         * position. The handlers query the database again when clicked, except the overflow
         * handler, which passes data on to popUp.
         */
        public void bindVideo(final List<UserData> data, final VideoHolder holder, final int position) {
            lastBoundPosition = position;
            // An ad is requested only on every second row, at zero-based positions 1, 3 and 5,
            // which are the 2nd, 4th and 6th items. Rows at even positions hide the ad view and make
            // the content layout visible.
            if ((position + 1) % 2 == 0) {
                if (position + 1 == 1) {
                    mPublisherAdView.setVisibility(View.GONE);
                    holder.topLayout.setVisibility(View.VISIBLE);
                } else if (position + 1 == 0) {
                    mPublisherAdView.setVisibility(View.GONE);
                    holder.topLayout.setVisibility(View.VISIBLE);
                } else {
                    // Every odd zero-based position (1, 3, 5, 7 and so on) reaches this request.
                    // The ad view is not hidden first, so it keeps its earlier visibility until
                    // onAdLoaded makes it visible. A failed load is only logged.
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    mPublisherAdView.loadAd(adRequest);
                    holder.topLayout.setVisibility(View.VISIBLE);

                    mPublisherAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d(getClass().getSimpleName(), "Loaded");
                            mPublisherAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d(getClass().getSimpleName(), "Error");
                        }
                    });
                }

            } else {
                mPublisherAdView.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
            }

            // A Picasso instance with the video request handler is built once, on the first bind,
            // so that it can decode thumbnails from video files.
            if (picassoInstance == null) {
                // Built with the application context so that the shared Picasso instance does not
                // hold on to the activity.
                videoRequestHandler = new VideoRequestHandler();
                picassoInstance = new Picasso.Builder(context.getApplicationContext())
                        .addRequestHandler(videoRequestHandler)
                        .build();
            }

            // The delete icon's tag records the row index.
            holder.iv_delete.setTag(position);
            holder.tv_name.setText(data.get(position).name);
            holder.tv_duration.setText(data.get(position).duration);
            holder.tv_size_mb.setText(data.get(position).size + " MB");
            // Prefixing the path with SCHEME_VIDEO and a colon routes the request to
            // VideoRequestHandler, which produces the thumbnail. The placeholder drawable shows
            // until that is done.
            picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + data.get(position).path).placeholder(R.drawable.backround_list).into(holder.icon_video);

            holder.icon_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is found by the position captured at bind time in a fresh query. If
                    // the file no longer exists on disk, the player is not started and a toast is
                    // shown instead.
                    String path = dbHelper.getAllVIdeo().get(position).path;
                    String id = dbHelper.getAllVIdeo().get(position).id;
                    final File file = new File(path);
                    if (file.exists()) {
                        Log.d("pos", path);
                        Intent i = new Intent(context, PLayVideo.class);
                        i.putExtra("video_path", path);
                        context.startActivity(i);
                    } else {
                        Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Opens the trimmer with the row's stored fields, re-read from the database at click
            // time, but only if the file is still on disk.
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String path = dbHelper.getAllVIdeo().get(position).path;
                    // This extra receives the stored path, the same value as videofilename, not
                    // the name field.
                    String name = dbHelper.getAllVIdeo().get(position).path;
                    String id = dbHelper.getAllVIdeo().get(position).id;
                    String size = dbHelper.getAllVIdeo().get(position).size;
                    String dur = dbHelper.getAllVIdeo().get(position).duration;

                    final File file = new File(path);
                    if (file.exists()) {
                        Intent i = new Intent(context, TrimmerActivity.class);
                        i.putExtra("videofilename", path);
                        i.putExtra("name", name);
                        i.putExtra("id", id);
                        i.putExtra("size", size);
                        i.putExtra("duration", dur);
                        context.startActivity(i);

                    } else {
                        Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.sp_multi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands on the list given to bindVideo, so a confirmed delete in the popup can
                    // remove the entry from that list.
                    popUp(position, view, data);
                }
            });

            // Builds a list and an ArrayAdapter with a drop-down style, and neither is attached to
            // any view in this method.
            ArrayList<String> categories = new ArrayList<>(Arrays.asList("", "Delete", "Rename", "Share"));

            ArrayAdapter<String> genArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, categories);

            // Drop down layout style
            genArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public void onClick(View v) {
            // tapSelection toggles this row and returns true only while selection mode is active.
            // Otherwise it returns false and a plain tap does nothing.
            if (!mMultiSelector.tapSelection(this)) {

            }
        }

        @Override
        public boolean onLongClick(View v) {

            ((AppCompatActivity) getActivity()).startSupportActionMode(mDeleteMode);
            // The action mode starts first, so this row becomes the first selection of the now
            // active mode.
            mMultiSelector.setSelected(this, true);
            return true;
        }


    }

    /**
     * Shows a preview dialog with play, close, delete and share buttons for the video at path; id
     * is its database row id.
     */
    public void openDialog(final String path, final String id) {
        // Title-less dialog that previews the video at path in a VideoView. Its buttons dismiss it
        // and open the player, close it, delete the row by id, or share the file.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view);
        final SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBar);
        // The controller is created once per fragment and reused by every later preview dialog.
        if (mediaControls == null) {
            mediaControls = new MediaController(getActivity());
        }
        myVideoView = (VideoView) dialog.findViewById(R.id.videoView1);

        ImageButton removeVideoImgBtn = (ImageButton) dialog.findViewById(R.id.removeVideoImgBtn);
        ImageButton closeDialogImageButton = (ImageButton) dialog.findViewById(R.id.closeDialogImageButton);
        ImageButton playVideoImageButton = (ImageButton) dialog.findViewById(R.id.playVideoImageButton);
        ImageButton share = (ImageButton) dialog.findViewById(R.id.share);

        playVideoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent i = new Intent(getActivity(), PLayVideo.class);
                i.putExtra("video_path", path);
                startActivity(i);
            }
        });

        closeDialogImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        removeVideoImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes by row id rather than by position, so it does not depend on where the
                // row sits in the list.
                dbHelper.deleteRowVideo(id);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                String contentType = "video/*";
                sharingIntent.setType(contentType);
                // The share target receives a file URI built from the stored path.
                Uri videoUri = Uri.parse("file:///" + path);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(sharingIntent, "Share video File"));
            }
        });

        // The loading dialog cannot be cancelled and is dismissed only in onPrepared, so it stays
        // up until the video is ready.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // If setting the controller or URI throws, the error is logged and the dialog is still
        // shown.
        try {
            myVideoView.setMediaController(mediaControls);
            myVideoView.setVideoURI(Uri.parse(path));
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        myVideoView.requestFocus();
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress dialog and hold the video paused at the saved position
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                // Seeks to this class's position field, which is assigned only at its declaration
                // and so starts at 0. The video is left paused in both branches.
                myVideoView.seekTo(position);
                if (position == 0) {
                    myVideoView.pause();
                } else {
                    myVideoView.pause();
                }
            }
        });
        dialog.show();
    }


    /**
     * Listener callback that is left empty here.
     */
    @Override
    public void nameToChnge(String name) {
    }


    /**
     * Shows a centred popup with delete, rename and share buttons for the row at position. Each
     * button re-reads that row from the database when clicked, and delete also removes the entry
     * from data, the list bindVideo received.
     */
    public void popUp(final int position, View v, final List<UserData> data) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View customView = layoutInflater.inflate(R.layout.dialogforrename, null);

        RelativeLayout layout = (RelativeLayout) customView.findViewById(R.id.rl_custom_layout);
        // A new popup replaces mPopupWindow on each call, so dismiss calls always reach the one
        // opened most recently.
        mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.setElevation(5.0f);
        }

        // Outside touch, focus and a transparent background are set together, so a touch outside
        // the popup closes it and keys go to it while it is open.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get the widgets reference from custom view
        Button delete = (Button) customView.findViewById(R.id.btn_delete);
        Button rename = (Button) customView.findViewById(R.id.btn_rename);
        Button share = (Button) customView.findViewById(R.id.btn_share);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = dbHelper.getAllVIdeo().get(position).path;
                String id = dbHelper.getAllVIdeo().get(position).id;
                final File file = new File(path);
                // Because of the "|| path != null" check, the confirmation appears whenever the
                // stored path is non-null, even if the file is gone. The "moved or deleted" toast
                // shows only for a null path.
                if (file.exists() || path != null) {

                    // The confirmation carries out the delete only on Yes. The popup is closed
                    // right after the dialog appears.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Are you sure, You want to delete ?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id1) {
                                    // Here id means the String captured above, because the click
                                    // parameter is named id1. The database row is removed first,
                                    // and then the entry at position in the bound list.
                                    dbHelper.deleteRowVideo(id);
                                    data.remove(position);

                                    // The adapter recounts from the database, so this notify is
                                    // what drops the deleted row from view.
                                    adapter.notifyDataSetChanged();
                                    recyclerVideo.invalidate();
                                    Toast.makeText(context, "deleted", Toast.LENGTH_SHORT).show();
                                }
                            });

                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    // The Yes and No handlers already captured id, data and position, so
                    // dismissing the popup does not affect them.
                    mPopupWindow.dismiss();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dbHelper.getAllVIdeo().get(position).name;
                String path = dbHelper.getAllVIdeo().get(position).path;
                final File file = new File(path);
                if (file.exists()) {
                    // dialogRename only shows the dialog. The rename itself happens when OK is
                    // pressed, so this notify redraws before any change, and the OK handler
                    // notifies again afterwards.
                    dialogRename(position, name);
                    adapter.notifyDataSetChanged();
                    mPopupWindow.dismiss();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the row's file through the system chooser if it still exists, otherwise
                // shows the same moved-or-deleted toast.
                String path = dbHelper.getAllVIdeo().get(position).path;
                final File file = new File(path);
                if (file.exists()) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    String contentType = "video/*";
                    sharingIntent.setType(contentType);
                    Uri videoUri = Uri.parse("file:///" + path);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    context.startActivity(Intent.createChooser(sharingIntent, "shared with CapIt"));
                    mPopupWindow.dismiss();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shows the popup in the centre of the window that holds the tapped view, with no offset.
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    }

    /**
     * Asks for a new name in an edit field that starts with the current name, and writes it to the
     * row at position when OK is pressed.
     */
    public void dialogRename(final int position, String name) {
        optionDialog = new AlertDialog.Builder(context);
        final LinearLayout LL_Info = new LinearLayout(context);
        final EditText enterText = new EditText(context);
        enterText.setHint("Enter Value...");
        enterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        enterText.setInputType(InputType.TYPE_CLASS_TEXT);
        enterText.setPadding(30, 30, 30, 30);
        enterText.setText(name);
        optionDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row id is looked up when OK is pressed, using the position given
                        // when the dialog opened.
                        String id = dbHelper.getAllVIdeo().get(position).id;
                        // The typed text is stored as is, and an empty field is not rejected here.
                        dbHelper.updateTableVideoRecording(id, enterText.getText().toString());
                        adapter.notifyDataSetChanged();
                    }

                });
        optionDialog.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel makes no change to the database and only redraws the list.
                        adapter.notifyDataSetChanged();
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
     * Adapter with no list of its own: every count and every bind query dbHelper, so the database
     * is the single source of the rows.
     */
    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {


        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_tem, parent, false);
            return new VideoHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            // Each bind runs a full query and passes the result, so the row's text comes from the
            // current database state.
            holder.bindVideo(dbHelper.getAllVIdeo(), holder, position);
        }

        @Override
        public int getItemCount() {
            // The item count comes from a fresh query, so after a database delete,
            // notifyDataSetChanged alone updates the number of rows.
            return dbHelper.getAllVIdeo().size();
        }


    }
}

/*
 * Shows stored audio recordings in a RecyclerView and lets the user play, delete, rename, share or
 * edit each one. Each row shows the name, duration and size taken from dataList. Tapping the row
 * opens a playback dialog, and tapping the menu icon opens a popup with delete, rename and share.
 * Most handlers look the recording up again by adapter position in a fresh
 * dbHelper.getAllREcording() list, so they depend on that list and dataList holding the same
 * recordings in the same order. Playback goes through the shared mediaPlayer field, which
 * playLastStoredAudioMusic creates and stopAudioPlay releases and clears.
 */
package jp.co.recruit_lifestyle.Clipper.models;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.it.clipper.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.recruit_lifestyle.Clipper.activities.DbHelper;
import jp.co.recruit_lifestyle.Clipper.activities.EditAudioActivity;
import jp.co.recruit_lifestyle.Clipper.activities.MainActivity_all;
import jp.co.recruit_lifestyle.Clipper.activities.UserData;

public class ListRecordingAdapter extends RecyclerView.Adapter<ListRecordingAdapter.ListViewHolder> {

    String recordingList="";
    /**
     * The constructor replaces this list with the caller's list object itself, so removals made
     * here also change the caller's list.
     */
    List<UserData> dataList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    ListRecordingAdapter adapter;
    RecyclerView recycleAudio;
    /**
     * One player shared by every dialog this adapter opens; it is null before the first play and
     * after stopAudioPlay.
     */
    MediaPlayer mediaPlayer;
    /**
     * Holds the popup built by the latest popUp call; its button handlers dismiss it through this
     * field.
     */
    PopupWindow mPopupWindow;
    /**
     * Assigned in onCreateViewHolder, so it stays null until the first view holder has been
     * created; the click handlers that query it can only run after that.
     */
    DbHelper dbHelper;
    int lastBoundPosition=0;
    /**
     * Keeps the given context, which the dialog's edit handler casts to MainActivity_all, so the
     * context must be that activity for that button to work.
     */
    public ListRecordingAdapter(Context context, List<UserData> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View convertView = inflater.inflate(R.layout.adapter_audiolist, parent, false);
        ListViewHolder viewHolder = new ListViewHolder(convertView);
        dbHelper= DbHelper.getInstance(context);
        return viewHolder;
    }



    /**
     * Fills one row and sets its listeners; each listener captures the bind-time position and uses
     * it to index both dataList and the database list.
     */
    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // lastBoundPosition keeps only the position of the row bound most recently, not the row that was
        // clicked. Handlers capture position instead.
        lastBoundPosition=position;
        holder.tv_name_audio.setText(dataList.get(position).name);
        // The row's edit icon only shows a toast; editing is reached through the playback dialog
        // instead.
        holder.editbtn.
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "In Progress", Toast.LENGTH_SHORT).show();
            }
        });

        final ArrayList<String> options = new ArrayList<String>(Arrays.asList("", "Delete", "Rename", "Share"));
        ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,options);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.tv_name_audio.setText(dataList.get(position).name);
        // Duration and size are shown as stored strings with a unit appended, so a duration of
        // "12" shows as "12  Sec" and a size of "1.5" as "1.5 MB".
        holder.tv_durationaudio.setText(dataList.get(position).duration + "  Sec");
        holder.tv_size_audio.setText(dataList.get(position).size + " MB");
        // The menu icon opens the popup for this row, with the tapped view as the anchor.
        holder.sp_multi_audio.
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUp(position,view);
            }
        });
        // The path comes from the database list at this position, not from dataList, and the
        // dialog opens only while that file still exists on disk.
        holder.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path= dbHelper.getAllREcording().get(position).path;
                Log.d("pos",path);
                final File file=new File(path);
                if (file.exists()) {
                    openDialog(path,position);
                }else{
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if(holder.checkBoxAudio.isChecked()){
            String id = dbHelper.getAllREcording().get(position).id;

        }
    }
    /**
     * Builds a playback dialog for one recording. The path argument is what gets played and
     * shared, while the edit and delete buttons look the recording up again by position.
     */
    public void  openDialog(final String path,final int position) {

        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to be called before setContentView, so hiding the title comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.audio_dialog);
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        final ImageButton pauseBtn = (ImageButton) dialog.findViewById(R.id.pause);
        ImageButton removeAudioImagebutton = (ImageButton) dialog.findViewById(R.id.removeAudioImagebutton);
        ImageButton closeDialogImageButton = (ImageButton) dialog.findViewById(R.id.closeDialogImageButton);
        ImageButton editBtn = (ImageButton) dialog.findViewById(R.id.editBtnn);
        final ImageButton playVideoImageButton = (ImageButton) dialog.findViewById(R.id.playVideoImageButton);
        ImageButton share = (ImageButton) dialog.findViewById(R.id.share);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each field comes from a separate getAllREcording call at the same position; all
                // five are passed as extras to EditAudioActivity.
                String path = dbHelper.getAllREcording().get(position).path;
                String name = dbHelper.getAllREcording().get(position).name;
                String id = dbHelper.getAllREcording().get(position).id;
                String size = dbHelper.getAllREcording().get(position).size;
                String dur = dbHelper.getAllREcording().get(position).duration;
                final File file=new File(path);
                if (file.exists()) {
                    Intent intent = new Intent(context, EditAudioActivity.class);
                    intent.putExtra("videofilename", path);
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    intent.putExtra("size", size);
                    intent.putExtra("duration", dur);
                    context.startActivity(intent);
                    dialog.dismiss();
                    // The cast throws a ClassCastException if the context is not a
                    // MainActivity_all; the list activity is closed after the editor starts.
                    MainActivity_all mainActivity_all= (MainActivity_all) context;
                    mainActivity_all.finish();

                }else{
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mediaPlayer is only set once play has been pressed, and stopAudioPlay sets it
                // back to null; with no player, pause does nothing.
                if (mediaPlayer == null) {
                    return;
                }
                // Pausing swaps the icon to play, and resuming swaps it back to pause.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pauseBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_play_arrow_white_36dp));

                } else if (!mediaPlayer.isPlaying()) {
                    pauseBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_pause_white_36dp));
                    mediaPlayer.start();
                }
            }
        });
        // Removes the database row by id and the list entry, but only while the file still exists;
        // otherwise a toast is shown and the dialog stays open.
        removeAudioImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = dbHelper.getAllREcording().get(position).path;
                String id = dbHelper.getAllREcording().get(position).id;
                final File file=new File(path);
                if (file.exists()) {
                    dbHelper.deleteRowRecording(id);
                    ListRecordingAdapter.this.notifyDataSetChanged();
                    // Removing by index shifts every later entry down by one, so a list of 5
                    // becomes 4 and index 3 now holds what was index 4.
                    dataList.remove(position);
                    dialog.dismiss();

                    Toast.makeText(context, "deleted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        playVideoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is made on the click thread, which is the main thread, so the
                // progress runnable can touch the seek bar.
                final Handler handler = new Handler();
                // Hides play and shows pause, so the pause button can toggle playback from here
                // on.
                playVideoImageButton.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                // Updates the seek bar with the playback progress once per second
                Runnable runnable = new Runnable() {
                    public void run() {
                        // Ends once the player is released or the dialog has closed.
                        if (mediaPlayer == null || !dialog.isShowing()) {
                            return;
                        }
                        // Both values are truncated to whole seconds; at 15000 ms of 60000 ms this
                        // gives 15 and 60, so progress is 15*100/60 = 25. A clip shorter than one
                        // second gives a duration of 0, and the guard below skips the update.
                        int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                        int duration = mediaPlayer.getDuration() / 1000;
                        if (duration > 0) {
                            int progress = currentPosition * 100 / duration;
                            seekBar.setProgress(progress);
                        }
                        handler.postDelayed(this, 1000);
                    }
                };
                // The first tick runs one second after play is pressed, and each tick schedules
                // the next.
                handler.postDelayed(runnable, 1000);
                // The player is created and started before mediaPlayerPlaying checks it. If
                // setDataSource or prepare failed, it is not started, and that check finds it not
                // playing and stops and releases it.
                playLastStoredAudioMusic(path);
                mediaPlayerPlaying();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("audio/*");
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///" + path));

                context.startActivity(Intent.createChooser(sharingIntent, "Share video File"));
            }
        });

        // The player is stopped but kept in the field; it is released only when the next play
        // calls stopAudioPlay.
        closeDialogImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null){
                    mediaPlayer.stop();
                    dialog.dismiss();
                }else if (mediaPlayer == null){
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Because the dialog cannot be cancelled, back presses and outside taps do not close it;
        // only close, edit, or a successful delete dismiss it.
        dialog.setCancelable(false);
    }
    @Override
    public int getItemCount() {
        // The count follows dataList, so a removal from it shortens the list once
        // notifyDataSetChanged runs.
        return dataList.size();
    }

    /**
     * Expects mediaPlayer to be non-null, which holds right after playLastStoredAudioMusic assigns
     * a new player.
     */
    private void mediaPlayerPlaying() {
        if (!mediaPlayer.isPlaying()) {
            stopAudioPlay();
        }
    }
    /**
     * Stops and releases the player and clears the field; when no player is loaded it does
     * nothing, so it can be called at any time.
     */
    private void stopAudioPlay() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

    }

    /**
     * A player left from an earlier play is released first. IOExceptions from setDataSource and
     * prepare are printed, and the player is then left unstarted.
     */
    private void playLastStoredAudioMusic(String path) {
        stopAudioPlay();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }


        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only when setDataSource and prepare both succeed; prepare runs synchronously, so
        // playback starts right after it returns.
        mediaPlayer.start();

    }

    /**
     * Shows a rename dialog with an EditText filled with the current name; the change happens only
     * when OK is pressed.
     */
    public void dialogRename(final int position, String name) {
        AlertDialog.Builder optionDialog = new AlertDialog.Builder(context);
        LinearLayout LL_Info = new LinearLayout(context);
        final EditText enterText = new EditText(context);
        enterText.setHint("Enter Value...");
        enterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Plain single-line text input, with padding so the field sits away from the dialog edges.
        enterText.setInputType(InputType.TYPE_CLASS_TEXT);
        enterText.setPadding(30, 30, 30, 30);
        enterText.setText(name);
        optionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is changed in the database and in dataList, so the row shows it.
                String id = dbHelper.getAllREcording().get(position).id;
                // The text is stored as typed, with no trimming or empty check, so an empty entry
                // becomes an empty name.
                dbHelper.updateTableAudioRecording(id,enterText.getText().toString());
                dataList.get(position).name=enterText.getText().toString();
                ListRecordingAdapter.this.notifyDataSetChanged();
                dialog.dismiss();
            }
        });


        optionDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel changes nothing and only refreshes the list and closes the dialog.
                ListRecordingAdapter.this.notifyDataSetChanged();
                dialog.dismiss();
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
     * Asks for confirmation and then removes the database row and the list entry at position;
     * unlike the other delete paths, it does not check that the file exists.
     */
    public void deleteAudio(final int position, final String name) {
        AlertDialog.Builder optionDialog = new AlertDialog.Builder(context);
        LinearLayout LL_Info = new LinearLayout(context);
        optionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String id = dbHelper.getAllREcording().get(position).id;
                dbHelper.deleteRowRecording(id);
                // dataList is shortened here before notifyDataSetChanged, so the refresh shows the
                // new count.
                dataList.remove(position);
                Toast.makeText(context, "Deleted " , Toast.LENGTH_SHORT).show();
                ListRecordingAdapter.this.notifyDataSetChanged();
                dialog.dismiss();
            }
        });


        optionDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListRecordingAdapter.this.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        LL_Info.setOrientation(LinearLayout.VERTICAL);
        LL_Info.setPadding(30, 10, 20, 0);
        // The recording's name is appended to the prompt so the user sees which item will go.
        optionDialog.setMessage("Are You Sure Want to Delete ?   " + name);
        optionDialog.setView(LL_Info);
        optionDialog.setCancelable(true);
        optionDialog.show();

    }

    /**
     * Builds a popup from the dialogforrename layout with delete, rename and share buttons, all
     * acting on the recording at position.
     */
    public void popUp(final int position, View view) {

        // initialize a pop up window type
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customView = inflater.inflate(R.layout.dialogforrename, null);
        RelativeLayout layout = (RelativeLayout) customView.findViewById(R.id.rl_custom_layout);
        mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // setElevation exists only from API 21, so it is guarded by a version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.setElevation(5.0f);
        }
        // An outside-touchable, focusable window lets an outside tap or a back press close the
        // popup; the background is transparent so only the custom layout shows.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button delete = customView.findViewById(R.id.btn_delete);
        Button rename=customView.findViewById(R.id.btn_rename);
        Button share=customView.findViewById(R.id.btn_share);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the dialog's delete: the row and the list entry go only if the file
                // still exists, and the popup is dismissed on success.
                String path = dbHelper.getAllREcording().get(position).path;
                String id = dbHelper.getAllREcording().get(position).id;
                final File file=new File(path);
                if (file.exists()) {
                    dbHelper.deleteRowRecording(id);
                    ListRecordingAdapter.this.notifyDataSetChanged();
                    dataList.remove(position);
                    mPopupWindow.dismiss();

                    Toast.makeText(context, "deleted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens the rename dialog and closes the popup at once; the actual update happens in that
        // dialog's OK handler.
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name= dbHelper.getAllREcording().get(position).name;
                String path = dbHelper.getAllREcording().get(position).path;
                final File file=new File(path);
                if (file.exists()) {
                    dialogRename(position, name);
                    ListRecordingAdapter.this.notifyDataSetChanged();
                    mPopupWindow.dismiss();
                }
                else{
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }


        });
        // Checks that the file exists before building the share chooser, then closes the popup.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path= dbHelper.getAllREcording().get(position).path;
                final File file=new File(path);
                if (file.exists()) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("audio/*");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///" + path));
                    context.startActivity(Intent.createChooser(sharingIntent, "shared with CapIt"));
                    mPopupWindow.dismiss();
                }
                else {
                    Toast.makeText(context, "file either moved or deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // finally, show the pop up window in the center of the screen
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    /**
     * Holds row views found once when the holder is created, so binding does not search the layout
     * every time.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name_audio, tv_durationaudio, tv_size_audio;
        ImageView icon_video;
        ImageView sp_multi_audio;
        CheckBox checkBoxAudio;
        ImageView iv_delete;
        ImageView iv_edit;
        ImageView editbtn;
        RelativeLayout layout1;
        public ListViewHolder(View itemView) {
            super(itemView);
            tv_name_audio = (TextView) itemView.findViewById(R.id.tv_name_audio);
            tv_durationaudio = (TextView) itemView.findViewById(R.id.tv_durationAudio);
            tv_size_audio = (TextView) itemView.findViewById(R.id.tv_size_audio);
            sp_multi_audio=itemView.findViewById(R.id.sp_multi_audio);
            editbtn=itemView.findViewById(R.id.editbtn);
            layout1=itemView.findViewById(R.id.layout1);
            // The row's checkbox uses the searched_checkbox id in the layout.
            checkBoxAudio=itemView.findViewById(R.id.searched_checkbox);
        }
    }
}

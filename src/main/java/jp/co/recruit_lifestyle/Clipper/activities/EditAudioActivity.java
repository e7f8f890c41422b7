/*
 * Shows an indeterminate "Preparing" progress dialog, then after one second opens
 * MainActivity_all, dismisses the dialog and finishes. The "id" and "videofilename" extras and the
 * DbHelper instance are stored in fields when the activity is created.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.it.clipper.R;

public class EditAudioActivity extends AppCompatActivity {

    DbHelper dbHelper;
   String id,pathForTrim;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_audio);
        dbHelper  = DbHelper.getInstance(getApplicationContext());
        // getStringExtra returns null when the extra is absent.
        id = getIntent().getStringExtra("id");
        pathForTrim = getIntent().getStringExtra("videofilename");
        progress=new ProgressDialog(this);
        progress.setMessage("Preparing");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();
        // The Handler belongs to the main thread, so the runnable runs there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                EditAudioActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent i = new Intent(EditAudioActivity.this,MainActivity_all.class);
                        startActivity(i);
                        // The dialog is dismissed before finish so that it does not outlive the
                        // activity's window.
                        progress.dismiss();
                        finish();
                    }
                });
            }
        }, 1000);

    }
}

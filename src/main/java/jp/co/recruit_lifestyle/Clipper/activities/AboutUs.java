/*
 * An activity whose layout holds a WebView, which loads the app's fixed about page from the web as
 * soon as the activity is created.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.it.clipper.R;

public class AboutUs extends AppCompatActivity {
    WebView mywebview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        mywebview = (WebView) findViewById(R.id.webview);

        mywebview.loadUrl("http://www.app-maker.example/capit/about.php");
    }
}

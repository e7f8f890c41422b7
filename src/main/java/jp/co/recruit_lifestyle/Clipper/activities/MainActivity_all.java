/*
 * Launcher screen that starts ChatHeadService and shows stored captures under four tabs that share
 * one layout. Tab 0 shows the Video_Fragment_List container. Tabs 1 and 2 reuse one RecyclerView
 * with an adapter over DbHelper's recording or camera rows, and tab 3 shows a GridView of PNG
 * files listed from CapIt/screenshot. onTabSelected switches visibility and rebuilds the content
 * on each selection, and also writes Constants.videoList, which the clip dialog reads. The
 * screenshots array is shared by the grid adapter and the click listener, so a grid position
 * indexes the same listing in both.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.it.clipper.R;

import java.io.File;
import java.io.FilenameFilter;

import jp.co.recruit_lifestyle.Clipper.GridViewFiles.GridItemView;
import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.Utils.ViewImage2;
import jp.co.recruit_lifestyle.Clipper.fragment.Video_Fragment_List;
import jp.co.recruit_lifestyle.Clipper.models.ListCameraAdapter;
import jp.co.recruit_lifestyle.Clipper.models.ListRecordingAdapter;
import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;

/**
 * The launcher and the gallery: it brings up the chat-head and shows the stored screen
 * recordings, audio recordings, camera clips and screenshots in four tabs.
 */
public class MainActivity_all extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private DbHelper dbHelper;
    private View videoTab;
    private RecyclerView list;
    private GridView grid;
    /**
     * Empty until tab 3 is selected, then replaced on each selection of that tab; the adapter and
     * click listener read whatever array is current.
     */
    private File[] screenshots = new File[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_all);
        // Runs on every launch; Android gives a running service another onStartCommand instead of
        // making a second instance.
        startService(new Intent(this, ChatHeadService.class));
        dbHelper = DbHelper.getInstance(getApplicationContext());
        videoTab = findViewById(R.id.videoTab);
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        grid = (GridView) findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MainActivity_all.this, ViewImage2.class);
                // Valid because the adapter's count is screenshots.length, so every clickable
                // position exists in the array.
                i.putExtra("filepath", screenshots[position].getAbsolutePath());
                i.putExtra("position", position);
                startActivity(i);
            }
        });
        // After a recreation the fragment manager restores the fragment itself, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.videoTab, new Video_Fragment_List()).commit();
        }
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // The order of these four tabs fixes the positions 0 to 3 that onTabSelected tests.
        tabs.addTab(tabs.newTab().setText("Videos"));
        tabs.addTab(tabs.newTab().setText("Audio"));
        tabs.addTab(tabs.newTab().setText("Camera"));
        tabs.addTab(tabs.newTab().setText("Screenshots"));
        // The first tab was selected as it was added, before this listener existed, so
        // onTabSelected does not run for it and the first view is whatever the layout shows.
        tabs.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Exactly one of the three containers is visible at a time; tabs 1 and 2 share the list.
        videoTab.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        list.setVisibility(position == 1 || position == 2 ? View.VISIBLE : View.GONE);
        grid.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        if (position == 0) {
            Constants.videoList = "videoList";
        } else if (position == 1) {
            // A new adapter each time re-reads the database, so rows added since the last visit
            // appear.
            list.setAdapter(new ListRecordingAdapter(this, dbHelper.getAllREcording()));
        } else if (position == 2) {
            Constants.videoList = "cameraList";
            list.setAdapter(new ListCameraAdapter(this, dbHelper.getAllCamera()));
        } else {
            // listFiles returns null when the folder is missing or unreadable. The suffix test is
            // case-sensitive, so a file ending in ".PNG" is left out.
            File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CapIt/screenshot/").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".png");
                }
            });
            // Null becomes an empty array, so the grid shows no cells instead of failing.
            screenshots = files == null ? new File[0] : files;
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return screenshots.length;
                }

                @Override
                public Object getItem(int position) {
                    return screenshots[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The grid hands back only cells this method made, so the cast on a recycled
                    // view holds.
                    GridItemView cell = convertView == null ? new GridItemView(MainActivity_all.this) : (GridItemView) convertView;
                    cell.display(screenshots[position].getAbsolutePath(), false);
                    return cell;
                }
            });
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only item, so onOptionsItemSelected opens AboutUs without checking which item was
        // chosen.
        menu.add("About Us");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, AboutUs.class));
        return true;
    }
}

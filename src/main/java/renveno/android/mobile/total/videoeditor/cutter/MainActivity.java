/*
 * Activity that shows the saved media in three tabs. onCreate first makes the VEditor folders and
 * refills MediaUtils' static video, audio and image lists from disk, then builds a ViewPager with
 * MainPagerAdapter and links a SlidingTabLayout to it.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import creative.tech.videoeditor.R;

/**
 * The saved media in three tabs: videos, audios and images under VEditor. The tabs only read
 * MediaUtils' lists, so they are filled from disk before the pager is built.
 */
public class MainActivity extends AppCompatActivity {

    ViewPager viewPager;
    SlidingTabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter_main);
        loadMedia();

        // The order of titles sets the tab order, and its length, 3, is passed along with the
        // titles.
        CharSequence[] titles = {getString(R.string.tab_videos), getString(R.string.tab_audios), getString(R.string.tab_images)};
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), titles, titles.length));
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
    }

    /** Makes the VEditor folders the tools write into and lists the saved files. */
    void loadMedia() {
        MediaUtils.createFolder("VEditor/Videos");
        MediaUtils.createFolder("VEditor/Audios");
        MediaUtils.createFolder("VEditor/Images");
        MediaUtils.createFolder("VEditor/temp");
        // Each list is cleared before its scan, so a second visit does not append to the first
        // scan's paths.
        MediaUtils.videoPaths.clear();
        MediaUtils.loadVideoFiles(new File(MediaUtils.videoRootPath + "/VEditor/Videos/"));
        MediaUtils.audioPaths.clear();
        MediaUtils.loadAudioFiles(new File(MediaUtils.videoRootPath + "/VEditor/Audios/"));
        MediaUtils.imagePaths.clear();
        MediaUtils.loadImageFiles(new File(MediaUtils.videoRootPath + "/VEditor/Images/"));
    }
}

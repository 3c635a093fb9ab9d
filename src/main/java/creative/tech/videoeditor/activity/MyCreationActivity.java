/*
 * Shows the user's saved creations in four swipeable tabs. onCreate installs the toolbar with an
 * up arrow and fills the ViewPager through setupViewPager, using a TabPagerAdapter that holds
 * video, image, audio and GIF fragments. It then links the TabLayout, so the tab labels come from
 * the adapter's titles. A page listener records the selected index, and the up arrow closes the
 * screen.
 */
package creative.tech.videoeditor.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.creations.AudioFragment;
import creative.tech.videoeditor.creations.GifFragment;
import creative.tech.videoeditor.creations.ImageCreationFragment;
import creative.tech.videoeditor.creations.VideoCreationFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCreationActivity extends AppCompatActivity {

    private int currentPosition;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    public boolean isActive = false;


    /**
     * Tabs appear in the order of the addFragment calls, so Videos is page 0 and GIF is page 3.
     * Each call builds new fragment instances and a new adapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.addFragment(new VideoCreationFragment(), "Videos");
        tabPagerAdapter.addFragment(new ImageCreationFragment(), "Images");
        tabPagerAdapter.addFragment(new AudioFragment(), "Audio");
        tabPagerAdapter.addFragment(new GifFragment(), "GIF");
        viewPager.setAdapter(tabPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_animation);


        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(this.viewPager);
        // The adapter is already set by setupViewPager at this point, so setupWithViewPager builds
        // one tab per getCount entry, labelled by getPageTitle.
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Holds the index of the page last settled on, from 0 to 3 for the four tabs.
                MyCreationActivity.this.currentPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled. Every item, handled or not, is reported as consumed by
        // returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Keeps fragments and titles as two parallel lists. addFragment appends to both, so index i in
     * one matches index i in the other, and getPageTitle stays in range for any position below
     * getCount.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }
}

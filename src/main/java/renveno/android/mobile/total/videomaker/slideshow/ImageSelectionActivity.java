/*
 * Lets the user pick photos for a slideshow: an album grid and an image grid share one screen.
 * Tapping an album switches to the image grid, and back or home switches back. The selection is
 * read from MyApplication.getSelectedPhotos(), and its size is shown in menu_count after each
 * image tap and on return from a pause. Done needs at least three photos; it then copies their
 * paths into MediaUtils.thumbPaths and opens DynamicGridView1, or, when the screen was opened with
 * extra_from_preview, just returns RESULT_OK. Facebook and AdMob interstitials are requested in
 * onCreate.
 */
package renveno.android.mobile.total.videomaker.slideshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videomaker.slideshow.adapter.AlbumAdapter;
import renveno.android.mobile.total.videomaker.slideshow.adapter.ImageByAlbumAdapter;
import renveno.android.mobile.total.videomaker.slideshow.adapter.ItemClickListener;
import renveno.android.mobile.total.videomaker.slideshow.model.MediaItem;

public class ImageSelectionActivity extends AppCompatActivity implements InterstitialAdListener {

    /**
     * Set in onCreate when the intent carries extra_from_preview. It makes done and back return
     * RESULT_OK at once and removes the clear item from the menu.
     */
    public boolean fromPreview = false;
    /**
     * Lets onResume tell a return from the background apart from the first resume after onCreate.
     */
    boolean paused = false;
    private RecyclerView albumList, imageList;
    private AlbumAdapter albumAdapter;
    private ImageByAlbumAdapter imageAdapter;
    private View defaultPanel;
    private MyApplication app;
    /**
     * Null until onCreateOptionsMenu runs, which happens after onCreate, so callbacks check it
     * before updating the count.
     */
    private Menu optionsMenu;
    private com.facebook.ads.InterstitialAd facebookAd;
    private InterstitialAd adMobAd;
    private Toolbar toolbar;

    /**
     * Needs findViews to have run. It creates both adapters, which setupAdapterListeners then
     * wires, and gives each list a three-column grid.
     */
    private void setupRecyclerViews() {

        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        albumAdapter = new AlbumAdapter(this);
        imageAdapter = new ImageByAlbumAdapter(this);
        albumList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false));
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setAdapter(albumAdapter);
        imageList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        imageList.setItemAnimator(new DefaultItemAnimator());
        imageList.setAdapter(imageAdapter);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void findViews() {
        albumList = (RecyclerView) findViewById(R.id.rvAlbum);
        imageList = (RecyclerView) findViewById(R.id.rvImageAlbum);
        defaultPanel = findViewById(R.id.default_home_screen_panel);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Tapping an album refreshes the image grid and shows it in place of the album grid; the
     * clicked item is not read here. Tapping an image only refreshes the count title; the
     * selection itself is not changed in this listener.
     */
    private void setupAdapterListeners() {
        albumAdapter.setListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                imageAdapter.notifyDataSetChanged();
                albumList.setVisibility(View.GONE);
                imageList.setVisibility(View.VISIBLE);
            }
        });
        imageAdapter.setListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                if (optionsMenu != null) {
                    optionsMenu.findItem(R.id.menu_count)
                            .setTitle(String.valueOf(app.getSelectedPhotos().size()));
                }
            }
        });
    }

    /**
     * Appends the selected paths to MediaUtils.thumbPaths in selection order, the list
     * DynamicGridView1's task processes. Request code 112 lets onActivityResult close this screen
     * when the arrange flow ends with RESULT_OK.
     */
    private void openArrangeScreen() {
        for (MediaItem mediaItem : app.getSelectedPhotos()) {
            MediaUtils.thumbPaths.add(mediaItem.getPath());
            Log.i("jj", "loadImageEdit: "+mediaItem.getPath());
        }
        Intent intent = new Intent(this, DynamicGridView1.class);
        startActivityForResult(intent, 112);
        showAdMobAd();
    }


    private void clearSelection() {
        // Removing from the last index down keeps the remaining indices valid while entries are
        // removed by position.
        for (int i = app.getSelectedPhotos().size() - 1; i >= 0; i--) {
            app.removeSelectedAt(i);
        }
        imageAdapter.notifyDataSetChanged();
        // optionsMenu is set here because this method is called only from the options menu.
        optionsMenu.findItem(R.id.menu_count).setTitle(String.valueOf(app.getSelectedPhotos().size()));
    }

    /**
     * This activity is the listener, so onAdLoaded below shows the Facebook ad as soon as it
     * arrives.
     */
    private void loadFacebookAd() {
        facebookAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial));
        facebookAd.setAdListener(this);
        facebookAd.loadAd();
    }

    /**
     * Builds the AdMob interstitial without loading it; after each close the listener requests a
     * new ad, so one can be ready for the next openArrangeScreen.
     */
    private InterstitialAd createAdMobAd() {
        InterstitialAd adMob = new InterstitialAd(this);
        adMob.setAdUnitId(getString(R.string.admob_inter));
        adMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                requestAdMobAd();
            }
        });
        return adMob;
    }

    private void requestAdMobAd() {
        adMobAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * If no ad has finished loading, nothing is shown and no new request is made here.
     */
    private void showAdMobAd() {
        if (adMobAd != null && adMobAd.isLoaded()) {
            adMobAd.show();
        }
    }

    /**
     * Shows the Facebook interstitial as soon as it loads. The other listener callbacks do
     * nothing, so a dismissed ad is not reloaded.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            facebookAd.show();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    /**
     * RESULT_OK for request 112 means the arrange flow finished; this screen then also finishes
     * with RESULT_OK, so its own caller sees success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 112:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Three cases, checked in order. From preview it returns RESULT_OK. Inside an album it returns
     * to the album grid. Otherwise it clears MyApplication.loadedBuckets, reloads the app data,
     * empties MediaUtils.thumbPaths and leaves.
     */
    @Override
    public void onBackPressed() {
        // back pressed from preview
        if (fromPreview) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (imageList.getVisibility() == View.VISIBLE) {
            imageList.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);

        } else {
            MyApplication.loadedBuckets.clear();
            app.reload(getApplicationContext());
            MediaUtils.thumbPaths.clear();
            super.onBackPressed();
        }
    }

    /**
     * Ads are requested first. A new MyApplication instance is then created, and thumbPaths and
     * the selection are emptied, so each visit starts with nothing chosen. findViews,
     * setupRecyclerViews and setupAdapterListeners must run in that order, because each uses what
     * the one before set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity);


        loadFacebookAd();
        adMobAd = createAdMobAd();
        requestAdMobAd();

        app = new MyApplication();
        MediaUtils.thumbPaths.clear();
        app.getSelectedPhotos().clear();
        fromPreview = getIntent().hasExtra("extra_from_preview");
        findViews();
        setupRecyclerViews();
        setupAdapterListeners();
    }

    /**
     * The menu is kept in optionsMenu for count updates; in preview mode the clear item is
     * removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection, menu);
        if (fromPreview) {
            menu.removeItem(R.id.menu_clear);
        }
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Done needs more than 2 photos, so 3 is the minimum; with 2 or fewer a toast is shown. In
     * preview mode, done returns false at once without calling the superclass. Every other path
     * falls through to super.onOptionsItemSelected and returns its result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_done:
                if (app.getSelectedPhotos().size() > 2) {
                    if (!fromPreview) {
                        openArrangeScreen();
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                        return handled;
                    }
                } else {
                    Toast.makeText(this,"Select more than 2 Images for create video",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_clear:
                clearSelection();
                break;
            // Home handles leaving an album itself and otherwise defers to onBackPressed. So in
            // preview mode, home inside an album goes back to the albums, while the back key
            // finishes the screen.
            case android.R.id.home:
                if (imageList.getVisibility() == View.VISIBLE) {
                    imageList.setVisibility(View.GONE);
                    albumList.setVisibility(View.VISIBLE);
                } else {
                    onBackPressed();
                }
                break;
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    public void onPanelAnchored(View panel) {
    }

    /**
     * defaultPanel is visible while the panel is collapsed and hidden while it is expanded. The
     * null checks cover a layout without default_home_screen_panel, for which findViewById returns
     * null.
     */
    public void onPanelCollapsed(View panel) {
        if (defaultPanel != null) {
            defaultPanel.setVisibility(View.VISIBLE);
        }
    }

    public void onPanelExpanded(View panel) {
        if (defaultPanel != null) {
            defaultPanel.setVisibility(View.GONE);
        }
    }

    public void onPanelShown(View panel) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Only after a pause does it read the selection size into menu_count again and bind the image
     * grid again, so changes made while another screen was showing appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.menu_count)
                        .setTitle(String.valueOf(app.getSelectedPhotos().size()));
            }
            imageAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows the photo grid from PhotoPickerFragment and configures its adapter from intent extras:
 * camera tile, GIF flag and a selection limit. A SelectionChecker approves or rejects each tap,
 * keeps the Done menu item's enabled state and count title current, and in single-pick mode lets a
 * new tap replace the old choice. Done copies the adapter's selected paths into static fields and
 * returns RESULT_OK; Back opens MainActivity instead of returning to the caller. A background task
 * also installs the ffmpeg binary when the activity is created.
 */
package renveno.android.mobile.total.videomaker.slideshow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MainActivity;
import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.AssetCopier;
import renveno.android.mobile.total.videomaker.slideshow.model.Photo;
import renveno.android.mobile.total.videomaker.slideshow.listener.SelectionChecker;
import renveno.android.mobile.total.videomaker.slideshow.fragment.PhotoPickerFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends AppCompatActivity {

    /**
     * Assigned only in single-pick mode, where it holds the adapter's own selected list.
     */
    public static List<Photo> selectedItems;
    /**
     * Replaced on each Done, so readers see the latest confirmed selection.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    SharedPreferences prefs;
    String premiumStatus;

    private MenuItem doneItem;

    private PhotoPickerFragment pickerFragment;

    public String[] binaries = {"ffmpeg"};
    /**
     * Default limit, overwritten from the MAX_COUNT extra in onCreate.
     */
    private int maxCount = 100;
    private boolean menuCreated = false;
    private boolean showGif = false;

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }


    public PhotoPickerActivity getActivity() {
        return this;
    }


    public boolean isShowGif() {
        return showGif;
    }

    @Override
    public void onBackPressed() {

        // No result is set, so a caller that started this screen for a result gets
        // RESULT_CANCELED.
        startActivity(new Intent(PhotoPickerActivity.this, MainActivity.class));
        finish();
    }

    class PickerInstallTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            prepareFfmpeg();
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is set before super.onCreate and before the content view is
        // attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);


        // The camera tile is on unless the caller passes false.
        boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        setShowGif(getIntent().getBooleanExtra("SHOW_GIF", false));

        setContentView(R.layout.activity_photo_picker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.picker_images);
        toolbar.setTitleTextColor(Color.WHITE);
        maxCount = getIntent().getIntExtra("MAX_COUNT", 100);


        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = prefs.getString("AppPremiumAddremove", "");


        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);

        // Both calls rely on the fragment declared in the layout, so they must follow
        // setContentView.
        pickerFragment.getAdapter().setCameraEnabled(showCamera);
        pickerFragment.getAdapter().setSelectionChecker(new SelectionChecker() {
            // Decides whether the tapped item may change its checked state
            @Override
            public boolean onItemCheck(int position, Photo photo, boolean isCheckAdd, int selectedItemCount) {
                // The count is the one after this toggle: with 3 selected and isCheckAdd false it
                // becomes 4, with isCheckAdd true it becomes 2. doneItem is assigned in
                // onCreateOptionsMenu, so the menu must exist before the first tap.
                int selectedCount = selectedItemCount + (isCheckAdd ? -1 : 1);
                doneItem.setEnabled(selectedCount > 0);
                // Single-pick mode: tapping an unselected photo clears the old selection first, so
                // at most one stays chosen. The tap is always allowed and the title is not
                // updated.
                if (maxCount <= 1) {
                    selectedItems = pickerFragment.getAdapter().getSelectedPhotos();
                    if (!selectedItems.contains(photo)) {
                        selectedItems.clear();
                        pickerFragment.getAdapter().notifyDataSetChanged();
                    }

                    return true;
                }

                // With a limit of 100, the tap that would make 101 is refused and a toast shows
                // the limit.
                if (selectedCount > maxCount) {
                    Toast.makeText(getActivity(), getString(R.string.picker_over_max_count_tips, maxCount),
                            Toast.LENGTH_LONG).show();
                    return false;
                }else {
                    doneItem.setTitle(getString(R.string.picker_done_with_count, selectedCount, maxCount));
                }
                return true;
            }


        });

        new PickerInstallTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Later calls return false without inflating again, so doneItem stays bound to the item
        // from the first menu.
        if (!menuCreated) {
                getMenuInflater().inflate(R.menu.menu_picker, menu);
                doneItem = menu.findItem(R.id.done);
                // Done starts disabled until the checker sees at least one selection.
                doneItem.setEnabled(false);
                menuCreated = true;

            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == android.R.id.home) {
                    onBackPressed();
                } else if (id == R.id.done) {
                    // Done stores the chosen paths and returns to the grid. Paths reach
                    // MediaUtils.folderPaths only when a slideshow was requested.
                    selectedPaths = pickerFragment.getAdapter().getSelectedPaths();

                    if (DynamicGridView.slideshowRequested) {
                        MediaUtils.folderPaths = selectedPaths;
                    }
                    Log.i("jj", "onOptionsItemSelected: " + selectedPaths.size());
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();

                } else {
                    return super.onOptionsItemSelected(item);
                }

        return true;
    }



    // Copies the bundled ffmpeg binary into app storage and makes it executable
    public void prepareFfmpeg() {
        // Same install steps as the application class: copy only when the file is missing, then
        // chmod on every run.
        File ffmpegOutputFile = new File("/data/data/creative.tech.videoeditor/ffmpeg");
        if (!ffmpegOutputFile.exists()) {
            try {
                AssetCopier assetCopier = new AssetCopier(getAssets().open(binaries[0]), "/data/data/creative.tech.videoeditor/" + binaries[0]);
                assetCopier.copy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Process process = new ProcessBuilder()
                    .command("/system/bin/chmod", "755", "/data/data/creative.tech.videoeditor/ffmpeg")
                    .start();
            try {
                // Blocks the background thread until chmod exits; an interrupt is only printed,
                // and the process is still destroyed.
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Only calls the superclass; neither the selection nor the grid is refreshed when the
        // screen returns.
        super.onResume();
    }


}

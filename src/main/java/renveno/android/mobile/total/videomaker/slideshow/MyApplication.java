/*
 * Builds an in-memory catalogue of the device's images, grouped by MediaStore bucket id, and holds
 * it with the current photo selection in static fields that the whole app shares. onCreate stores
 * the singleton, then initialize runs loadImages and starts a background task that installs the
 * ffmpeg binary, unless AdHelper reports a secondary process. Screens read the catalogue through
 * getPhotosForBucket and getImagesByBucket, and change the selection with addSelectedPhoto and
 * removeSelectedAt, which keep each MediaItem's refCount in step. reload discards the catalogue
 * and selection, then queries MediaStore again.
 */
package renveno.android.mobile.total.videomaker.slideshow;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.AssetCopier;
import renveno.android.mobile.total.videomaker.slideshow.model.MediaItem;
import renveno.android.mobile.total.videomaker.slideshow.utils.AdHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {

    /**
     * Set in onCreate before initialize runs, so getInstance returns null only before the
     * application object is created.
     */
    private static MyApplication instance;
    /**
     * Default output size, 480 wide by 720 high.
     */
    public static int videoWidth = 480;
    public static int videoHeight = 720;

    public static boolean loaded = false;
    public static String outputPath = "";

    public static int selectedIndex = -1;
    public static boolean isInitialized = false;
    public static int maxCount = Integer.MAX_VALUE;
    public static float maxScale = 2f;
    private String externalPath;
    public boolean isRunning = false;
    public String[] binaries = {"ffmpeg"};

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Images and the ffmpeg binary are prepared only when AdHelper reports no secondary process;
     * otherwise the bucket collections stay unset here.
     */
    private void initialize() {
        // This tag is logged at error level on every start.
        Log.e("init", "call");

        if (!new AdHelper(this).isSecondaryProcess()) {
            loadImages(this);
            new FfmpegInstallTask().execute();
        }
    }

    public static String currentFolder = "";
    public static float scaleRatio;


    /**
     * Only the upper bound is checked, so an index at or past the end is ignored. The removed
     * item's refCount drops by one to match the increment in addSelectedPhoto.
     */
    public void removeSelectedAt(int index) {

        if (index < selectedPhotos.size()) {
            MediaItem item = selectedPhotos.remove(index);
            item.refCount--;
        }
    }


    /**
     * Runs prepareFfmpeg on a background thread, so the asset copy and the blocking chmod wait
     * stay off the main thread.
     */
    class FfmpegInstallTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            prepareFfmpeg();
            return null;
        }
    }

    public void loadImages(Context context) {
        // Both collections are replaced, not cleared, so any reference a caller kept to the old
        // map still sees the old data.
        bucketIdList = new ArrayList<>();

        imagesByBucket = new HashMap<>();
        Uri uri;
        Cursor cursor;
        int column_index_data;
        int column_index_folder_name;
        int column_index_folder_id;
        int column_index_folder_date;

        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_TAKEN
        };

        // Sorting by bucket display name descending makes the first row, and so the initial
        // current folder, the bucket whose name sorts last.
        String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC";

        cursor = context.getContentResolver().query(uri, projection, null,
                null, sortOrder);
        // An empty result skips the loop, leaving both collections empty, but the cursor is still
        // closed below.
        if (cursor.moveToFirst()) {

            column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            column_index_folder_name = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            column_index_folder_id = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            column_index_folder_date = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

            // Taken from the first row before the GIF check, so the current folder can be a bucket
            // whose first image is a GIF.
            setCurrentFolder(cursor.getString(column_index_folder_id));

            do {
                MediaItem item = new MediaItem();
                item.path = cursor.getString(column_index_data);

                // GIF images are skipped
                if (item.path.endsWith(".gif")) continue;

                String date = cursor.getString(column_index_folder_date);
                String name = cursor.getString(column_index_folder_name);
                String id = cursor.getString(column_index_folder_id);

                // contains is a linear search, but it keeps each bucket id once, in the order it
                // was first seen.
                if (!bucketIdList.contains(id)) {
                    bucketIdList.add(id);
                }

                ArrayList<MediaItem> imagesList = imagesByBucket.get(id);

                if (imagesList == null) {
                    imagesList = new ArrayList<>();
                }

                item.bucketName = name;
                imagesList.add(item);
                // The put is needed for the first image of a bucket, whose list was just created;
                // for later images it stores the same list again.
                imagesByBucket.put(id, imagesList);

            } while (cursor.moveToNext());

        }
        cursor.close();

        Log.i("jj", "size " + imagesByBucket.size());
    }

    public static HashMap<String, ArrayList<MediaItem>> imagesByBucket;
    public static ArrayList<MediaItem> selectedPhotos = new ArrayList<>();
    public static ArrayList<String> loadedBuckets = new ArrayList<>();
    private ArrayList<String> bucketIdList;

    public void setCurrentFolder(String id) {
        this.currentFolder = id;
    }

    /**
     * Needs loadImages to have run, since the map is null until then. An unknown id gets a new
     * empty list that is not added to the map.
     */
    public ArrayList<MediaItem> getPhotosForBucket(String id) {
        ArrayList<MediaItem> mediaItems = getImagesByBucket().get(id);
        if (mediaItems == null) mediaItems = new ArrayList<>();
        return mediaItems;
    }

    /**
     * The list accepts duplicates, so adding the same item twice raises refCount to 2 and leaves
     * two entries.
     */
    public void addSelectedPhoto(MediaItem item) {
        selectedPhotos.add(item);
        item.refCount++;
    }

    // Copies the bundled ffmpeg binary into app storage and makes it executable
    public void prepareFfmpeg() {
        File ffmpegOutputFile = new File("/data/data/creative.tech.videoeditor/ffmpeg");
        // The copy happens only when the file is missing; an existing file is not overwritten.
        if (!ffmpegOutputFile.exists()) {
            try {
                AssetCopier assetCopier = new AssetCopier(getAssets().open(binaries[0]), "/data/data/creative.tech.videoeditor/" + binaries[0]);
                assetCopier.copy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // chmod runs on every call, even when no copy was made, and waitFor blocks until it
            // finishes.
            Process process = new ProcessBuilder()
                    .command("/system/bin/chmod", "755", "/data/data/creative.tech.videoeditor/ffmpeg")
                    .start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The old MediaItems are dropped without touching their refCount; loadImages builds fresh
     * items that start unselected.
     */
    public void reload(Context context) {
        loadedBuckets.clear();
        imagesByBucket = null;
        getSelectedPhotos().clear();
        System.gc();
        loadImages(context);
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    public HashMap<String, ArrayList<MediaItem>> getImagesByBucket() {
        return imagesByBucket;
    }

    public ArrayList<MediaItem> getSelectedPhotos() {
        return selectedPhotos;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initialize();

        // Set after initialize, so videoRootPath is assigned only once the image load has finished
        // on this thread.
        externalPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
        MediaUtils.videoRootPath = externalPath;
    }
}

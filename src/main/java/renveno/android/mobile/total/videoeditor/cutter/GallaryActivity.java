/*
 * Lets the user pick a device video, or record one with the camera app, and hands its path to one
 * of several editor screens chosen by toolPos, an integer from the launching intent. onCreate sets
 * up the ads and reads toolPos. On API 23 and up, loadVideoList then waits for storage read
 * permission. It queries MediaStore into the cursor field, and both VideoListAdapter and the click
 * listener read rows from that field. A tap or a finished capture first stores the video's
 * duration in MyApplication.scaleRatio, then starts the editor for request 112, and when that
 * editor returns RESULT_OK this activity also finishes with RESULT_OK. While
 * MergeVideoActivity.galleryPending is set, a tap instead returns the chosen path to the caller.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GallaryActivity extends Activity{
    ImageView captureButton,iconview;
    /**
     * Absolute path of the external storage root, set in onCreate and published through the static
     * MediaUtils.videoRootPath.
     */
    private String storagepath;
    /**
     * MediaStore query result shared by the adapter and the click listener, which each move it to
     * a list position before reading; both run on the UI thread, so those moves never interleave.
     * The old cursor is closed on each reload and the current one in onDestroy.
     */
    private Cursor cursor;
    /**
     * Path of the row last bound by getView; it is used within that same call for the thumbnail
     * load.
     */
    String currentPath;
    /**
     * Scratch column index reused by getView and onItemClick; its value only means something right
     * after the getColumnIndexOrThrow that set it.
     */
    private int columnIndex;
    ListView videolist;
    VideoListAdapter videoadapter;
    SharedPreferences preferences;
    String premiumStatus;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there; used for the delayed return to a pending merge.
     */
    final Handler handler = new Handler();
    ProgressDialog progressDialog;
    /**
     * View that permission-denied Snackbars attach to; it is assigned in onCreate, before any
     * permission result can arrive.
     */
    private View rootview;
    /**
     * Builds a path in DCIM/MyVideo named VID_ plus the current date and time to the second,
     * ending in .mp4, and creates the folder if needed but not the file. It returns null when the
     * folder cannot be made and for any type other than 3. Two calls within the same second give
     * the same name.
     */
    private static File createVideoFile(int type) {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "MyVideo");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs returns false when the folder tree could not be created; a null result makes
            // launchVideoCapture skip the capture.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
            mediaStorageDir.mkdirs();
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format((new Date()).getTime());
        File mediaFile = null;

        if (type == 3) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;

    }

    //////////////////////////////////////////////////////////native Ad//////////////////////////////////////////
    private void populateNativeAd(com.google.android.gms.ads.formats.NativeContentAd nativeAd,
                                  NativeContentAdView adView) {
        // Each asset view is registered with the ad view before setNativeAd, which uses these
        // registrations. The TextView and ImageView casts below depend on the view types in the
        // layout that was inflated.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is used; with none, the image view keeps whatever the layout shows.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView())
                    .setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional, so it has to be checked.
        NativeAd.Image logoImage = nativeAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Register the ad view with the native ad.
        adView.setNativeAd(nativeAd);
    }
    //////////////////////////////////////////////////end native Ad//////////////////////////////////////////

    private boolean startCaptureIfSupported(Context context) {
        // check if the device has a camera
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // use the default camera app for capture
            launchVideoCapture();
            // A true result only means the device reports a camera; launchVideoCapture may still
            // start nothing when no app takes the intent or no output path can be made.
            return true;
        }
        return false;
    }

    /**
     * Destination of the pending capture, assigned inside the launch condition; onActivityResult
     * reads it to get the recorded path.
     */
    private File outputFile;
    private Uri outputUri;
    private void launchVideoCapture() {
        // Launch intent for video capture (using the camera app)
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The order of the && matters: an output file is only planned once some camera app can
        // take the intent. A null file leaves outputFile null and skips the launch without any
        // message.
        if (captureIntent.resolveActivity(getPackageManager()) != null && (outputFile = createVideoFile(3)) != null) {
            // Give the URI to the external camera app so it knows where to store the capture
            outputUri = FileProvider.getUriForFile(
                    this, "creative.tech.videoeditor.provider",
                    outputFile);
            // getUriForFile needs a provider declared with this authority whose paths cover
            // DCIM/MyVideo, otherwise it throws IllegalArgumentException. The camera app is told
            // to write to the content URI rather than to a raw file path.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,outputUri);
            // setFlags replaces all of the intent's flags with this single grant.
            captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(captureIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Request code for the camera intent; every editor launched from here uses 112 instead.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 2;

    /**
     * Every result that is not RESULT_OK is ignored, so a cancelled capture, or an editor that
     * returns anything else, leaves this activity open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_VIDEO_CAPTURE:
                try{
                    // outputFile is only set by launchVideoCapture. If it is null here,
                    // getAbsolutePath throws, and the catch below shows the file-not-found toast.
                    String capturedPath = outputFile.getAbsolutePath();
                    try{
                        loadMetadata(capturedPath);
                        // The duration comes back as text in milliseconds, and scaleRatio becomes
                        // seconds: "12500" gives 12.5. A null or non-numeric value throws
                        // NumberFormatException, which is swallowed and leaves scaleRatio at its
                        // previous value.
                        long duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        MyApplication.scaleRatio = ((float)duration)/1000;

                    }catch (NumberFormatException | Resources.NotFoundException nf){

                    }finally {
                        // Released in finally, so the retriever is freed whether or not the
                        // duration parsed.
                        try { metadataRetriever.release(); } catch (java.io.IOException e) { }
                    }
                    Log.i("jj", "onActivityResult: pos "+capturedPath+" "+ MyApplication.scaleRatio);

                    // Routes by toolPos to an editor started for result 112; any toolPos outside 0
                    // to 12 launches nothing. Unlike the list path, this path never calls
                    // showInterstitialAd.
                    if (toolPos == 0) {
                        Intent myIntentgal = null;
                        myIntentgal = new Intent(GallaryActivity.this, Mp3Activity.class);
                        myIntentgal.putExtra("videofilename", capturedPath);
                        myIntentgal.putExtra("position", toolPos);
                        startActivityForResult(myIntentgal, 112);

                    }else if (toolPos==1){
                        Intent intent1 = null;

                        intent1 = new Intent(GallaryActivity.this, Mp3Activity.class);

                        intent1.putExtra("videofilename", capturedPath);
                        intent1.putExtra("position", toolPos);

                        startActivityForResult(intent1, 112);
                    }
                    else if (toolPos==2){

                        // 15 is what FastMotionActivity receives as its position, not 2.
                        Intent i = new Intent(GallaryActivity.this, FastMotionActivity.class);
                        i.putExtra("videofilename",capturedPath);
                        i.putExtra("position",15);
                        startActivityForResult(i, 112);
                    }
                    else if (toolPos==3){
                        Intent intent1 = null;

                        intent1 = new Intent(GallaryActivity.this, FastMotionActivity.class);

                        intent1.putExtra("videofilename", capturedPath);
                        intent1.putExtra("position", toolPos);

                        startActivityForResult(intent1, 112);
                    }
                    else if (toolPos==4){
                        Intent intent1 = null;

                        intent1 = new Intent(GallaryActivity.this, FastMotionActivity.class);

                        intent1.putExtra("videofilename", capturedPath);
                        intent1.putExtra("position", toolPos);

                        startActivityForResult(intent1, 112);
                    }

                    else if (toolPos==5){
                        Intent myIntentgal = new Intent(GallaryActivity.this, Mp3Activity.class);
                        myIntentgal.putExtra("videofilename",capturedPath);
                        myIntentgal.putExtra("position",toolPos);
                        startActivityForResult(myIntentgal,112);
                    }

                    else if (toolPos==6){
                        Intent myIntentgal = new Intent(GallaryActivity.this, ConverterActivity.class);
                        myIntentgal.putExtra("videofilename", capturedPath);
                        myIntentgal.putExtra("position", toolPos);
                        startActivityForResult(myIntentgal,112);
                    }

                    else if (toolPos==7) {
                        // Codes 7, 8, 10 and 11 send no position extra.
                        Intent myIntentgal = new Intent(GallaryActivity.this, SnapActivity.class);
                        myIntentgal.putExtra("videofilename", capturedPath);
                        startActivityForResult(myIntentgal, 112);
                    }

                    else if (toolPos==8) {
                        Intent myIntentgal = new Intent(GallaryActivity.this, SnapSeriesActivity.class);
                        myIntentgal.putExtra("videofilename", capturedPath);
                        startActivityForResult(myIntentgal, 112);
                    }
                    else if (toolPos==9){
                        Intent myIntentgal = new Intent(GallaryActivity.this, Mp3Activity.class);
                        myIntentgal.putExtra("videofilename", capturedPath);
                        myIntentgal.putExtra("position", toolPos);
                        startActivityForResult(myIntentgal,112);
                    }
                    else if (toolPos==10){
                        Intent i = new Intent(GallaryActivity.this, Mp3AddActivity.class);
                        i.putExtra("videofilename", capturedPath);
                        startActivityForResult(i, 112);
                    }
                    else if (toolPos == 11) {
                        Intent i = new Intent(GallaryActivity.this, MergeVideoActivity.class);
                        i.putExtra("videofilename", capturedPath);
                        startActivityForResult(i, 112);

                    }
                    else if (toolPos==12){
                        // As with 2, code 12 is sent as another position, here 14.
                        Intent i = new Intent(GallaryActivity.this, FastMotionActivity.class);
                        i.putExtra("videofilename", capturedPath);
                        i.putExtra("position", 14);
                        startActivityForResult(i, 112);
                    }
                }
                catch(NullPointerException e) {
                    Toast.makeText(getApplicationContext(),R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();
                }

                break;
            // An editor started from here finished with RESULT_OK, so that result is passed up and
            // this activity closes too.
            case 112:
                Log.i("jjj", "onActivityResult: ");
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // galleryPending is a static flag on MergeVideoActivity; while it is set, backing out
        // answers with result code 2 instead of RESULT_OK.
        if (MergeVideoActivity.galleryPending) {
            Intent intent = new Intent();
            // Concatenating null with an empty string gives the four-character text "null", so the
            // extra holds that text, not a null value.
            String path = "" + null;
            intent.putExtra("videofilemerge", path);
            setResult(2, intent);
            finish();
        }
        else{
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Called from onCreate after setContentView, because it looks up ivback in the inflated
     * layout. The button goes through onBackPressed, so both ways out give the same result.
     */
    public void setupBackButton() {
        ImageView btnBack = (ImageView) findViewById(R.id.ivback);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * Request code matched in onRequestPermissionsResult for the storage pair;
     * cameraPermissionRequest serves the camera pair.
     */
    int storagePermissionRequest = 4;

    /**
     * Created and first loaded in onCreate, then loaded again after each close.
     */
    private InterstitialAd interstitialAd;

    /**
     * Create an interstitial ad for this activity
     *
     * @return instance of an interstitial ad
     */
    private InterstitialAd createInterstitialAd() {
        // Create an ad.
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            // Loading again on close means a later tap on the list can find an ad ready;
            // showInterstitialAd skips the show while none has loaded.
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadInterstitialAd();
            }
        });
        return interstitialAd;
    }

    /**
     * Load an ad into the interstitial ad
     */
    private void loadInterstitialAd() {
        // Create ad request
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // Load ad request into interstitialAd
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Display the interstitial ad if it exists.
     */
    private void showInterstitialAd() {
        // Show the ad if it's ready.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Asks for one content-style native ad. On success it is inflated from ad_content_small,
     * filled, and replaces whatever fl_adplaceholder holds, which is then made visible. On failure
     * only the error code is logged, and the placeholder stays as laid out.
     */
    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getString(R.string.admob_native));

        builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd nativeAd) {
                FrameLayout adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content_small, null);
                populateNativeAd(nativeAd, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
                adPlaceholder.setVisibility(View.VISIBLE);
            }
        });

        // Video assets in the native ad start with sound on.
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(false).build();

        com.google.android.gms.ads.formats.NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        com.google.android.gms.ads.AdLoader adLoader =
                builder.withAdListener(
                        new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.e("rina", "Failed to load native ad:: " + errorCode);
                            }
                        })
                        .build();

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        adLoader.loadAd(adRequest);
    }

    int cameraPermissionRequest = 101;

    /**
     * Capture needs both CAMERA and RECORD_AUDIO. If either is missing, both are requested
     * together, and capture then starts from onRequestPermissionsResult.
     */
    public void checkCameraPermissions() {
        int cameraResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (cameraResult == PackageManager.PERMISSION_GRANTED && audioResult == PackageManager.PERMISSION_GRANTED) {
            startCaptureIfSupported(getApplicationContext());
        } else {
            requestCameraPermissions();
        }

    }

    /**
     * Write and read storage access are requested together under storagePermissionRequest.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                storagePermissionRequest);

    }

    private void requestCameraPermissions() {
        android.support.v4.app.ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                cameraPermissionRequest);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[],
                                           final int[] grantResults) {

        if (requestCode == cameraPermissionRequest) {
            // An interrupted request delivers empty arrays and ends at the Snackbar. The check
            // reads grantResults[0], which is CAMERA here and WRITE_EXTERNAL_STORAGE for the
            // storage request, following the order of the arrays passed when requesting.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureIfSupported(getApplicationContext());
            } else {
                Snackbar.make(rootview, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == storagePermissionRequest) {
            // A storage grant runs loadVideoList, which onCreate skipped while the permission was
            // missing.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideoList();
            } else {
                Snackbar.make(rootview, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else {
            // Results for any other request code get the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallary);
        // interstitialAd must be assigned before loadInterstitialAd, which calls loadAd on that
        // field.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        loadNativeAd();

        File file = new File(android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath());
        storagepath = file.toString();
        MediaUtils.videoRootPath = storagepath;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // toolPos falls back to 0 when the intent carries no toolPos extra, which routes to
        // Mp3Activity.
        toolPos = getIntent().getIntExtra("toolPos", 0);
        premiumStatus = preferences.getString("AppPremiumAddremove", "");
        captureButton = (ImageView) findViewById(R.id.cap_video);
        rootview=findViewById(R.id.gallary_activity);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Below API 23 permissions are granted at install, so capture starts at once; from
                // 23 on they are checked at run time.
                if (android.os.Build.VERSION.SDK_INT < 23) {
                    startCaptureIfSupported(getApplicationContext());
                } else {
                    checkCameraPermissions();
                }
            }
        });


        if (android.os.Build.VERSION.SDK_INT < 23) {
            loadVideoList();
        } else {
            // Only read access is checked here, but a missing grant requests both storage
            // permissions.
            int result = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (result != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                loadVideoList();
            }
        }

        setupBackButton();
        MediaUtils.editorOpened = false;
    }

    @Override
    public void onDestroy() {
        // The cursor is still null if the list was never loaded, for example while storage
        // permission is refused.
        if (cursor != null) cursor.close();
        // This is the retriever created with the activity; metadataRetriever is already released
        // after each duration read.
        try { retriever.release(); } catch (java.io.IOException e) { }

        super.onDestroy();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    public void loadVideoList() {
        System.gc();
        // The editors write into these folders, and ffmpeg does not create them.
        MediaUtils.createFolder("VEditor/Videos");
        MediaUtils.createFolder("VEditor/Audios");
        MediaUtils.createFolder("VEditor/Images");

        // Newest modified videos come first. The cursor is kept in a field because the adapter and
        // the click listener both read rows from it later; a list read again closes the one before.
        if (cursor != null) cursor.close();
        cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_MODIFIED}, null, null,MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        // The adapter and click listener are attached only when the query found at least one row.
        // An adapter attached earlier keeps reading the cursor field, so it follows the new
        // result.
        if (cursor.moveToFirst()) {
            videoadapter = new VideoListAdapter(getApplicationContext());
            videolist     = (ListView) findViewById(R.id.PhoneVideoList);
            videolist.setAdapter(videoadapter);
            videolist.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Binds rows straight from the outer cursor field; getCount and getViewTypeCount read it live,
     * so both follow any new query that loadVideoList assigns.
     */
    public class VideoListAdapter extends BaseAdapter {
        private Context context;

        public VideoListAdapter(Context context) {
            this.context = context;
        }

        /**
         * A fresh row is inflated on every call instead of reusing convertView. Any
         * RuntimeException while filling it, such as a missing column or a size that won't parse,
         * is swallowed, and the row is returned as far as it got.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_native_ads, null);
            try {

            TextView textname = (TextView) convertView.findViewById(R.id.txtTitle);

            TextView textsize2 = (TextView) convertView.findViewById(R.id.txtSize);

            iconview = (ImageView) convertView.findViewById(R.id.imgIcon);

            //path
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToPosition(position);
            currentPath = cursor.getString(columnIndex);

            //name
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            cursor.moveToPosition(position);
            String name=cursor.getString(columnIndex);
            // Names longer than 26 characters become their first 25 plus "...": a 30-character
            // name shows 25 characters and an ellipsis, while a 26-character name shows whole.
            if(name.length()>26)
            {
                String nameG=name.substring(0,25);
                nameG=nameG+"...";
                textname.setText(nameG);
            }
            else
            {
                textname.setText(name);
            }
            //size
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            cursor.moveToPosition(position);
            String size = cursor.getString(columnIndex);
            // SIZE is a byte count read as text and cut down by integer division: 500000 bytes
            // gives 488KB; 5242880 gives 5120, which is 1024 or more, so it shows 5MB. A count
            // beyond int range throws NumberFormatException, which is caught below.
            int  sizei=Integer.parseInt(size)/1024;
            if(sizei<1024)
            {
                textsize2.setText(sizei + "KB");
            }
            else{
                    sizei=sizei/1024;
                    textsize2.setText(sizei + "MB");
            }
            // Glide loads the thumbnail from the file path in the background and sets it,
            // center-cropped, into this row's icon.
            Glide.with(context).load(currentPath).centerCrop().into(iconview);


            }catch (RuntimeException e){

                }
            return convertView;
        }


        /**
         * Live row count of whichever cursor the field holds now.
         */
        public int getCount() {
            return cursor.getCount();
        }

        /**
         * Item and ID are both the row position; the click listener maps the position back to the
         * cursor itself.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, and getViewTypeCount equals the row count, so
            // every type stays below the count, as ListView requires.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return cursor.getCount();
        }
    }

    /**
     * On a tap, a row whose file is gone is removed from MediaStore. Otherwise the path goes back
     * to a pending merge, or on to the editor that toolPos picks.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView l, View v, final int position, long id) {
            System.gc();
            //path
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToPosition(position);
            final String path_name = cursor.getString(columnIndex);
            File file = new File(path_name);
            // MediaStore can list files already removed from disk. Such a row is deleted by its
            // _ID, read while the cursor still sits on the tapped row, and the list is then
            // queried again without it.
            if (!file.exists()) {
                int columnindex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                final int videoId = cursor.getInt(columnindex);
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + videoId, null);
                // loadVideoList replaces the cursor, and the adapter too if rows remain, before
                // notifyDataSetChanged redraws.
                loadVideoList();
                videoadapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();

            } else {
                // During a merge the path goes back to the caller instead of to an editor; the
                // spinner cannot be cancelled, and the result is sent 1500 ms later.
                if (MergeVideoActivity.galleryPending) {
                    progressDialog = new ProgressDialog(GallaryActivity.this);
                    progressDialog.setMessage("Wait");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.getWindow().setGravity(Gravity.CENTER);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // path_name is final so this delayed runnable can capture it; the
                            // caller receives it as the videofilemerge extra with RESULT_OK.
                            Intent resultIntent = new Intent();

                            resultIntent.putExtra("videofilemerge", path_name);
                            Log.i("jj", "run: "+path_name);
                            progressDialog.dismiss();
                            setResult(RESULT_OK, resultIntent);
                            finish();

                        }
                    }, 1500);
                } else {
                    try{
                        loadMetadata(path_name);
                        long duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        MyApplication.scaleRatio = ((float)duration)/1000;

                    }catch (NumberFormatException | Resources.NotFoundException nf){

                    }finally {
                        try { metadataRetriever.release(); } catch (java.io.IOException e) { }
                    }
                    Log.i("jj", "onActivityResult: pos "+path_name+" "+ MyApplication.scaleRatio);

                    // Each branch starts its editor and then calls showInterstitialAd, which only
                    // shows an ad that has already loaded. As on the capture path, code 2 is
                    // forwarded as 15 and code 12 as 14.
                    if (toolPos == 0) {
                        Intent myIntentgal = null;
                        myIntentgal = new Intent(GallaryActivity.this, Mp3Activity.class);
                        myIntentgal.putExtra("videofilename", path_name);
                        myIntentgal.putExtra("position", toolPos);
                        startActivityForResult(myIntentgal, 112);
                        showInterstitialAd();

                    }else if (toolPos==1){
                        Intent intent1 = null;

                        intent1 = new Intent(GallaryActivity.this, Mp3Activity.class);

                        intent1.putExtra("videofilename", path_name);
                        intent1.putExtra("position", toolPos);

                        startActivityForResult(intent1, 112);
                        showInterstitialAd();
                    }
                    else if (toolPos==2){

                        Intent i = new Intent(GallaryActivity.this, FastMotionActivity.class);
                        i.putExtra("videofilename",path_name);
                        i.putExtra("position",15);
                        startActivityForResult(i, 112);
                        showInterstitialAd();
                    }
                    else if (toolPos==3){
                        Intent intent1 = null;

                        intent1 = new Intent(GallaryActivity.this, FastMotionActivity.class);

                        intent1.putExtra("videofilename", path_name);
                        intent1.putExtra("position", toolPos);

                        startActivityForResult(intent1, 112);
                        showInterstitialAd();
                    }
                    else if (toolPos==4){
                        Intent intent1 = null;

                        intent1 = new Intent(GallaryActivity.this, FastMotionActivity.class);

                        intent1.putExtra("videofilename", path_name);
                        intent1.putExtra("position", toolPos);

                        startActivityForResult(intent1, 112);
                        showInterstitialAd();
                    }

                    else if (toolPos==5){
                        Intent myIntentgal = new Intent(GallaryActivity.this, Mp3Activity.class);
                        myIntentgal.putExtra("videofilename",path_name);
                        myIntentgal.putExtra("position",toolPos);
                        startActivityForResult(myIntentgal,112);
                        showInterstitialAd();
                    }

                    else if (toolPos==6){
                        Intent myIntentgal = new Intent(GallaryActivity.this, ConverterActivity.class);
                        myIntentgal.putExtra("videofilename", path_name);
                        // Unlike the capture path, ConverterActivity gets the tapped row index as
                        // position here, not 6.
                        myIntentgal.putExtra("position", position);
                        startActivityForResult(myIntentgal,112);
                        showInterstitialAd();
                    }

                    else if (toolPos==7) {
                        Intent myIntentgal = new Intent(GallaryActivity.this, SnapActivity.class);
                        myIntentgal.putExtra("videofilename", path_name);
                        startActivityForResult(myIntentgal, 112);
                        showInterstitialAd();
                    }

                    else if (toolPos==8) {
                        Intent myIntentgal = new Intent(GallaryActivity.this, SnapSeriesActivity.class);
                        myIntentgal.putExtra("videofilename", path_name);
                        startActivityForResult(myIntentgal, 112);
                        showInterstitialAd();
                    }
                    else if (toolPos==9){
                        Intent myIntentgal = new Intent(GallaryActivity.this, Mp3Activity.class);
                        myIntentgal.putExtra("videofilename", path_name);
                        myIntentgal.putExtra("position", toolPos);
                        startActivityForResult(myIntentgal,112);
                        showInterstitialAd();
                    }
                    else if (toolPos==10){
                        Intent i = new Intent(GallaryActivity.this, Mp3AddActivity.class);
                        i.putExtra("videofilename", path_name);
                        // This screen is started with startActivity, so no 112 result comes back
                        // and this activity stays open when it ends; the same holds for code 11
                        // below.
                        startActivity(i);
                        showInterstitialAd();
                    }

                    else if (toolPos==11){
                        // From the list, code 11 is sent as 17 and opens Mp3Activity, whereas a
                        // camera capture with code 11 opens MergeVideoActivity.
                        Intent i = new Intent(GallaryActivity.this, Mp3Activity.class);
                        i.putExtra("videofilename", path_name);
                        i.putExtra("position", 17);
                        startActivity(i);
                        showInterstitialAd();
                    }
                    else if (toolPos==12){
                        Intent i = new Intent(GallaryActivity.this, FastMotionActivity.class);
                        i.putExtra("videofilename", path_name);
                        i.putExtra("position", 14);
                        startActivityForResult(i, 112);
                        showInterstitialAd();
                    }
                }
            }
        }

    };
    /**
     * Replaced by each loadMetadata call and released by that call's caller once the duration has
     * been read.
     */
    MediaMetadataRetriever metadataRetriever;
    /**
     * A new retriever is assigned before setDataSource, so after a failed call the field holds an
     * instance with no data source, and the failure itself is swallowed. Callers release it once
     * the duration is read.
     */
    public void loadMetadata(String videoPath) {
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));

        } catch (IllegalArgumentException | NullPointerException e) {
        } catch (RuntimeException ignored) {
        }
    }
    /**
     * Separate from metadataRetriever: created with the activity and released in onDestroy.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Read from the launching intent in onCreate. Some branches forward another value as the
     * editor's position.
     */
    private int toolPos;
}

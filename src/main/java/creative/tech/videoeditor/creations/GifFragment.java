/*
 * Fragment that lists the saved GIFs and handles their row actions. On view creation it starts an
 * optional native ad load into a placeholder, rescans the images folder into the shared static
 * MediaUtils.gifPaths, and hands that same list to a GifAdapter with itself as listener. Zoom,
 * share and delete all index gifPaths with the adapter position, so the list and the adapter must
 * stay in step: delete removes from the list first and then notifies the adapter.
 */
package creative.tech.videoeditor.creations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.VideoOptions;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.adapters.GifAdapter;
import creative.tech.videoeditor.adapters.GifAdapter.GifItemListener;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;

import java.io.File;
import java.util.List;

/**
 * Lists files from /VEditor/Images/ collected by MediaUtils.loadGifFiles and lets each be zoomed,
 * shared or deleted.
 */
public class GifFragment extends Fragment implements GifItemListener {

    /**
     * Kept in a field so the ad callback, which may run after onCreateView returns, can still find
     * the placeholder.
     */
    private View rootView;
    GifAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Set again on each share, so it holds only the URI of the latest chooser.
     */
    private Uri shareUri;

    //admob native ads start

    private void bindNativeAd(NativeContentAd nativeAd,
                              NativeContentAdView adView) {

        // Each view must be registered on adView before the getters below read it back. The casts
        // require TextView and ImageView for these ids.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        // All six ids must be present in ad_content_small, because each view read back below is
        // used directly.
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();

        // Only the first image is used. An empty list leaves the image view as the layout set it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeAd.getLogo();

        if (logoImage == null) {
            // INVISIBLE keeps the logo's space, so nothing shifts when there is no logo.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            // Visibility is set in both branches, so the result does not depend on the layout's
            // default.
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Finally register the ad with the view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Builds an AdLoader for content-type native ads with the unit id from the admob_native
     * string, attaches the load and failure listeners, and starts one request; the result arrives
     * later on a callback.
     */
    private void loadAdmobNative() {
        // rootView must already be set, because the load callback finds the placeholder through
        // it.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.admob_native));

        // Only content ads are requested, so this is the only success callback that fires.
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeAd) {
                // The ad may come after the user has left the screen; there is nothing to show it on then.
                if (getActivity() == null) {
                    return;
                }
                // The placeholder must be a FrameLayout in video_fragnent.
                FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.fl_adplaceholder);
                // Inflated without a parent, then added to the placeholder below.
                NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
                        .inflate(R.layout.ad_content_small, null);
                bindNativeAd(nativeAd, adView);
                // Clearing first means a later ad replaces the current one rather than stacking.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                // Shown only after binding. If loading fails, the placeholder keeps its layout
                // state.
                frameLayout.setVisibility(View.VISIBLE);
            }
        });

        // Video ads in this format start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failure is only logged with its error code, and no retry is made.
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("AdsLog", "Failed to load native ad:: " + errorCode);

            }
        }).build().loadAd(new AdRequest.Builder().build());

    }

    //admob native ads end

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before loadAdmobNative, whose callback reads rootView.
        rootView = inflater.inflate(R.layout.video_fragnent, container, false);
        try {
            loadAdmobNative();
        } catch (Exception e) {
            // the ad is optional; failures are ignored
        }
        // gifPaths is a shared static list. Clearing it before the scan stops repeated view
        // creation from appending duplicates.
        MediaUtils.gifPaths.clear();
        MediaUtils.loadGifFiles(new File((Environment.getExternalStorageDirectory().getAbsolutePath()) + "/VEditor/Images/"));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_mycreation);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes skip re-measuring the list view.
        recyclerView.setHasFixedSize(true);
        // A span count of 1 gives a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));
        // The list is filled before the adapter is created, and the adapter keeps this same
        // object, so later removals from gifPaths are what the rows show.
        adapter = new GifAdapter(getActivity(),this,MediaUtils.gifPaths);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Opens a full-screen, title-less dialog that plays the GIF at position through Glide.
     */
    @Override
    public void showZoomDialog(int position) {
        Dialog creationZoomDialog = new Dialog(getActivity());
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The factor 1.0 keeps the full display size: a 1080x1920 screen gives a 1080x1920 dialog,
        // applied by setLayout after setContentView.
        int height = (int) (metric.heightPixels * 1.0d);
        int width = (int) (metric.widthPixels * 1.0d);
        // A transparent window background leaves only the layout's own content visible.
        creationZoomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must be requested before setContentView, or the platform throws.
        creationZoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        creationZoomDialog.cancel();
        // Hides the status bar while the dialog is showing.
        creationZoomDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        creationZoomDialog.setContentView(R.layout.creationzoom);
        creationZoomDialog.getWindow().setLayout(width, height);
        ImageView iv_creationzoom = (ImageView) creationZoomDialog.findViewById(R.id.iv_creationzoom);

        // This target lets Glide start the animated drawable in the view instead of showing a
        // still frame.
        com.bumptech.glide.request.target.GlideDrawableImageViewTarget target = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(iv_creationzoom);
        // The file at position in gifPaths is loaded into iv_creationzoom through the target
        // before the dialog is shown.
        Glide.with(getActivity()).load(MediaUtils.gifPaths.get(position)).into(target);

        creationZoomDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only calls through to the superclass; all setup is in onCreateView.
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends the GIF at position through a chooser with ACTION_SEND, a text line naming the app and
     * its store page, and the file as EXTRA_STREAM.
     */
    @Override
    public void shareImage(int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type limits the chooser to apps that accept GIF images.
        shareIntent.setType("image/gif");
        shareIntent.putExtra(Intent.EXTRA_TEXT, (getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
        // API 23 and up goes through FileProvider with the fixed authority, which must match the
        // provider declared for this package. Older builds pass a plain file URI.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // FileProvider throws IllegalArgumentException if the file lies outside the paths
            // configured for that provider.
            shareUri = FileProvider.getUriForFile(getActivity(), "creative.tech.videoeditor.provider", new File(MediaUtils.gifPaths.get(position)));
        }else {
            shareUri=Uri.fromFile(new File(MediaUtils.gifPaths.get(position)));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM,shareUri );
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    /**
     * Asks for confirmation first; only YES touches the file and the list.
     */
    @Override
    public void deleteImage(final int position) {
        // Built on the activity, so the fragment must be attached when Delete is tapped.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Are you sure you want delete this?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // position was captured when the dialog opened. The removal applies to
                        // whatever entry holds that index when YES is pressed.
                        File file = new File(MediaUtils.gifPaths.get(position));
                        // A file already removed outside the app is skipped rather than treated as
                        // an error.
                        if (file.exists()) {
                            file.delete();
                        }
                        // The entry is dropped whether or not the file still existed, so the list
                        // holds no path to a file already gone.
                        MediaUtils.gifPaths.remove(position);
                        // A full refresh rebinds every row, so the positions read at tap time
                        // match the shortened list.
                        adapter.notifyDataSetChanged();
                        // The toast appears once the last entry has been removed.
                        if (MediaUtils.gifPaths.size() == 0) {
                            Toast.makeText(getActivity(), "No Image Found..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NO just closes the dialog; neither the file nor the list changes.
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }
}

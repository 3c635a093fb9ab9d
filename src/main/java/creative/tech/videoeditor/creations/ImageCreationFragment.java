/*
 * Lists saved images from the app's VEditor/Images folder on external storage in a one-column
 * RecyclerView, and answers the adapter's per-item callbacks to zoom, share or delete an image.
 * onCreateView empties the shared static MediaUtils.imagePaths, refills it from that folder and
 * hands the same list to ImageAdapter, so every callback's position indexes that list. It also
 * starts a native content ad request; when an ad arrives, its listener binds it through
 * bindNativeAd into a placeholder frame in the root view. Deletion changes both the file on disk
 * and the shared list before the adapter redraws.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.adapters.ImageAdapter;
import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;

import java.io.File;
import java.util.List;

public class ImageCreationFragment extends Fragment implements ImageAdapter.ImageActionListener {


    RecyclerView recyclerView;
    ImageAdapter adapter;
    /**
     * Holds the URI built by the most recent shareImage call; it is only read within that call.
     */
    private Uri shareUri;
    /**
     * Kept from onCreateView so the ad callback, which runs later, can still find the placeholder
     * frame.
     */
    private View rootView;

    /**
     * Registers each child view of the inflated ad layout with the NativeContentAdView and fills
     * it from the ad; the casts assume ad_content_small contains every one of these ids with the
     * matching TextView or ImageView type.
     */
    private void bindNativeAd(NativeContentAd nativeAd, NativeContentAdView view) {
        view.setHeadlineView(view.findViewById(R.id.contentad_headline));
        view.setImageView(view.findViewById(R.id.contentad_image));
        view.setBodyView(view.findViewById(R.id.contentad_body));
        view.setCallToActionView(view.findViewById(R.id.contentad_call_to_action));
        view.setLogoView(view.findViewById(R.id.contentad_logo));
        view.setAdvertiserView(view.findViewById(R.id.contentad_advertiser));
        ((TextView) view.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) view.getBodyView()).setText(nativeAd.getBody());
        ((TextView) view.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) view.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        List<NativeAd.Image> images = nativeAd.getImages();
        // With an empty image list the image view keeps what its layout gives it; only the first
        // image is ever shown.
        if (images.size() > 0) {
            ((ImageView) view.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logoImage = nativeAd.getLogo();
        // INVISIBLE rather than GONE keeps the logo's space, so the rest of the ad layout does not
        // shift.
        if (logoImage == null) {
            view.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) view.getLogoView()).setImageDrawable(logoImage.getDrawable());
            view.getLogoView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        view.setNativeAd(nativeAd);
    }


    /**
     * Builds a content-ad request for the ad unit id in R.string.admob_native and sends it; the
     * result arrives later through the listeners, not as a return value.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.admob_native));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        // The ad may come after the user has left the screen; there is nothing to show it on then.
                        if (getActivity() == null) {
                            return;
                        }


                        // Looked up on each delivery, so the ad goes into the placeholder of the
                        // current rootView.
                        FrameLayout frameLayout =

                                (FrameLayout) rootView.findViewById(R.id.fl_adplaceholder);


                        NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
                                .inflate(R.layout.ad_content_small, null);

                        bindNativeAd(ad, adView);
                        // Clearing first makes a later ad replace the earlier one instead of
                        // stacking beside it.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        // The frame is made visible here, once it actually holds an ad.
                        frameLayout.setVisibility(View.VISIBLE);

                    }
                });


        // Video assets in the ad start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // A failed load is only logged with its error code; the placeholder is left as it was.
        builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("nativeads", "Failed to load native ad:: " + errorCode);
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_fragnent, container, false);

        // Any exception while building or sending the ad request is caught and dropped, so the
        // image list below is still set up.
        try {
            loadNativeAd();
        }catch (Exception e){

        }


        // Clearing the shared static list first drops entries from any earlier visit, so the list
        // holds only what this scan of the folder finds.
        MediaUtils.imagePaths.clear();

        MediaUtils.loadImageFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Images/"));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_mycreation);
        // Declares that item changes do not alter the RecyclerView's own size, so it need not
        // re-measure itself for them.
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // This fragment is passed as the action listener, which is how row taps reach
        // showZoomDialog, shareImage and deleteImage.
        adapter = new ImageAdapter(getActivity(), this, MediaUtils.imagePaths);
      
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void showZoomDialog(int position) {
        // Shows the chosen image in a borderless, title-less dialog stretched to the full display
        // size.
        Dialog myDialog = new Dialog(this.getActivity());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The factor 1.0 keeps the full size: a 1080 by 1920 pixel display gives a 1080 by 1920
        // dialog window.
        int height = (int) (displaymetrics.heightPixels * 1.0d);
        int width = (int) (displaymetrics.widthPixels * 1.0d);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to run before setContentView, which is why the content is set
        // afterwards.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.cancel();
        // Full screen dialog
        myDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        myDialog.setContentView(R.layout.creationzoom);
        myDialog.getWindow().setLayout(width, height);
        ImageView myImage = (ImageView) myDialog.findViewById(R.id.iv_creationzoom);
        // The position indexes the same shared list the adapter displays.
        myImage.setImageURI(Uri.parse(MediaUtils.imagePaths.get(position)));

        myDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void shareImage(int position) {
        // Builds an ACTION_SEND intent carrying the image plus a line of text naming the app and
        // pointing to its store page for this package name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : " + ("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
        // From Android M on, the file is exposed through the FileProvider authority given here,
        // which must match a provider declared for the app or getUriForFile throws; older versions
        // get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.shareUri = FileProvider.getUriForFile(getActivity(), "creative.tech.videoeditor.provider", new File(MediaUtils.imagePaths.get(position)));
        } else {
            this.shareUri = Uri.fromFile(new File(MediaUtils.imagePaths.get(position)));
        }
        intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    @Override
    public void deleteImage(final int position) {

        // Asks for confirmation first; nothing is deleted unless YES is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position was fixed when the dialog opened and is looked up in the list only when
                // YES is pressed.
                File file = new File(MediaUtils.imagePaths.get(position));
                // A missing file is skipped, but its entry is still dropped from the list.
                if(file.exists())
                    file.delete();

                MediaUtils.imagePaths.remove(position);
                // A full redraw realigns every remaining row's position with the shortened list.
                adapter.notifyDataSetChanged();

                // An empty list after deletion gets a short toast so the blank screen is
                // explained.
                if (MediaUtils.imagePaths.size() == 0) {
                    Toast.makeText(getActivity(), "No Image Found..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NO only closes the dialog.
                dialog.cancel();
            }
        });

        builder.show();
    }
}

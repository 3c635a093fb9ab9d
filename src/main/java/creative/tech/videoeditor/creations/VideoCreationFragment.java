/*
 * Lists saved videos from the app's VEditor/Videos folder on external storage in a one-column
 * RecyclerView and answers VideoAdapter's per-item callbacks to play, share or delete a video.
 * onCreateView empties the shared static MediaUtils.videoPaths, refills it from that folder and
 * passes the same list to the adapter, so each callback's position indexes it. A native content ad
 * is requested at the same time and, once it arrives, bound by bindNativeAd into a placeholder
 * frame found through the stored rootView. Deletion removes the file and its list entry, then has
 * the adapter redraw.
 */
package creative.tech.videoeditor.creations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import creative.tech.videoeditor.adapters.VideoAdapter;
import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;

import java.io.File;
import java.util.List;

public class VideoCreationFragment extends Fragment implements VideoAdapter.VideoActionListener {


    /**
     * Set by shareVideo and read only inside that call.
     */
    private Uri shareUri;

    RecyclerView recyclerView;
    /**
     * Stored by onCreateView so the later ad callback can reach the placeholder frame.
     */
    private View rootView;
    VideoAdapter adapter;

    /**
     * Wires the ad layout's child views into the NativeContentAdView and copies the ad's text,
     * first image and logo into them; the casts assume each id exists in ad_content_small with the
     * matching widget type.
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
        // With no images the image view keeps its layout default; only the first image is used.
        if (images.size() > 0) {
            ((ImageView) view.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logoImage = nativeAd.getLogo();
        // An absent logo is hidden with INVISIBLE so its space is kept and the layout does not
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
     * Starts an asynchronous content-ad request for the unit id in R.string.admob_native; results
     * come back through the listeners below.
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


                        // Looked up on each delivery, so the ad lands in the placeholder of the
                        // current rootView.
                        FrameLayout frameLayout =

                                (FrameLayout) rootView.findViewById(R.id.fl_adplaceholder);


                        NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
                                .inflate(R.layout.ad_content_small, null);

                        bindNativeAd(ad, adView);
                        // Removing old children first means a second ad replaces the first instead
                        // of stacking.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        frameLayout.setVisibility(View.VISIBLE);

                    }
                });


        // Video assets in the ad start unmuted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // Failures are logged with their error code; the placeholder is left as it was.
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


        // An exception from setting up the ad is swallowed so the video list below is still built.
        try {
            loadNativeAd();
        }catch (Exception e){

        }


        // Clearing the shared static list first means it holds only what this scan of the folder
        // finds, not entries from an earlier visit.
        MediaUtils.videoPaths.clear();

        MediaUtils.loadVideoFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Videos/"));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_mycreation);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // Passing this fragment as listener routes row taps to playVideo, shareVideo and
        // deleteVideo.
        adapter = new VideoAdapter(getActivity(), this, MediaUtils.videoPaths);

        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void playVideo(int position) {
        // Allow a file:// URI to be handed to the video player
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file URI placed in an intent throws FileUriExposedException when
            // StrictMode's check is on; the StrictMode method is found and called by reflection to
            // turn that check off, and any failure is only printed.
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.fromFile(new File(MediaUtils.videoPaths.get(position))), "video/*");
        startActivity(intent);
    }
    @Override
    public void shareVideo(int position) {
        // Sends the video with a line of text naming the app and pointing to its store page for
        // this package name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : " + ("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
        // From Android M a content URI from the FileProvider authority is shared instead of a file
        // URI; the authority must match a declared provider or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.shareUri = FileProvider.getUriForFile(getActivity(), "creative.tech.videoeditor.provider", new File(MediaUtils.videoPaths.get(position)));
        } else {
            this.shareUri = Uri.fromFile(new File(MediaUtils.videoPaths.get(position)));
        }
        intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
        startActivity(Intent.createChooser(intent, "Share Image using"));

    }
    @Override
    public void deleteVideo(final int position) {


        // The file is only removed after YES is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position is captured when the dialog opens and looked up in the list again on
                // YES.
                File file = new File(MediaUtils.videoPaths.get(position));
                // A file already gone is skipped, yet its list entry is still removed.
                if(file.exists())
                    file.delete();

                MediaUtils.videoPaths.remove(position);
                // A full redraw realigns each remaining row's position with the shortened list.
                adapter.notifyDataSetChanged();

                // An empty list after deletion gets a short toast so the blank screen is
                // explained.
                if (MediaUtils.videoPaths.size() == 0) {
                    Toast.makeText(getActivity(), "No Image Found..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NO just closes the dialog.
                dialog.cancel();
            }
        });

        builder.show();
    }
}

/*
 * Lists the audio files found under VEditor/Audios on external storage in a one-column
 * RecyclerView, and handles play, share and delete requests that AudioAdapter sends back through
 * the AudioItemListener callbacks. onCreateView clears and refills the static
 * MediaUtils.audioPaths and hands that same list to the adapter. Each callback then reads the path
 * at the given position from it, so the list and the adapter's rows must stay in step. A small
 * AdMob native content ad is loaded into a placeholder in the fragment's view. Deletion asks for
 * confirmation, then removes the file and the list entry and refreshes the adapter.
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

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.VideoOptions;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.adapters.AudioAdapter;
import creative.tech.videoeditor.adapters.AudioAdapter.AudioItemListener;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;

import java.io.File;
import java.util.List;

public class AudioFragment extends Fragment implements AudioItemListener{

    /**
     * Kept so the ad callback, which runs later, can find the placeholder inside this fragment's
     * view.
     */
    private View rootView;
    AudioAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Written and read only within shareAudio.
     */
    private Uri shareUri;

    //admob native ads start

    private void bindNativeAd(NativeContentAd nativeAd,
                              NativeContentAdView adView) {

        // Same binding as in ToolsActivity. The casts assume the ad_content_small children are
        // TextViews and ImageViews.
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

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Finally register the ad with the view.
        adView.setNativeAd(nativeAd);

    }

    private void loadAdmobNative() {
        // getActivity() is the loader's context. This runs from onCreateView, while the fragment
        // is attached.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.admob_native));

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeAd) {
                // The ad may come after the user has left the screen; there is nothing to show it on then.
                if (getActivity() == null) {
                    return;
                }
                // rootView is assigned in onCreateView before loadAdmobNative is called, so it is
                // set by the time this callback runs.
                FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.fl_adplaceholder);
                NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
                        .inflate(R.layout.ad_content_small, null);
                bindNativeAd(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.setVisibility(View.VISIBLE);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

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
        rootView = inflater.inflate(R.layout.audio_fragnent, container, false);
        // Only exceptions thrown while the request is being built and started are caught here.
        // Load failures arrive later through onAdFailedToLoad.
        try {
            loadAdmobNative();
        } catch (Exception e) {
            // the ad is optional; failures are ignored
        }
        // The list is static and outlives this view, so clearing it first keeps a recreated view
        // from holding paths from an earlier pass.
        MediaUtils.audioPaths.clear();
        // The folder is the external storage root plus "/VEditor/Audios/".
        MediaUtils.loadAudioFiles(new File((Environment.getExternalStorageDirectory().getAbsolutePath()) + "/VEditor/Audios/"));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_mycreation);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid behave as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));
        // The adapter gets the same list object, so removals in deleteAudio show up after
        // notifyDataSetChanged without passing a new list.
        adapter = new AudioAdapter(getActivity(),this,MediaUtils.audioPaths);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void playAudio(int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(MediaUtils.audioPaths.get(position))), "audio/*");
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void shareAudio(int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, (getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            shareUri = FileProvider.getUriForFile(getActivity(), "creative.tech.videoeditor.provider", new File(MediaUtils.audioPaths.get(position)));
        }else {
            shareUri=Uri.fromFile(new File(MediaUtils.audioPaths.get(position)));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM,shareUri );
        // The chooser lets the user pick the receiving app each time. The extra text carries the
        // app name and a store link.
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    @Override
    public void deleteAudio(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Are you sure you want delete this?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // position was captured when the dialog was built, so the entry removed is
                        // the one that was tapped.
                        File file = new File(MediaUtils.audioPaths.get(position));
                        // The file is deleted only if it exists, but the list entry is removed
                        // either way. A path whose file is already gone still disappears from the
                        // list.
                        if (file.exists()) {
                            file.delete();
                        }
                        MediaUtils.audioPaths.remove(position);
                        adapter.notifyDataSetChanged();
                        // Shows a message once the last entry has been removed, for example when
                        // deleting the only file leaves the list empty.
                        if (MediaUtils.audioPaths.size() == 0) {
                            Toast.makeText(getActivity(), "No Image Found..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog with no change to the file or the list.
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }
}

/*
 * Feeds a list view with one row per audio file path held in the shared MediaUtils.audioPaths
 * list. getView inflates a row a fifth of the screen tall and caches its child views in an
 * AudioViewHolder stored as the row's tag. It then shows a shortened name and a size in KB or MB,
 * and wires the share icon to send the file through a chooser. A recycled row skips inflation and
 * is rebound from its tag. Each step sits inside nested catch blocks, and which block catches
 * decides whether the row comes back bound, partly bound, or as passed in.
 */
package renveno.android.mobile.total.videoeditor.cutter.adapters;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.PathUtils;

import java.io.File;
import java.util.ArrayList;

public class AudioListAdapter extends BaseAdapter {
    /**
     * Takes the list reference MediaUtils holds when the adapter is built, so additions to that
     * list show on the next refresh; a later reassignment of MediaUtils.audioPaths would not be
     * seen here.
     */
    ArrayList<String> audioPaths = MediaUtils.audioPaths;
    private Activity activity;
    /**
     * Written on each share tap just before use, so it only holds the URI of the last file shared.
     */
    private Uri shareUri;

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    public AudioListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return audioPaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the path; a caller wanting the file must read audioPaths
        // at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AudioViewHolder holder = null;


        try
        {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int device_width = dm.widthPixels;
            int device_height = dm.heightPixels;

            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its holder filled; otherwise the flow goes straight to binding from the tag.
            if (convertView == null) {
                row = LayoutInflater.from(activity).inflate(
                        R.layout.list_audio, parent, false);
                holder = new AudioViewHolder();
                try
                {
                    // Sizes the row to the full screen width and one fifth of its height, e.g. a
                    // 1080 x 2160 pixel screen gives rows of 1080 x 432.
                    row.setLayoutParams(new AbsListView.LayoutParams(device_width, device_height/5));
                    row.setPadding(1, 1, 1, 5);
                    holder.icon=(ImageView)row.findViewById(R.id.imgIconVideo);
                    holder.shareIcon=(ImageView)row.findViewById(R.id.imgIconshare);
                    holder.titleText=(TextView)row.findViewById(R.id.txtAudioTitle);
                    holder.sizeText=(TextView)row.findViewById(R.id.txtSize);

                    // Storing the holder as the tag lets recycled rows and the binding below find
                    // the child views without another lookup; it is the last setup step, so a
                    // failure before it leaves the row untagged.
                    row.setTag(holder);
                }
                catch(IllegalArgumentException | StringIndexOutOfBoundsException e){
                    // the row is still bound from its tag below
                }
                catch(RuntimeException e){
                    // binds the partly set up row directly
                    try
                    {
                        // Binds straight from the holder just created, since the tag may not have
                        // been set when setup stopped.
                        final String name = PathUtils.extractBetween(audioPaths.get(position), "/", ".");
                        String title = name.length() > 22 ?  (name.substring(0, 19) + "..") : name;
                        holder.titleText.setText(title);
                        File file = new File(audioPaths.get(position));
                        int file_size = (int) (file.length()/1024);

                        if (file_size<=1024){
                            holder.sizeText.setText(activity.getString(R.string.lbl_unknown));
                        }else{
                            holder.sizeText.setText(file_size/1024 + " MB");
                        }
                        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The intent is built at tap time, so the path is read when the
                                // user taps, using the position captured in this call.
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationContext().getResources().getString(R.string.app_name));
                                share.setType("audio/*");
                                // From Android M (API 23) up, a content URI from the app's
                                // FileProvider authority is used; below that, a plain file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    shareUri = FileProvider.getUriForFile(activity, "creative.tech.videoeditor.provider", new File(audioPaths.get(position)));
                                } else shareUri = Uri.fromFile(new File(audioPaths.get(position)));
                                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                                activity.startActivity(Intent.createChooser(share, "Share Audio using"));

                            }
                        });
                    }catch(IllegalArgumentException | StringIndexOutOfBoundsException ignored){

                    }
                    // Returns here, so the binding block that follows is skipped for this row.
                    return row;
                }
            }

            try
            {
                // Reads back the holder set when the row was inflated; for a recycled row it is
                // the only source of the child views.
                holder = (AudioViewHolder) row.getTag();

                final String name = PathUtils.extractBetween(audioPaths.get(position), "/", ".");
                // Names longer than 22 characters are cut to their first 19 plus two dots, so a
                // 30-character name shows as 21 characters; names of 22 or fewer show whole.
                String title = name.length() > 22 ?  (name.substring(0, 19) + "..") : name;
                holder.titleText.setText(title);
                File file = new File(audioPaths.get(position));
                // Integer division to whole kilobytes: a 3,500,000-byte file gives 3417 KB, which
                // shows below as 3 MB; a missing file has length 0.
                int file_size = (int) (file.length()/1024);

                // Above 1024 KB the size shows in whole MB, from 1 to 1024 KB it shows in KB, and
                // under 1 KB, including 0, it shows the unknown label.
                if (file_size>1024){
                    holder.sizeText.setText(file_size/1024 + " MB");
                }else if (file_size>0 && file_size<=1024){
                    holder.sizeText.setText(file_size + " KB");
                }else{
                    holder.sizeText.setText(activity.getString(R.string.lbl_unknown));
                }
                // Setting a new listener replaces any listener left on a recycled row, so a tap
                // shares the path for the current position.
                holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.setType("audio/mp3");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            shareUri = FileProvider.getUriForFile(activity, "creative.tech.videoeditor.provider", new File(audioPaths.get(position)));
                        } else shareUri = Uri.fromFile(new File(audioPaths.get(position)));
                        share.putExtra(Intent.EXTRA_STREAM, shareUri);
                        activity.startActivity(Intent.createChooser(share, "Share Video using"));

                    }
                });
            }catch(IllegalArgumentException | StringIndexOutOfBoundsException ignored){

            }
            return row;
        }

        catch(IllegalArgumentException | StringIndexOutOfBoundsException e){
            // Returns the view as passed in, which is null when a new row was being created.
            return convertView;
        }
        catch(RuntimeException e){
            // Any other runtime failure in the outer try repeats the binding here with whatever
            // holder was assigned before the failure; an exception thrown inside this catch is not
            // handled in this method.
            final String name = PathUtils.extractBetween(audioPaths.get(position), "/", ".");
            String title = name.length() > 22 ?  (name.substring(0, 19) + "..") : name;
            holder.titleText.setText(title);
            File file = new File(audioPaths.get(position));
            int file_size = (int) (file.length()/1024);

            if (file_size>1024){
                holder.sizeText.setText(file_size/1024 + " MB");
            }else if (file_size>0 && file_size<=1024){
                holder.sizeText.setText(file_size + " KB");
            }else{
                holder.sizeText.setText(activity.getString(R.string.lbl_unknown));
            }
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent share = new Intent(Intent.ACTION_SEND);

                    share.setType("audio/mp3");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        shareUri = FileProvider.getUriForFile(activity, "creative.tech.videoeditor.provider", new File(audioPaths.get(position)));
                    } else shareUri = Uri.fromFile(new File(audioPaths.get(position)));
                    share.putExtra(Intent.EXTRA_STREAM, shareUri);
                    activity.startActivity(Intent.createChooser(share, "Share Video using"));

                }
            });
        }

        // Reached only after the catch above runs to its end, returning the row whether or not it
        // was fully bound.
        return row;
    }
    /**
     * Caches the row's child views so binding a recycled row needs no view lookups.
     */
    static class AudioViewHolder {
        TextView titleText;
        TextView sizeText;
        ImageView icon;
        ImageView shareIcon;
    }
}

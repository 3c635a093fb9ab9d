/*
 * Feeds a list with one row per video path in the shared MediaUtils.videoPaths list. Each row
 * shows a Glide thumbnail, a shortened name, a duration, a size, and share and delete buttons.
 * getView first inflates or recycles the row and its VideoViewHolder, then binds it in a separate
 * try. A failure during setup returns the row unbound, while a failure during binding returns it
 * partly bound. Delete goes through a confirmation dialog that removes the file, rescans the
 * videos folder into the shared list and refreshes the view.
 */
package renveno.android.mobile.total.videoeditor.cutter.adapters;

import android.app.Activity;
import android.content.DialogInterface;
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

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videoeditor.cutter.dialogs.DialogBuilder;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.PathUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

    /**
     * The same list object as MediaUtils.videoPaths at construction, so the rescan after a delete,
     * which clears and refills that list, changes what getCount reports.
     */
    ArrayList<String> videoPaths = MediaUtils.videoPaths;
    private Activity activity;

    /**
     * One retriever serves every row; each bind points it at a new file before reading the
     * duration.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Holds the dialog last shown so the button listeners can dismiss it.
     */
    DialogBuilder dialog;
    public VideoListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return videoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position is the one captured when the delete button was bound, so it names the tapped
     * row only while the list is unchanged since then.
     */
    public void showDeleteDialog(final int position) {
        dialog = new DialogBuilder(activity);
        // With cancelable set to false, back presses and outside taps leave the dialog open; only
        // the two buttons close it.
        dialog.setTitle(R.string.dia_alert_title)
                .setMessage(R.string.picker_confirm_to_delete)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // get throws IndexOutOfBoundsException when position is past the current
                        // end of the list; for a valid index the check holds.
                        if (MediaUtils.videoPaths.contains(MediaUtils.videoPaths.get(position))){
                            MediaUtils.deleteRecursively(new File(MediaUtils.videoPaths.get(position)));
                            // Clears the shared list before rescanning, so afterwards it holds
                            // only what the rescan adds.
                            MediaUtils.videoPaths.clear();
                            MediaUtils.loadVideoFiles(new File(MediaUtils.videoRootPath+"/VEditor/Videos/"));
                            // Makes the list view re-query its count and rows, so the deleted
                            // file's row disappears.
                            VideoListAdapter.this.notifyDataSetChanged();
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        VideoViewHolder holder = null;

        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int device_width = dm.widthPixels;
            int device_height = dm.heightPixels;
            // With no convertView, a new row is inflated at full width and a fifth of the screen
            // height, and its holder is filled and tagged; otherwise the holder is read back from
            // the tag.
            if (convertView == null) {
                row = LayoutInflater.from(activity).inflate(
                        R.layout.list_videogallary, parent, false);
                holder = new VideoViewHolder();
                try {
                    row.setLayoutParams(new AbsListView.LayoutParams(device_width, device_height/5));
                    row.setPadding(1, 1, 1, 5);
                    holder.thumbnail = (ImageView) row.findViewById(R.id.imgIconVideo);
                    holder.shareButton = (ImageView) row.findViewById(R.id.imgIconshare);
                    holder.deleteButton = (ImageView) row.findViewById(R.id.imgIcondelete);
                    holder.titleText = (TextView) row.findViewById(R.id.txtAudioTitle);
                    holder.durationText = (TextView) row.findViewById(R.id.textDURATION);
                    holder.sizeText = (TextView) row.findViewById(R.id.txtSize);
                    row.setTag(holder);
                }
                catch(IllegalArgumentException | StringIndexOutOfBoundsException e){
                    // a partly set up row is still bound below
                } catch(RuntimeException e){
                }

            } else
                holder = (VideoViewHolder) row.getTag();
        }
        catch(IllegalArgumentException | StringIndexOutOfBoundsException e){
            // Returns the row unbound, which is null when a new row was being created.
            return row;
        }
        catch(RuntimeException e){
            return row;
        }

        try {
            final String path = videoPaths.get(position);
            // Paths containing ".flv" are not read for a duration, nor is a file the retriever
            // cannot read; both show the unknown duration. The row is bound all the same, so a
            // recycled row keeps nothing of what its last position showed.
            String durationStr = null;
            if(!path.contains(".flv")) {
                // setDataSource throws IllegalArgumentException for an unreadable path.
                try {
                    retriever.setDataSource(videoPaths.get(position));
                    durationStr = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (RuntimeException e) {
                }
            }
            String videoName = PathUtils.extractBetween(videoPaths.get(position), "/", ".");
            // Names over 22 characters become their first 19 plus two dots, e.g. the 31-character
            // holiday_trip_at_the_beach_final shows as holiday_trip_at_the..
            String title = videoName.length() > 22 ? (videoName.substring(0, 19) + "..") : videoName;
            holder.titleText.setText(title);
            long durationMs;
            String duration;
            try {
                // Long.parseLong(null) throws NumberFormatException, so a skipped .flv or an
                // unreadable file falls through to the unknown label, as does any non-numeric
                // value.
                durationMs = Long.parseLong(durationStr);
                duration = MediaUtils.formatDuration(durationMs);
            } catch (NumberFormatException e) {
                duration = activity.getString(R.string.lbl_unknown);
            }
            holder.durationText.setText(duration);
            File file = new File(videoPaths.get(position));
            // Whole kilobytes by integer division: 52,000,000 bytes gives 50781 KB, shown as 49
            // MB, while 0 KB, as for a missing file, shows the unknown label.
            int file_size = (int) (file.length() / 1024);
            if (file_size > 1024) {
                holder.sizeText.setText(file_size / 1024 + " MB");
            } else if (file_size > 0 && file_size <=1024) {
                holder.sizeText.setText(file_size + " KB");
            } else {
                holder.sizeText.setText(activity.getString(R.string.lbl_unknown));
            }
            // Glide loads the path into the thumbnail, cropped to fill the view, and replaces
            // whatever request the recycled view had before.
            Glide.with(activity).load(videoPaths.get(position)).centerCrop().into(holder.thumbnail);
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
                    Uri videoUri = null;
                    // Only above Android M, that is API 24 and up, is a FileProvider content URI
                    // used, under the authority of the package name plus .provider; API 23 and
                    // below get a file URI built from the parsed path.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        videoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()+".provider", new File(videoPaths.get(position)));

                    } else {
                        videoUri = Uri.fromFile(new File(Uri.parse(videoPaths.get(position)).getPath()));
                    }
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                    activity.startActivity(Intent.createChooser(share, "Share Video using"));

                }
            });

            // Rebinding replaces the listener, so a recycled row offers to delete the path at its
            // current position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);
                }
            });
        }
        catch(IllegalArgumentException e){
        } catch(StringIndexOutOfBoundsException e){
        } catch(RuntimeException e){

        }
        // Also returned after any binding failure, with only the views set before the failure
        // updated.
        return row;
    }

    /**
     * Caches the six child views found at inflation so recycled rows skip the lookups.
     */
    static class VideoViewHolder {
        TextView titleText;
        TextView sizeText;
        TextView durationText;
        ImageView thumbnail;
        ImageView shareButton;
        ImageView deleteButton;
    }
}

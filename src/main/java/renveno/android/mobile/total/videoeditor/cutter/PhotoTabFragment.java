/*
 * Shows the saved images from MediaUtils.imagePaths in a grid and opens a tapped one in a dialog
 * with share and delete buttons. JPEG and PNG files are shown in a zoomable view, and GIFs are
 * loaded into a plain ImageView with Glide. Sharing sends the file through a chooser using a
 * FileProvider content URI or a file URI, depending on the API level. Deleting removes the
 * MediaStore row and the file, then reloads the path list from the Images folder and rebuilds the
 * grid adapter. Tapping the empty-state card opens GallaryActivity and finishes the host activity.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.adapters.ImageGridAdapter;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.PathUtils;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.ZoomImageView;

import java.io.File;

public class PhotoTabFragment extends Fragment {
    GridView photoGrid;
    ImageGridAdapter photoAdapter;
    CardView emptyCard;

    /**
     * Computed once in onCreateView and reused for every dialog opened from the grid.
     */
    int dialogHeight;
    /**
     * Holds the URI from the most recent share tap.
     */
    private Uri shareUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_photo, container, false);
        photoGrid = (GridView) view.findViewById(R.id.gridView2);
        emptyCard = (CardView) view.findViewById(R.id.cv_wc_screen);
        // Columns are the screen width divided by 100 dp in pixels, truncated, with a cap of 4.
        // For example, 1080 px at density 3 gives 3.6, so 3 columns; 1440 px at density 2 gives
        // 7.2, so the cap makes it 4.
        final int fitColumns = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() / (100 * getResources().getDisplayMetrics().density));
        int columns = fitColumns;
        if (fitColumns > 4) {
            columns = 4;
        }
        photoGrid.setNumColumns(columns);
        photoAdapter = new ImageGridAdapter(getActivity());
        photoGrid.setAdapter(photoAdapter);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int width = display.getWidth();
        int height = display.getHeight();
        // The dialog height is width/2.1 in landscape and height/1.5 in portrait. For example,
        // 1080x1920 gives 1280 px, and 1920x1080 gives 914 px.
        if (width > height) {
            dialogHeight = (int) (width / 2.1);
        } else {
            dialogHeight = (int) (height / 1.5);
        }


        //Checks for images
        if (MediaUtils.imagePaths.size() > 0) {
            emptyCard.setVisibility(View.GONE);
        } else {
            emptyCard.setVisibility(View.VISIBLE);
        }

        emptyCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GallaryActivity.class));
                getActivity().finish();

            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_photo);
                // The dialog cannot be cancelled by touch or back; the key listener below closes
                // it on back.
                dialog.setCancelable(false);
                dialog.show();
                dialog.getWindow().setLayout(width - 10, dialogHeight);
                String imageTitle = PathUtils.substringBetween(MediaUtils.imagePaths.get(position), "/", ".");
                final TextView titleText = (TextView) dialog.findViewById(R.id.txtImageTitle);
                ImageButton shareButton = (ImageButton) dialog.findViewById(R.id.imgShare);
                ImageButton deleteButton = (ImageButton) dialog.findViewById(R.id.btndeleteImage);
                // The stored value is a plain path, so this URI has no scheme, and getPath() below
                // gives the path back for building File objects.
                final Uri uri = Uri.parse(MediaUtils.imagePaths.get(position));
                if (imageTitle.length() > 20) {
                    titleText.setText(imageTitle.substring(0, 20) + "...");
                } else {
                    titleText.setText(imageTitle);
                }
                String filename = uri.toString();
                // The text after the last dot is matched case-sensitively. An upper-case or other
                // extension matches neither branch, so both image views stay hidden.
                String extension = filename.substring(filename.lastIndexOf(".") + 1);
                if (extension.contains("jpeg") || extension.contains("png") || extension.contains("jpg")) {
                    //Zoom Image Layout
                    ZoomImageView imageView = (ZoomImageView) dialog.findViewById(R.id.imgView);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageURI(uri);


                } else if (extension.contains("gif")) {
                    //GIF Layout
                    ImageView imageView = (ImageView) dialog.findViewById(R.id.imgViewgif);
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(MediaUtils.imagePaths.get(position))
                            .placeholder(R.drawable.overlay)
                            .crossFade()
                            .into(imageView);
                }

                //Share Image Button
                shareButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
                        Uri.fromFile(new File(uri.getPath()));
                        share.setType("image/*");
                        // From API 23 up, the file goes through the FileProvider with the fixed
                        // authority "creative.tech.videoeditor.provider"; older versions share a
                        // plain file URI.
                        if (Build.VERSION.SDK_INT >= 23) {
                            shareUri = FileProvider.getUriForFile(getActivity(), "creative.tech.videoeditor.provider", new File(uri.getPath()));
                        } else {
                            shareUri = Uri.fromFile(new File(uri.getPath()));
                        }
                        share.putExtra(Intent.EXTRA_STREAM, shareUri);
                        startActivity(Intent.createChooser(share, "Share Image using"));
                    }

                });


                //Delete Image Button
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The MediaStore row whose DATA column equals the path is removed before
                        // the file itself. The list is then cleared and reloaded from
                        // videoRootPath/VEditor/Images/, and a new adapter is set so the grid
                        // positions match the new list.
                        if (MediaUtils.imagePaths.contains(MediaUtils.imagePaths.get(position))) {
                            getActivity().getContentResolver()
                                    .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Images.Media.DATA + "=?",
                                            new String[]{MediaUtils.imagePaths.get(position)});

                            MediaUtils.deleteRecursively(new File(MediaUtils.imagePaths.get(position)));
                            MediaUtils.imagePaths.clear();
                            MediaUtils.loadImageFiles(new File(MediaUtils.videoRootPath + "/" + "VEditor" + "/" + "Images" + "/"));
                            photoAdapter = new ImageGridAdapter(getActivity());
                            photoGrid.setAdapter(photoAdapter);
                            if (MediaUtils.imagePaths.size() == 0) {
                                emptyCard.setVisibility(View.VISIBLE);
                            }
                            dialog.dismiss();
                        }

                    }
                });

                // Returning true consumes every key, including volume keys. Only back acts, by
                // dismissing the dialog.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });
            }

        });


        return view;
    }
}

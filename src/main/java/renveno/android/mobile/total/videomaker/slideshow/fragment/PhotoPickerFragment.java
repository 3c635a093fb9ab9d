/*
 * Shows the device's MediaStore images in a grid, grouped by folder, and lets the user switch
 * folders from a popup or take a new photo with the camera. onCreate builds both adapters over the
 * one folders list and starts LoadPhotosTask. The task fills that same list on the main thread in
 * onPostExecute and notifies both adapters. Once loading is done, index 0 of the list is always
 * the all-images folder, and both the popup selection and the camera result rely on that.
 * takePhoto and onActivityResult share cameraFile: it is set before the capture intent starts and
 * read when the result comes back.
 */
package renveno.android.mobile.total.videomaker.slideshow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videomaker.slideshow.PhotoPickerActivity;
import renveno.android.mobile.total.videomaker.slideshow.adapter.DirectoryAdapter;
import renveno.android.mobile.total.videomaker.slideshow.adapter.PhotoAdapter;
import renveno.android.mobile.total.videomaker.slideshow.model.Folder;
import renveno.android.mobile.total.videomaker.slideshow.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The photo picker's grid: MediaStore images in three columns, folder 0 holding all of them with
 * the camera tile first; the button below the grid switches folders.
 */
public class PhotoPickerFragment extends Fragment {
    /**
     * Matched in onActivityResult to recognise the camera's result among any other results this
     * fragment receives.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    private PhotoAdapter photoAdapter;
    private DirectoryAdapter directoryAdapter;
    /**
     * Given to both adapters as the same object. It is refilled in place (clear, then addAll) when
     * loading ends, so every holder of the reference sees the loaded folders.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * The file the camera app is asked to write. takePhoto sets it and onActivityResult checks it,
     * so it must keep its value between the two calls.
     */
    private File cameraFile;

    /**
     * Lets the hosting activity reach the grid adapter; it is null until onCreate has run.
     */
    public PhotoAdapter getAdapter() {
        return photoAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here so the activity can configure the adapter right after setContentView.
        photoAdapter = new PhotoAdapter(getContext(), folders);
        // The popup lists the same folders list, so one load fills both the grid and the popup,
        // and popup positions equal list indexes.
        directoryAdapter = new DirectoryAdapter(getContext(), folders);
        // The grid's camera tile starts a capture through takePhoto.
        photoAdapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
        // The all-images folder name and the GIF flag are read here on the main thread and passed
        // to the task. The cast means this fragment only works inside PhotoPickerActivity, and the
        // flag is read once, at creation.
        new LoadPhotosTask(getContext().getApplicationContext(), getString(R.string.picker_all_image),
                ((PhotoPickerActivity) getActivity()).isShowGif()).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        RecyclerView photoList = (RecyclerView) view.findViewById(R.id.rv_photos);
        // Three photos per row.
        photoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        photoList.setAdapter(photoAdapter);

        final Button switchButton = (Button) view.findViewById(R.id.button_switch_directory);
        // The folder list opens as a popup anchored to the switch button. Modal means it takes
        // input until it is dismissed.
        final ListPopupWindow directoryPopup = new ListPopupWindow(getContext());
        directoryPopup.setAdapter(directoryAdapter);
        directoryPopup.setAnchorView(switchButton);
        directoryPopup.setModal(true);
        directoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                directoryPopup.dismiss();
                // The popup position is also the folders index, because both adapters share the
                // list. The button is relabelled with the chosen folder and the photo adapter
                // switches to it; for example, picking position 0 goes back to all images.
                switchButton.setText(folders.get(position).getName());
                photoAdapter.setFolderIndex(position);
                photoAdapter.notifyDataSetChanged();
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directoryPopup.show();
            }
        });
        return view;
    }

    private void takePhoto() {
        // Goes on only if some app can handle the capture intent; otherwise the tap does nothing.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The photo is written under DCIM/Camera in external storage and named after the
            // current time in milliseconds, for example IMG_1500000000000.jpg. mkdirs creates the
            // directories if they are missing.
            File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            dir.mkdirs();
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            // The camera app gets a content URI from the FileProvider authority rather than a file
            // path. The flag on the next line grants it write access to that URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getContext(), "creative.tech.videoeditor.provider", cameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A taken photo goes first into "all images".
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK && cameraFile.exists()) {
            // The new photo goes only into the all-images folder, at index 0, and not into its
            // bucket's folder. Folder 0's cover is its first photo, so the popup is notified as
            // well as the grid.
            folders.get(0).getPhotos().add(0, new Photo(cameraFile.getPath()));
            photoAdapter.notifyDataSetChanged();
            directoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the MediaStore images, newest first, into "all images" and one folder per bucket in
     * order of first appearance; GIFs only when the picker shows them.
     */
    class LoadPhotosTask extends AsyncTask<Void, Void, List<Folder>> {
        /**
         * Set once in the constructor and read only in doInBackground.
         */
        private Context context;
        private String allName;
        private boolean showGif;

        LoadPhotosTask(Context context, String allName, boolean showGif) {
            this.context = context;
            this.allName = allName;
            this.showGif = showGif;
        }

        @Override
        protected List<Folder> doInBackground(Void... voids) {
            // Index 0 holds all images; further folders are appended as their buckets first
            // appear.
            List<Folder> result = new ArrayList<>();
            Folder all = new Folder(allName);
            result.add(all);
            // Keyed by bucket id while the folder is named by the display name, so two buckets
            // with the same display name stay separate folders.
            HashMap<String, Folder> byBucket = new HashMap<>();
            // The projection order is DATA, BUCKET_ID, BUCKET_DISPLAY_NAME, so getString(0), (1)
            // and (2) below read the path, the bucket id and the bucket name; reordering the
            // projection breaks those indexes. Sorting by DATE_ADDED descending puts the newest
            // first in every folder.
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor gives a list holding only the empty all-images folder.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Lower-cases the path before checking the extension, so "A.GIF" is also
                    // skipped when GIFs are hidden.
                    if (!showGif && path.toLowerCase().endsWith(".gif")) continue;
                    Folder folder = byBucket.get(cursor.getString(1));
                    if (folder == null) {
                        folder = new Folder(cursor.getString(2));
                        byBucket.put(cursor.getString(1), folder);
                        result.add(folder);
                    }
                    // The same Photo object goes into both its bucket's folder and the all-images
                    // folder.
                    Photo photo = new Photo(path);
                    folder.getPhotos().add(photo);
                    all.getPhotos().add(photo);
                }
                cursor.close();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Folder> result) {
            // Runs on the main thread. Refilling the shared list in place, rather than assigning a
            // new one, keeps the adapters pointing at the current data.
            folders.clear();
            folders.addAll(result);
            photoAdapter.notifyDataSetChanged();
            directoryAdapter.notifyDataSetChanged();
        }
    }
}

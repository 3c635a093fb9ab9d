/*
 * Shows the selected images in a three-column grid backed by SelectedAdapter, where they can be
 * reordered by dragging, then turns each path in MediaUtils.thumbPaths into a screen-sized still
 * for the slideshow. Pressing done starts ArrangeTask. The task first drops edited paths. For each
 * remaining path it calls resizeImage (scale to the screen, apply EXIF rotation, write a temporary
 * file), puts the result on a blurred screen-sized backdrop and writes it with saveTempImage,
 * whose paths collect in MediaUtils.tempPaths in processing order. When the task ends it opens
 * SlideShowImageActivity.
 */
package renveno.android.mobile.total.videomaker.slideshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videomaker.slideshow.adapter.SelectedAdapter;
import renveno.android.mobile.total.videomaker.slideshow.utils.BitmapBlur;
import renveno.android.mobile.total.videomaker.slideshow.widget.EmptyRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DynamicGridView1 extends AppCompatActivity {

    private EmptyRecyclerView videoAlbumView;
    private SelectedAdapter gridAdapter;
    private Toolbar toolbar;
    private RelativeLayout tempLayout;
    private FrameLayout tempFrame;
    private ImageView tempImage;

    /**
     * Returns the BitmapFactory inSampleSize for an image whose bounds are in imageOptions. It
     * starts from the smaller of the two rounded side ratios, then raises it until the pixel count
     * is at most twice the requested area. Example: bounds 4000x3000 with a 1000x500 request give
     * ratios 6 (height) and 4 (width), so 4; 12,000,000 / 16 = 750,000 is under the cap of
     * 1,000,000, so 4 is returned. Bounds of -1 from an undecodable file leave it at 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options imageOptions, int screenWidth, int screenHeight) {
        int sampleSize = 1;
        // Raw height and width of image
        final int height = imageOptions.outHeight;
        final int width = imageOptions.outWidth;
        if (height > screenHeight || width > screenWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) screenHeight);
            final int widthRatio = Math.round((float) width / (float) screenWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we need to
        // increase the sample size again.
        // Anything more than 2x the requested pixels we'll sample down further
        final float totalPixels = width * height;
        final float totalReqPixelsCap = screenWidth * screenHeight * 2;
        // Each step tries the next whole number, not the next power of two.
        while ((totalPixels / (sampleSize * sampleSize)) > totalReqPixelsCap) {
            sampleSize++;
        }
        return sampleSize;
    }

    /**
     * Allows drag-reordering only, because movement flags are built for the drag state alone;
     * swipes never start, so onSwiped stays empty. onMove accepts every target, and onMoved, which
     * the helper calls after onMove returns true, passes both holders' current adapter positions
     * to SelectedAdapter.moveItem.
     */
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // All four directions are enabled because an item in a grid can move sideways as well
            // as up and down.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            gridAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Once the drag is released the whole grid is bound again, so every cell is redrawn at
            // its final position after the series of single moves.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                gridAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };

    /**
     * Must run before setupViews, which uses both views found here.
     */
    private void findViews() {
        videoAlbumView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Creates a new SelectedAdapter on a vertical three-column grid and registers list_empty to
     * show when it has no items. It then attaches drag handling and puts the localized title into
     * the toolbar's own TextView while hiding the default action bar title.
     */
    private void setupViews() {
        GridLayoutManager gridManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        gridAdapter = new SelectedAdapter(this);
        videoAlbumView.setLayoutManager(gridManager);
        videoAlbumView.setItemAnimator(new DefaultItemAnimator());
        videoAlbumView.setEmptyView(findViewById(R.id.list_empty));
        videoAlbumView.setAdapter(gridAdapter);
        new ItemTouchHelper(dragCallback).attachToRecyclerView(videoAlbumView);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.arrange_images));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void init() {

    }

    private void onDoneClicked() {
        startArrange();
    }

    /**
     * Checks the grid's item count, not MediaUtils.thumbPaths, before starting the task; with no
     * items it only shows a toast.
     */
    private void startArrange() {

        if (videoAlbumView.getAdapter().getItemCount() > 0) {
            new ArrangeTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_atleast_select_one_pic), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds screen-sized copies of the selected images on a blurred background,
     * stores them in a temp folder and then opens the slideshow screen.
     */
    class ArrangeTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onArrangeDone, both on the main thread.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            // Taken after onPreExecute has removed edited paths, so it counts the paths this loop
            // will process, including any that later fail to resize.
            MediaUtils.selectedCount=MediaUtils.thumbPaths.size();
            Display display = getWindowManager().getDefaultDisplay();
            for (int i = 0; i < MediaUtils.thumbPaths.size(); i++) {
                // Output names use the one-based list index, so a path whose resize returns null
                // leaves a gap in the numbering (image_1, image_3, ...) while tempPaths gets
                // entries only for saved files.
                int id = i + 1;
                String path = resizeImage(MediaUtils.thumbPaths.get(i), display);

                if (path != null) {
                    Bitmap original = BitmapFactory.decodeFile(path);

                    Bitmap blur;
                    // API 17 and later use BitmapBlur.rsBlur; older devices fall back to
                    // BitmapBlur.fastBlur.
                    if (Build.VERSION.SDK_INT >= 17)
                        blur = BitmapBlur.rsBlur(getApplicationContext(), original, 25);
                    else {
                        blur = BitmapBlur.fastBlur(original, 1, 15);
                    }

                    // The blurred copy is stretched to the full display size, ignoring its aspect
                    // ratio, to form the backdrop; DynamicGridView.overlayCentered then combines
                    // it with the unstretched resized image.
                    Bitmap blurbg = Bitmap.createScaledBitmap(blur, display.getWidth(), display.getHeight(), true);
                    Bitmap imagebg = DynamicGridView.overlayCentered(blurbg, original);
                    saveTempImage(imagebg, id);

                    // All four bitmaps are recycled before the next image is decoded, so memory
                    // from one image is released before the next; System.gc only requests a
                    // collection.
                    blur.recycle();
                    original.recycle();
                    blurbg.recycle();
                    imagebg.recycle();
                    System.gc();

                }
            }
            return null;
        }

        /**
         * Runs on the main thread before doInBackground. It shows the progress dialog and empties
         * tempPaths so the list holds only this run's outputs. It also removes from thumbPaths
         * each path that is also in editedPaths, so those images are not processed here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DynamicGridView1.this);
            progressDialog.setMessage(getResources().getString(R.string.lbl_arrange_your_images));
            progressDialog.show();
            MediaUtils.tempPaths.clear();
            for (int j = 0; j < MediaUtils.editedPaths.size(); j++) {
                String path = MediaUtils.editedPaths.get(j);
                if (MediaUtils.thumbPaths.contains(path)) {
                    MediaUtils.thumbPaths.remove(path);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onArrangeDone(aVoid);
        }

        /**
         * Hides the progress dialog and opens SlideShowImageActivity with FLAG_ACTIVITY_CLEAR_TOP,
         * an EXIT extra of true and request code 2.
         */
        protected void onArrangeDone(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            Intent intent = new Intent(DynamicGridView1.this.getApplicationContext(), SlideShowImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT",true);
            startActivityForResult(intent,2);
        }
    }

    /**
     * Scales an image to the device screen size, applies its EXIF rotation
     * and saves the result to a temporary file.
     *
     * @param path input image path
     * @return output with new size image path, or null if the image cannot be decoded
     */
    public String resizeImage(String path, Display display) {
        String transformedPath = null;
        BitmapFactory.Options originalOption = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
        // null, so originalBitmap stays null until the full decode below.
        originalOption.inJustDecodeBounds = true;
        Bitmap originalBitmap = BitmapFactory.decodeFile(path, originalOption);
        int actualHeight = originalOption.outHeight;
        int actualWidth = originalOption.outWidth;
        float maxHeight = display.getHeight();
        float maxWidth = display.getWidth();
        try {
            int currentHeight;
            int currentWidth;
            // Both ratios are width over height; comparing them decides whether the image is
            // taller or wider in shape than the screen.
            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;
            // Lets calculate the image's height and width based on device screen size.
            if (imgRatio < maxRatio) {
                // The height is the screen height less 150 px, and the width is scaled from it.
                currentHeight = (int) (maxHeight - 150);
                // Example: a 1000x3000 image on a 1080x1920 screen gets height 1770 and width 1770
                // / 3000 x 1000 = 590.
                currentWidth = (int) (((float) currentHeight / actualHeight) * actualWidth);
            } else if (imgRatio > maxRatio) {
                // Wider-shaped images take the full screen width and a proportional height: on a
                // 1080x1920 screen (ratio 0.5625) a 3000x4000 image (ratio 0.75) gets 1080 x (1080
                // / 3000 x 4000) = 1440.
                currentHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                currentWidth = (int) maxWidth;
            } else {
                // An image with the screen's exact shape fills it, without the 150 px reduction of
                // the taller case.
                currentHeight = (int) maxHeight;
                currentWidth = (int) maxWidth;
            }

            // The sample size is chosen against the target size, not the screen, so the decoded
            // bitmap is near the size that will be drawn.
            originalOption.inSampleSize = calculateSampleSize(originalOption, currentWidth, currentHeight);
            originalOption.inJustDecodeBounds = false;
            // These options only tune how the decoder handles memory; the final size comes from
            // the drawing below.
            originalOption.inPurgeable = true;
            originalOption.inInputShareable = true;
            originalOption.inTempStorage = new byte[16 * 1024];
            // An OutOfMemoryError in this decode is logged and leaves originalBitmap null, which
            // makes the method return null just below.
            try {
                originalBitmap = BitmapFactory.decodeFile(path, originalOption);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // A file that is no image (bounds -1x-1) or too large to decode gives no output.
            if (originalBitmap == null)
                return null;
            Bitmap transformedBitmap = null;
            try {
                // Blank target of exactly currentWidth x currentHeight that the decoded image is
                // drawn into.
                transformedBitmap = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ee) {
                ee.printStackTrace();
            }

            //Read the image dimensions
            float originalWidth = originalOption.outWidth;
            // After the full decode, outWidth and outHeight hold the decoded, sampled size, so the
            // scale factors below absorb whatever reduction inSampleSize gave.
            float originalHeight = originalOption.outHeight;

            //Stretch the decoded image to the target size
            float scaleX = (float) currentWidth / originalWidth;
            // Width and height are scaled separately, so the drawn image fills the whole target
            // even if the rounded sizes differ slightly from the source shape.
            float scaleY = (float) currentHeight / originalHeight;

            float xTranslation = 0.0f, yTranslation = 0.0f;
            // Scaling and placement both use the target's centre as the pivot.
            xTranslation = currentWidth / 2f;
            yTranslation = currentHeight / 2f;

            Matrix transformation = new Matrix();
            transformation.setScale(scaleX, scaleY, xTranslation, yTranslation);

            Canvas canvas = new Canvas(transformedBitmap);
            canvas.setMatrix(transformation);

            // The decoded bitmap is drawn with its centre on the target's centre and scaled about
            // that point, so its edges land on the target's edges. Example: 750x1000 decoded into
            // 1080x1440 gives scale 1.44 and an offset of (165, 220); after scaling, the left edge
            // is 540 + (165 - 540) x 1.44 = 0. FILTER_BITMAP_FLAG smooths the scaled pixels.
            canvas.drawBitmap(originalBitmap, xTranslation - originalBitmap.getWidth() / 2, yTranslation - originalBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            //Rotate the image according to its EXIF orientation
            try {
                ExifInterface exif = null;
                exif = new ExifInterface(path);

                // EXIF orientation values 6, 3 and 8 mean rotate by 90, 180 and 270 degrees. Any
                // other value, including the default 0 for a missing tag and the mirrored ones,
                // leaves the matrix as identity.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }

                // A 90 or 270 degree turn swaps the output's width and height. If the EXIF data
                // cannot be read, the IOException is logged and the unrotated bitmap is kept.
                transformedBitmap = Bitmap.createBitmap
                        (transformedBitmap, 0, 0
                                , transformedBitmap.getWidth(), transformedBitmap.getHeight()
                                , matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The path is assigned before the write, so it is returned even if writing below
            // fails.
            transformedPath = tempImagePath();
            FileOutputStream out;
            try {
                out = new FileOutputStream(transformedPath);
                // The data are PNG under a .jpg name; BitmapFactory.decodeFile in ArrangeTask
                // reads the format from the file contents, not the extension.
                transformedBitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (ArithmeticException e) {
            // no output
            transformedPath = null;
        }
        return transformedPath;
    }

    /**
     * Writes bitmap as JPEG at quality 80 to image_<id>.jpg in VEditor/temp/Images on external
     * storage, replacing any file of that name left from an earlier run. The path is appended to
     * MediaUtils.tempPaths only after the output stream has opened and compress has run; any
     * exception is logged and the image is skipped.
     */
    public void saveTempImage(Bitmap bitmap, int id) {

        File myDir = new File(Environment.getExternalStorageDirectory().toString()+"/VEditor/temp/Images/");
        myDir.mkdirs();
        String fname = String.format("image_%d.jpg", id);
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            MediaUtils.tempPaths.add(myDir+"/"+fname);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a path in the dot-prefixed VEditor/temp/.Images folder on external storage, creating
     * the folder if needed. The file name is the current time in milliseconds.
     */
    public String tempImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "/VEditor/temp/.Images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Only request code 114 with RESULT_OK is acted on. This screen then finishes with RESULT_OK,
     * which ImageSelectionActivity receives for its request 112 and passes on by finishing too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 114:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * findViews, setupViews and init run in this order because setupViews uses the views that
     * findViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_album);
        findViews();
        setupViews();
        init();
        tempLayout = (RelativeLayout) findViewById(R.id.rlTemp);
        tempFrame = (FrameLayout) findViewById(R.id.frmTemp);
        tempImage = (ImageView) findViewById(R.id.ivTempImage);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_picker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Home acts as the back key and done starts the arrange task. Every item, handled here or not,
     * is also passed to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.done:
                onDoneClicked();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Each return to the foreground binds every grid cell again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }
}

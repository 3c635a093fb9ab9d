/*
 * Shows a set of photos in a three-column grid where the user can add, delete and reorder them,
 * then turns each photo into a screen-sized slide image. Photos arrive from share intents and from
 * the photo picker, are collected in MediaUtils.folderPaths, and are merged into
 * MediaUtils.thumbPaths by showFolderPaths, which rebuilds the grid adapter. The grid callbacks
 * swapItems and onItemDeleted rewrite thumbPaths; deletions are also recorded in editedPaths so
 * that later merges and passes remove those paths again. Done runs ImageProcessingTask, which
 * scales each path through scaleImageToDisplay, sets it over a blurred full-screen copy, saves it
 * with saveTempImage into tempPaths, and then starts SlideShowImageActivity. On API 23 and up,
 * each toolbar action first checks storage permissions, and pendingAction records which action
 * onRequestPermissionsResult should resume.
 */
package renveno.android.mobile.total.videomaker.slideshow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.LevelListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MainActivity;
import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videoeditor.cutter.dialogs.DialogBuilder;
import renveno.android.mobile.total.videomaker.slideshow.utils.BitmapBlur;
import renveno.android.mobile.total.videomaker.slideshow.grid.DeleteImageView;
import renveno.android.mobile.total.videomaker.slideshow.grid.DragController;
import renveno.android.mobile.total.videomaker.slideshow.grid.ImageGridView;
import renveno.android.mobile.total.videomaker.slideshow.grid.GridAdapter;
import renveno.android.mobile.total.videomaker.slideshow.grid.GridItem;
import renveno.android.mobile.total.videomaker.slideshow.picker.PhotoPickerIntent;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class DynamicGridView extends Activity implements View.OnClickListener,
		ImageGridView.GridListener {
	// Request code passed to requestStoragePermission; onRequestPermissionsResult handles only
	// this code itself and hands every other code to super.
	int permissionRequestCode = 10;
	// Static flag that openPhotoPicker sets to true and copies into MediaUtils.paused; this class
	// never sets it back to false.
	public static boolean slideshowRequested = false;
	// One third of the screen width in pixels, computed in onCreate and used as both the width and
	// the height of every GridItem, so the three columns hold square cells (1080 px wide gives
	// 360).
	private int columnWidth;
	// Handed to every GridItem built in showFolderPaths; this class does not fill it itself.
	ArrayList<String> pickedPaths = new ArrayList<String>();
	// Every path deleted from the grid is appended here by onItemDeleted, alongside
	// MediaUtils.editedPaths.
	ArrayList<String> removedPaths = new ArrayList<String>();
	ImageGridView gridView = null;
	// Replaced by the EXTRA_STREAM list when the activity is started with ACTION_SEND_MULTIPLE.
	ArrayList<Uri> sharedUris = new ArrayList<Uri>();
	private RelativeLayout topBar;
	private ImageButton backButton;

	String storagePath;
	// 1 = Done, 2 = add photos, 3 = back. It is set before the permission check so that
	// onRequestPermissionsResult can rerun the same action once access is granted.
	private int pendingAction;

	// Rebuilt from thumbPaths on each showFolderPaths call and handed to a new GridAdapter.
	ArrayList<GridItem> gridItems = null;

	DeleteImageView deleteView = null;
	boolean selectionLocked = false;
	// Passed to gridView.setSwipeEnabled on each rebuild; it stays false in this class.
	boolean swipeEnabled = false;
	GridAdapter gridAdapter = null;
	public String timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy")
			.format(new Date());
	public static Activity activity;

	// Read in onCreate from the default preferences key "AppPremiumAddremove"; it is an empty
	// string when the key is absent.
	String premiumState;
	public static DynamicGridView instance;
	SharedPreferences prefs;

	/**
	 * Computes sample size based on width and height of image
	 * 
	 * @param options
	 *            BitmapFactory options
	 * @param reqWidth
	 *            required width to which we need to scale to
	 * @param reqHeight
	 *            required height to which we need to scale to
	 * @return sample size
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// These are the source bounds from a bounds-only decode. Example: 4000x3000 requested at
		// 1080x810 gives ratios round(3.70)=4 and round(3.70)=4, so 4; then 12,000,000/16 =
		// 750,000 is not above 2*1080*810 = 1,749,600, so the result is 4.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that already fits inside the request keeps a sample size of 1, and only the
		// pixel-area loop below can raise it.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or
			// equal to the requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// This offers some additional logic in case the image has a strange
		// aspect ratio. For example, a panorama may have a much larger
		// width than height. In these cases the total pixels might still
		// end up being too large to fit into memory. So we need to
		// make sure we sample down enough.
		while ((width * height) / (float) (inSampleSize * inSampleSize) > 2 * reqWidth * reqHeight) {
			inSampleSize++;
		}

		return inSampleSize;
	}

	/**
	 * Takes in two bitmaps and returns the centered bitmap
	 * 
	 * @param background
	 *            bitmap the result is drawn on
	 * @param overlay
	 *            bitmap centred on it
	 * @return centered bitmap
	 */
	public static Bitmap overlayCentered(Bitmap background, Bitmap overlay) {
		// The result takes background's size and config. overlay is centered using integer halves:
		// 900x1200 on 1080x1920 lands at (90,360). If overlay is larger, the offsets go negative
		// and it is cropped. Neither input is recycled here.
		Bitmap finalBitmap;

		// create a empty bitmap with the required height and width
		finalBitmap = Bitmap.createBitmap(background.getWidth(),
				background.getHeight(), background.getConfig());
		// The canvas draws into finalBitmap. The background is drawn with an identity matrix, so
		// it covers the result exactly at its own size.
		Canvas drawCanvas = new Canvas(finalBitmap);

		// draw the first bitmap
		drawCanvas.drawBitmap(background, new Matrix(), null);

		// draw the second centered on the first
		drawCanvas.drawBitmap(overlay,
				((background.getWidth() / 2) - (overlay.getWidth() / 2)),
				((background.getHeight() / 2) - (overlay.getHeight() / 2)), null);

		return finalBitmap;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void requestStoragePermission() {
		// Asks for read and write access in one request; the answer arrives in
		// onRequestPermissionsResult under permissionRequestCode.
		ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE }, permissionRequestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// For GridView over full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this has to stay ahead of
		// setContentView below.
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);

		activity = instance;
		DynamicGridView.this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		File storageDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		storagePath = storageDir.toString();

		// Shares the external storage root with other screens through the static
		// MediaUtils.videoRootPath.
		MediaUtils.videoRootPath = storagePath;

		prefs = (SharedPreferences) PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		premiumState = prefs.getString("AppPremiumAddremove", "");

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int devicewidth = metrics.widthPixels;
		// The screen width in pixels is split across the grid's three columns.
		columnWidth = devicewidth / 3;

		RelativeLayout.LayoutParams relative_layout_params = null;

		// Container layout for all the views
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(rl);

		// Top Bar
		topBar = new RelativeLayout(this);
		// The views are built in code, so their ids are set by hand. RelativeLayout rules such as
		// RIGHT_OF, LEFT_OF and BELOW refer to these ids, and onClick dispatches on 102 (Done),
		// 104 (Add) and 105 (Back).
		topBar.setId(101);

		topBar.setPadding(6, 6, 6, 6);

		// The 50dp bar height is converted to pixels, so at a density of 3.0 it is 150 px.
		relative_layout_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
								.getDisplayMetrics()));
		relative_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		rl.addView(topBar, relative_layout_params);

		// Back Button
		backButton = new ImageButton(this);
		backButton.setId(105);

		backButton.setOnClickListener(this);
		backButton.setBackgroundResource(R.drawable.backarrow);
		backButton.setPadding(10, 10, 10, 10);

		// Back icon size and margins, converted from dp to pixels with the same screen density.
		int icn_width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 28, getResources()
						.getDisplayMetrics());

		int icn_padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());

		int title_padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
						.getDisplayMetrics());

		int icn_height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 28, getResources()
						.getDisplayMetrics());

		relative_layout_params = new RelativeLayout.LayoutParams(icn_width,
				icn_height);
		relative_layout_params.setMargins(icn_padding, 1, title_padding, 1);
		relative_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relative_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(backButton, relative_layout_params);
		topBar.setBackgroundColor(Color.rgb(255, 0, 0));

		// Text View
		TextView title = new TextView(this);
		title.setText(getResources().getString(R.string.lbl_arrange_photo));
		title.setTextAppearance(this, R.style.ToolbarText);
		title.setTextColor(Color.rgb(255, 255, 255));
		title.setTypeface(Typeface.create("arial", Typeface.BOLD));
		relative_layout_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relative_layout_params.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
		relative_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
		relative_layout_params.setMargins(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10, getResources().getDisplayMetrics()), 0, 0, 0);
		topBar.addView(title, relative_layout_params);

		ImageButton btnDone = new ImageButton(this);
		btnDone.setId(102);

		btnDone.setOnClickListener(this);

		btnDone.setBackgroundResource(R.drawable.ic_done);
		relative_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_layout_params.setMargins(0, 0, 3, 0);
		relative_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relative_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(btnDone, relative_layout_params);

		// Add Pic
		ImageButton btnAdd = new ImageButton(this);
		btnAdd.setId(104);

		btnAdd.setOnClickListener(this);
		btnAdd.setBackgroundResource(R.drawable.addpic);
		relative_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relative_layout_params.setMargins(10, 10, 5, 10);
		// Add is placed just left of Done, which is pinned to the right edge of the bar.
		relative_layout_params.addRule(RelativeLayout.LEFT_OF, btnDone.getId());
		relative_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(btnAdd, relative_layout_params);

		RelativeLayout mainlayout = new RelativeLayout(this);
		mainlayout.setId(103);
		relative_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		relative_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The grid container fills the space from below the top bar down to the bottom of the
		// screen.
		relative_layout_params.addRule(RelativeLayout.BELOW, topBar.getId());
		rl.addView(mainlayout, relative_layout_params);
		mainlayout.setBackgroundColor(Color.rgb(255, 0, 0));

		RelativeLayout.LayoutParams swipeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		swipeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout llitems = new LinearLayout(this);
		llitems.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		llitems.setOrientation(LinearLayout.VERTICAL);

		gridView = new ImageGridView(this);

		relative_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relative_layout_params.addRule(RelativeLayout.ABOVE, rl.getId());
		relative_layout_params.addRule(RelativeLayout.BELOW, rl.getId());

		mainlayout.addView(gridView, relative_layout_params);

		// Bottom Bar
		final RelativeLayout bottomBar = new RelativeLayout(this);
		bottomBar.setId(106);
		bottomBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
		bottomBar.setPadding(6, 6, 6, 6);

		relative_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 70);
		relative_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addView(bottomBar, relative_layout_params);

		deleteView = new DeleteImageView(this);
		// Levels 0 to 2 all show ic_delete, so the delete target looks the same whatever level
		// DeleteImageView sets.
		LevelListDrawable levelListDrawable = new LevelListDrawable();
		levelListDrawable.addLevel(0, 1,
				getResources().getDrawable(R.drawable.ic_delete));
		levelListDrawable.addLevel(1, 2,
				getResources().getDrawable(R.drawable.ic_delete));
		deleteView.setImageDrawable(levelListDrawable);

		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
				60, 60);
		deleteParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		deleteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, gridView.getId());

		bottomBar.addView(deleteView, deleteParams);

		// Images shared from other apps
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		Uri data = null;
		if (Intent.ACTION_SEND.equals(action)) {
			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (data != null) {
					String filePath = null;
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = this.getContentResolver().query(data,
							filePathColumn, null, null, null);

					if (cursor == null) {
						filePath = data.getPath();
						MediaUtils.folderPaths.add(filePath);
					} else {
						// An empty cursor adds nothing, but the cursor is still closed on the next
						// line.
						if (cursor != null && cursor.moveToFirst()) {
							int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
							filePath = cursor.getString(columnIndex);
							MediaUtils.folderPaths.add(filePath);
						}
						cursor.close();
					}
				}
			}
		}
		// Multiple shared images are handled one URI at a time, in the same way as a single share.
		if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {

			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				sharedUris = intent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				String filePath;
				if (sharedUris != null) {
					for (Uri u : sharedUris) {
						filePath = null;
						filePath = u.getPath();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = this.getContentResolver().query(u,
								filePathColumn, null, null, null);

						if (cursor == null) {
							File file = new File(filePath);
							String fileName = file.getName();
							fileName = FilenameUtils.getExtension(fileName);
							if (fileName.equals("jpg") || fileName.equals("jpeg")
									|| fileName.equals("JPG")
									|| fileName.equals("JPEG")
									|| fileName.equals("PNG")
									|| fileName.equals("png")) {
							}
							MediaUtils.folderPaths.add(filePath);

						} else {
							if (cursor != null && cursor.moveToFirst()) {
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								filePath = cursor.getString(columnIndex);
								File file = new File(filePath);
								String fileName = file.getName();
								fileName = FilenameUtils.getExtension(fileName);
								if (fileName.equals("jpg") || fileName.equals("jpeg")
										|| fileName.equals("JPG")
										|| fileName.equals("JPEG")
										|| fileName.equals("PNG")) {
								}
								MediaUtils.folderPaths.add(filePath);
							}
							cursor.close();
						}
					}
				}
			}
		}

		// Assignment aliases the picker's list rather than copying it, so later edits to
		// thumbPaths change PhotoPickerActivity.selectedPaths too. openPhotoPicker sets paused,
		// which keeps the current list once the picker has been used.
		if (!MediaUtils.paused) {
			MediaUtils.thumbPaths = PhotoPickerActivity.selectedPaths;
		}
		// Both shared images and photos that are already selected reach the grid through this one
		// merge.
		showFolderPaths();
	}

	/**
	 * Adds MediaUtils.folderPaths (shared or picked) after the grid's photos and shows them all.
	 */
	void showFolderPaths() {
		// Paths already in thumbPaths are not added again; instead they show a toast and set
		// recordingFlag. Example: folderPaths [A,B] with thumbPaths [A] gives [A,B] and one toast.
		// folderPaths is not cleared here, so entries from an earlier call count as duplicates on
		// later calls.
		for (int i = 0; i < MediaUtils.folderPaths.size(); i++) {
			String path = MediaUtils.folderPaths.get(i);
			if (MediaUtils.thumbPaths.contains(path)) {
				MediaUtils.recordingFlag = true;
				Toast.makeText(getApplicationContext(),
						R.string.toast_some_pic_add, Toast.LENGTH_SHORT).show();
			} else {
				MediaUtils.thumbPaths.add(path);
			}
		}
		// Drops paths the user deleted from the grid (editedPaths), so a deleted photo does not
		// come back through folderPaths.
		for (int i = 0; i < MediaUtils.editedPaths.size(); i++) {
			String path = MediaUtils.editedPaths.get(i);
			if (MediaUtils.thumbPaths.contains(path)) {
				MediaUtils.thumbPaths.remove(path);
			}
		}

		gridItems = new ArrayList<GridItem>();
		// Each item gets the whole thumbPaths list and its own index; swapItems and onItemDeleted
		// later look up paths by position in the static GridItem.imagePaths.
		for (int i = 0; i < MediaUtils.thumbPaths.size(); i++) {
			gridItems.add(new GridItem(columnWidth, columnWidth, 30,
					R.drawable.item2, MediaUtils.thumbPaths, i,
					MediaUtils.thumbPaths.get(i), pickedPaths, null));

		}

		// The adapter is rebuilt on every call, and the listener, the delete target and a new
		// DragController are attached again.
		gridAdapter = new GridAdapter(this, gridItems);
		gridView.setAdapter(gridAdapter);
		gridView.setNumColumns(3);
		gridView.setSelection(2);
		gridView.setGridListener(this);
		gridView.setDeleteView(deleteView);
		gridView.setDragController(new DragController(this));
		gridView.setSwipeEnabled(swipeEnabled);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the picker started in openPhotoPicker. Code 2 from the slideshow is
		// not acted on here.
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's Done: its photos join this grid.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			showFolderPaths();
		}
	}

	// Each file name is the current time in milliseconds plus ".jpg", placed in the hidden
	// ".Images" folder under VEditor/temp.
	public String newTempImagePath() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), "/VEditor/temp/.Images");

		// mkdirs also creates any missing parent folders.
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		return file.getAbsolutePath() + "/" + fileName;
	}

	/**
	 * This method is to start the image processing
	 */
	public void startImageProcessing() {
		// Counts the adapter's items rather than thumbPaths; the adapter is rebuilt from
		// thumbPaths in showFolderPaths.
		if (gridView.getAdapter().getCount() > 0) {
			new ImageProcessingTask().execute();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.lbl_atleast_select_one_pic),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This inner class is to process the image processes and notify the UI
	 */
	class ImageProcessingTask extends
			AsyncTask<Void, Integer, Void> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
		 */
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(DynamicGridView.this);
			progressDialog
					.setMessage(getResources().getString(R.string.lbl_arrange_your_images));
			progressDialog.show();
			// If any images was edited
			MediaUtils.tempPaths.clear();
			// Deleted paths are removed again before doInBackground reads thumbPaths.
			for (int i = 0; i < MediaUtils.editedPaths.size(); i++) {
				String path = MediaUtils.editedPaths.get(i);
				if (MediaUtils.thumbPaths.contains(path)) {
					MediaUtils.thumbPaths.remove(path);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// count goes up even when a path is skipped, so file numbers follow grid position: if
			// the second photo fails, the files are image_1 and image_3.
			int count = 0;
			MediaUtils.selectedCount = MediaUtils.thumbPaths.size();
			Display display = getWindowManager().getDefaultDisplay();
			for (int i = 0; i < MediaUtils.thumbPaths.size(); i++) {
				count++;
				// The scaled and rotated copy is written to a temp file, and the line below
				// decodes that file again.
				String path = DynamicGridView.this.scaleImageToDisplay(
						MediaUtils.thumbPaths.get(i), display);
				if (path != null) {

					Bitmap original = BitmapFactory.decodeFile(path);

					Bitmap blurImage;

					// Devices on API 17 and up use rsBlur; older ones use fastBlur.
					if (Build.VERSION.SDK_INT >= 17) {
						blurImage = BitmapBlur.rsBlur(
								getApplicationContext(), original, 25);
					} else {
						blurImage = BitmapBlur.fastBlur(original, 1, 15);
					}
					// The blurred image is stretched to the full display size without keeping its
					// aspect ratio, so it fills the screen behind the photo.
					Bitmap scaledBlurImage = Bitmap.createScaledBitmap(
							blurImage, display.getWidth(), display.getHeight(),
							true);

					// original image centered on the scaled blurred one
					Bitmap centered_bitmap = overlayCentered(scaledBlurImage,
							original);

					// saving image
					DynamicGridView.this.saveTempImage(centered_bitmap, count);
					// The bitmaps are recycled only after saveTempImage has compressed them, which
					// frees native memory before the next photo is decoded.
					blurImage.recycle();
					original.recycle();
					scaledBlurImage.recycle();
					centered_bitmap.recycle();

					System.gc();

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			// Opens the slideshow with CLEAR_TOP and the EXIT extra under request code 2.
			Intent intent = new Intent(getApplicationContext(),
					SlideShowImageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Saves the bitmap in .jpg format in the path given
	 * 
	 * @param centered_bitmap
	 *            the image need to be saved
	 * @param id
	 *            id to be appended with image
	 */
	public void saveTempImage(Bitmap centered_bitmap, int id) {
		// Writes into VEditor/temp/Images, which is not the hidden folder that newTempImagePath
		// uses.
		File myDir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/VEditor/temp/Images/");
		myDir.mkdirs();

		// An id of 3 gives "image_3.jpg". Any older file with that name is deleted first, so each
		// run replaces it.
		String fname = String.format("image_%d.jpg", id);
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();

		try {
			FileOutputStream out = new FileOutputStream(file);
			centered_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			// The path is recorded once compress returns, whatever its result; it is added before
			// the stream is closed.
			MediaUtils.tempPaths.add(myDir + "/" + fname);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the input Image to screen dimension, unchanging the aspect ratio
	 * 
	 * @param filePath
	 *            file path of image
	 * @param display
	 *            the width and height of the phone
	 * @return the scaled image path
	 */
	public String scaleImageToDisplay(String filePath, Display display) {
		Bitmap realImage = null;
		int height;
		int width;
		// A bounds-only decode returns no bitmap and only fills outWidth and outHeight.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		realImage = BitmapFactory.decodeFile(filePath, options);

		height = options.outHeight;
		width = options.outWidth;

		// The source size is kept as floats because height and width are reused below to hold the
		// target size.
		float outHeight = height;
		float outWidth = width;

		Matrix matrix;
		try {

			float displayHeight = display.getHeight();
			float displayWidth = display.getWidth();

			// creates the new image
			Bitmap outputBitmap;

			float imageRatio = width / (float) height;

			// Worked numbers on a 1080x1920 display. A 4000x3000 image gives imageRatio 1.33, which
			// is above 0.5625, so factor 0.27 gives a 1080x810 target; a 3000x4000 image (0.75)
			// gives 1080x1440. A 1000x2000 image gives imageRatio 0.5, so it takes this branch
			// with height 1920-150=1770 and width 1770/2000*1000=885.
			if (imageRatio < (displayWidth / displayHeight)) {
				float offset = 150;
				height = (int) (displayHeight - offset);
				width = (int) (height / outHeight * outWidth);
			}
			else if (imageRatio > (displayWidth / displayHeight)) {
				float factor = (displayWidth / outWidth);
				height = (int) (outHeight * factor);
				width = (int) displayWidth;
			}
			else {
				height = (int) displayHeight;
				width = (int) displayWidth;
			}

			// Example: a 4000x3000 source with a 1080x810 target gives sample size 4, so the
			// decode below yields about 1000x750.
			options.inSampleSize = computeSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// A reusable 16 KB scratch buffer for the decoder.
			options.inTempStorage = new byte[16 * 1024];

			try {
				realImage = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// A file that is no image (bounds -1x-1) or too large to decode makes no slide.
			if (realImage == null)
				return null;

			try {
				outputBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				outputBitmap = null;
			}

			// After the full decode, options.outWidth and outHeight hold the sampled size, so the
			// ratios stretch the decoded bitmap onto the target: 1080/1000 = 1.08.
			float ratioX = width / (float) options.outWidth;
			float ratioY = height / (float) options.outHeight;
			float middleX = width / 2.0f;
			float middleY = height / 2.0f;

			matrix = new Matrix();
			// The bitmap is drawn centered and scaled about the center, so it fills the target
			// exactly. Example: 1000x750 drawn at (40,30) on 1080x810 with a scale of 1.08 about
			// (540,405) maps x=40 to 0 and x=1040 to 1080.
			matrix.setScale(ratioX, ratioY, middleX, middleY);
			Canvas canvas = new Canvas(outputBitmap);
			canvas.setMatrix(matrix);
			canvas.drawBitmap(realImage, middleX - realImage.getWidth() / 2,
					middleY - realImage.getHeight() / 2, new Paint(
							Paint.FILTER_BITMAP_FLAG));

			ExifInterface exif;
			try {
				// Applies the EXIF orientation after scaling. Values 6, 3 and 8 rotate by 90, 180
				// and 270 degrees; every other value leaves the matrix as the identity, so the
				// copy keeps its orientation.
				exif = new ExifInterface(filePath);
				int imageOrientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				matrix = new Matrix();
				switch (imageOrientation) {
				case 0:
					break;
				case 6:
					matrix.postRotate(90);
					break;
				case 3:
					matrix.postRotate(180);
					break;
				case 8:
					matrix.postRotate(270);
					break;
				}
				// Rotating by 90 or 270 degrees swaps the sides, so 1080x810 becomes 810x1080. If
				// reading EXIF throws, the unrotated bitmap is kept.
				outputBitmap = Bitmap.createBitmap(outputBitmap, 0, 0,
						outputBitmap.getWidth(), outputBitmap.getHeight(),
						matrix, true);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			String temp = newTempImagePath();
			FileOutputStream fos;

			try {
				fos = new FileOutputStream(temp);
				// PNG is lossless, so the quality value 40 has no effect on the output.
				outputBitmap.compress(Bitmap.CompressFormat.PNG, 40, fos);
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			// The path is returned even if writing failed; null comes back when the image could
			// not be decoded.
			return temp;
		} catch (ArithmeticException ae) {

			return null;
		}

	}

	@Override
	public void onClick(View view) {

		// Below API 23, permissions are granted at install, so each action runs at once. From API
		// 23, both storage permissions must already be granted, or the request is shown and
		// pendingAction reruns the action afterwards.
		int id = view.getId();

		if (id == 102) {
			pendingAction = 1;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			startImageProcessing();
		} else {
				if (ContextCompat.checkSelfPermission(DynamicGridView.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
								DynamicGridView.this,
								Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					startImageProcessing();
				}
				else {
					requestStoragePermission();
				}
			}		
		}
		if (id == 104) {
			pendingAction = 2;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						openPhotoPicker();
					} else {
						if (ContextCompat.checkSelfPermission(DynamicGridView.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
								&& ContextCompat.checkSelfPermission(
										DynamicGridView.this,
										Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							openPhotoPicker();
						}
						else {
							requestStoragePermission();
						}
					}
		}
		// The back button is gated on storage permission in the same way as Done and Add.
		if (id == 105) {
			pendingAction = 3;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				onBackPressed();
			} else {
				if (ContextCompat.checkSelfPermission(DynamicGridView.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(DynamicGridView.this,
								Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					onBackPressed();
				}
				else {
					requestStoragePermission();
				}
			}
		}
	}

	/**
	 * Opens the photo picker
	 */
	public void openPhotoPicker() {

		// If any images was edited
		for (int i = 0; i < MediaUtils.editedPaths.size(); i++) {
			// Deleted paths are removed from thumbPaths, which onCreate may point at
			// PhotoPickerActivity.selectedPaths, before the picker opens. editedPaths is then
			// cleared, so later merges no longer filter those paths.
			String path = MediaUtils.editedPaths.get(i);
			if (MediaUtils.thumbPaths.contains(path)) {
				MediaUtils.thumbPaths.remove(path);
			}
		}
			MediaUtils.recordingFlag = true;
		MediaUtils.editedPaths.clear();

		slideshowRequested = true;
		// With paused set to true, a later onCreate keeps the current thumbPaths instead of taking
		// the picker's list again.
		MediaUtils.paused = slideshowRequested;

		PhotoPickerIntent pickerIntent = new PhotoPickerIntent(
				DynamicGridView.this);
		// Allows up to 100 photos with multi-select; the result comes back under request code 0 in
		// onActivityResult.
		pickerIntent.setMaxCount(100);
		pickerIntent.setMultiSelect(true);
		startActivityForResult(pickerIntent, 0);

	}

	@Override
	public void onBackPressed() {
		// The dialog cannot be cancelled, so only its buttons close it. OK empties thumbPaths and
		// folderPaths so that the next session starts empty, then returns to MainActivity with
		// CLEAR_TOP and finishes this activity.
		exitDialog = new DialogBuilder(this);
		exitDialog
				.setTitle(R.string.dia_alert_title)
				.setMessage(R.string.dia_alert_message)

				.setNegativeButton(R.string.cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				})
				.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MediaUtils.thumbPaths.clear();
						MediaUtils.folderPaths.clear();
						MediaUtils.recordingFlag = false;
						exitDialog.dismiss();

						Intent intent = new Intent(
								getApplicationContext(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT", true);
						startActivity(intent);
						finish();

					}
				}).setCancelable(false)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(final DialogInterface dialog) {

					}
				}).show();

	}
	// Kept in a field so that the anonymous button listeners can dismiss the dialog.
	DialogBuilder exitDialog;

	// GridListener callbacks that need no response here are left empty.
	@Override
	public void onItemClicked() {
	}

	@Override
	public void onItemLongPressed() {
	}

	@Override
	public void onGridLayoutChanged() {
	}

	@Override
	public void onDragStarted(View view, int dragIndex, int anotherIndex) {
	}

	@Override
	public void swapItems(int index1, int index2) {
		// Rebuilds the order from the first num entries of GridItem.imagePaths, then moves path1 to
		// index2 and path2 to index1. Remove-by-value then insert gives a true swap, for example
		// [A,B,C,D] with (1,3) gives [A,C,D,B], then [A,C,B], then [A,D,C,B]. This works only
		// while paths are unique, because remove drops the first equal string.
		int num = gridView.getAdapter().getCount();
		ArrayList<String> temp = new ArrayList<String>();
		temp.clear();
		for (int i = 0; i < num; i++) {
			temp.add(GridItem.imagePaths.get(i));
		}
		String path1 = temp.get(index1);
		String path2 = temp.get(index2);
		temp.remove(path1);
		temp.add(index2, path1);
		temp.remove(path2);
		temp.add(index1, path2);
		// Clearing and refilling the same list object keeps any alias of thumbPaths in step with
		// the new order.
		MediaUtils.thumbPaths.clear();
		MediaUtils.thumbPaths.addAll(temp);
	}

	@Override
	public void onItemDeleted(int position, int itemId) {
		// position indexes the static GridItem.imagePaths. The path is also recorded in
		// editedPaths, so showFolderPaths, ImageProcessingTask and openPhotoPicker remove it again
		// if it reappears.
		String delPath = GridItem.imagePaths.get(position);
		// Checking whether the delPath is available in thumbPaths, then
		// removing the delPath from thumbPaths
		if (MediaUtils.thumbPaths.contains(delPath)) {
			// Removing by value drops only the first matching entry.
			MediaUtils.thumbPaths.remove(delPath);
		}
		removedPaths.add(delPath);
		MediaUtils.editedPaths.add(delPath);
	}

	@Override
	public void onDragEnded(View view, int dragIndex, int anotherIndex) {
	}

	@Override
	public void onDragFinished() {
	}

	@Override
	public void onSelectionCleared() {
	}

	@Override
	public void onGridScrolled() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only the WRITE result at index 0 is checked. If access is denied, or the result array is
		// empty because the request was interrupted, the pending action is dropped.
		if (requestCode != permissionRequestCode) {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		} else if (grantResults.length == 2
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if(pendingAction==1)
				startImageProcessing();
			else if(pendingAction==2)
				openPhotoPicker();
			else if(pendingAction==3)
				onBackPressed();
		}
	}
}

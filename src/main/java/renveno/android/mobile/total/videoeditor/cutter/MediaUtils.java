/*
 * Holds app-wide static state shared across screens, such as media path lists, playback flags and
 * edit range values, plus helpers that format durations, save snapshots and manage folders. Each
 * load method scans one folder, sorts it newest first, deletes near-empty files and appends the
 * rest to the matching static list. None of them clears its list, so callers clear it before
 * reloading, as the video list screen does.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class MediaUtils {
	public static String videoRootPath;
	public static String videoDirectory, outputPath;
	public static String appName = "Video Editor";
	public static  int secondPassProgress=0,theCount,selectedCount=0,selectedIndex;
	public static int durationMs;
	/**
	 * Each list is static and lives as long as the process, so entries added by one screen stay
	 * visible to others until cleared.
	 */
	public static ArrayList<String> gifPaths = new ArrayList<String>();
	public static ArrayList<String> audioPaths = new ArrayList<String>();
	public static ArrayList<String> tempPaths = new ArrayList<String>();
	public static ArrayList<String> imagePaths = new ArrayList<String>();
	public static ArrayList<String> videoPaths = new ArrayList<String>();
	public static ArrayList<String> editedPaths = new ArrayList<String>();
	public static ArrayList<String> thumbPaths = new ArrayList<String>();
	public static ArrayList<String> folderPaths = new ArrayList<String>();

	public static String gcmTokenKey2 = "PREF_GCMTOKEN";
	public static String gcmTokenKey;

	public static boolean paused, playing,recordingFlag,editorOpened;
	public static float audioStart, audioDuration,cropLeft,fastDuration,slowDuration,
			rangeDuration,rangeEnd,rangeStart;
	/**
	 * Evaluates to "Video Editor_PREF", built from appName when the class loads.
	 */
	public static final String prefsName = appName + "_PREF";
	private static SharedPreferences prefs = null;
	/**
	 * Splits milliseconds into hours, minutes and seconds and pads minutes and seconds to two
	 * digits; hours appear only when nonzero and are not padded. Example: 3725000 ms leaves 125000
	 * ms after 1 h, which is 2 min and 5 s, so "1:02:05"; 65000 ms gives "01:05".
	 */
	public static String formatDuration(long ms) {
		int hr = (int) (ms / 3600000);
		int min = (int) (ms % 3600000) / 60000;
		int sec = (int) ((ms % 3600000) % 60000 / 1000);

		String retVal = (hr > 0) ? hr + ":" : "";
		retVal += (min < 10) ? "0" + min : "" + min;
		retVal += ":";
		retVal += (sec < 10) ? "0" + sec : "" + sec;
		return retVal;
	}
	public static void saveSnapshot(Bitmap theBitmap) {
		// The name is timed to the second, so two snapshots in the same second share a name and
		// the later one replaces the earlier.
		String theTime = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
		File bitmapFile;
		File myDir = new File(Environment.getExternalStorageDirectory().toString() + "/VEditor/Images/");
		if (!myDir.exists()) {
			myDir.mkdirs();
		}
		bitmapFile = new File(myDir, String.format("SnapShot_"+theTime+".jpg"));
		// Delete previous bitmap if it exists
		if (bitmapFile.exists()) {
			bitmapFile.delete();
		}
		try {
			// Save the new bitmap
			FileOutputStream out = new FileOutputStream(bitmapFile);
			// Writes a JPEG at quality 80; any exception is printed and not rethrown.
			theBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			// Close the output stream
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes children before their parent because File.delete removes a directory only when it is
	 * empty; a path that does not exist is left alone.
	 */
	public static void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				for (File child : file.listFiles()) {
					deleteRecursively(child);
				}
			}
			file.delete();
		}
	}
	/**
	 * The path is relative to external storage; returns true when the folder already existed or
	 * mkdirs made it, and false only when it is still absent afterwards.
	 */
	public static boolean createFolder(String ref) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ref);
		if (!file.exists()) {
			file.mkdirs();
			  	if (file.exists()) {
					  Log.v("Done directory ", "Path - " + ref);
					  return true;
			  	}else{
					  Log.e("Problem :: ", "Problem creating Image folder");
					  return false;
				}
		}
		return true;
	}

	/**
	 * Gives the same output as formatDuration for every input, e.g. 65000 ms gives "01:05".
	 */
	public static String formatDurationAlt(long ms) {
		int hr = (int) (ms / 3600000);
		int min = (int) (ms % 3600000) / 60000;
		int sec = (int) ((ms % 3600000) % 60000 / 1000);

		String retVal = (hr > 0) ? hr + ":" : "";
		retVal += (min < 10) ? "0" + min : "" + min;
		retVal += ":";
		retVal += (sec < 10) ? "0" + sec : "" + sec;
		return retVal;
	}


	/**
	 * Keeps only names ending in ".gif", case-sensitive, newest first; files of 100 bytes or less
	 * are deleted rather than listed. A null listing, as for a missing folder, only prints "Empty
	 * Folder".
	 */
	public static void loadGifFiles(File rootFolder){
		File[] filesandDirs = rootFolder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".gif");
			}
		});
		if (filesandDirs != null) {
			Arrays.sort(filesandDirs, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			for (File f : filesandDirs) {
				String s = f.toString();
				File file = new File(s);
				if (file.length() > 100) {
					MediaUtils.gifPaths.add(s);
				} else {
					deleteRecursively(file);
				}
				System.out.println(s);
			}
		} else {
			System.out.println("Empty Folder");
		}
	}
	/**
	 * Runs the same scan for ".jpg", ".jpeg" and ".png" names and fills imagePaths, with the same
	 * 100-byte cutoff.
	 */
	public static void loadImageFiles(File rootFolder){
		File[] filesandDirs = rootFolder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".jpg") || name.endsWith(".jpeg")
						|| name.endsWith(".png");
			}
		});
		if (filesandDirs != null) {
			Arrays.sort(filesandDirs, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			for (File f : filesandDirs) {
				String s = f.toString();
				File file = new File(s);
				if (file.length() > 100) {
					MediaUtils.imagePaths.add(s);
				} else {
					deleteRecursively(file);
				}
				System.out.println(s);
			}
		} else {
			System.out.println("Empty Folder");
		}
	}
	/**
	 * Takes every entry with no name filter and uses a 256-byte cutoff when filling videoPaths.
	 */
	public static void loadVideoFiles(File rootFolder){
		File[] filesandDirs = rootFolder.listFiles();
		try{
			// Arrays.sort throws NullPointerException on a null listing; catching it lets the null
			// check below report the empty folder.
			Arrays.sort(filesandDirs, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
		}catch (RuntimeException e ){
			;
		}
		if (filesandDirs != null) {
			for (File f : filesandDirs) {
				String s = f.toString();
				File file = new File(s);
				if (file.length() > 256) {
					MediaUtils.videoPaths.add(s);
				} else {
					deleteRecursively(file);
					Log.i("Invalid Video", "Delete Video");
				}
				System.out.println(s);
			}
		} else {
			System.out.println("Empty Folder");
		}
	}

	/**
	 * Accepts ".mp3" and ".aac" names with a 256-byte cutoff and fills audioPaths newest first.
	 */
	public static void loadAudioFiles(File rootFolder){
		File[] filesandDirs = rootFolder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".mp3") || name.endsWith(".aac");
			}
		});
		if (filesandDirs != null) {
			Arrays.sort(filesandDirs, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			for (File f : filesandDirs) {
				String s = f.toString();
				File file = new File(s);
				if (file.length() > 256) {
					MediaUtils.audioPaths.add(s);
				} else {
					deleteRecursively(file);
				}
				System.out.println(s);
			}
		} else {
			System.out.println("Empty Folder");
		}
	}
}

/*
 * Holds the crop rectangle as static fields, shared by the whole process.
 */
package renveno.android.mobile.total.videoeditor.cutter.cropper;

/**
 * The crop rectangle in video pixels, set by CropActivity before its CropTask reads it.
 */
public class CropParams {
    public static int x, y, width, height;
}

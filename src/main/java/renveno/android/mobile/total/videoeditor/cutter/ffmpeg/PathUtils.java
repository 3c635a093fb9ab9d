/*
 * Slices text between two markers; extractName and extractBetween forward unchanged to
 * substringBetween, so all three agree.
 */
package renveno.android.mobile.total.videoeditor.cutter.ffmpeg;

/**
 * String helpers for file paths and ffmpeg output lines. All three take the text after the last
 * open up to the next close after it, or to the end when close does not follow; a missing open
 * means the text is read from the start. "/a/b/Clip_1.mp4" with "/" and "." gives "Clip_1".
 */
public class PathUtils {

    public static String substringBetween(String str, String open, String close) {
        int at = str.lastIndexOf(open);
        // Start moves past the whole open marker, so a multi-character open is never kept in the
        // result.
        int start = at < 0 ? 0 : at + open.length();
        // Searching for close only from start means a close before the last open is ignored:
        // "a.b/c" with "/" and "." gives "c".
        int end = str.indexOf(close, start);
        return end < 0 ? str.substring(start) : str.substring(start, end);
    }

    public static String extractName(String str, String open, String close) {
        return substringBetween(str, open, close);
    }

    public static String extractBetween(String str, String open, String close) {
        return substringBetween(str, open, close);
    }
}

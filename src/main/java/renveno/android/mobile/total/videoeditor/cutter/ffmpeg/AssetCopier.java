/*
 * Copies everything an InputStream yields into a file path in 8 KB chunks, truncating any file
 * already there.
 */
package renveno.android.mobile.total.videoeditor.cutter.ffmpeg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a stream (the ffmpeg asset) to a file, replacing the file. Both streams are closed.
 */
public class AssetCopier {

    private final InputStream in;
    private final String path;

    public AssetCopier(InputStream in, String path) {
        this.in = in;
        this.path = path;
    }

    public void copy() throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream; a short read writes just the bytes it
            // got.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // In finally, so a failing read or write still releases both handles before the
            // IOException propagates.
            in.close();
            out.close();
        }
    }
}

package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the device's MediaStore provider (authority "media"): the external video, audio and
 * images tables hold the real files under external storage, scanned on each query (type by
 * extension; duration, width and height by ffprobe). A row keeps its _id, and outlives its file
 * until it is deleted; delete removes row and file, insert adds a row for a _data path.
 * Selections: "col=?" / "col=value" terms joined by AND; sort: "col [ASC|DESC], ...".
 */
public class MediaStoreHost extends ContentProvider {
    static final List<String> TABLES = Arrays.asList("video", "audio", "images");
    static final List<List<String>> EXTENSIONS = Arrays.asList(
            Arrays.asList("mp4", "3gp", "mkv", "avi", "webm", "mov", "vob", "flv"),
            Arrays.asList("mp3", "aac", "m4a", "wav", "ogg", "amr", "flac"),
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "_size", "date_added",
            "date_modified", "datetaken", "bucket_id", "bucket_display_name", "duration", "width", "height"};
    static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\?|'[^']*'|[^\\s']+)\\s*");
    private static MediaStoreHost instance;

    private final TreeMap<Long, ContentValues> rows = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        instance = this;
        return true;
    }

    static Uri uriOf(File file) {
        synchronized (instance) {
            instance.scan();
            ContentValues row = instance.find(file.getAbsolutePath());
            if (row == null || row.getAsString("table") == null) throw new IllegalArgumentException("not media " + file);
            return ContentUris.withAppendedId(tableUri(row.getAsString("table")), row.getAsLong("_id"));
        }
    }

    static Uri tableUri(String table) {
        return Uri.parse("content://media/external/" + table + "/media");
    }

    static String tableOf(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        for (int i = 0; i < TABLES.size(); i++)
            if (EXTENSIONS.get(i).contains(name.substring(name.lastIndexOf('.') + 1))) return TABLES.get(i);
        return null;
    }

    static String mimeOf(String path) {
        String table = tableOf(path), ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (table == null) return null;
        ext = ext.equals("jpg") ? "jpeg" : ext.equals("mp3") ? "mpeg" : ext.equals("mkv") ? "x-matroska" : ext;
        return (table.equals("images") ? "image" : table) + "/" + ext;
    }

    /** Adds rows for new files and refreshes the rows of files that still exist. */
    private void scan() {
        File root = Environment.getExternalStorageDirectory();
        try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            for (File f : files.map(java.nio.file.Path::toFile).filter(File::isFile).collect(Collectors.toList())) {
                if (tableOf(f.getName()) != null && find(f.getAbsolutePath()) == null) {
                    ContentValues row = new ContentValues();
                    row.put("_data", f.getAbsolutePath());
                    add(row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (ContentValues row : rows.values()) {
            File f = new File(row.getAsString("_data"));
            if (!f.isFile()) continue;
            row.put("_size", f.length());
            row.put("date_modified", f.lastModified() / 1000);
            row.put("datetaken", f.lastModified());
        }
    }

    private ContentValues find(String path) {
        for (ContentValues row : rows.values()) if (path.equals(row.getAsString("_data"))) return row;
        return null;
    }

    private ContentValues add(ContentValues values) {
        String path = values.getAsString("_data");
        File f = new File(path);
        ContentValues row = new ContentValues();
        row.put("_id", nextId);
        row.put("table", tableOf(path));
        row.put("_display_name", f.getName());
        row.put("title", f.getName().contains(".") ? f.getName().substring(0, f.getName().lastIndexOf('.')) : f.getName());
        row.put("mime_type", mimeOf(path));
        row.put("date_added", System.currentTimeMillis() / 1000);
        row.put("bucket_id", f.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", f.getParentFile().getName());
        row.putAll(values);
        rows.put(nextId++, row);
        return row;
    }

    /** Rows of the table the URI names (one row for an item URI) that match the selection. */
    private List<ContentValues> select(Uri uri, String selection, String[] args) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || !TABLES.contains(seg.get(1))) throw new IllegalArgumentException("unknown URI " + uri);
        scan();
        List<ContentValues> out = new ArrayList<>();
        for (ContentValues row : rows.values()) {
            if (!seg.get(1).equals(row.getAsString("table"))) continue;
            if (seg.size() > 3 && !seg.get(3).equals(row.getAsString("_id"))) continue;
            if (matches(row, selection, args)) out.add(row);
        }
        return out;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        int arg = 0;
        // Only col=value terms joined by AND are understood, and anything else throws, whereas
        // MediaStore takes a full SQL WHERE clause with OR, LIKE, IN and comparisons. Each ? takes
        // the next of args in order, so "width=? AND height=?" with {"640","480"} tests width
        // against 640 and height against 480, always as strings.
        for (String term : selection.split("(?i)\\s+and\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) throw new IllegalArgumentException("unsupported selection " + selection);
            String want = m.group(2).equals("?") ? args[arg++] : m.group(2).replaceAll("^'|'$", "");
            if (!want.equals(row.getAsString(m.group(1)))) return false;
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<ContentValues> found = select(uri, selection, args);
        String[] columns = projection != null ? projection : COLUMNS;
        if (Arrays.asList(columns).contains("duration") || Arrays.asList(columns).contains("width")
                || Arrays.asList(columns).contains("height")) {
            for (ContentValues row : found) {
                File f = new File(row.getAsString("_data"));
                if (!f.isFile()) continue;
                Host.Probe p = Host.probe(f);
                if (p.durationMs >= 0) row.put("duration", p.durationMs);
                if (p.video) {
                    row.put("width", p.width);
                    row.put("height", p.height);
                }
            }
        }
        if (sort != null) found.sort(order(sort));
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A column outside COLUMNS throws, although the real provider offers many more,
                // such as orientation.
                if (!Arrays.asList(COLUMNS).contains(columns[i]))
                    throw new IllegalArgumentException("no column " + columns[i]);
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Comparator<ContentValues> order(String sort) {
        Comparator<ContentValues> order = null;
        // Only column names with an optional ASC or DESC are read, where MediaStore takes a SQL
        // ORDER BY clause. Numbers compare by value, other values by their text, and nulls come
        // first, so "duration DESC" puts 90000 before 5000 and rows with no duration last.
        for (String term : sort.trim().split("\\s*,\\s*")) {
            String[] w = term.split("\\s+");
            Comparator<ContentValues> c = Comparator.comparing(row -> row.get(w[0]),
                    Comparator.nullsFirst((a, b) -> a instanceof Number && b instanceof Number
                            ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                            : a.toString().compareTo(b.toString())));
            if (w.length > 1 && w[1].equalsIgnoreCase("DESC")) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        return order;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> seg = uri.getPathSegments();
        String path = values.getAsString("_data");
        if (seg.size() != 3 || !TABLES.contains(seg.get(1)) || path == null) return null;
        scan();
        ContentValues row = find(path);
        if (row == null) {
            row = add(values);
            row.put("table", seg.get(1));
        }
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> found = select(uri, selection, args);
        for (ContentValues row : found) {
            rows.remove(row.getAsLong("_id"));
            new File(row.getAsString("_data")).delete();
        }
        return found.size();
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> found = select(uri, selection, args);
        for (ContentValues row : found) row.putAll(values);
        return found.size();
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<ContentValues> found = select(uri, null, null);
        return uri.getPathSegments().size() > 3 && !found.isEmpty() ? found.get(0).getAsString("mime_type") : null;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = select(uri, null, null);
        if (uri.getPathSegments().size() < 4 || found.isEmpty()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(found.get(0).getAsString("_data")), ParcelFileDescriptor.parseMode(mode));
    }
}

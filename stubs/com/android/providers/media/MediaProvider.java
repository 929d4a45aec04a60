// Stand-in for the device's media store under Robolectric, written from the queries this app makes.
package com.android.providers.media;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's media store (authority "media") under Robolectric, which has none.
 * Its images table holds the real image files found under the emulated Pictures folder plus the
 * rows the app inserts. It answers queries on .../images/media[/id] (selections of "col=?" and
 * "col LIKE ?" terms joined by AND, ordered by one column), insert, update, delete, openFile and
 * MediaStore.createDeleteRequest. Other tables (thumbnails) are empty. The start command and the
 * tests register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "bucket_display_name",
            "date_added", "date_modified", "orientation", "mime_type", "_size"};
    /**
     * Only col=value and col LIKE value terms are read, each ANDed with the rest; OR, IN,
     * comparisons and brackets are skipped without error, whereas the media store passes the whole
     * selection to SQLite.
     */
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(=|LIKE)\\s*(\\?|'[^']*'|\\S+)", Pattern.CASE_INSENSITIVE);

    private final Map<Long, ContentValues> rows = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds a row for each image file under Pictures that has none yet. */
    private void scan() {
        Set<String> known = new HashSet<>();
        for (ContentValues row : rows.values()) {
            known.add(row.getAsString("_data"));
        }
        List<File> dirs = new ArrayList<>();
        // Only Pictures and its subfolders are indexed, and at every query; the media store
        // indexes all shared storage through its scanner.
        dirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        for (int i = 0; i < dirs.size(); i++) {
            File[] files = dirs.get(i).listFiles();
            if (files == null) {
                continue;
            }
            java.util.Arrays.sort(files);
            for (File file : files) {
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                if (file.isDirectory()) {
                    dirs.add(file);
                } else if (mime != null && mime.startsWith("image/") && !known.contains(file.getAbsolutePath())) {
                    ContentValues row = new ContentValues();
                    row.put("_data", file.getAbsolutePath());
                    row.put("_display_name", file.getName());
                    row.put("date_added", file.lastModified() / 1000);
                    row.put("date_modified", file.lastModified() / 1000);
                    row.put("orientation", "0");
                    row.put("mime_type", mime);
                    row.put("_size", file.length());
                    add(row);
                }
            }
        }
    }

    private long add(ContentValues row) {
        long id = nextId++;
        row.put("_id", id);
        row.put("bucket_display_name", new File(row.getAsString("_data")).getParentFile().getName());
        rows.put(id, row);
        return id;
    }

    /** The rows of an images/media uri (one row when it ends with an id) that match the selection. */
    private List<ContentValues> select(Uri uri, String selection, String[] args) {
        List<ContentValues> found = new ArrayList<>();
        if (!uri.getPath().contains("/images/media")) {
            return found;
        }
        String last = uri.getLastPathSegment();
        for (ContentValues row : rows.values()) {
            if (TextUtils.isDigitsOnly(last) && !last.equals(row.getAsString("_id"))) {
                continue;
            }
            boolean match = true;
            int arg = 0;
            Matcher term = TERM.matcher(selection == null ? "" : selection);
            while (match && term.find()) {
                String value = term.group(3).equals("?") ? args[arg++] : term.group(3).replace("'", "");
                String actual = row.getAsString(term.group(1));
                if (term.group(2).equals("=")) {
                    match = value.equals(actual);
                } else {
                    String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                    match = actual != null && actual.matches("(?i)" + regex);
                }
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        scan();
        List<ContentValues> found = select(uri, selection, selectionArgs);
        if (!TextUtils.isEmpty(sortOrder)) {
            // Only the first column of sortOrder counts; later columns and a LIMIT clause are
            // ignored, unlike SQLite's ORDER BY.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> by = (a, b) -> {
                Object x = a.get(order[0]);
                Object y = b.get(order[0]);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                if (x instanceof Number && y instanceof Number) {
                    return Long.compare(((Number) x).longValue(), ((Number) y).longValue());
                }
                return x.toString().compareTo(y.toString());
            };
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
        }
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Without _data the file goes to <external storage>/<relative_path><_display_name>. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_data")) {
            File file = new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + row.getAsString("_display_name"));
            row.put("_data", file.getAbsolutePath());
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, add(row));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = select(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            // Values are merged unchecked, and a new _display_name or relative_path moves no file,
            // unlike the media store.
            row.putAll(values);
        }
        return found.size();
    }

    /** Removes the rows and their files, as the media store does. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = select(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            rows.remove(row.getAsLong("_id"));
            new File(row.getAsString("_data")).delete();
        }
        return found.size();
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<ContentValues> found = select(uri, null, null);
        // For images/media the media store answers with the collection type; here a collection
        // gives a type only when exactly one row matches.
        return found.size() == 1 ? found.get(0).getAsString("mime_type") : null;
    }

    /** The file of an images/media/<id> row; a write creates its folders. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        synchronized (this) {
            row = rows.get(ContentUris.parseId(uri));
        }
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(row.getAsString("_data"));
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** MediaStore.createDeleteRequest asks for the system's confirmation, here an empty PendingIntent. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Any method gets the same empty PendingIntent, so no confirmation is shown and nothing is
        // deleted, unlike the createDeleteRequest intent, which shows a system dialog.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}

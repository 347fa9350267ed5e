/*
 * A ContentProvider registered under the media store authority that keeps the DATA path of each
 * inserted row in a list. insert returns the URI with the path's 1-based place appended. query
 * looks up its first selection argument among those paths and returns a single _ID row, or no row.
 */
package melriren.anime.tattoos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's media database, which takes the file paths that the app
 * registers (Robolectric's own refuses them). A row's id is its place in the list, from 1.
 */
public class MediaStoreDouble extends ContentProvider {
    /**
     * Belongs to this provider instance, and install registers a new instance, so paths inserted
     * in an earlier test are not seen.
     */
    private final List<String> paths = new ArrayList<String>();

    static void install() {
        Robolectric.setupContentProvider(MediaStoreDouble.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
        // Only selectionArgs[0] is compared; the selection text and projection play no part.
        if (paths.contains(selectionArgs[0])) {
            // indexOf finds the first match, so a path inserted twice answers with its first id:
            // for paths [a, b, a], a query for a gives 1.
            cursor.addRow(new Object[] {paths.indexOf(selectionArgs[0]) + 1});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The id is the list size after the add: the third insert gets id 3, the same id a later
        // query for that path returns.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

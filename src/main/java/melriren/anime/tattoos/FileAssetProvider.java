/*
 * Serves the app's bundled assets through a read-only content provider, with each URI path naming
 * an asset file. The asset manager is fetched once in onCreate and then shared by the open and
 * query methods. Both open methods return the asset's file descriptor, and query builds a one-row
 * cursor with its name, its size when known, a type and a data value. Every type it reports is
 * image/jpeg, and its write operations change nothing.
 */
package melriren.anime.tattoos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; the open and query methods all read through it.
     */
    private AssetManager assets;

    /**
     * The URI fills the format argument of the unable_to_open_file string.
     */
    private static String getOpenErrorMessage(Uri uri){
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return(true);
    }

    @Override
    public String getType(Uri uri) {
        // The same type is reported for any URI, whatever the file is.
        return("image/jpeg");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever removed, so zero rows is reported.
        return(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return(null);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Reads are served by the asset-descriptor methods below, so this plain descriptor path
        // returns nothing.
        return(null);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri,
                                                  String mimeTypeFilter,
                                                  Bundle opts)
            throws FileNotFoundException {
        // Drops the leading slash to get a path relative to the assets root, e.g. path
        // "/img/a.jpg" becomes "img/a.jpg".
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try {
            // mimeTypeFilter and opts are ignored, so this hands back the same descriptor that
            // openAssetFile gives.
            return(
                    assets.openFd(
                            path
                    )
            );
        } catch (IOException e) {
            // Any failure to open, such as a missing asset, surfaces as FileNotFoundException.
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        // The mode is ignored and the descriptor only allows reading.
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try {
            // openFd works only for assets stored uncompressed in the package.
            return(assets.openFd(path));
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        // Stays zero when the asset cannot be opened or its length is zero.
        long assetSize = 0;

        if (path != null) {
            try {
                // Opened only to read its length, then closed right away.
                AssetFileDescriptor afd = assets.openFd(path);

                if (afd != null) {
                    assetSize = afd.getLength();

                    try {
                        afd.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            } catch (IOException e) {
                // ignore
            }
        }

        String[] columns= new String[]{OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA};

        // With no known size the SIZE column is left out instead of reporting 0, e.g. a missing
        // asset yields three columns.
        if (assetSize==0){
            columns= new String[]{OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA};
        }


        MatrixCursor c = new MatrixCursor(columns);

        if (assetSize==0) {
            // Values must follow the column order; display name and data both use the last
            // segment, e.g. "a.jpg".
            c.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg",
                    uri.getLastPathSegment()});
        }else{
            c.addRow(new Object[]{uri.getLastPathSegment(), assetSize, "image/jpeg",
                    uri.getLastPathSegment()});
        }

        return(c);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        return(0);
    }
}

/*
 * Serves files from the app's assets through a content provider, mapping each URI path to an asset
 * name. onCreate caches the AssetManager that the open methods and query use, so they rely on it
 * having run first. Opening returns the asset manager's descriptor, and a failed open is reported
 * as FileNotFoundException with a localized message. query returns one row with name, type and
 * data columns, plus a size column when the asset's length can be read. Insert, delete and update
 * change nothing.
 */
package com.mivorio.dev518376.app526584;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    /**
     * Builds the error text from a string resource with the URI as its argument, fetched through
     * the application context rather than this provider's own.
     */
    private static String unableToOpenMessage(Uri uri) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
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

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever asset it names.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Not using this function
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Asset path is the URI path without its leading slash
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        try {
            // Any IOException from openFd, such as for a missing asset, is rethrown as
            // FileNotFoundException, the checked exception this method declares.
            return assetManager.openFd(path);
        } catch (IOException ignore) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Same lookup as openAssetFile; the MIME filter and options are not consulted.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        try {
            return assetManager.openFd(path);
        } catch (IOException ignore) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] defaultProjection = new String[] {
                "_display_name",
                "mime_type",
                "_data"
        };
        // Size column is only reported when the asset length is known
        long length = 0;
        String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                // The descriptor is opened only to read its length and is closed straight after.
                AssetFileDescriptor aFD = assetManager.openFd(path);
                if (aFD != null) {
                    length = aFD.getLength();
                    try {
                        aFD.close();
                    } catch (IOException ignore) {
                        // Ignore problems here.
                    }
                }
            } catch (IOException ignore) {
            }
        }
        // For example, a 2048-byte asset yields four columns with _size 2048, while a missing
        // asset leaves length at 0 and the row has no _size.
        if (length != 0) {
            defaultProjection = new String[]{
                    "_display_name",
                    "_size",
                    "mime_type",
                    "_data"
            };
        }

        MatrixCursor matrixCursor = new MatrixCursor(defaultProjection);
        if (length != 0) {
            // Display name and _data both use the URI's last path segment; each row's values must
            // follow the column order chosen above.
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()
            });
        } else {
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
            });
        }
        return matrixCursor;
    }

}

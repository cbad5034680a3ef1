/*
 * Content provider that serves files from the app's assets, using the URI path without its leading
 * slash as the asset name. Both open methods return an asset file descriptor or throw
 * FileNotFoundException with a localized message naming the URI. query builds a one-row cursor
 * with the display name, the MIME type and the size when it is known. Every item is reported as
 * image/jpeg, and insert, update and delete change nothing.
 */
package com.mivorio.dev623845.app692430;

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

    /**
     * Set in onCreate; every read below depends on it.
     */
    private AssetManager assetManager;

    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return "image/jpeg";
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: a URI path of "/img/a.jpg" becomes the asset name "img/a.jpg". openFd fails on
        // compressed assets, and that failure is reported here as FileNotFoundException.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return this.assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return this.assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    /**
     * Opens the asset only to read its length and closes the descriptor immediately. A failure to
     * open leaves the length at 0.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String assetPath = uri.getPath().substring(1);
        long assetLength = 0;
        if (assetPath != null) {
            try {
                AssetFileDescriptor fd = this.assetManager.openFd(assetPath);
                if (fd != null) {
                    assetLength = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e2) {
            }
        }
        // A length of 0 drops the _size column, so an asset that is empty and one that cannot be
        // opened look the same. Example: ".../img/a.jpg" of 2048 bytes gives the row ("a.jpg",
        // 2048, "image/jpeg", "a.jpg").
        MatrixCursor cursor = new MatrixCursor(assetLength == 0 ? new String[]{"_display_name", "mime_type", "_data"} : new String[]{"_display_name", "_size", "mime_type", "_data"});
        cursor.addRow(assetLength == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), Long.valueOf(assetLength), "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}

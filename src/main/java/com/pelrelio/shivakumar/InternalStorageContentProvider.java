/*
 * Backs a content Uri with a single file in the app's private files directory, so that another app
 * can write to it through openFile. onCreate creates the file ahead of time; openFile creates it
 * again if it is missing and opens it read-write whatever mode is asked for. query and insert
 * return null, delete and update return 0, and getType reports JPEG for any Uri.
 */
package com.pelrelio.shivakumar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pelrelio.shivakumar.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the camera app write a photo into this app's private files directory when external storage
 * is not mounted. Every Uri maps to the file named by Constants.TEMP_PHOTO_FILE_NAME, read at call
 * time because Accounts renames it for each new photo.
 */
public class InternalStorageContentProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelrelio.shivakumar.internalstorage/");

    @Override
    public boolean onCreate() {
        // getContext() is already set when the framework calls onCreate; returning false marks the
        // provider as failed to start.
        try {
            tempFile().createNewFile();
            return true;
        } catch (IOException e) {
            if (Constants.SHOW_LOG) Log.e(Constants.TAG, "InternalStorageContentProvider: cannot create temp file", e);
            return false;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = tempFile();
        // The file name is read on each call, so the file currently named may never have been
        // created; it is created here first.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException("Cannot create " + file + ": " + e.getMessage());
            }
        }
        // The mode argument is ignored. MODE_CREATE would also create the file, but the check
        // above turns an IOException into a FileNotFoundException that carries the cause.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    private File tempFile() {
        return new File(getContext().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
    }

    @Override
    public String getType(Uri uri) {
        // Fixed for every Uri, with no lookup.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only file access is supported; these calls return null or 0 and change nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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

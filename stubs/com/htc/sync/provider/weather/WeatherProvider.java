/*
 * Stand-in for the phone's weather sync provider (authority com.htc.sync.provider.weather), an
 * outside app's content provider: it keeps the current weather row the weather app last wrote
 * and answers queries with it. Tests register it with Robolectric.setupContentProvider.
 */
package com.htc.sync.provider.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class WeatherProvider extends ContentProvider {
    private final ContentValues mCurrent = new ContentValues();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Writes (and keeps) the given columns of the current weather. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mCurrent.putAll(values);
        return uri;
    }

    /** One row of the requested columns, none while nothing was written. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (mCurrent.size() > 0) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = mCurrent.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

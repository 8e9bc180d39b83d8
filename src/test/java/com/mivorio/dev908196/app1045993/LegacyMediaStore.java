// Test-only: stands in for the platform's media store as it serves an app that targets SDK 28
// (legacy storage, which this app's WRITE_EXTERNAL_STORAGE copies rest on): a row is inserted
// with its file's _data path and found again by it. Robolectric's own media provider refuses
// _data, as the platform does for apps on scoped storage.
package com.mivorio.dev908196.app1045993;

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

public class LegacyMediaStore extends ContentProvider
{
	/**
	 * A row's id is its list index plus one, so the first inserted path has id 1.
	 */
	private final List<String> paths = new ArrayList<String>();

	static void install() {
		Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the _data value is kept; other columns are ignored.
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri, projection, selection and sort order are ignored: one row with its _id is
		// returned for each stored path equal to selectionArgs[0], which must be present.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
		for (int i = 0; i < paths.size(); i++)
			if (paths.get(i).equals(selectionArgs[0]))
				cursor.addRow(new Object[] {i + 1});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Nothing is stored beyond the paths, so updates and deletes report zero rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}

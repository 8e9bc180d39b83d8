/*
 * A ContentProvider that serves files from the app's assets, using the URI path without its
 * leading slash as the asset name. Both open-asset methods return the asset's file descriptor and
 * turn an open failure into FileNotFoundException. query returns one row with a display name, a
 * MIME type, a data value and, when the length could be read, a size. Every type is reported as
 * image/jpeg, and insert, delete, update and openFile do nothing. onCreate sets the asset manager
 * that the other calls need.
 */
package com.mivorio.dev908196.app1045993;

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

public class FileAssetProvider extends ContentProvider
{
	private AssetManager assetManager;

	private static String createErrorMessage(Uri uri) {
		return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Drops the leading slash, so a path "/images/a.jpg" names the asset "images/a.jpg".
		String fileName = uri.getPath().substring(1);
		if (fileName == null)
			throw new FileNotFoundException(createErrorMessage(uri));

		try {
			// AssetManager.openFd throws IOException for compressed assets, which surfaces here as
			// FileNotFoundException.
			return assetManager.openFd(fileName);
		} catch (IOException ex) {
			throw new FileNotFoundException(createErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String fileName = uri.getPath().substring(1);
		if (fileName == null)
			throw new FileNotFoundException(createErrorMessage(uri));

		try {
			return assetManager.openFd(fileName);
		} catch (IOException ex) {
			throw new FileNotFoundException(createErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// 0 means the length is unknown, and then the SIZE column is left out.
		long assetFileLength = 0;

		String fileName = uri.getPath().substring(1);
		if (fileName != null) {
			AssetFileDescriptor afd = null;
			try {
				// The descriptor is opened only to read the length and is closed in the finally
				// block.
				afd = assetManager.openFd(fileName);
				if (afd != null)
					assetFileLength = afd.getLength();
			} catch (IOException ex) {
				// Ignore
			} finally {
				try { if (afd != null) afd.close(); } catch (IOException ex) { }
			}
		}

		// The column sets and the row arrays below must stay in the same order.
		String[] cols = (assetFileLength == 0) ?
				new String[]{
						OpenableColumns.DISPLAY_NAME,
						MediaStore.Files.FileColumns.MIME_TYPE,
						MediaStore.MediaColumns.DATA} :
				new String[]{
						OpenableColumns.DISPLAY_NAME,
						OpenableColumns.SIZE,
						MediaStore.Files.FileColumns.MIME_TYPE,
						MediaStore.MediaColumns.DATA};

		MatrixCursor resultCursor = new MatrixCursor(cols);

		Object[] row = (assetFileLength == 0) ?
				new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
				new Object[]{uri.getLastPathSegment(), assetFileLength, "image/jpeg", uri.getLastPathSegment()};

		resultCursor.addRow(row);
		return resultCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

/*
 * Serves files bundled in the app's assets to other apps through a content provider, using the URI
 * path without its leading slash as the asset name. onCreate caches the AssetManager, which the
 * open and query methods need, so it must run first. The open methods return a descriptor for the
 * asset or throw FileNotFoundException with a localized message, and query describes the asset in
 * a one-row cursor. Insert, update and delete change nothing.
 */
package com.mivorio.dev113735.app407068;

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
	 * Set in onCreate and shared by openAssetFile, openTypedAssetFile and query.
	 */
	private AssetManager assets;

	/**
	 * Inserts the URI into the unable_to_open_file string resource for FileNotFoundException
	 * messages.
	 */
	private static String createErrorMessage(Uri uri) {
		return MivorioApplication.getAppResources().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as JPEG whatever the asset holds; query uses the same type.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		this.assets = getContext().getAssets();

		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		// strip the leading '/' to get the asset path
		String assetFilename = uri.getPath().substring(1);

		if (assetFilename != null) {
			try {
				// For example, path "/img/a.jpg" opens asset "img/a.jpg"; a missing asset raises
				// IOException.
				return this.assets.openFd(assetFilename);
			} catch (IOException e) {
				// ignore; throw same Exception for all errors
			}
		}

		// Reached when opening failed, so callers see one exception type.
		throw new FileNotFoundException(createErrorMessage(uri));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri,
			String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String assetFilename = uri.getPath().substring(1);

		if (assetFilename != null) {
			try {
				// mimeTypeFilter and opts are not consulted.
				return this.assets.openFd(assetFilename);
			} catch (IOException e) {
				// ignore; throw same Exception for all errors
			}
		}

		throw new FileNotFoundException(createErrorMessage(uri));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String assetFilename = uri.getPath().substring(1);
		long assetLength = 0L;

		if (assetFilename != null) {
			try {
				// Opened only to read its length, then closed straight away.
				AssetFileDescriptor assetFd = this.assets.openFd(assetFilename);
				if (assetFd != null) {
					assetLength = assetFd.getLength();
					assetFd.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}

		String[] columns;
		// A length of 0 (asset unopenable or empty) drops the _size column instead of reporting 0;
		// a 2048-byte "/img/a.jpg" yields row {a.jpg, 2048, image/jpeg, a.jpg}.
		if (assetLength == 0L) {
			columns = new String[] { "_display_name",
					"mime_type", "_data" };
		} else {
			columns = new String[] { "_display_name",
					"_size", "mime_type",
					"_data" };
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		if (assetLength == 0L) {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg",
					uri.getLastPathSegment() });
		} else {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), assetLength, "image/jpeg",
					uri.getLastPathSegment() });
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}

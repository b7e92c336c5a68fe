/*
 * Checks the content provider that serves bundled asset files by URI, where the path after the
 * authority is the asset path. For an existing photo, a query returns one row with display name,
 * size, MIME type and data, and both open methods return descriptors whose length matches the
 * asset. For a missing asset, the row has no _size column, and both open methods throw
 * FileNotFoundException naming the URI.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * Base URI of the provider; GalleriesTest reuses it to build the URIs it expects in share
     * intents.
     */
    static final String BASE = "content://com.mivorio.dev113735.app407068.provider.FileAssetProvider/";

    @Test
    public void servesABundledPhoto() throws Exception {
        // Registers the provider under its authority, so the ContentResolver query below is routed
        // to this instance.
        FileAssetProvider provider = Robolectric.setupContentProvider(FileAssetProvider.class,
                "com.mivorio.dev113735.app407068.provider.FileAssetProvider");
        Uri uri = Uri.parse(BASE + "Gallery49187/gallery_407068_113735_49187/photo_1.jpg");
        // The expected size is read straight from the AssetManager, so the test holds no fixed
        // byte count.
        long size = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Gallery49187/gallery_407068_113735_49187/photo_1.jpg").getLength();

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
        assertEquals(size, cursor.getLong(cursor.getColumnIndex("_size")));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        // _data carries only the file name, not the asset folder path.
        assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex("_data")));
        assertEquals("image/jpeg", provider.getType(uri));

        AssetFileDescriptor fd = provider.openAssetFile(uri, "r");
        assertEquals(size, fd.getLength());
        assertEquals(size, provider.openTypedAssetFile(uri, "image/*", null).getLength());
    }

    @Test
    public void missingAssetHasNoSizeAndThrowsWithTheUri() throws Exception {
        FileAssetProvider provider = Robolectric.setupContentProvider(FileAssetProvider.class,
                "com.mivorio.dev113735.app407068.provider.FileAssetProvider");
        Uri uri = Uri.parse(BASE + "missing.jpg");
        // An index of -1 means the row has no _size column at all for a missing asset, rather than
        // a size of zero.
        assertEquals(-1, provider.query(uri, null, null, null, null).getColumnIndex("_size"));
        try {
            provider.openAssetFile(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
        try {
            provider.openTypedAssetFile(uri, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
    }
}

/*
 * Host fix for the tests: Robolectric 4.18.1's WallpaperManager shadow names this class, which
 * the SDK 35 android-all jar lacks, so WallpaperManager can't load without it. Nothing in the app
 * uses it.
 */
package android.app.wallpaper;

import android.util.SparseArray;

public final class WallpaperDescription {

    public SparseArray<?> getCropHints() {
        return null;
    }
}

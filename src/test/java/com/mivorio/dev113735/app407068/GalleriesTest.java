/*
 * Drives both photo galleries, first through their grid screen and then through their full-screen
 * viewer. Before each test a fake media store is registered under the media authority, so
 * wallpaper copies get a row id the test can predict. checkGrid covers column count, thumbnails, a
 * recycled cell, opening the viewer, the long-press menu with share and wallpaper, and navigating
 * up. checkViewer covers the starting page, titles and captions, sharing, hiding captions across a
 * swipe and a recreate, and setting the wallpaper. waitFor is shared with the cache and playlist
 * tests.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store as an app targeting SDK 28 sees it: a row may be added by path. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            // A query is expected to pass at least one selection argument.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            // The id equals the list size after the add, which matches the indexOf plus one used
            // by query and by checkWallpaper.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaStoreProvider mediaStore;

    @Before
    public void setUpMediaStore() {
        // media is the media store authority, so MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // resolves to this fake.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Polls up to 1000 times, 10 ms apart, so about ten seconds, and idles the main looper each
     * round so that posted results get delivered. The final assert turns a timeout into a test
     * failure.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Uses the class name twice, e.g. Gallery49187 gives "49187" after the seven-character prefix,
     * and so "Gallery49187/gallery_407068_113735_49187/".
     */
    private static String assetFolder(Class<?> gallery) {
        String name = gallery.getSimpleName();
        return name + "/gallery_407068_113735_" + name.substring(7) + "/";
    }

    /**
     * Looks up a string array resource by name at run time, e.g. "Gallery49187_photo_files".
     */
    private static String[] gallery(String item) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(
                RuntimeEnvironment.getApplication().getResources().getIdentifier(item, "array",
                        RuntimeEnvironment.getApplication().getPackageName()));
    }

    private void checkGrid(Class<? extends Activity> galleryClass, Class<?> contentClass) throws Exception {
        // setup runs the activity through create, start and resume, and idling lets posted layout
        // and loading work finish.
        Activity gallery = Robolectric.buildActivity(galleryClass).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // 320x470 display: a third of the shorter side gives 106, so 4 columns of 80 pixels
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        String[] thumbs = gallery(galleryClass.getSimpleName() + "_photo_index_files");
        assertEquals(thumbs.length, recycler.getAdapter().getItemCount());
        // The thumbnail width equals one column width, 80 pixels.
        final ImageView first = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        assertEquals(80, first.getLayoutParams().width);
        waitFor(() -> first.getDrawable() != null);
        // The cell must show the very drawable object the shared cache holds for that asset path.
        assertSame(PhotoStateStore.getInstance(gallery).loadDrawable(assetFolder(galleryClass) + thumbs[0], null),
                first.getDrawable());

        // a recycled cell bound again before its image arrived shows only its new image
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        final ImageView cell = holder.itemView.findViewById(R.id.thumbnail);
        // The cell is bound to the last photo and then to photo 1 before either image has loaded.
        // The wait lasts until both images are cached, so a late result for the first binding
        // could only land in the cell if it were not discarded.
        recycler.getAdapter().onBindViewHolder(holder, thumbs.length - 1);
        recycler.getAdapter().onBindViewHolder(holder, 1);
        String second = assetFolder(galleryClass) + thumbs[1];
        waitFor(() -> PhotoStateStore.getInstance(gallery).loadDrawable(assetFolder(galleryClass) + thumbs[thumbs.length - 1], null) != null
                && PhotoStateStore.getInstance(gallery).loadDrawable(second, null) != null);
        assertSame(PhotoStateStore.getInstance(gallery).loadDrawable(second, null), cell.getDrawable());

        // Clicking the third cell opens the viewer at index 2.
        recycler.getChildAt(2).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(contentClass.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("index_position", -1));

        // long-press menu: wallpaper (group 1) and share (group 3) for that photo
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        ((View.OnCreateContextMenuListener) recycler.findViewHolderForAdapterPosition(1))
                .onCreateContextMenu(menu, recycler.getChildAt(1), null);
        // The menu holds exactly two items: group 1 for wallpaper and group 3 for share, and the
        // share item has id 1.
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(1, menu.getItem(1).getItemId());
        // Sharing from the menu must target photo 1, the cell that was long-pressed.
        gallery.onContextItemSelected(menu.getItem(1));
        checkShare(gallery, galleryClass, 1);

        // wallpaper through the long-press menu asks for the permission, then copies the photo
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the storage permission denied, choosing wallpaper must request it first.
        gallery.onContextItemSelected(menu.getItem(0));
        checkWallpaper(gallery, galleryClass);

        // Up must open the home screen with FLAG_ACTIVITY_CLEAR_TOP set.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Dashboard000.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * The chooser must wrap an image/jpeg ACTION_SEND whose stream is the provider URI of the
     * full-size photo, taken from the photo_files array rather than the thumbnails.
     */
    private void checkShare(Activity activity, Class<?> galleryClass, int photo) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(FileAssetProviderTest.BASE + assetFolder(galleryClass)
                        + gallery(galleryClass.getSimpleName() + "_photo_files")[photo]),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Expects the permission request with request code 2 and pops the system activity started for
     * it. Then it predicts the copy's name from the files already in the folder: with none it is
     * wallpaper.jpg, otherwise wallpaperN.jpg with N the count, e.g. with one file present it is
     * wallpaper1.jpg.
     */
    private void checkWallpaper(Activity activity, Class<?> galleryClass) {
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission request
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Hanuman Chalisa and Aarti");
        int copies = folder.exists() ? folder.list().length : 0;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Result 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {0});
        assertTrue(new File(folder, copies == 0 ? "wallpaper.jpg" : "wallpaper" + copies + ".jpg").exists());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        String copy = new File(folder, copies == 0 ? "wallpaper.jpg" : "wallpaper" + copies + ".jpg").getAbsolutePath();
        // The attach intent's data must be the media store row of the new copy, whose id the fake
        // assigns as its position plus one.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(mediaStore.paths.indexOf(copy) + 1)), attach.getData());

        // where no app takes the chooser and there is no picker, the photo is set directly
        shadowOf(app).checkActivities(true);
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {0});
        assertTrue(new File(folder, "wallpaper" + (copies + 1) + ".jpg").exists());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        // Turned back off so later start checks in the same test are not affected.
        shadowOf(app).checkActivities(false);
    }

    /**
     * Takes the page fragment the adapter keeps for that position; there is none if the adapter
     * has not created that page.
     */
    private static View captions(Gallery49187_Content content, int position) {
        return content.pagerAdapter.fragmentRefs.get(position).get().getView().findViewById(R.id.photo_captions);
    }

    private void checkViewer(Class<? extends Gallery49187_Content> contentClass, Class<?> galleryClass) throws Exception {
        String name = galleryClass.getSimpleName();
        ActivityController<? extends Gallery49187_Content> controller = Robolectric.buildActivity(contentClass,
                new Intent(app, contentClass).putExtra("index_position", 2)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Gallery49187_Content content = controller.get();
        assertEquals(2, content.pager.getCurrentItem());
        View page = content.pagerAdapter.fragmentRefs.get(2).get().getView();
        assertEquals(gallery(name + "_photo_titles")[2], ((TextView) page.findViewById(R.id.photo_title)).getText());
        assertEquals(gallery(name + "_photo_captions")[2], ((TextView) page.findViewById(R.id.photo_caption)).getText());
        // The current page must be laid out at the pager's left edge, not offset by a scroll.
        assertEquals(0, page.getLeft());
        final ImageView photo = page.findViewById(R.id.photo);
        waitFor(() -> photo.getDrawable() != null);
        // Each gallery sets its own action bar title.
        assertEquals(app.getString(name.equals("Gallery49187") ? R.string.Gallery49187_activity_title
                : R.string.Gallery49206_activity_title), content.getSupportActionBar().getTitle());

        shadowOf(content).clickMenuItem(R.id.share);
        checkShare(content, galleryClass, 2);

        shadowOf(content).clickMenuItem(R.id.captions);
        // Hiding captions applies to pages 1 and 2 at once, i.e. to the neighbour that already
        // exists as well as to the current page.
        assertEquals("Captions hidden", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, captions(content, 1).getVisibility());
        assertEquals(View.GONE, captions(content, 2).getVisibility());

        // a fling to the left moves one page on, and the new page's captions stay hidden
        long now = SystemClock.uptimeMillis();
        // Down at x 280, move to 200 and up at 80 within 20 ms makes a quick leftward fling.
        content.pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 280, 100, 0));
        content.pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        content.pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 80, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        int last = gallery(name + "_photo_files").length - 1;
        // The fling moves one page on from 2, but no further than the last photo.
        assertEquals(Math.min(3, last), content.pager.getCurrentItem());
        assertEquals(View.GONE, captions(content, content.pager.getCurrentItem()).getVisibility());

        // Captions stay hidden after the activity is recreated, and the next toggle shows them
        // again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        content = controller.get();
        assertEquals(View.GONE, captions(content, content.pager.getCurrentItem()).getVisibility());
        shadowOf(content).clickMenuItem(R.id.captions);
        assertEquals("Captions shown", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, captions(content, content.pager.getCurrentItem()).getVisibility());

        // Setting the wallpaper from the viewer's menu goes through the same permission flow as
        // from the grid.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        checkWallpaper(content, galleryClass);
    }

    @Test
    public void gallery49187ShowsItsGridAndViewer() throws Exception {
        checkGrid(Gallery49187.class, Gallery49187_Content.class);
        checkViewer(Gallery49187_Content.class, Gallery49187.class);
    }

    @Test
    public void gallery49206ShowsItsGridAndViewer() throws Exception {
        checkGrid(Gallery49206.class, Gallery49206_Content.class);
        // Gallery49206_Content is driven through the same checks, which the type bound shows is
        // possible because it extends Gallery49187_Content.
        checkViewer(Gallery49206_Content.class, Gallery49206.class);
    }
}

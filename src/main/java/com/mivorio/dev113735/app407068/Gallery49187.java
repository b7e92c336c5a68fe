/*
 * Shows a grid of photo thumbnails read from the app's assets, opens a detail activity when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes
 * square thumbnails from the display width, picks a grid layout manager and attaches
 * GalleryAdapter, whose holders load thumbnails through PhotoStateStore and build the context
 * menu. Menu choices return to onContextItemSelected, which for wallpaper first checks
 * write-storage permission and saves the chosen position in pendingItemId so
 * onRequestPermissionsResult can resume with setAsWallpaper. The wallpaperPending flag is shared
 * with a receiver for wallpaper-changed broadcasts, which shows a success toast once and then
 * clears it.
 */
package com.mivorio.dev113735.app407068;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo Index style gallery.
 * This gallery style shows a grid of photo thumbnails.
 * Tapping on a thumbnail launches the Gallery49187_Content activity.
 */
public class Gallery49187 extends MivorioActivity {

    /**
     * Static, so it is shared by every instance; isParentReachable asks it whether the parent
     * screen can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /** Theme id, loaded when the activity is created if not already set */
    int themeId = -1;

    /**
     * Assigned in onCreate only when the layout contains the recycler view, and stays null
     * otherwise.
     */
    GalleryAdapter adapter;

    /**
     * Both are set in onCreate under the same condition as the adapter.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Values for layoutType; onCreate falls back to a linear layout for any other value.
     */
    private static final int LAYOUT_LINEAR = 0;
    private static final int LAYOUT_GRID = 1;
    // set layout type here
    private int layoutType = LAYOUT_GRID;

    /**
     * Fixed in the constructor from WallpaperSupport; it gates the wallpaper menu item, its
     * handler and whether holders register a context menu at all.
     */
    private boolean canSetWallpaper;
    /**
     * Set to true in the constructor and never changed here, so the share item is always offered.
     */
    private boolean canShare;
    /**
     * Set to true just before a stream is written directly into WallpaperManager, and cleared on
     * IOException or by the receiver after its toast. The chooser path never sets it, so no
     * success toast appears there.
     */
    private boolean wallpaperPending = false;

    /**
     * Set to 2 before the permission check so the rationale dialog's request uses the code that
     * onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo waiting for the storage permission, read again when the
     * permission result arrives.
     */
    private int pendingItemId;

    /**
     * Registered in onCreate and unregistered in onDestroy; both steps are needed as a pair.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Computed in onCreate before the adapter exists; each holder reads thumbSize when it is
     * created, so the value must be set before the first bind.
     */
    private int columnCount = 0;
    private int thumbSize = 0;

    /**
     * Wallpaper support is read when the activity object is constructed, before onCreate runs.
     */
    public Gallery49187() {
        super();
        canSetWallpaper = !WallpaperSupport.isDisabled();
        canShare = true;
    }

    /**
     * Copy a photo asset to the public Pictures folder under a unique file name and return the copy's URI.
     *
     * @param photoIndex index into R.array.Gallery49187_photo_files
     * @param isWallpaper if true, the file is being stored to be set as a wallpaper
     * @return Uri for the copy of the file, or null if the photo has no asset path
     */
    private Uri copyAssetToPictures(int photoIndex, boolean isWallpaper) {
        // An empty asset path means this index has no photo file, and null is returned without
        // copying anything.
        String assetPath = getAssetPath(photoIndex);
        if (assetPath == "") {
            return null;
        }

        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) {
            return null;
        }

        // The last path segment keeps the file name. For example, ".../sunset.jpg" gives
        // "sunset.jpg" and the extension ".jpg". For a wallpaper the name becomes "wallpaper" with
        // the same extension, so uniqueFilePath tries "wallpaper.jpg" first.
        String fileName = assetUri.getLastPathSegment();
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (isWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                extension = ".jpg";
            } else {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
        }

        String storePath;
        // Pictures only exists on SDK version 8 and later, so for earlier SDKs just
        // use a "Pictures" subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // The copies go into a fixed subfolder of the shared Pictures directory, so other apps
            // can read them.
            storePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hanuman Chalisa and Aarti").getAbsolutePath();
        } else {
            storePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hanuman Chalisa and Aarti").getAbsolutePath();
        }

        // The folder chain is created if it is missing, because uniqueFilePath and the copy both
        // expect the directory to exist.
        File storeFolder = new File(storePath);
        if (!storeFolder.exists()) {
            storeFolder.mkdirs();
        }

        if (storePath != null) {
            storePath = uniqueFilePath(storePath, fileName, extension);
        }
        
        Uri storeUri = null;
        File storeFile = null;
        if (storePath != null) {
            storeUri = Uri.parse(storePath);
            if (storeUri != null) {
                storeFile = new File(storeUri.getPath());
            }
        }
        
        if (storeFile != null) {
            try {
                // openFd reads the asset through a descriptor into the APK. An IOException is only
                // printed, and the URI is still returned even if the copy did not complete.
                AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                copyStream(assetFd, storeFile);
                // The scan broadcast asks the system to index the new file, so gallery apps, and
                // the media store lookup in setAsWallpaper, can find it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, storeUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return storeUri;
    }

    /** Return the name of the asset file containing the photo for a photo index */
    private String getAssetPath(int photoIndex) {
        // Gallery49187_photo_files is indexed by the same adapter position as the thumbnail array
        // used by GalleryAdapter, so the two arrays must stay in the same order. An index past the
        // end throws ArrayIndexOutOfBoundsException.
        String[] photoArray = getResources().getStringArray(com.mivorio.dev113735.app407068.R.array.Gallery49187_photo_files);
        // An empty entry gives the empty literal, which callers compare against by reference.
        return !"".equals(photoArray[photoIndex]) ? "Gallery49187/gallery_407068_113735_49187/" + photoArray[photoIndex] : "";
    }
    
    /**
     * Generate a unique file path
     *
     * @param storePath store location
     * @param fileName  file name minus suffix
     * @param extension file name ending, eg ".jpg"
     */
    private static String uniqueFilePath(String storePath, String fileName, String extension) {
        // Tries name plus extension first, then appends 1, 2 and so on. For example, if
        // "wallpaper.jpg" and "wallpaper1.jpg" exist, the result ends in "wallpaper2.jpg". Only
        // existence is checked and nothing is created here.
        String candidateName = fileName + extension;
        // Make sure that the filename is not already in use
        File candidateFile = new File(storePath, candidateName);
        int index = 0;
        while (candidateFile.exists()) {
            index++;
            candidateName = fileName + index + extension;
            candidateFile = new File(storePath, candidateName);
        }
        return "file://" + storePath + File.separator + candidateName;
    }

    /** Copy the contents of an asset file descriptor to a file. */
    private static void copyStream(AssetFileDescriptor afd, File file) throws IOException {
        // Copies in 8 KB chunks from the asset's input stream, which starts at the asset's offset.
        // A read or write failure is logged and rethrown, so the caller's catch sees it. The
        // finally block closes the input and then the output.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            byte[] buffer = new byte[8192];
            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(file));
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Set the photo at the given index as wallpaper, through the "Set as" chooser where possible,
     * otherwise directly through the WallpaperManager.
     */
    private void setAsWallpaper(int photoIndex) {
        // contentUri is only filled on the chooser path, either from an existing media store row
        // or from a newly inserted one.
        Uri contentUri = null;
        if (canSetWallpaper) {
            // Before Gingerbread, unless WallpaperCompat prefers the "Set as" route, the asset
            // stream is written straight into WallpaperManager with no copy and no chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isSetAsPreferred()) {
                String assetPath = getAssetPath(photoIndex);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream, so the wallpaper-changed broadcast
                        // that follows shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (canSetWallpaper) {
                String assetPath = getAssetPath(photoIndex);
                if (assetPath != "") {
                    // canSetWallpaper is true on this branch, so the copy is stored under the
                    // "wallpaper" base name.
                    Uri fileUri = copyAssetToPictures(photoIndex, canSetWallpaper);
                    File file = new File(fileUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Look up the copy in the media store, adding it if it isn't there yet
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    // The query matches the _data column against the copy's absolute path. The
                    // first row's _id builds the item URI; for example, id 42 gives
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    if (cursor != null && cursor.moveToFirst()) {
                        int mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed after both branches, whether or not a row matched.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets receiving apps offer their
                        // "set as" actions. The mimeType extra repeats the type for receivers that
                        // read it from the extras.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK makes the chooser start as a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Runs when no activity can handle the chooser: WallpaperCompat's
                            // fallback is used if it has one, otherwise the asset stream is
                            // written directly as on the older-SDK path.
                            if (WallpaperCompat.hasFallbackHandler()) {
                                WallpaperCompat.handleFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Used as the screen title in onCreate as well as for analytics.
        return getString(com.mivorio.dev113735.app407068.R.string.Gallery49187_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label naming this gallery style.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Returns the class names of this activity's parent activities. */
    @Override
    public String[] getParentClassNamesArray() {
        // Class names come from a string array resource rather than from code.
        return getResources().getStringArray(com.mivorio.dev113735.app407068.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker about reachability using the "material" key.
        return Gallery49187.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action: 1 for wallpaper and 3 for share, while 2 does nothing. An id of -1,
        // which is what RecyclerView reports when a holder has no position, goes to the
        // superclass.
        int itemIndex = item.getItemId();
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        boolean handled = true;
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    // The request code and position are saved before the check, because the
                    // permission answer arrives later in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingItemId = itemIndex;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                        // When the rationale should be shown, a dialog explains it first. Only OK
                        // goes on to request the permission; Cancel leaves the wallpaper unset.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            /* Permission was already denied, but the rationale should be shown again. */
                            String permissionRequestMessage = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int replyId) {
                                    switch (replyId) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery49187.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(permissionRequestMessage)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();
                        } else {
                            // The literal 2 matches both permissionRequestCode and the case
                            // handled in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // With the permission already granted, the wallpaper is set at once for
                        // the saved position.
                        setAsWallpaper(pendingItemId);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (canShare) {
                    Intent chooserIntent = null;
                    if (canShare) {
                        // The shared stream is a content URI, built from the provider authority
                        // plus the asset path of the full photo. A photo with no file gets no
                        // chooser, and nothing starts.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String photoPath = getAssetPath(itemIndex);
                        if (photoPath != "") {
                            intent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.mivorio.dev113735.app407068.provider.FileAssetProvider/" + photoPath));
                            chooserIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate, so a wallpaper change made from this screen is
        // seen while the activity is alive.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // Load the theme if not set yet
        if (themeId == -1) {
            themeId = ThemeHelper.loadThemeId(this);
        }

        // The title comes from the same string resource as getActivityTitleForAnalytics.
        setToolbarTitle(com.mivorio.dev113735.app407068.R.string.Gallery49187_activity_title);

        // Without a recycler view in the layout, the grid, the adapter and the thumbnail size are
        // all skipped, and only the ad banner loads.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // compute initial estimate of the thumbnail size
            final int thumbHeight = display.getHeight() / 3;
            final int thumbWidth = display.getWidth() / 3;
            thumbSize = Math.min(thumbWidth, thumbHeight);
            columnCount = display.getWidth() / thumbSize;
            // if there will be a fractional number of columns, increase by one and recompute
            // thumbnail size so no blank margin remains on right of screen.
            if (columnCount < (double)display.getWidth() / (double)thumbSize) {
                columnCount++;
            }
            thumbSize = display.getWidth() / columnCount;

            // The item count comes from a fixed resource array, so content changes never resize
            // the view.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case LAYOUT_LINEAR:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is created after thumbSize is final, because holders size their
            // thumbnails from it.
            adapter = new GalleryAdapter(this);
            if (layoutType == LAYOUT_GRID) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }

        // The banner loads whether or not the recycler view was found.
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdUnitConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; if the receiver were left registered, Android
        // would report it as leaked when the activity goes away.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one set in onContextItemSelected. A cancelled request gives empty arrays,
        // which the length check handles by doing nothing.
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, so set the wallpaper.
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // onCreate looks up the recycler and contentAdLayout views in this layout.
        setContentView(com.mivorio.dev113735.app407068.R.layout.photo_index_main);
    }

    /**
     * Reacts to every wallpaper-changed broadcast, but shows the toast only while a direct set is
     * pending, and then clears the flag so the toast appears once.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending ) {
                Toast.makeText(context, com.mivorio.dev113735.app407068.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Thumbnails come from Gallery49187_photo_index_files, while wallpaper and share use the full
     * files at the same position in Gallery49187_photo_files.
     */
    @SuppressWarnings("deprecation")
    public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /** Loader for the photo index thumbnail images */
        private PhotoStateStore imageLoader = null;

        /**
         * These field initializers run during construction and use the enclosing activity's
         * resources, so the adapter can only be built once the activity has a context.
         */
        int photoIndexArrayResId = com.mivorio.dev113735.app407068.R.array.Gallery49187_photo_index_files;
        Resources resources = getResources();
        String[] photoIndexFiles = resources.getStringArray(photoIndexArrayResId);

        private final LayoutInflater inflater;

        /** Context within which gallery is displayed */
        private Context context;

        public GalleryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // The loader either returns a cached drawable or later fills the view through the task
            // passed to it.
            imageLoader = PhotoStateStore.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            // One grid cell for each entry in the thumbnail array.
            return photoIndexFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                // If the loader returns a drawable right away it is shown now,
                // otherwise the task fills in the thumbnail later.
                String photoPath = "Gallery49187/gallery_407068_113735_49187/" + photoIndexFiles[position];
                // The tag records which path this view is waiting for. It is cleared when the
                // drawable is available at once, because no pending load remains.
                ThumbnailTask task = new ThumbnailTask(thumbHolder.thumbnail, photoPath);
                thumbHolder.thumbnail.setTag(photoPath);
                BitmapDrawable photoThumbDrawable = imageLoader.loadDrawable(photoPath, task);
                if (photoThumbDrawable != null) {
                    thumbHolder.thumbnail.setImageDrawable(photoThumbDrawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with attachToRoot set to false, because RecyclerView attaches item views
            // itself.
            View thumbView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(thumbView);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener{
            ImageView thumbnail = null;

            public ThumbnailHolder(View v)
            {
                super(v);
                // Every cell opens the detail view when tapped. The long-press menu is registered
                // only if at least one action is enabled.
                v.setOnClickListener(this);
                // Enable context menu if set wallpaper or share is enabled.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square of thumbSize pixels, so the grid columns fill the screen
                    // width exactly.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View view) {
                // The position is passed as "index_position", which the detail activity reads to
                // know which photo to show.
                int index = getAdapterPosition();
                try {
                    // The detail class is looked up by name at run time. If it is missing, the
                    // exception is caught and the tap does nothing.
                    Class<?> pageViewerClass =
                            Class.forName("com.mivorio.dev113735.app407068.Gallery49187_Content");
                    Intent intent = new Intent(Gallery49187.this, pageViewerClass);
                    // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
                    // another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", index);
                    ActivityLauncher.start(Gallery49187.this, intent);
                } catch (ClassNotFoundException e) {
                    // do nothing
                }
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // offer only the enabled actions
                int photoId = getAdapterPosition();
                // Each item's id is the adapter position, and its group is the action code that
                // onContextItemSelected switches on.
                menu.setHeaderTitle(com.mivorio.dev113735.app407068.R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, photoId, 0, com.mivorio.dev113735.app407068.R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, photoId, 0, com.mivorio.dev113735.app407068.R.string.photo_context_menu_share);
                }
            }

        }

    }

}

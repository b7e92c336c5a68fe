/*
 * Runs an Android service that owns the in-memory audio cache map and coordinates three helper
 * services: FileDownloader fetches audio files, AudioCacheSaver writes the map to a file, and
 * AudioCacheLoader reads one back. Requests arrive as actions in onStartCommand or as calls on the
 * service's public methods. The service starts the matching helper with intent extras and learns
 * the outcome from that helper's broadcasts, which three inner receivers registered in onCreate
 * handle. Each receiver updates the map and re-announces the result as an AudioCache broadcast,
 * and status changes inside the map are also broadcast through mCacheListener. Saves and loads are
 * tracked by file name, so a load requested during a save waits for it to end, and onDestroy saves
 * the last loaded file before detaching the map.
 */
package com.mivorio.dev113735.app407068;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.mivorio.dev113735.app407068.CacheItem.Status;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by delegating to the cache field, so callers can use the service itself as
 * the store; each delegate checks for null because onDestroy sets cache to null.
 */
public class AudioCacheService extends Service implements CacheStore {
    private final Handler handler = new Handler();

    /**
     * Mirrors downloader events into the map. Events with a missing or empty FROM_URI, or for a
     * URI the map does not hold, are dropped. DOWNLOADING and DOWNLOADED are re-sent as AudioCache
     * broadcasts carrying the same URI and path, CANCELLED only updates the status, and ERROR
     * updates the status and broadcasts an error.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev113735.app407068.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String exFromUri = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FROM_URI");
                if (exFromUri != null && exFromUri.length() > 0 && cache.hasItem(exFromUri)) {
                    String exToPath = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.TO_PATH");
                    // The status changes before the re-broadcast, so anything reacting to the
                    // AudioCache broadcast already finds DOWNLOADING in the map.
                    cache.setStatus(exFromUri, Status.DOWNLOADING);

                    Intent bcast = new Intent();
                    bcast.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.DOWNLOADING");
                    bcast.addCategory(Intent.CATEGORY_DEFAULT);
                    bcast.putExtra("com.mivorio.dev113735.app407068.extra.FROM_URI", exFromUri);
                    bcast.putExtra("com.mivorio.dev113735.app407068.extra.TO_PATH", exToPath);

                    sendBroadcast(bcast);
                }
            }

            if ("com.mivorio.dev113735.app407068.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String exFromUri = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FROM_URI");
                if (exFromUri != null && exFromUri.length() > 0 && cache.hasItem(exFromUri)) {
                    String exToPath = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.TO_PATH");
                    // The downloaded flag is set before the status, so anything reading the item
                    // after the DOWNLOADED status change finds the flag already set.
                    cache.setDownloaded(exFromUri, true);
                    cache.setStatus(exFromUri, Status.DOWNLOADED);

                    // The AUTOPLAY flag that download() gave the downloader comes back here and is
                    // passed on unchanged, defaulting to false.
                    boolean play = intent.getBooleanExtra("com.mivorio.dev113735.app407068.extra.AUTOPLAY", false);
                    Intent bcast = new Intent();
                    bcast.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.DOWNLOADED");
                    bcast.addCategory(Intent.CATEGORY_DEFAULT);
                    bcast.putExtra("com.mivorio.dev113735.app407068.extra.FROM_URI", exFromUri);
                    bcast.putExtra("com.mivorio.dev113735.app407068.extra.TO_PATH", exToPath);
                    bcast.putExtra("com.mivorio.dev113735.app407068.extra.AUTOPLAY", play);

                    sendBroadcast(bcast);
                }
            } else if ("com.mivorio.dev113735.app407068.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String exFromUri = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FROM_URI");
                if (exFromUri != null && exFromUri.length() > 0 && cache.hasItem(exFromUri)) {
                    cache.setStatus(exFromUri, Status.CANCELLED);
                }
            } else if ("com.mivorio.dev113735.app407068.FileDownloader.broadcast.ERROR".equals(action)) {
                String exFromUri = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FROM_URI");
                if (exFromUri != null && exFromUri.length() > 0 && cache.hasItem(exFromUri)) {
                    cache.setStatus(exFromUri, Status.ERROR);
                    // The error is re-broadcast under the URI only when the downloader sent a
                    // non-empty message; otherwise the generic form with an empty FILE extra is
                    // used.
                    String exMessage = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.ERROR_MESSAGE");
                    if (exMessage != null && exMessage.length() > 0) {
                        broadcastError(exFromUri, exMessage);
                    } else {
                        broadcastError();
                    }
                }
            }
        }
    }

    /**
     * Handles only replies whose FILENAME matches the save in flight. Any of the three outcomes
     * ends the save and then starts a load that was deferred during it. Example: LOAD_CACHE for
     * a.dat arrives while a.dat is saving, so pendingLoadFileName holds a.dat; on SAVED the
     * service broadcasts SAVED, clears the save state, calls loadCache(a.dat) and clears the
     * pending name.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String exFileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
                if (exFileName != null && exFileName.equals(savingFileName)) {
                    // Broadcast saved
                    Intent bcast = new Intent();
                    bcast.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.SAVED");
                    bcast.addCategory(Intent.CATEGORY_DEFAULT);
                    bcast.putExtra("com.mivorio.dev113735.app407068.extra.FILENAME", exFileName);
                    sendBroadcast(bcast);
                    saving = false;
                    savingFileName = "";
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        loadCache(pendingLoadFileName);
                        // loadCache already clears a matching pending name; this line also clears
                        // it when loadCache skipped the request because that same file was already
                        // loading.
                        pendingLoadFileName = "";
                    }
                }
            } else if ("com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String exFileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
                if (exFileName != null && exFileName.equals(savingFileName)) {
                    // Broadcast cancelled
                    broadcastCancelled(exFileName);

                    saving = false;
                    savingFileName = "";
                    // Begin pending load
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        loadCache(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            } else if ("com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String exFileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
                if (exFileName != null && exFileName.equals(savingFileName)) {
                    // Broadcast error
                    broadcastError();

                    saving = false;
                    savingFileName = "";
                    // Begin pending load
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        loadCache(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Accepts only replies for the file currently loading. On LOADED the whole map is replaced by
     * the parceled one from the reply, which is why the service listener must be attached again to
     * the new object. CANCELLED and ERROR leave the current map in place and only end the load.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev113735.app407068.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String exFileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
                if (exFileName != null && exFileName.equals(loadingFileName)) {
                    // Retrieve cache
                    loadedFileName = exFileName;
                    cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev113735.app407068.extra.AUDIO_CACHE");
                    // A pending request for the file that has just loaded is already satisfied, so
                    // it is dropped.
                    if (exFileName.equals(pendingLoadFileName)) {
                        pendingLoadFileName = "";
                    }
                    // Connect listener
                    cache.setListener(mCacheListener);
                    // Broadcast load
                    Intent bcast = new Intent();
                    bcast.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.LOADED");
                    bcast.addCategory(Intent.CATEGORY_DEFAULT);
                    bcast.putExtra("com.mivorio.dev113735.app407068.extra.FILENAME", exFileName);
                    sendBroadcast(bcast);
                    loading = false;
                    loadingFileName = "";
                }
            } else if ("com.mivorio.dev113735.app407068.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String exFileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
                if (exFileName != null && exFileName.equals(loadingFileName)) {
                    // Cancel load
                    broadcastCancelled(exFileName);

                    loading = false;
                    loadingFileName = "";
                }
            } else if ("com.mivorio.dev113735.app407068.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String exFileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
                if (exFileName != null && exFileName.equals(loadingFileName)) {
                    // Broadcast error
                    broadcastError();

                    loading = false;
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * The active store: created in the constructor, replaced wholesale on each completed load and
     * set to null in onDestroy. saveCache casts it to AudioCacheMap to parcel it.
     */
    CacheStore cache;
    /**
     * Name of the load or save in flight, or empty when none; receivers compare reply names with
     * these so replies for any other name are ignored.
     */
    private String loadingFileName;
    private String savingFileName;
    /**
     * Set while a load or save is in flight; onStartCommand reads saving to decide whether a
     * requested load must wait.
     */
    private boolean loading;
    private boolean saving;

    /**
     * Stays empty until a load completes; while empty, onDestroy saves nothing, because saveCache
     * ignores empty names.
     */
    String loadedFileName = "";
    /**
     * Holds a load requested while a save is running; the saver receiver starts it once the save
     * ends, and an empty string means none.
     */
    String pendingLoadFileName = "";

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;

    /**
     * Creates a map up front, so the store answers calls even before onCreate; onCreate replaces
     * it only if it is null or the EMPTY instance.
     */
    public AudioCacheService() {
        cache = new AudioCacheMap();
    }

    @Override
    public final CacheItem getItem(String fileName) {
        if (cache != null) {
            return cache.getItem(fileName);
        } else {
            return CacheItem.empty();
        }
    }

    /**
     * Sent when a save or load is cancelled, with the name in the FILENAME extra.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev113735.app407068.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Error broadcasts carry the name or URI in the FILE extra, not in FROM_URI as the download
     * broadcasts do.
     */
    final void broadcastError(String fileName, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev113735.app407068.extra.FILE", fileName);
        intent.putExtra("com.mivorio.dev113735.app407068.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    /**
     * Generic error with FILE set to an empty string, used when no message is available for the
     * failure.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev113735.app407068.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * The status is sent as the enum constant's name string, so a receiver can turn it back into a
     * Status with Status.valueOf.
     */
    final void broadcastStatusChange(String fileName, Status status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev113735.app407068.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev113735.app407068.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    /**
     * Starts AudioCacheSaver with the whole map parceled in the intent. A null or empty name is
     * ignored, and so is a repeat request for the name already being saved; a different name
     * replaces savingFileName, so replies for the earlier name are then ignored.
     */
    final void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cache != null && !fileName.equals(savingFileName)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev113735.app407068.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                intent.putExtra("com.mivorio.dev113735.app407068.extra.FILENAME", fileName);
                saving = true;
                savingFileName = fileName;
                startService(intent);
            }
        }
    }

    /**
     * Starts AudioCacheLoader for the named file; the new map arrives later in the LOADED
     * broadcast. Null, empty or already-loading names are ignored. Unlike the LOAD_CACHE action,
     * this method does not check saving, so a direct caller can start a load while a save runs.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cache != null && !fileName.equals(loadingFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev113735.app407068.extra.FILENAME", fileName);
                loading = true;
                loadingFileName = fileName;
                startService(intent);
                if (fileName.equals(pendingLoadFileName)) {
                    pendingLoadFileName = "";
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Installed as the map's listener in onCreate and after every load: each status change is
     * broadcast as STATUS_CHANGE and then passed to the listener given to setListener, if there is
     * one.
     */
    CacheListener mCacheListener = new CacheListener() {
        @Override
        public void onStatusChanged(String uri, Status status) {
            broadcastStatusChange(uri, status);
            if (listener != null)
                listener.onStatusChanged(uri, status);
        }
    };

    private CacheListener listener;

    @Override
    public final void setListener(CacheListener l) {
        listener = l;
    }

    @Override
    public void onCreate() {
        // A null or EMPTY store is replaced with a new map before the listener is attached to it.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(mCacheListener);

        if (downloaderReceiver == null) {
            // Construct our IntentFilter and register our receiver
            IntentFilter fdfilter = new IntentFilter("com.mivorio.dev113735.app407068.FileDownloader.broadcast.DOWNLOADED");
            fdfilter.addAction("com.mivorio.dev113735.app407068.FileDownloader.broadcast.DOWNLOADING");
            fdfilter.addAction("com.mivorio.dev113735.app407068.FileDownloader.broadcast.CANCELLED");
            fdfilter.addAction("com.mivorio.dev113735.app407068.FileDownloader.broadcast.ERROR");
            fdfilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, fdfilter);
            }
        }

        if (saverReceiver == null) {
            // Construct our IntentFilter and register our receiver
            IntentFilter asfilter = new IntentFilter("com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast.SAVED");
            asfilter.addAction("com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast.CANCELLED");
            asfilter.addAction("com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast.ERROR");
            asfilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, asfilter);
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            // Construct our IntentFilter and register our receiver
            IntentFilter alfilter = new IntentFilter("com.mivorio.dev113735.app407068.AudioCacheLoader.broadcast.LOADED");
            alfilter.addAction("com.mivorio.dev113735.app407068.AudioCacheLoader.broadcast.CANCELLED");
            alfilter.addAction("com.mivorio.dev113735.app407068.AudioCacheLoader.broadcast.ERROR");
            alfilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, alfilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps are not delivered to it; earlier versions use the two-argument form, which
     * has no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregister receivers
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        saveCache(loadedFileName);

        // Disconnect listener
        if (cache != null) {
            // With the listener removed, later changes to this map no longer broadcast through the
            // destroyed service.
            cache.setListener(null);
        }

        // Detach cache map
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (!action.equals("com.mivorio.dev113735.app407068.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev113735.app407068.AudioCache.action.SAVE_CACHE")) {
                String fileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
                // A missing or empty FILENAME falls back to the default cache file; LOAD_CACHE
                // uses the same default, so both act on one file unless a name is given.
                if (fileName == null || fileName.length() == 0)
                    fileName = "com.mivorio.dev113735.app407068_cache.dat";
                saveCache(fileName);
                return START_NOT_STICKY;
            }
            // Load cache
            if (action.equals("com.mivorio.dev113735.app407068.AudioCache.action.LOAD_CACHE")) {
                String fileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
                if (fileName == null || fileName.length() == 0)
                    fileName = "com.mivorio.dev113735.app407068_cache.dat";
                // Deferred while a save runs; the saver's reply starts it.
                if (saving)
                    pendingLoadFileName = fileName;
                else
                    loadCache(fileName);
                return START_NOT_STICKY;
            }
            // Item actions
            if (!action.equals("com.mivorio.dev113735.app407068.AudioCache.action.SET_ITEM")) {
                // The boolean results of download and deleteItem are not used here; outcomes reach
                // clients only as broadcasts, and a refused request sends none.
                if (action.equals("com.mivorio.dev113735.app407068.AudioCache.action.DOWNLOAD")) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FROM_URI");
                    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev113735.app407068.extra.OVERWRITE", false);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev113735.app407068.extra.AUTOPLAY", false);
                    download(fromUri, overwrite, autoplay);
                } else if (action.equals("com.mivorio.dev113735.app407068.AudioCache.action.DELETE")) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FROM_URI");
                    deleteItem(fromUri);
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public final String getCacheDirPath() {
        if (cache != null) {
            return cache.getCacheDirPath();
        } else {
            return "";
        }
    }

    @Override
    public final void setProgress(String fileName, int progress) {
        if (cache != null) {
            cache.setProgress(fileName, progress);
        }
    }

    @Override
    public final void setProgressStatus(String fileName, int progress, Status status) {
        if (cache != null) {
            cache.setProgressStatus(fileName, progress, status);
        }
    }

    @Override
    public final void setStatus(String fileName, Status status) {
        if (cache != null) {
            cache.setStatus(fileName, status);
        }
    }

    @Override
    public final void setPath(String fileName, String path) {
        if (cache != null) {
            cache.setPath(fileName, path);
        }
    }

    @Override
    public final void setDownloaded(String fileName, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(fileName, downloaded);
        }
    }

    @Override
    public final boolean hasItem(String fileName) {
        if (cache != null) {
            return cache.hasItem(fileName);
        } else {
            return false;
        }
    }

    /**
     * Returns true when the file is already cached or a download was started. It returns false
     * when the map is detached, the URI is null or empty, or storage is unavailable. Example: with
     * overwrite false, a saved item whose file still exists only gets status READY and an
     * ALREADY_IN_CACHE broadcast; if that file was removed from disk, the code falls through and
     * downloads it again.
     */
    public final boolean download(String from, boolean overwrite, boolean autoplay) {
        boolean dl = false;

        if (cache != null) {
            if (from != null) {
                if (from.length() > 0) {
                    if (!overwrite) {
                        if (cache.isSaved(from)) {
                            String to = cache.getPath(from);
                            File file = new File(to);
                            if (file.exists()) {
                                cache.setStatus(from, Status.READY);

                                Intent bcast = new Intent();
                                bcast.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.ALREADY_IN_CACHE");
                                bcast.addCategory(Intent.CATEGORY_DEFAULT);
                                bcast.putExtra("com.mivorio.dev113735.app407068.extra.FROM_URI", from);
                                bcast.putExtra("com.mivorio.dev113735.app407068.extra.TO_PATH", to);
                                bcast.putExtra("com.mivorio.dev113735.app407068.extra.AUTOPLAY", autoplay);

                                sendBroadcast(bcast);
                                return true;
                            }
                        }
                    }

                    if (Storage.isAvailable()) {
                        // QUEUED is set before the downloader starts; DOWNLOADING comes later
                        // through the downloader's own broadcast.
                        cache.setStatus(from, Status.QUEUED);

                        File dir = new File(cache.getCacheDirPath());
                        // Ensures the cache directory exists before the downloader writes into it.
                        dir.mkdirs();

                        // A new target path is made and stored on the item first, so the
                        // downloader gets the path read back from the map; the DOWNLOADED handling
                        // and deleteItem later use that same stored path.
                        String to = cache.makePath(from);
                        cache.setPath(from, to);
                        Intent i = new Intent(this, FileDownloader.class);
                        i.putExtra("com.mivorio.dev113735.app407068.extra.FROM_URI", from);
                        i.putExtra("com.mivorio.dev113735.app407068.extra.TO_PATH", cache.getPath(from));
                        i.putExtra("com.mivorio.dev113735.app407068.extra.ACCEPT_HEADER", "audio/*");
                        i.putExtra("com.mivorio.dev113735.app407068.extra.AUTOPLAY", autoplay);
                        // OVERWRITE is always false for the downloader; the caller's overwrite
                        // flag only decides whether the cached-file shortcut above is skipped.
                        i.putExtra("com.mivorio.dev113735.app407068.extra.OVERWRITE", false);
                        ArrayList<String> unacceptable = new ArrayList<>();
                        unacceptable.add("text/html");
                        i.putStringArrayListExtra("com.mivorio.dev113735.app407068.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                        startService(i);
                        dl = true;
                    }
                }
            }
        }

        return dl;
    }

    @Override
    public final boolean isSaved(String fileName) {
        if (cache != null) {
            return cache.isSaved(fileName);
        } else {
            return false;
        }
    }

    /**
     * Returns true whenever storage is available and the item is marked saved, even if the stored
     * path is empty or deletion finishes later. It returns false when the map is detached, the
     * name is null or empty, storage is unavailable or the item is not saved. If the file exists,
     * removal runs through FileDeleter and the map is updated in its callback; if there is no file
     * on disk, the map is updated at once and no DELETED broadcast is sent.
     */
    public final boolean deleteItem(final String fileName) {
        boolean del = false;

        if (cache != null) {
            if (fileName != null) {
                if (fileName.length() > 0) {
                    if (Storage.isAvailable()) {
                        if (cache.isSaved(fileName)) {
                            // The path is final so the callback can put it into its broadcasts.
                            final String path = cache.getPath(fileName);
                            if (path != null && path.length() > 0) {
                                File file = new File(path);
                                if (file.exists()) {
                                    FileDeleter deleter = new FileDeleter(new FileDeleter.Callback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            // On success the item is marked not downloaded and
                                            // READY before DELETED is broadcast with the URI and
                                            // path; on failure an error whose message includes the
                                            // path is sent under the URI.
                                            if (success) {
                                                // The cache is detached once the service is destroyed.
                                                if (cache != null) {
                                                    cache.setDownloaded(fileName, false);
                                                    cache.setStatus(fileName, Status.READY);
                                                }

                                                Intent bcast = new Intent();
                                                bcast.setAction("com.mivorio.dev113735.app407068.AudioCache.broadcast.DELETED");
                                                bcast.addCategory(Intent.CATEGORY_DEFAULT);
                                                bcast.putExtra("com.mivorio.dev113735.app407068.extra.FROM_URI", fileName);
                                                bcast.putExtra("com.mivorio.dev113735.app407068.extra.TO_PATH", path);
                                                sendBroadcast(bcast);
                                            } else {
                                                broadcastError(fileName, getString(R.string.unable_to_delete_file, path));
                                            }
                                        }
                                    });
                                    deleter.execute(new String[]{path});
                                } else {
                                    // Nothing on disk: just mark the item as not downloaded
                                    cache.setDownloaded(fileName, false);
                                    cache.setStatus(fileName, Status.READY);
                                }
                            }
                            del = true;
                        }
                    }
                }
            }
        }

        return del;
    }

    @Override
    public final Status getStatus(String fileName) {
        if (cache != null) {
            return cache.getStatus(fileName);
        } else {
            return Status.NONE;
        }
    }

    @Override
    public final String getPath(String fileName) {
        if (cache != null) {
            return cache.getPath(fileName);
        } else {
            return "";
        }
    }

    @Override
    public final String getPartialPath(String fileName) {
        if (cache != null) {
            return cache.getPartialPath(fileName);
        } else {
            return "";
        }
    }

    @Override
    public final String makePath(String fileName) {
        if (cache != null) {
            return cache.makePath(fileName);
        } else {
            return "";
        }
    }
}

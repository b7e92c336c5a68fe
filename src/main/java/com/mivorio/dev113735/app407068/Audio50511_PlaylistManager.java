/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to the rest of the app by broadcast. Each step records a PlaylistStatus
 * in a volatile field and in private shared preferences, so other components can poll it through
 * the static helpers without binding to the service. The loaded or expanded playlist lives in a
 * static field that outlives any one service instance; expand starts from whatever that field
 * holds and save writes it out. A cancel intent is handled on the main thread in onStartCommand,
 * where it sets flags that the worker checks after each long step.
 */
package com.mivorio.dev113735.app407068;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mivorio.dev113735.app407068.Playlist.PlaylistExpander;
import com.mivorio.dev113735.app407068.Playlist.PlaylistFile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles loading, expanding and saving of playlists in a background thread.
 * Processing is done in an IntentService separate to the main activity, which handles the UI etc.
 * 
 */
public class Audio50511_PlaylistManager extends IntentService {

	/**
	 * Name of the preferences file that setStatus writes and getStatus reads, so both must keep
	 * using this same name.
	 */
	static final String PREFS_NAME = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager";
	
	/**
	 * These actions select a branch in onHandleIntent; ACTION_CANCEL is acted on earlier, in
	 * onStartCommand, and matches no branch once it is queued.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.action.CANCEL";

	/**
	 * Receivers tell outcomes apart by action; NOT_LOADED and ERROR also carry the status name in
	 * EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev113735.app407068.Audio50511.PlaylistManager.broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = "com.mivorio.dev113735.app407068.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev113735.app407068.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev113735.app407068.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev113735.app407068.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev113735.app407068.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev113735.app407068.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev113735.app407068.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev113735.app407068.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev113735.app407068.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	// Shared preferences key of the playlist "running" status
	public static final String STATUS = "STATUS";

	/**
	 * Static so the playlist survives the service stopping when its queue empties; load and expand
	 * replace it, save reads it, and the activity can read or set it directly.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These fields are written on the worker thread in onHandleIntent and read or changed on the
	 * main thread in onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by ACTION_CANCEL and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	
	
	public Audio50511_PlaylistManager() {
		super("Audio50511_PlaylistManager");
	}
	
	/**
	 * Any component can read the last status persisted by any instance; UNKNOWN is returned when
	 * nothing has been stored yet, and a stored name matching no constant would make valueOf
	 * throw.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != prefs) {
			if (prefs.contains(STATUS))
				result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return PlaylistStatus.EXPANDING == getStatus(contextWrapper);
	}
	
	/**
	 * Each helper rereads preferences on every call, so it reflects the latest setStatus and not a
	 * cached value.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * An open file is marked CLOSED unless status is SAVING, and an expander still CONNECTED or
	 * READING is cancelled.
	 */
	@Override
	public void onDestroy() {
		// Close any open files
		// Interrupt any expansion in progress
		if (PlaylistStatus.SAVING != status && null != playlistFile &&
				(PlaylistFile.FileState.OPEN_FOR_READING == playlistFile.state ||
						PlaylistFile.FileState.OPEN_FOR_WRITING == playlistFile.state))
			playlistFile.state = PlaylistFile.FileState.CLOSED;
		if (null != expander && (PlaylistExpander.State.CONNECTED == expander.state ||
				PlaylistExpander.State.READING == expander.state))
			expander.cancel();
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so cancellation reaches a load or
	 * expansion that is already running in onHandleIntent; stopSelf then leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (null != playlistFile)
					playlistFile.state = PlaylistFile.FileState.CLOSED;
				if (null != expander)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default age limit is 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits
				// in int arithmetic.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
				Playlist loadedPlaylist = null;
				// A null or empty filename skips reading and reports ERROR_LOADING.
				if (null != filename && !"".equals(filename)) {
					loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a playlist read just before
					// the cancel arrived is discarded.
					if (cancelled || (null != playlistFile && playlistFile.isCancelled()) ||
							(null != expander && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (null != loadedPlaylist) {
						if (null != loadedPlaylist) {
							// Update the playlist in memory
							currentPlaylist = loadedPlaylist;
							// Send a broadcast that the playlist was loaded
							Intent broadcastIntent = new Intent();
							// Status is left as FRESH, set by loadPlaylist.
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Send a broadcast that no playlist was loaded
						Intent broadcastIntent = new Intent();
						// Here loadPlaylist has left status as STALE, NOT_FOUND or ERROR_LOADING,
						// which receivers get in EXTRA_STATUS.
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion starts from the playlist already in memory; with none, ERROR_EXPANDING
				// is broadcast without filename or id.
				final Playlist oldPlaylist = currentPlaylist;
				if (null != oldPlaylist) {
					Playlist expandedPlaylist = null;

					final String oldPlaylistId = oldPlaylist.id;
					// Callers must supply all four array resource ids, because the default 0 names
					// no resource and getStringArray would throw.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, since "" does not equal null; with the
					// flag set, savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (null != oldPlaylist) {
						Resources resources = getResources();
						if (null != resources) {
					        expander = new PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
					        if (null != expander) {
						        String [] files, titles, comments, trackTypes;
						        files = resources.getStringArray(filesResId);
						        titles = resources.getStringArray(titlesResId);
						        comments = resources.getStringArray(descriptionsResId);
						        trackTypes = resources.getStringArray(trackTypesResId);
						        // inherit properties from current playlist
						        expander.description = oldPlaylist.description;
						        expander.author = oldPlaylist.author;
						        expander.copyright = oldPlaylist.copyright;
						        expander.imageUrl = oldPlaylist.imageUrl;
						        // run the expansion in this thread so it can be cancelled
						        expandedPlaylist = expander.setTracks(files, titles, comments, trackTypes)
							        				.expand();
					        }
						} 
					}
					// Expander cancellation wins over any partial result, reporting
					// CANCELLED_EXPANDING with the old playlist id.
					if (null != expander && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (null != expandedPlaylist) {
						// Expansion complete
						setStatus(PlaylistStatus.EXPANDED);
						if (null != expandedPlaylist) {
							// Update the playlist in memory
							currentPlaylist = expandedPlaylist;
							// Send a broadcast that the playlist was expanded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so receivers first see the
						// expansion and then SAVED or an error, with status moving on through
						// SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds; a null playlist or empty filename yields
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the field value at send time, so callers set the status first; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String oldPlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (null != oldPlaylistId)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, oldPlaylistId);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * All callers run on the worker thread, so the blocking commit keeps the stored value in step
	 * with the field before the next broadcast is sent.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Set service status in memory
		status = newStatus;
		// Save status in shared prefs
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (null != prefsEditor) {
				prefsEditor.putString(STATUS, newStatus.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Load a playlist from a local file and return it.
	 * @param filename - name of file to read.
	 * @param maxAgeMillisecs - fail if the file is older than the specified number of millisecs
	 * @return the playlist which was read, or null if it wasn't available
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		playlistFile = new PlaylistFile();
		if (null != playlistFile) {
			try {
				// Age is measured from the start of the read; with the one-day default, a file
				// stamped 90,000,000 ms earlier is STALE, a timestamp in the future also counts as
				// stale, and maxAgeMillisecs <= 0 turns the check off.
				long timestampMillisecs = System.currentTimeMillis();
				playlistFile.read(this, filename);
		        if (!playlistFile.isCancelled() &&
		        	PlaylistFile.FileState.FAILED != playlistFile.state) {
					long ageMillisecs = timestampMillisecs - playlistFile.timestamp;
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// A Playlist is built only from a fresh, fully read file.
						loadedPlaylist = new Playlist(playlistFile, this);
						setStatus(PlaylistStatus.FRESH);
					}
		        } else if (PlaylistFile.FileState.FAILED == playlistFile.state) {
		        	setStatus(PlaylistStatus.ERROR_LOADING);
		        }
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	/**
	 * Save the specified playlist to a file in local storage.
	 * @param playlist - playlist to save
	 * @param filename - name of file to write.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (null != playlist && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
	        if (null != playlistFile) {
	        	// Status is already SAVING, which stops onDestroy from marking this file CLOSED
	        	// during the write.
	        	playlistFile.state = PlaylistFile.FileState.OPEN_FOR_WRITING;
	        	DataOutputStream stream = null;
		        try {
		    		// The inner try marks the file FAILED and rethrows to the outer catch; finally
		    		// flushes and then closes even if flush throws, and an exception from either
		    		// also reaches the outer catch, after state may already be WRITTEN.
		    		try {
		    			// openFileOutput with MODE_PRIVATE writes app-private internal storage and
		    			// replaces any existing file of that name.
		    			stream = new DataOutputStream(
				    					new BufferedOutputStream(
				    							openFileOutput(
					    							filename,
					    							MODE_PRIVATE)));
			        	playlistFile.write(stream);
			        	playlistFile.state = PlaylistFile.FileState.WRITTEN;
		    		} catch (IOException e) {
		    			playlistFile.state = PlaylistFile.FileState.FAILED;
		    			throw e;
		    		} finally {
		    			if (null != stream) {
		    				try {
		    					stream.flush();
		    				} finally {
		    					stream.close();
		    				}
		    			}
		    		}
		    		setStatus(PlaylistStatus.SAVED);
		    		// Send a broadcast that the playlist was saved
		    		Intent broadcastIntent = new Intent();
		    		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		    		sendBroadcast(broadcastIntent);
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    		setStatus(PlaylistStatus.ERROR_SAVING);
		    		broadcastError(filename, null);
		    	}
	        }
		} else {
			// Reached for a null playlist or a null or empty filename; the error broadcast omits
			// the filename when it is null.
			setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
		}
	}

}

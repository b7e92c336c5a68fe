/*
 * Lists the current playlist's tracks and, on a tap, looks up and shows that track's details.
 * onCreate registers for the playlist manager's broadcasts, then either shows a playlist already
 * in memory or asks the manager service to load PLAYLIST_FILENAME; a not-loaded broadcast asks the
 * service to expand the playlist from resource arrays and save it, and a loaded or expanded
 * broadcast redraws the list. A tap shows progress dialog 3 and runs a TrackLookup on a single
 * background thread; the nested classes then fill the track fields, compose the text and swap
 * dialog 3 for info dialog 2 on the main thread.
 */
package com.mivorio.dev113735.app407068;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The audio playlist screen: lists the tracks of the current playlist, which the playlist
 * manager loads from its file or else expands from this screen's resource arrays. Tapping a track
 * shows its info.
 */
public class Audio50511 extends MivorioActivity implements AdapterView.OnItemClickListener {

	/**
	 * Name of the private file that the playlist manager is asked to load, and to save to after
	 * expanding.
	 */
	static final String PLAYLIST_FILENAME = "Audio50511.playlist";

	/**
	 * Static, so one checker serves every instance; isParentReachable asks it with the key
	 * "material".
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Written only by TrackLookupListener.onError, and only for error codes -3 and -1.
	 */
	String lookupUsername;
	/**
	 * The track fields are set on the main thread by TrackDetailsDisplay or TrackSourceDisplay,
	 * then combined into trackInfoText by composeTrackInfoText.
	 */
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackSource;
	/**
	 * Read by onPrepareOptionsMenu to show the track info item; the code here sets it to true and
	 * never back to false.
	 */
	boolean trackInfoLoaded;
	/**
	 * Message of dialog 2; it starts empty and is recomposed before each showing, because dialog 2
	 * is removed first each time.
	 */
	private String trackInfoText = "";

	private ArrayAdapter<AudioItem> adapter;
	/**
	 * A single thread, so lookups from quick repeated taps run one after another instead of in
	 * parallel.
	 */
	private final ExecutorService lookups = Executors.newSingleThreadExecutor();

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// NOT_LOADED leads to expansion; the other registered actions, LOADED and EXPANDED,
			// both just redraw the list.
			if (Audio50511_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
				expandPlaylist();
			} else {
				showPlaylist();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Audio50511_activity_title);
		adapter = new ArrayAdapter<AudioItem>(this, android.R.layout.simple_list_item_1);
		ListView tracks = (ListView) findViewById(R.id.tracks);
		tracks.setAdapter(adapter);
		tracks.setOnItemClickListener(this);

		IntentFilter filter = new IntentFilter(Audio50511_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		filter.addAction(Audio50511_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		filter.addAction(Audio50511_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiver is registered before the service is started below, so the answer to the
		// load started here is not missed.
		registerReceiver(playlistReceiver, filter);

		// A playlist already held by the manager is shown at once; otherwise the service loads the
		// file and answers with a broadcast.
		if (Audio50511_PlaylistManager.getCurrentPlaylist() != null) {
			showPlaylist();
		} else {
			startService(new Intent(this, Audio50511_PlaylistManager.class)
					.setAction(Audio50511_PlaylistManager.ACTION_LOAD)
					.putExtra(Audio50511_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate; shutdown lets a queued lookup still run but
		// accepts no new ones.
		unregisterReceiver(playlistReceiver);
		lookups.shutdown();
	}

	/** Builds the playlist from this screen's arrays, saving it once expanded. */
	private void expandPlaylist() {
		// A new playlist is set only when none is current, so an existing one is kept.
		if (Audio50511_PlaylistManager.getCurrentPlaylist() == null) {
			Audio50511_PlaylistManager.setCurrentPlaylist(
					new Playlist("Audio50511", getString(R.string.Audio50511_activity_title)));
		}
		// The service's EXPANDED broadcast later reaches playlistReceiver, which redraws the list
		// through showPlaylist.
		startService(new Intent(this, Audio50511_PlaylistManager.class)
				.setAction(Audio50511_PlaylistManager.ACTION_EXPAND)
				.putExtra(Audio50511_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio50511_files)
				.putExtra(Audio50511_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio50511_titles)
				.putExtra(Audio50511_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio50511_descriptions)
				.putExtra(Audio50511_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio50511_track_types)
				.putExtra(Audio50511_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME)
				.putExtra(Audio50511_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
	}

	private void showPlaylist() {
		Playlist playlist = Audio50511_PlaylistManager.getCurrentPlaylist();
		// Clearing first makes a redraw replace the rows instead of appending; a null playlist
		// leaves the list empty.
		adapter.clear();
		if (playlist != null) {
			adapter.addAll(playlist.tracks);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds the playlist's AudioItems in order, so the position picks the tapped
		// track directly.
		final AudioItem item = adapter.getItem(position);
		// Progress dialog 3 stays up until TrackDetailsDisplay, TrackSourceDisplay or
		// LookupErrorDisplay removes it.
		showDialog(3);
		final TrackLookup lookup = new TrackLookup(item.source, new TrackLookupListener(this, item));
		lookups.execute(new Runnable() {
			@Override
			public void run() {
				// When run() returns false, LookupErrorDisplay is posted to the main thread; it
				// removes dialog 3 and shows a toast.
				if (!lookup.run()) {
					runOnUiThread(new LookupErrorDisplay(Audio50511.this));
				}
			}
		});
	}

	/** On the lookup's thread: reads the track's metadata, then shows the details on the main thread. */
	static void readTrackDetails(final Audio50511 audio, final AudioItem item, TrackLookupResult result) {
		// A null from TrackDetails.read falls back to TrackSourceDisplay, which shows only the
		// title and source. Both displays are posted to the main thread because they touch dialogs
		// and the menu.
		final TrackDetails details = TrackDetails.read(result.source);
		if (details != null) {
			audio.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new TrackDetailsDisplay(audio, item).onTrackDetails(details);
				}
			});
		} else {
			audio.runOnUiThread(new TrackSourceDisplay(audio, item));
		}
	}

	/** Drops the old track info dialog, so it is built again with the new text. */
	static void removeTrackInfoDialog(Audio50511 audio) {
		audio.removeDialog(2);
	}

	/** Composes the text of the track info dialog. */
	static void composeTrackInfoText(Audio50511 audio) {
		// The six values fill track_info_text in this order: title, artist, album, genre, comment,
		// source.
		audio.trackInfoText = audio.getString(R.string.track_info_text, audio.trackTitle, audio.trackArtist,
				audio.trackAlbum, audio.trackGenre, audio.trackComment, audio.trackSource);
	}

	/** Refreshes the menu, whose track info item shows once track info is loaded. */
	static void refreshOptionsMenu(Audio50511 audio) {
		audio.supportInvalidateOptionsMenu();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 3 is the indeterminate loading spinner shown while a lookup runs.
		if (id == 3) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.track_info_loading));
			progress.setIndeterminate(true);
			return progress;
		}
		// The message is taken from trackInfoText when the dialog is created; showDialog reuses a
		// dialog it has already built, which is why removeTrackInfoDialog runs before each new
		// showing.
		if (id == 2) {
			return new AlertDialog.Builder(this).setTitle(R.string.menu_track_info).setMessage(trackInfoText)
					.setPositiveButton(android.R.string.ok, null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.track_info, 0, R.string.menu_track_info);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The item stays hidden until a details or fallback display sets trackInfoLoaded; after
		// that it reopens dialog 2 with the last track's text.
		menu.findItem(R.id.track_info).setVisible(trackInfoLoaded);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.track_info) {
			// Shows the last composed info again without starting a new lookup.
			showDialog(2);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio50511_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Receives the lookup's callbacks and holds the screen and the tapped item, so the result is
	 * tied to the track the lookup was started for.
	 */
	static final class TrackLookupListener implements TrackLookup.Listener {

		final AudioItem item;
		final Audio50511 audio;

		TrackLookupListener(Audio50511 audio, AudioItem item) {
			this.audio = audio;
			this.item = item;
		}

		@Override
		public final void onResult(TrackLookupResult response) {
			// Passes the result to readTrackDetails together with the item this lookup was made
			// for.
			Audio50511.readTrackDetails(audio, item, response);
		}

		@Override
		public final void onError(String username, int nErrorCode) {
			// Only error codes -3 and -1 record the username; all other codes are ignored.
			switch (nErrorCode) {
				case -3:
				case -1:
					audio.lookupUsername = username;
					break;
			}
		}


	}

	/**
	 * Main-thread display for metadata that was read: removes dialogs 3 and 2, fills the track
	 * fields, refreshes the menu and shows dialog 2.
	 */
	static final class TrackDetailsDisplay implements TrackDetailsListener {


		final AudioItem item;
		final Audio50511 audio;

		TrackDetailsDisplay(Audio50511 audio, AudioItem item) {
			this.audio = audio;
			this.item = item;
		}

		@Override
		public final void onTrackDetails(TrackDetails response) {
			// Dismisses dialog 3 before dialog 2 is shown with the loaded details.
			audio.removeDialog(3);
			Audio50511.removeTrackInfoDialog(audio);

			audio.trackTitle = item.title;
			// A null response still shows the dialog, with the artist, album and genre left empty.
			if (response != null) {
				audio.trackArtist = response.artist;
				audio.trackAlbum = response.album;
				audio.trackGenre = response.genre;
			} else {
				audio.trackArtist = "";
				audio.trackAlbum = "";
				audio.trackGenre = "";
			}
			// The comment field is always blank here; only artist, album and genre come from the
			// details.
			audio.trackComment = "";
			audio.trackSource = item.source;
			Audio50511.composeTrackInfoText(audio); 
			// Set before the refreshOptionsMenu call and before showDialog(2).
			audio.trackInfoLoaded = true;
			Audio50511.refreshOptionsMenu(audio);
			audio.showDialog(2);
		}
	}

	/**
	 * Main-thread fallback when no metadata could be read: shows the title and source, with every
	 * other field empty.
	 */
	static final class TrackSourceDisplay implements Runnable {

		final AudioItem item;
		final Audio50511 audio;

		TrackSourceDisplay(Audio50511 audio, AudioItem item) {
			this.audio = audio;
			this.item = item;
		}

		@Override
		public final void run() {
			audio.removeDialog( 3 );
			Audio50511.removeTrackInfoDialog(audio);
			// Here refreshOptionsMenu runs before the fields are set, whereas TrackDetailsDisplay calls
			// it after setting trackInfoLoaded.
			Audio50511.refreshOptionsMenu(audio);
			audio.trackTitle = item.title;
			audio.trackArtist = "";
			audio.trackAlbum = "";
			audio.trackGenre = "";
			audio.trackComment = "";
			audio.trackSource = item.source;
			Audio50511.composeTrackInfoText(audio);
			audio.trackInfoLoaded = true;
			audio.showDialog( 2 );            
		}
	}

	/**
	 * Main-thread display for a failed lookup; it leaves trackInfoLoaded and the track fields as
	 * they were.
	 */
	static final class LookupErrorDisplay implements Runnable {

		final Audio50511 audio;

		LookupErrorDisplay(Audio50511 audio) {
			this.audio = audio;
		}

		@Override
		public final void run() {
			audio.removeDialog( 3 );
			Toast.makeText( audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
		}
	}
}

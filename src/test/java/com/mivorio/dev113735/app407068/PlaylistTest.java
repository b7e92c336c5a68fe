/*
 * Tests the playlist manager service and the audio screen that uses it. A local HTTP server serves
 * an M3U and a PLS playlist, an M3U that blocks until released, and 401 and 403 responses. The
 * Manager subclass replaces the resource arrays so each test supplies its own track rows, and
 * requests are handled by calling onHandleIntent directly. Results are checked through the static
 * current playlist, the status kept in shared preferences and the last broadcast sent.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * slowRequest opens once the server has reached the slow playlist, so the test knows an
     * expansion is in flight; release lets that request finish.
     */
    private final CountDownLatch slowRequest = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The current playlist is static and outlives a test, so it is cleared before each one.
        Audio50511_PlaylistManager.setCurrentPlaylist(null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = "";
            int code = 200;
            if (path.equals("/list.m3u")) {
                // The first entry carries an EXTINF title; the second has none and follows a blank
                // line. The expected result shows "First" kept and the row title "Radio" used
                // where no title is given.
                body = "#EXTM3U\n#EXTINF:10,First\nhttp://h/1.mp3\n\nhttp://h/2.mp3\n";
            } else if (path.equals("/list.pls")) {
                // Title1 names the first entry; File2 has no title, so it is expected to get the
                // row title "Station".
                body = "[playlist]\nFile1=http://h/3.mp3\nTitle1=Third\nFile2=http://h/4.mp3\nNumberOfEntries=2\n";
            } else if (path.equals("/slow.m3u")) {
                slowRequest.countDown();
                try {
                    // Blocks for at most five seconds, so a test that never releases cannot hang
                    // the server for longer.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                body = "http://h/5.mp3\n";
            } else if (path.startsWith("/locked")) {
                code = 401;
            } else if (path.startsWith("/refused")) {
                code = 403;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // -1 declares that there is no body, which the 401 and 403 responses use.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releasing the slow request first lets a blocked handler return before the server stops.
        release.countDown();
        server.stop(0);
    }

    /** The manager, with its track arrays given by the test as resource arrays 1 to 4. */
    public static class Manager extends Audio50511_PlaylistManager {
        /**
         * Rows set by a test: files, titles, descriptions and track types, in that order.
         */
        static String[][] arrays;

        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    // Resource ids 1 to 4 map to arrays 0 to 3, e.g. the titles id 2 returns
                    // arrays[1].
                    return arrays[id - 1];
                }
            };
        }
    }

    private static Intent action(String action, String filename) {
        return new Intent(action).putExtra(Audio50511_PlaylistManager.EXTRA_FILENAME, filename);
    }

    private static Intent expand(String filename) {
        // Points each resource id extra at one of the four test arrays and asks for a save once
        // the expansion is done.
        return action(Audio50511_PlaylistManager.ACTION_EXPAND, filename)
                .putExtra(Audio50511_PlaylistManager.EXTRA_FILES_RES_ID, 1)
                .putExtra(Audio50511_PlaylistManager.EXTRA_TITLES_RES_ID, 2)
                .putExtra(Audio50511_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 3)
                .putExtra(Audio50511_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 4)
                .putExtra(Audio50511_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
    }

    private Audio50511_PlaylistManager manager() {
        return Robolectric.buildService(Manager.class).create().get();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private void assertStatus(PlaylistStatus status, String broadcast) {
        assertEquals(status, Audio50511_PlaylistManager.getStatus(app));
        assertEquals(broadcast, lastBroadcast().getAction());
    }

    /**
     * Flattens a playlist to id|name|description, then |title=source:description for each track,
     * so a whole result fits in one string comparison.
     */
    private static String describe(Playlist playlist) {
        StringBuilder s = new StringBuilder(playlist.id + "|" + playlist.name + "|" + playlist.description);
        for (AudioItem track : playlist.tracks) {
            s.append('|').append(track.title).append('=').append(track.source).append(':').append(track.description);
        }
        return s.toString();
    }

    @Test
    public void expandFetchesRemotePlaylistsSavesAndLoadsBack() {
        Manager.arrays = new String[][] {
            {base + "/list.m3u", "http://h/plain.mp3", base + "/list.pls"},
            {"Radio", "Plain", "Station"}, {"a", "b", "c"}, {"m3u", "mp3", "pls"}};
        // setUp left no current playlist, so expanding must fail with ERROR_EXPANDING.
        manager().onHandleIntent(expand("p.dat"));
        assertStatus(PlaylistStatus.ERROR_EXPANDING, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_ERROR);

        Playlist start = new Playlist("p1", "Songs");
        start.description = "All songs";
        Audio50511_PlaylistManager.setCurrentPlaylist(start);
        manager().onHandleIntent(expand("p.dat"));
        // The M3U row becomes two tracks with description a, the plain row stays one track with b,
        // and the PLS row becomes two tracks with c, all in row order.
        String expanded = "p1|Songs|All songs|First=http://h/1.mp3:a|Radio=http://h/2.mp3:a|Plain=http://h/plain.mp3:b"
                + "|Third=http://h/3.mp3:c|Station=http://h/4.mp3:c";
        assertEquals(expanded, describe(Audio50511_PlaylistManager.getCurrentPlaylist()));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> Audio50511_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(i.getAction())));
        // Because of EXTRA_SAVE_AFTER_EXPANDING, the final status is SAVED and the last broadcast
        // reports the save.
        assertStatus(PlaylistStatus.SAVED, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_SAVED);

        Audio50511_PlaylistManager.setCurrentPlaylist(null);
        manager().onHandleIntent(action(Audio50511_PlaylistManager.ACTION_LOAD, "p.dat"));
        // Loading the saved file back gives a FRESH status and the same expanded playlist.
        assertStatus(PlaylistStatus.FRESH, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        assertEquals(expanded, describe(Audio50511_PlaylistManager.getCurrentPlaylist()));
    }

    @Test
    public void cancelStopsAnExpansionAndALoad() throws Exception {
        Manager.arrays = new String[][] {{base + "/slow.m3u"}, {"Slow"}, {""}, {"m3u"}};
        Audio50511_PlaylistManager.setCurrentPlaylist(new Playlist("p1", "Songs"));
        Audio50511_PlaylistManager service = manager();
        // The expansion blocks inside the HTTP request, so it runs on its own thread while the
        // test sends CANCEL to the same instance.
        Thread worker = new Thread(() -> service.onHandleIntent(expand("p.dat")));
        worker.start();
        assertTrue(slowRequest.await(5, TimeUnit.SECONDS));
        service.onStartCommand(new Intent(Audio50511_PlaylistManager.ACTION_CANCEL), 0, 2);
        release.countDown();
        worker.join(5000);
        // The cancel sent mid-request must end the expansion as CANCELLED_EXPANDING.
        assertStatus(PlaylistStatus.CANCELLED_EXPANDING, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_ERROR);

        // Saving first gives the load a real file. Then a cancel received before the load is
        // handled must stop that load too.
        manager().onHandleIntent(action(Audio50511_PlaylistManager.ACTION_SAVE, "p.dat"));
        Audio50511_PlaylistManager loader = manager();
        loader.onStartCommand(new Intent(Audio50511_PlaylistManager.ACTION_CANCEL), 0, 2);
        loader.onHandleIntent(action(Audio50511_PlaylistManager.ACTION_LOAD, "p.dat"));
        assertStatus(PlaylistStatus.CANCELLED_LOADING, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_ERROR);
    }

    @Test
    public void loadTellsWhyNothingWasLoaded() throws Exception {
        // An empty file name is an error, not a missing file.
        manager().onHandleIntent(action(Audio50511_PlaylistManager.ACTION_LOAD, ""));
        assertStatus(PlaylistStatus.ERROR_LOADING, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_ERROR);

        manager().onHandleIntent(action(Audio50511_PlaylistManager.ACTION_LOAD, "none.dat"));
        assertStatus(PlaylistStatus.NOT_FOUND, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        // The reason is also sent as the status extra of the broadcast.
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(Audio50511_PlaylistManager.EXTRA_STATUS));

        Audio50511_PlaylistManager.setCurrentPlaylist(new Playlist("p1", "Songs"));
        manager().onHandleIntent(action(Audio50511_PlaylistManager.ACTION_SAVE, "old.dat"));
        // Waits 20 ms, longer than the 10 ms maximum age given below, so the saved file counts as
        // STALE.
        Thread.sleep(20);
        manager().onHandleIntent(action(Audio50511_PlaylistManager.ACTION_LOAD, "old.dat")
                .putExtra(Audio50511_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 10L));
        assertStatus(PlaylistStatus.STALE, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        assertEquals("STALE", lastBroadcast().getStringExtra(Audio50511_PlaylistManager.EXTRA_STATUS));
    }

    @Test
    public void saveNeedsAPlaylistAndAFileNameAndStatusIsReadBack() {
        Audio50511_PlaylistManager.setCurrentPlaylist(new Playlist("p1", "Songs"));
        // A save with no file name fails with ERROR_SAVING, and so does a save with no current
        // playlist.
        manager().onHandleIntent(new Intent(Audio50511_PlaylistManager.ACTION_SAVE));
        assertStatus(PlaylistStatus.ERROR_SAVING, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_ERROR);
        Audio50511_PlaylistManager.setCurrentPlaylist(null);
        manager().onHandleIntent(action(Audio50511_PlaylistManager.ACTION_SAVE, "p.dat"));
        assertStatus(PlaylistStatus.ERROR_SAVING, Audio50511_PlaylistManager.BROADCAST_PLAYLIST_ERROR);

        String[] statuses = {"LOADING", "EXPANDING", "SAVING", "SAVED"};
        // Each row gives isExpanding, isLoadingOrExpanding and isSavingOrExpanding for a stored
        // status; e.g. EXPANDING is true for all three and SAVED for none.
        boolean[][] expected = {{false, true, false}, {true, true, true}, {false, false, true}, {false, false, false}};
        for (int i = 0; i < statuses.length; i++) {
            app.getSharedPreferences(Audio50511_PlaylistManager.PREFS_NAME, 0).edit()
                    .putString(Audio50511_PlaylistManager.STATUS, statuses[i]).commit();
            assertEquals(PlaylistStatus.valueOf(statuses[i]), Audio50511_PlaylistManager.getStatus(app));
            assertEquals(expected[i][0], Audio50511_PlaylistManager.isExpanding(app));
            assertEquals(expected[i][1], Audio50511_PlaylistManager.isLoadingOrExpanding(app));
            assertEquals(expected[i][2], Audio50511_PlaylistManager.isSavingOrExpanding(app));
        }
    }

    /** Runs the service the screen asked for, as the system would. */
    private void runRequestedService(Audio50511 screen, String action) {
        Intent request = shadowOf(screen).getNextStartedService();
        assertEquals(action, request.getAction());
        // Uses the plain manager class, so the screen's request is handled with the real resource
        // arrays.
        Robolectric.buildService(Audio50511_PlaylistManager.class).create().get().onHandleIntent(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenLoadsOrExpandsItsPlaylistAndListsTheTracks() {
        Audio50511 screen = Robolectric.buildActivity(Audio50511.class).setup().get();
        // A new screen with no saved playlist requests a load and then an expansion; afterwards it
        // lists one row per entry of the titles array, and the status is SAVED.
        runRequestedService(screen, Audio50511_PlaylistManager.ACTION_LOAD);
        runRequestedService(screen, Audio50511_PlaylistManager.ACTION_EXPAND);
        ListView tracks = screen.findViewById(R.id.tracks);
        String[] titles = app.getResources().getStringArray(R.array.Audio50511_titles);
        assertEquals(titles.length, tracks.getCount());
        assertEquals(titles[1], tracks.getItemAtPosition(1).toString());
        assertEquals(PlaylistStatus.SAVED, Audio50511_PlaylistManager.getStatus(app));

        Audio50511_PlaylistManager.setCurrentPlaylist(null);
        Audio50511 again = Robolectric.buildActivity(Audio50511.class).setup().get();
        // With the playlist saved, a second screen only loads it and requests no expansion.
        runRequestedService(again, Audio50511_PlaylistManager.ACTION_LOAD);
        assertEquals(titles.length, ((ListView) again.findViewById(R.id.tracks)).getCount());
        assertNull(shadowOf(again).getNextStartedService());
    }

    private Audio50511 trackInfo(Playlist playlist, int position) throws Exception {
        Audio50511_PlaylistManager.setCurrentPlaylist(playlist);
        Audio50511 screen = Robolectric.buildActivity(Audio50511.class).setup().get();
        ListView tracks = screen.findViewById(R.id.tracks);
        // Clicking a track must first show a ProgressDialog. The wait ends when the lookup
        // succeeds or a toast reports failure.
        tracks.performItemClick(tracks.getChildAt(position), position, position);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        GalleriesTest.waitFor(() -> screen.trackInfoLoaded || ShadowToast.getLatestToast() != null);
        return screen;
    }

    private static String dialogText() {
        // Reads the message text of the newest dialog, which must be an AlertDialog that is
        // showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void trackInfoShowsTheTrackMetadata() throws Exception {
        Playlist playlist = new Playlist("p1", "Songs");
        String source = base + "/song.mp3";
        String unreadable = base + "/noise.mp3";
        playlist.tracks.add(new AudioItem("Song", source, "", "mp3"));
        playlist.tracks.add(new AudioItem("Noise", unreadable, "", "mp3"));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Folk");
        // Reading the second source throws, yet its dialog is still expected, with the title and
        // source filled in and the other fields empty.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable), new IllegalArgumentException());

        trackInfo(playlist, 0);
        assertEquals("Title: Song\nArtist: Singer\nAlbum: Album\nGenre: Folk\nComment: \nSource: " + source, dialogText());
        trackInfo(playlist, 1);
        assertEquals("Title: Noise\nArtist: \nAlbum: \nGenre: \nComment: \nSource: " + unreadable, dialogText());
    }

    @Test
    public void failedLookupShowsAToastAndRecordsTheUser() throws Exception {
        Playlist playlist = new Playlist("p1", "Songs");
        // A user name is put into the URL's authority. Both the 401 and the 403 lookup must show
        // the failure toast and record that user name, while a URL without one records null.
        playlist.tracks.add(new AudioItem("Locked", base.replace("//", "//ann@") + "/locked.mp3", "", "mp3"));
        playlist.tracks.add(new AudioItem("Refused", base.replace("//", "//bob@") + "/refused.mp3", "", "mp3"));
        playlist.tracks.add(new AudioItem("Missing", base + "/missing", "", "mp3"));
        Audio50511 screen = trackInfo(playlist, 0);
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertEquals("ann", screen.lookupUsername);
        assertFalse(screen.trackInfoLoaded);
        ShadowToast.reset();
        assertEquals("bob", trackInfo(playlist, 1).lookupUsername);
        ShadowToast.reset();
        assertNull(trackInfo(playlist, 2).lookupUsername);
    }
}

/*
 * Exercises the audio cache service end to end under Robolectric, with a local HTTP server
 * standing in for the network: any path ending in .html gets a small HTML page and every other
 * path gets the AUDIO bytes. The service is created directly, and its binder is used to register a
 * listener that records each status name. Commands are intents with the cache's action prefix,
 * passed straight to onStartCommand. The worker services the cache asks the system to start
 * (downloader, saver, loader) are then run by hand through runRequested, and the tests check
 * status, paths, listener history and the broadcast list.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mivorio.dev113735.app407068.CacheItem.Status;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Prefix of every extra key; a key is this plus a name such as FROM_URI, TO_PATH or AUTOPLAY.
     */
    static final String EXTRA = "com.mivorio.dev113735.app407068.extra.";
    /**
     * Prefix of actions and broadcasts: command appends "action." plus a name, last looks for
     * "broadcast." plus a name, and broadcasts keeps only the part after the final dot.
     */
    static final String CACHE = "com.mivorio.dev113735.app407068.AudioCache.";
    /**
     * Body served for every non-HTML path; the download test compares the cached file byte for
     * byte with it.
     */
    static final byte[] AUDIO = "ID3 not really audio".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Status names in the order the listener received them; setUp registers the listener, so the
     * history starts with a test's first command.
     */
    private final List<String> heard = new ArrayList<>();
    private HttpServer server;
    private String base;
    /**
     * One service instance per test; commands reach it through direct onStartCommand calls, not
     * through the system.
     */
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system pick a free port, and base is built from the port
        // actually bound. A backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path suffix picks the response; an HTML download is expected to end in ERROR
            // with a message naming text/html.
            boolean page = exchange.getRequestURI().getPath().endsWith(".html");
            exchange.getResponseHeaders().add("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
            byte[] body = page ? "<html></html>".getBytes() : AUDIO;
            // The exact body length is declared before writing, so the client reads a complete,
            // fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Downloads need mounted external storage; the download test later switches to unmounted
        // to check that a download is then refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(AudioCacheService.class).create().get();
        // onBind hands back a binder whose getService returns the same service object, as the next
        // assertion checks, so the listener set here is the one this service notifies.
        CacheStore bound = ((ServiceBinder<AudioCacheService>) service.onBind(new Intent())).getService();
        assertSame(service, bound);
        bound.setListener((uri, status) -> heard.add(status.name()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A String value becomes a string extra and any other non-null value is cast to Boolean; null
     * adds no extra, as SAVE_CACHE and LOAD_CACHE need. Every call uses start id 1.
     */
    private void command(String action, String extra, Object value) {
        Intent intent = new Intent(CACHE + "action." + action);
        if (value instanceof String) {
            intent.putExtra(EXTRA + extra, (String) value);
        } else if (value != null) {
            intent.putExtra(EXTRA + extra, (Boolean) value);
        }
        service.onStartCommand(intent, 0, 1);
    }

    /** Runs the service the cache asked for, as the system would, and delivers its broadcasts. */
    private Intent runRequested(Class<? extends IntentService> type) throws Exception {
        // getNextStartedService removes the oldest recorded start request, so each call consumes
        // exactly one. The class check fails at once if the cache asked for a different worker.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), request.getComponent().getClassName());
        IntentService worker = Robolectric.buildService(type, request).create().get();
        // onHandleIntent is protected in IntentService, so reflection is used to run it
        // synchronously on the test thread rather than on a worker thread.
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(worker, request);
        // Idling the main looper runs work the worker posted there, so its broadcasts and listener
        // callbacks have arrived before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Turns each cache broadcast into its last segment, e.g. the DOWNLOADED broadcast action
     * becomes "DOWNLOADED". Other broadcasts are dropped, and the list covers everything sent so
     * far in the test.
     */
    private List<String> broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(a -> a.startsWith(CACHE)).map(a -> a.substring(a.lastIndexOf('.') + 1))
                .collect(Collectors.toList());
    }

    /**
     * Scans from the newest broadcast backwards, so the latest one of that name wins, e.g. the
     * final STATUS_CHANGE rather than the first. Throws AssertionError if none was sent.
     */
    private Intent last(String what) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals(CACHE + "broadcast." + what)) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + what);
    }

    /**
     * A download must first be QUEUED, and the downloader must be asked to write to the same path
     * the service reports for the URI; that path is returned.
     */
    private String download(String uri) throws Exception {
        command("DOWNLOAD", "FROM_URI", uri);
        assertEquals(Status.QUEUED, service.getStatus(uri));
        Intent request = runRequested(FileDownloader.class);
        assertEquals(service.getPath(uri), request.getStringExtra(EXTRA + "TO_PATH"));
        return request.getStringExtra(EXTRA + "TO_PATH");
    }

    @Test
    public void downloadFetchesTheFileIntoTheCache() throws Exception {
        String uri = base + "/song.mp3";
        Intent intent = new Intent(CACHE + "action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri)
                .putExtra(EXTRA + "AUTOPLAY", true);
        // AUTOPLAY set on the request is expected to come back on the DOWNLOADED broadcast.
        service.onStartCommand(intent, 0, 1);
        String path = runRequested(FileDownloader.class).getStringExtra(EXTRA + "TO_PATH");
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        // No file with a .part suffix may remain beside the finished download.
        assertFalse(new File(path + ".part").exists());
        assertTrue(service.isSaved(uri));
        assertEquals(Status.DOWNLOADED, service.getStatus(uri));
        assertTrue(last("DOWNLOADED").getBooleanExtra(EXTRA + "AUTOPLAY", false));
        // The listener sees exactly these three transitions, in this order.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), heard);
        assertTrue(broadcasts().containsAll(List.of("STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED")));
        assertEquals("DOWNLOADED", last("STATUS_CHANGE").getStringExtra(EXTRA + "STATUS"));

        // A second request for a cached URI starts no worker, reports ALREADY_IN_CACHE with the
        // same path and leaves the status at READY.
        command("DOWNLOAD", "FROM_URI", uri);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(path, last("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(Status.READY, service.getStatus(uri));

        // The cached file is replaced with other bytes; OVERWRITE then forces a new download to
        // the same path, which restores AUDIO.
        Files.write(new File(path).toPath(), "old".getBytes());
        service.onStartCommand(new Intent(CACHE + "action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri)
                .putExtra(EXTRA + "OVERWRITE", true), 0, 1);
        assertEquals(path, runRequested(FileDownloader.class).getStringExtra(EXTRA + "TO_PATH"));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));

        // A text/html response counts as a failed download and the URI is not marked as saved.
        String page = base + "/login.html";
        download(page);
        assertEquals(Status.ERROR, service.getStatus(page));
        assertTrue(last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertFalse(service.isSaved(page));

        // With storage unmounted, download returns false, starts no worker and leaves the URI with
        // no status.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(service.download(base + "/other.mp3", false, false));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Status.NONE, service.getStatus(base + "/other.mp3"));
    }

    @Test
    public void deleteRemovesTheFileOrJustTheMark() throws Exception {
        String uri = base + "/song.mp3";
        String path = download(uri);
        // The delete finishes off the test thread, so the test polls for the DELETED broadcast.
        command("DELETE", "FROM_URI", uri);
        GalleriesTest.waitFor(() -> broadcasts().contains("DELETED"));
        assertFalse(new File(path).exists());
        assertFalse(service.isSaved(uri));
        assertEquals(path, last("DELETED").getStringExtra(EXTRA + "TO_PATH"));

        // The URI is only marked as downloaded, with no file behind it; a delete then clears the
        // mark and sets the status to READY.
        service.setDownloaded(uri, true);
        command("DELETE", "FROM_URI", uri);
        assertFalse(service.isSaved(uri));
        assertEquals(Status.READY, service.getStatus(uri));

        // a delete that ends after the service is destroyed is still reported
        String again = download(uri);
        // onDestroy comes right after the delete request, and a second DELETED broadcast is still
        // expected.
        command("DELETE", "FROM_URI", uri);
        service.onDestroy();
        GalleriesTest.waitFor(() -> broadcasts().stream().filter("DELETED"::equals).count() == 2);
        assertFalse(new File(again).exists());
    }

    @Test
    public void cacheIsSavedAndLoadedBackAndSavedOnDestroy() throws Exception {
        String uri = base + "/song.mp3";
        String path = download(uri);
        // SAVE_CACHE and LOAD_CACHE are sent back to back, and the loader must not have been
        // started while the save is pending.
        command("SAVE_CACHE", "FILENAME", null);
        command("LOAD_CACHE", "FILENAME", null);
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .noneMatch(i -> i.getComponent().getClassName().equals(AudioCacheLoader.class.getName())));
        assertEquals("com.mivorio.dev113735.app407068_cache.dat",
                runRequested(AudioCacheSaver.class).getStringExtra(EXTRA + "FILENAME"));
        assertTrue(broadcasts().contains("SAVED"));

        // After the mark is cleared, the loader, which is now the next started service, must
        // restore the saved state: saved flag, path and DOWNLOADED.
        service.setDownloaded(uri, false);
        runRequested(AudioCacheLoader.class);
        assertTrue(broadcasts().contains("LOADED"));
        assertTrue(service.isSaved(uri));
        assertEquals(path, service.getPath(uri));
        assertEquals(Status.DOWNLOADED, service.getStatus(uri));

        // setStatus also notifies the listener, so READY becomes the newest entry in the history.
        service.setStatus(uri, Status.READY);
        assertEquals("READY", heard.get(heard.size() - 1));

        // Destroying the service is expected to request one more save to the same file.
        service.onDestroy();
        assertEquals("com.mivorio.dev113735.app407068_cache.dat",
                runRequested(AudioCacheSaver.class).getStringExtra(EXTRA + "FILENAME"));
    }
}

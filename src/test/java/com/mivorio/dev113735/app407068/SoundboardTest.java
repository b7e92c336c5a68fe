/*
 * Drives SoundboardService through onStartCommand intents under Robolectric and checks its
 * playback state, load state, player position and foreground notification. Both media sources are
 * registered with ShadowMediaPlayer before each test. send idles the main looper after each intent
 * so that preparation and posted callbacks run before the assertions. Player position follows the
 * looper clock, so play is how a test lets audio run.
 */
package com.mivorio.dev113735.app407068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundboardTest {

    /**
     * Action names such as PLAY are appended to this prefix to form the intent action.
     */
    static final String ACTION = "com.mivorio.dev113735.app407068.soundboard.action.";
    static final String CLIP = "/sdcard/clips/bell.mp3";
    static final String URL = "http://127.0.0.1/stream.mp3";

    private SoundboardService service;

    @Before
    public void setUp() {
        // the device holds the clip and the stream: one minute each
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 100));
        // A new service is created for each test, so no player or state carries over between
        // tests.
        service = Robolectric.buildService(SoundboardService.class).create().get();
    }

    private void send(String action, String source, String title) {
        service.onStartCommand(new Intent(ACTION + action).putExtra(AudioService.EXTRA_SOURCE, source)
                .putExtra(AudioService.EXTRA_TITLE, title), 0, 1);
        // 200 ms is longer than the 100 ms preparation delay, so a PLAY or URL has reached Playing
        // by the time send returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private int position() {
        // Reads the service's player field directly, so the check sees the real player position
        // and not a value cached by the service.
        return service.player.getCurrentPosition();
    }

    @Test
    public void playPlaysTheClipWithAnOngoingNotification() {
        send("PLAY", CLIP, "Bell");
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        play(Duration.ofSeconds(3));
        // The 3 s of play come on top of the playing already done during send's idle, so the
        // position is at least 3000.
        assertTrue(position() >= 3000);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Bell (Playing)", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(5, notification.actions.length);
        // The fifth notification action carries the intent for the service's stop action.
        assertEquals(service.getStopAction(), shadowOf(notification.actions[4].actionIntent).getSavedIntent().getAction());

        send("PLAY", CLIP, "Bell");
        // Playing the clip that is already playing starts it again from the beginning.
        assertTrue(position() < 1000);
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);

        assertSame(service, ((ServiceBinder<?>) service.onBind(new Intent())).getService());
    }

    @Test
    public void actionsChangePlaybackAsTheirNamesSay() {
        send("PLAY", CLIP, "Bell");
        play(Duration.ofSeconds(20));
        send("REWIND", null, null);
        // About 20.1 s in, REWIND moves back ten seconds and SKIP then moves forward ten. The 500
        // ms slack absorbs the time send's idles add, giving about 10200 and then 20400.
        assertTrue(Math.abs(position() - 10200) < 500);
        send("SKIP", null, null);
        assertTrue(Math.abs(position() - 20400) < 500);

        send("PAUSE", null, null);
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        int paused = position();
        play(Duration.ofSeconds(5));
        // While paused, the position does not move even though the clock advances 5 s.
        assertEquals(paused, position());
        assertEquals("Bell (Paused)", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // PAUSE_IF_PLAYING leaves a paused player paused, while PLAY_IF_PAUSED resumes it.
        send("PAUSE_IF_PLAYING", null, null);
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        send("PLAY_IF_PAUSED", null, null);
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        send("PAUSE_IF_PLAYING", null, null);
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);

        // A null intent is accepted and leaves playback untouched.
        service.onStartCommand(null, 0, 1);
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);

        send("URL", URL, "Radio");
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals("Radio", service.getTrackTitle());
        // A URL action replaces the clip with the stream, takes the new title and starts near
        // zero.
        assertTrue(position() < 1000);

        send("STOP", null, null);
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        // STOP ends the service, leaves the foreground and removes the notification.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void aStoppedStreamIsLoadedAgain() {
        send("PLAY", CLIP, "Bell");
        // resetPlayerState does not unload a loaded source; only STOP moves loadState to UNLOADED,
        // and the next PLAY loads again.
        service.resetPlayerState();
        assertEquals(AudioService.LoadState.LOADED, service.loadState);
        send("STOP", null, null);
        assertEquals(AudioService.LoadState.UNLOADED, service.loadState);
        send("PLAY", CLIP, "Bell");
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals(AudioService.LoadState.LOADED, service.loadState);
        play(Duration.ofSeconds(2));
        assertTrue(position() >= 2000);
    }

    @Test
    public void aClipThatEndsOrFailsToPrepareStopsAndIsLoadedAgain() {
        // A one-element array lets the lambda record the shadow of the most recently created
        // MediaPlayer.
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        // The service is rebuilt after the create listener is set, so its player is seen by the
        // listener.
        service = Robolectric.buildService(SoundboardService.class).create().get();
        send("PLAY", CLIP, "Bell");
        // 61 s runs past the 60 s clip, so completion stops playback and clears the notification.
        play(Duration.ofSeconds(61));
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertNull(shadowOf(service).getLastForegroundNotification());
        // Duration.ZERO means no task remains queued on the main looper once playback has ended.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        send("PLAY", CLIP, "Bell");
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertTrue(position() < 1000);

        // the stream never prepares: the player reports an error
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, -1));
        send("URL", URL, "Radio");
        // With a -1 delay, preparation never finishes on its own, so the state stays Preparing.
        assertEquals(AudioService.PlaybackState.Preparing, service.playbackState);
        // Firing the error listener stops playback and unloads the source.
        created[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertEquals(AudioService.LoadState.UNLOADED, service.loadState);
        assertNull(shadowOf(service).getLastForegroundNotification());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 100));
        // PLAY with the URL as its source loads it again once preparation is allowed to finish.
        send("PLAY", URL, "Radio");
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    }
}

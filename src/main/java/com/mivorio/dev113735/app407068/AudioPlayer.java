/*
 * Wraps one MediaPlayer and tracks its lifecycle in an int state, so AudioService can call
 * supports() before seeking or stopping. Listeners set in the constructor update that state and
 * report preparation, completion and errors back to the service; completion drives service.stop()
 * and an error drives service.loadFailed(). load() must run before start().
 */
package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/** The platform MediaPlayer with the state it is in, so callers can ask what it supports now. */
final class AudioPlayer {

	enum Action { SEEK_TO, STOP }

	static final int STATE_IDLE = 0;
	static final int STATE_PREPARING = 1;
	static final int STATE_PREPARED = 2;
	static final int STATE_STOPPED = 3;
	static final int STATE_ERROR = 4;

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private int state = STATE_IDLE;

	AudioPlayer(final AudioService service) {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				state = STATE_PREPARED;
				service.onPrepared(mp);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				state = STATE_STOPPED;
				service.stop();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				state = STATE_ERROR;
				service.loadFailed();
				return true;
			}
		});
	}

	/** Starts preparing the source; the listener hears when it can play. */
	void load(Context context, String source) throws IOException {
		// reset returns the player to idle from any state, so setDataSource is allowed again.
		mediaPlayer.reset();
		state = STATE_IDLE;
		mediaPlayer.setDataSource(context, Uri.parse(source));
		state = STATE_PREPARING;
		mediaPlayer.prepareAsync();
	}

	boolean supports(Action action) {
		// Seeking needs a prepared player, and stopping is also allowed while preparing; for
		// example, in STATE_STOPPED neither is supported.
		return state == STATE_PREPARED || (action == Action.STOP && state == STATE_PREPARING);
	}

	boolean hasState(int wanted) {
		return state == wanted;
	}

	void start() {
		mediaPlayer.start();
	}

	void pause() {
		mediaPlayer.pause();
	}

	void stop() {
		mediaPlayer.stop();
		state = STATE_STOPPED;
	}

	void seekTo(int millis) {
		mediaPlayer.seekTo(millis);
	}

	int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	int getDuration() {
		return mediaPlayer.getDuration();
	}

	void release() {
		mediaPlayer.release();
		state = STATE_IDLE;
	}
}

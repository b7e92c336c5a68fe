package com.mivorio.dev113735.app407068;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays one source at a time with the platform MediaPlayer, asks for audio focus, and keeps an
 * ongoing notification whose buttons send the subclass's actions back to it.
 */
abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener {

	static final String EXTRA_SOURCE = "com.mivorio.dev113735.app407068.extra.SOURCE";
	static final String EXTRA_TITLE = "com.mivorio.dev113735.app407068.extra.TITLE";
	private static final String CHANNEL_ID = "audio";
	private static final int SEEK_STEP_MILLIS = 10000;

	enum PlaybackState { Stopped, Preparing, Playing, Paused }

	enum LoadState { UNLOADED, LOADING, LOADED }

	PlaybackState playbackState = PlaybackState.Stopped;
	LoadState loadState = LoadState.UNLOADED;
	/** The player in use. */
	AudioPlayer player;
	/** The MediaPlayer-backed player that streams the sources; the only kind here, so player is it. */
	AudioPlayer streamPlayer;
	private String source;
	private String trackTitle = "";
	private RepeatingTask progress;

	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int change) {
			if (change < 0) {
				onFocusLost();
			}
		}
	};

	abstract int getServiceType();

	abstract int getAlternateServiceType();

	protected abstract void onFocusLost();

	protected abstract void onStopped();

	protected abstract void onPaused();

	protected abstract void onResumed();

	protected abstract void onSourceChanged(String url);

	protected abstract void onTrackProgress(String src, long position);

	public abstract String getPlayAction();

	public abstract String getPauseAction();

	public abstract String getStopAction();

	public abstract String getSkipAction();

	public abstract String getRewindAction();

	@Override
	public void onCreate() {
		super.onCreate();
		streamPlayer = new AudioPlayer(this);
		player = streamPlayer;
	}

	@Override
	public void onDestroy() {
		stopProgress();
		player.release();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
		super.onDestroy();
	}

	/** Plays the intent's clip: from the start when it is new or no longer loaded, else resumes it. */
	void playFromStart(Intent intent) {
		String clip = intent.getStringExtra(EXTRA_SOURCE);
		if (clip == null) {
			return;
		}
		String title = intent.getStringExtra(EXTRA_TITLE);
		trackTitle = title != null ? title : "";
		if (!clip.equals(source) || loadState == LoadState.UNLOADED) {
			load(clip);
		} else if (loadState == LoadState.LOADED) {
			resume();
		}
	}

	/** Loads and plays the intent's source, even when it is the one loaded. */
	void playUrl(Intent intent) {
		loadState = LoadState.UNLOADED;
		playFromStart(intent);
	}

	private void load(String clip) {
		if (!clip.equals(source)) {
			source = clip;
			onSourceChanged(clip);
		}
		stopProgress();
		loadState = LoadState.LOADING;
		setPlaybackState(PlaybackState.Preparing);
		try {
			player.load(this, clip);
		} catch (IOException e) {
			loadFailed();
		}
	}

	/** Stops as stop() does, and leaves the source unloaded, so the next play loads it again. */
	void loadFailed() {
		stop();
		loadState = LoadState.UNLOADED;
	}

	/** Starts the prepared source, once the audio focus is had. */
	void afterPrepared() {
		loadState = LoadState.LOADED;
		if (requestFocus()) {
			player.start();
			startProgress();
		}
	}

	private void resume() {
		if (requestFocus()) {
			player.start();
			setPlaybackState(PlaybackState.Playing);
			updateNotification(trackTitle + " (" + getString(R.string.audio_notification_playing) + ")");
			startProgress();
			onResumed();
		}
	}

	void pause(boolean notify) {
		if (playbackState != PlaybackState.Playing) {
			return;
		}
		player.pause();
		stopProgress();
		setPlaybackState(PlaybackState.Paused);
		if (notify) {
			updateNotification(trackTitle + " (" + getString(R.string.audio_notification_paused) + ")");
		}
		onPaused();
	}

	void pauseIfPlaying() {
		if (playbackState == PlaybackState.Playing) {
			pause(true);
		}
	}

	void playIfPaused(Intent intent) {
		if (playbackState == PlaybackState.Paused) {
			resume();
		}
	}

	/** Moves SEEK_STEP_MILLIS on, but not past the end. */
	void skip() {
		if (player.supports(AudioPlayer.Action.SEEK_TO)) {
			player.seekTo(Math.min(player.getCurrentPosition() + SEEK_STEP_MILLIS, player.getDuration()));
		}
	}

	/** Moves SEEK_STEP_MILLIS back, but not before the start. */
	void rewind() {
		if (player.supports(AudioPlayer.Action.SEEK_TO)) {
			player.seekTo(Math.max(player.getCurrentPosition() - SEEK_STEP_MILLIS, 0));
		}
	}

	/** Stops playback, ends the notification and the service. */
	void stop() {
		if (player.supports(AudioPlayer.Action.STOP)) {
			player.stop();
		}
		stopProgress();
		setPlaybackState(PlaybackState.Stopped);
		resetPlayerState();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
		stopForeground(true);
		stopSelf();
		onStopped();
	}

	void setPlaybackState(PlaybackState state) {
		playbackState = state;
	}

	String getTrackTitle() {
		return trackTitle;
	}

	/** Marks the source as no longer loaded, so the next play loads it again. */
	void resetPlayerState() {
		loadState = LoadState.UNLOADED;
	}

	private boolean requestFocus() {
		return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	private void startProgress() {
		stopProgress();
		progress = new RepeatingTask(new Runnable() {
			@Override
			public void run() {
				onTrackProgress(source, player.getCurrentPosition());
			}
		});
		progress.handler.post(progress.repeater);
	}

	private void stopProgress() {
		if (progress != null) {
			progress.callback = null;
			progress = null;
		}
	}

	/** Shows the ongoing notification with the text, and buttons for the service's actions. */
	void updateNotification(String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.audio_channel_name),
							NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true);
		String[] actions = { getRewindAction(), getPlayAction(), getPauseAction(), getSkipAction(), getStopAction() };
		int[] icons = { android.R.drawable.ic_media_rew, android.R.drawable.ic_media_play,
				android.R.drawable.ic_media_pause, android.R.drawable.ic_media_ff,
				android.R.drawable.ic_menu_close_clear_cancel };
		int[] labels = { R.string.audio_action_rewind, R.string.audio_action_play, R.string.audio_action_pause,
				R.string.audio_action_skip, R.string.audio_action_stop };
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		for (int i = 0; i < actions.length; i++) {
			Intent intent = new Intent(this, getClass()).setAction(actions[i])
					.putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_TITLE, trackTitle);
			builder.addAction(icons[i], getString(labels[i]),
					PendingIntent.getService(this, getAlternateServiceType() * 10 + i, intent, flags));
		}
		Notification notification = builder.build();
		startForeground(getServiceType(), notification);
	}
}

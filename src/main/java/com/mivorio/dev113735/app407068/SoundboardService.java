/*
 * An audio service variant that turns start intents into playback calls on its AudioService base,
 * keyed by action strings under the soundboard action prefix. The get*Action methods return the
 * same strings that onStartCommand matches, so both must change together. On preparation it marks
 * playback as playing and posts a notification with the track title. The focus, stop, pause,
 * resume, source and progress hooks are left as no-ops.
 */
package com.mivorio.dev113735.app407068;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService 
{
    @Override
    final int getServiceType() {
        return 1;
	}
    
    @Override
    final int getAlternateServiceType() {
        return 2;
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unmatched action does nothing; START_NOT_STICKY tells the system not
        // to restart the service after it is killed unless intents are pending.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev113735.app407068.soundboard.action.PLAY".equals(action)) {
                playFromStart(intent);
            }
            else if ("com.mivorio.dev113735.app407068.soundboard.action.PAUSE".equals(action)) {
            	pause(true);
            }
            else if ("com.mivorio.dev113735.app407068.soundboard.action.SKIP".equals(action)) {
                skip();
            }
            else if ("com.mivorio.dev113735.app407068.soundboard.action.STOP".equals(action)) {
            	stop();
            }
            else if ("com.mivorio.dev113735.app407068.soundboard.action.REWIND".equals(action)) {
                rewind();
            }
            else if ("com.mivorio.dev113735.app407068.soundboard.action.URL".equals(action)){
                playUrl(intent);
            }
            else if ("com.mivorio.dev113735.app407068.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            }
            else if ("com.mivorio.dev113735.app407068.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }

        return START_NOT_STICKY;
	}


    @Override
    protected final void onFocusLost() {
        // Perform no action when focus is lost on this service
    }

    @Override
    protected final void onStopped() {
        // Perform no action when stopped in this service
    }

    @Override
    protected final void onPaused() {
        // Perform no action when paused in this service
    }

    @Override
    protected final void onResumed() {
        // Perform no action when resumed in this service
    }

    @Override
    public IBinder onBind(Intent intent) {
    	// Each bind gets a new ServiceBinder holding this service.
    	return new ServiceBinder<SoundboardService>(this);
    }

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev113735.app407068.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev113735.app407068.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev113735.app407068.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev113735.app407068.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev113735.app407068.soundboard.action.REWIND";
	}

	@Override
	protected final void onSourceChanged(String url)
	{
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		setPlaybackState(AudioService.PlaybackState.Playing);
		// When the title is Intro and the label reads Playing, the notification text is "Intro
		// (Playing)"; afterPrepared runs only after the notification is updated.
		String status = getTrackTitle();
		status += " (" + getString(R.string.audio_notification_playing) + ")";
    	updateNotification(status);
    	
    	afterPrepared();	
	}
	
	@Override
	final void playFromStart(Intent intent) {
		// While already playing, the clip is rewound to 0 if the player supports seeking; the base
		// method then runs on every call.
		if (playbackState == AudioService.PlaybackState.Playing) {
			if (player != null && player.supports(AudioPlayer.Action.SEEK_TO)) {
				// Jump to beginning of the clip
				player.seekTo(0);
			}
		}
		super.playFromStart(intent);
	}

	@Override
	protected final void onTrackProgress(String src, long position) {
	}

	@Override
	final void resetPlayerState() {
		// Drops back to UNLOADED only when something is loaded and the stream player reports
		// STATE_STOPPED; otherwise the load state is kept.
		if (loadState != AudioService.LoadState.UNLOADED &&
				streamPlayer != null && streamPlayer.hasState(AudioPlayer.STATE_STOPPED)) {
			loadState = AudioService.LoadState.UNLOADED;
		}
	}
}

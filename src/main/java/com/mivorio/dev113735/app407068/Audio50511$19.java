package com.mivorio.dev113735.app407068;

import android.widget.Toast;

final class Audio50511$19 implements Runnable {

    final Audio50511 audio;
    
    Audio50511$19(Audio50511 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        audio.removeDialog( 3 );
        Toast.makeText( audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}

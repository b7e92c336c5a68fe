package com.mivorio.dev113735.app407068;

final class Audio50511$16 implements TrackLookup.Listener {

    final AudioItem item;
    final Audio50511 audio;
    
    Audio50511$16(Audio50511 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackLookupResult response) {
        Audio50511.access$3100(audio, item, response);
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

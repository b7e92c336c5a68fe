package com.mivorio.dev113735.app407068;

final class Audio50511$18 implements Runnable {

    final AudioItem item;
    final Audio50511 audio;
    
    Audio50511$18(Audio50511 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        audio.removeDialog( 3 );
        Audio50511.access$5100(audio);
        // Here access$5300 runs before the fields are set, whereas Audio50511$17 calls it after
        // setting trackInfoLoaded.
        Audio50511.access$5300(audio);
        audio.trackTitle = item.title;
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackComment = "";
        audio.trackSource = item.source;
        Audio50511.access$4900(audio);
        audio.trackInfoLoaded = true;
        audio.showDialog( 2 );            
    }
}

package com.mivorio.dev113735.app407068;

final class Audio50511$17 implements TrackDetailsListener {


    final AudioItem item;
    final Audio50511 audio;
    
    Audio50511$17(Audio50511 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackDetails(TrackDetails response) {
        // Dismisses dialog 3 before dialog 2 is shown with the loaded details.
        audio.removeDialog(3);
        Audio50511.access$5100(audio);
        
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
        audio.trackComment = "";
        audio.trackSource = item.source;
        Audio50511.access$4900(audio); 
        // Set before the access$5300 call and before showDialog(2).
        audio.trackInfoLoaded = true;
        Audio50511.access$5300(audio);
        audio.showDialog(2);
    }
}

package com.mivorio.dev113735.app407068;

/** Told the details of a track once its metadata has been read. */
interface TrackDetailsListener {
	void onTrackDetails(TrackDetails details);
}

/*
 * Holds a callback and a self-reposting Runnable that, once posted to handler, runs the callback
 * every intervalMillis (500 ms by default).
 */
package com.mivorio.dev113735.app407068;

import android.os.Handler;

public final class RepeatingTask {

	 int intervalMillis = 500;
	
    Handler handler;
    Runnable repeater;
    Runnable callback;
    boolean running;

    public RepeatingTask(Runnable runnable) {
        callback = runnable;

        repeater = new Runnable() {
            @Override
            public void run() {
                // Setting callback to null ends the loop, since the repost happens only inside
                // this check.
                if (callback != null) {
                    callback.run();
                    handler.postDelayed(repeater, intervalMillis);
                }
            }
        };

        handler = new Handler();
    }
}

// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (no served version has these calls): a plain player that
// goes IDLE -> BUFFERING -> READY (-> ENDED when play-when-ready), one step per main-looper message.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's prepare ignores its media source and steps IDLE, BUFFERING, READY, then ENDED once
 * playing, one main-looper message per step, with nothing loaded; unlike ExoPlayer, stop() and
 * setPlayWhenReady send listeners no state callback.
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_IDLE) {
                changeState(STATE_BUFFERING);
                handler.post(step);
            } else if (state == STATE_BUFFERING) {
                changeState(STATE_READY);
                if (playWhenReady) {
                    handler.post(step);
                }
            } else if (state == STATE_READY && playWhenReady) {
                changeState(STATE_ENDED);
            }
        }
    };

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacks(step);
        state = STATE_IDLE;
        handler.post(step);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady && state == STATE_READY) {
            handler.removeCallbacks(step);
            handler.post(step);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(step);
        state = STATE_IDLE;
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void changeState(int newState) {
        state = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}

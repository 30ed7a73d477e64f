// Stand-in for ExoPlayer 2.9's ExoPlaybackException (no served version has these calls): the error type of Player.EventListener.onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}

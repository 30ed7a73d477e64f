// Stand-in for ExoPlayer 2.9's PlaybackParameters (no served version has these calls): only named by Player.EventListener.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}

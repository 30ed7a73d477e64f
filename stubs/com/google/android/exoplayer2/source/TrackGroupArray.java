// Stand-in for ExoPlayer 2.9's TrackGroupArray (no served version has these calls): only named by Player.EventListener.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

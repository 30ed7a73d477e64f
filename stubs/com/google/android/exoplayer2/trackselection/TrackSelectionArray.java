// Stand-in for ExoPlayer 2.9's TrackSelectionArray (no served version has these calls): only named by Player.EventListener.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

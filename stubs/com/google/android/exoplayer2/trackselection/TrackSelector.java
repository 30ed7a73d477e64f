// Stand-in for ExoPlayer 2.9's TrackSelector (no served version has these calls): what ExoPlayerFactory.newSimpleInstance takes.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

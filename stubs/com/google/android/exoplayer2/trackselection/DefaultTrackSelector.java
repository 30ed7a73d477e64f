// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (no served version has these calls): built from a TrackSelection.Factory.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}

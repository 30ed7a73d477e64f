// Stand-in for ExoPlayer 2.9's BandwidthMeter (no served version has these calls): what AdaptiveTrackSelection.Factory takes.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}

// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (no served version has these calls): built with no arguments.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}

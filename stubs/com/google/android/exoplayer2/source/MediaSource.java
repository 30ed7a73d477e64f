// Stand-in for ExoPlayer 2.9's MediaSource (no served version has these calls): what SimpleExoPlayer.prepare takes.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}

// Stand-in for ExoPlayer 2.9's Timeline (no served version has these calls): only named by Player.EventListener.
package com.google.android.exoplayer2;

public class Timeline {
}

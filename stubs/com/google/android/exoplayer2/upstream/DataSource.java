// Stand-in for ExoPlayer 2.9's DataSource (no served version has these calls): only its Factory type is used.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}

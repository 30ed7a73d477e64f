// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (no served version has these calls): built from a user agent.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}

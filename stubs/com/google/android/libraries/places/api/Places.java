// Stand-in for Google Places' Places (only 6.x is served and it lacks these calls): remembers that the SDK was initialised.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized = false;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

// Stand-in for Google Places' AutocompleteActivityMode (only 6.x is served and it lacks these calls).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}

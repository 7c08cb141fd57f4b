// Stand-in for Flexbox's alignment along the main axis constants.
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
}

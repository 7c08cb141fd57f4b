// Stand-in for Flexbox's alignment across the main axis constants.
package com.google.android.flexbox;

public interface AlignItems {
    int STRETCH = 4;
}

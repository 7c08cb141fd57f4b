// Stand-in for Flexbox's direction of the main axis constants.
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}

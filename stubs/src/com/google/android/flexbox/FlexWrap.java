// Stand-in for Flexbox's wrapping constants.
package com.google.android.flexbox;

public interface FlexWrap {
    int WRAP = 1;
}

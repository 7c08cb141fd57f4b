// Stands in for GSYVideoPlayer's GSYSampleCallBack: player events, no-ops until overridden.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    /** Playback started; objects are the title and the player. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The full window was left; objects are the title and the player. */
    public void onQuitFullscreen(String url, Object... objects) {
    }
}

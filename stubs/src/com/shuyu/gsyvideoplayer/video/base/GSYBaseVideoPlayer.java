// Stands in for GSYVideoPlayer's base player: inflates getLayoutId() and plays one url on android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

// The player setUp configures (the origin) owns MediaPlayer, url and callbacks; its full window copy only
// shows them: playback calls on the copy go to the origin, state changes go to the player shown.
public abstract class GSYBaseVideoPlayer extends FrameLayout {
    /**
     * These values match the library's states, but the library also has a buffering state that
     * this stub never enters.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState;
    protected View mStartButton, mBackButton, mFullscreenButton, mTopContainer, mLoadingProgressBar, mLockScreen;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    private String mUrl, mTitle;
    private long mSeekOnStart;
    private GSYSampleCallBack mCallBack;
    private LockClickListener mLockClickListener;
    private boolean mNeedLockFull, mLocked;
    private GSYBaseVideoPlayer mFullPlayer, mOrigin;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    /** fullFlag is not read: startWindowFullscreen links the copy to its origin. */
    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        inflate(context, getLayoutId(), this);
        // Views are found by resource name through getIdentifier, not by the library's R.id
        // constants, so the layout in the app's package must use these id names.
        mStartButton = find("start");
        mBackButton = find("back");
        mFullscreenButton = find("fullscreen");
        mTopContainer = find("layout_top");
        mLoadingProgressBar = find("loading");
        mLockScreen = find("lock_screen");
        // Video is drawn on a plain SurfaceView, whereas the library renders through its own
        // render view, which is a TextureView by default.
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
                root().bindDisplay();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHolder = null;
                root().bindDisplay();
            }
        });
        ((ViewGroup) find("surface_container")).addView(surface);
        mStartButton.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
            else if (mCurrentState == CURRENT_STATE_PAUSE || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) root().play();
            else if (mCurrentState != CURRENT_STATE_PREPAREING) startPlayLogic();
        });
        // In a full window copy these leave the full window; VideoActivity replaces the origin's back listener.
        mBackButton.setOnClickListener(v -> backFromFull());
        mFullscreenButton.setOnClickListener(v -> backFromFull());
        if (mLockScreen != null) mLockScreen.setOnClickListener(v -> {
            mLocked = !mLocked;
            ((ImageView) v).setImageResource(mLocked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
            if (mLocked) changeUiToClear();
            else setStateAndUi(mCurrentState);
            LockClickListener l = root().mLockClickListener;
            if (l != null) l.onClick(v, mLocked);
        });
        // A tap while playing shows or clears the controls.
        setOnClickListener(v -> {
            if (mLocked || mCurrentState != CURRENT_STATE_PLAYING) return;
            if (mStartButton.getVisibility() == VISIBLE) changeUiToClear();
            else showControls(VISIBLE, INVISIBLE);
        });
    }

    private View find(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    private GSYBaseVideoPlayer root() {
        return mOrigin != null ? mOrigin : this;
    }

    private void bindDisplay() {
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(getCurrentPlayer().mHolder);
    }

    private void show(int state) {
        getCurrentPlayer().setStateAndUi(state);
    }

    private void play() {
        mMediaPlayer.start();
        show(CURRENT_STATE_PLAYING);
    }

    public void setUp(String url, String title, GSYSampleCallBack callBack, LockClickListener lockClickListener, boolean needLockFull) {
        mUrl = url;
        mTitle = title;
        mCallBack = callBack;
        mLockClickListener = lockClickListener;
        mNeedLockFull = needLockFull;
        ((TextView) find("title")).setText(title);
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void startPlayLogic() {
        if (mOrigin != null) {
            mOrigin.startPlayLogic();
            return;
        }
        release();
        MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (mSeekOnStart > 0) p.seekTo((int) mSeekOnStart);
            mSeekOnStart = 0;
            play();
            if (mCallBack != null) mCallBack.onPrepared(mUrl, mTitle, this);
        });
        mp.setOnCompletionListener(p -> getCurrentPlayer().onAutoCompletion());
        mp.setOnErrorListener((p, what, extra) -> {
            show(CURRENT_STATE_ERROR);
            return true;
        });
        bindDisplay();
        show(CURRENT_STATE_PREPAREING);
        try {
            // The url is played directly with no cache, unlike the library when caching with play
            // is set, since the builder drops setCacheWithPlay.
            mp.setDataSource(getContext(), Uri.parse(mUrl));
            mp.prepareAsync();
        } catch (Exception e) {
            show(CURRENT_STATE_ERROR);
        }
    }

    public void onVideoPause() {
        GSYBaseVideoPlayer r = root();
        if (r.getCurrentPlayer().mCurrentState != CURRENT_STATE_PLAYING) return;
        r.mMediaPlayer.pause();
        r.show(CURRENT_STATE_PAUSE);
    }

    /** seek is not read: the MediaPlayer keeps its position while paused. */
    public void onVideoResume(boolean seek) {
        GSYBaseVideoPlayer r = root();
        if (r.getCurrentPlayer().mCurrentState == CURRENT_STATE_PAUSE) r.play();
    }

    public void release() {
        GSYBaseVideoPlayer r = root();
        if (r.mMediaPlayer == null) return;
        r.mMediaPlayer.release();
        r.mMediaPlayer = null;
        r.show(CURRENT_STATE_NORMAL);
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (mLocked) changeUiToClear();
        else if (state == CURRENT_STATE_PREPAREING) changeUiToPlayingBufferingClear();
        else if (state == CURRENT_STATE_PLAYING) changeUiToClear();
        else if (state == CURRENT_STATE_AUTO_COMPLETE) changeUiToCompleteClear();
        else if (state == CURRENT_STATE_ERROR) changeUiToError();
        else showControls(VISIBLE, INVISIBLE);
        updateStartImage();
    }

    private void showControls(int controls, int loading) {
        setViewShowState(mTopContainer, controls);
        setViewShowState(mStartButton, controls);
        setViewShowState(mFullscreenButton, controls);
        setViewShowState(mLoadingProgressBar, loading);
    }

    protected void changeUiToPlayingBufferingClear() { // preparing
        showControls(INVISIBLE, VISIBLE);
    }

    protected void changeUiToClear() { // playing or locked
        showControls(INVISIBLE, INVISIBLE);
    }

    protected void changeUiToCompleteClear() { // start button only, to play again
        showControls(INVISIBLE, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
    }

    protected void changeUiToError() {
        showControls(VISIBLE, INVISIBLE);
    }

    protected void updateStartImage() {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public View getBackButton() {
        return mBackButton;
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    public GSYBaseVideoPlayer getFullWindowPlayer() {
        return mFullPlayer;
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    /**
     * actionBar and statusBar are not read: the library hides the action bar and status bar
     * according to these flags, but here the copy is only added over the activity's content view.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (mFullPlayer != null) return mFullPlayer;
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.mOrigin = this;
        ((TextView) full.find("title")).setText(mTitle);
        full.setViewShowState(full.mLockScreen, mNeedLockFull ? VISIBLE : GONE);
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(full);
        mFullPlayer = full;
        bindDisplay();
        full.setStateAndUi(mCurrentState);
        return full;
    }

    /** On a full window copy: removes it and gives the playback back to its origin. */
    public boolean backFromFull() {
        GSYBaseVideoPlayer origin = mOrigin;
        if (origin == null) return false;
        mOrigin = null;
        origin.resolveNormalVideoShow(this, (ViewGroup) getParent(), (GSYVideoPlayer) this);
        if (origin.mCallBack != null) origin.mCallBack.onQuitFullscreen(origin.mUrl, origin.mTitle, origin);
        return true;
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        mFullPlayer = null;
        if (vp != null) vp.removeView(oldF);
        bindDisplay();
        if (gsyVideoPlayer != null) setStateAndUi(gsyVideoPlayer.mCurrentState);
    }

    /** Landscape enters the full window, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        boolean land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land && mFullPlayer == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        else if (!land && mFullPlayer != null) mFullPlayer.backFromFull();
    }
}

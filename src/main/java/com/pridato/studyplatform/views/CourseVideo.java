/*
 * Extends the GSY standard video player with its own layout, a "more" button and three listener
 * hooks (more click, auto-completion, state change). The listeners are kept in fields and called
 * from overridden player callbacks. On entering fullscreen, the returned player (cast to
 * CourseVideo) gets its callbacks rewired to forward to this player's listeners, so callers
 * register only on the inline player. The top bar is 55dp in fullscreen and is set back to 75dp on
 * return. The top container is forced visible in error and cleared states.
 */
package com.pridato.studyplatform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.pridato.framework.utilcode.util.ConvertUtils;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.studyplatform.R;

import moe.codeest.enviews.ENDownloadView;

public class CourseVideo extends StandardGSYVideoPlayer {

    private ImageView more;
    private moreBtnListener moreBtnListener;
    private onAutoCompletionListener autoCompletionListener;
    private onSetStateAndUiListener onSetStateAndUiListener;
    private LinearLayout layout_top;


    @Override
    public int getLayoutId() {
        return R.layout.video_course_layout;
    }

    public CourseVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CourseVideo(Context context) {
        super(context);
    }

    public CourseVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Views are looked up only after super.init has run, and the null checks below tolerate a
        // layout that lacks these ids.
        initView();
    }

    private void initView() {
        more=findViewById(R.id.more);
        layout_top=findViewById(R.id.layout_top);
        if(null!=more)
        {
            // The listener field is read at click time, so setMoreBtnListener may be called after
            // construction.
            more.setOnClickListener(v -> {
                if(moreBtnListener!=null)
                {
                    moreBtnListener.onMoreBtnOnclick();
                }
            });
        }
    }


    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        CourseVideo course= (CourseVideo) super.startWindowFullscreen(context, actionBar,  statusBar);
        // The fullscreen copy's top bar is 55dp high. resolveNormalVideoShow sets this player's to 75dp.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(55));
        if(null!=course.layout_top)
        {
            course.layout_top.setLayoutParams(layoutParams);
        }
        // Forward the fullscreen player's callbacks to this player's listeners
        course.more.setOnClickListener(v -> {
            if(moreBtnListener!=null)
            {
                moreBtnListener.onMoreBtnOnclick();
            }
        });
        // The copy's onAutoCompletion calls its own listener, which is this lambda, so completion
        // in fullscreen reaches this player's listener.
        course.setAutoCompletionListener(() -> {
            if(autoCompletionListener!=null)
            {
                autoCompletionListener.onAutoCompletionListener();
            }
        });
        // Hides and resets this inline player's loading indicator, since playback now shows in the
        // fullscreen copy.
        setViewShowState(mLoadingProgressBar, View.INVISIBLE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        // The copy's setStateAndUi calls this lambda on each state change, passing the new state
        // on to the inline player's listener.
        course.setOnSetStateAndUiListener(newState -> {
            if(onSetStateAndUiListener!=null)
            {
                onSetStateAndUiListener.onSetStateAndUiListener(newState);
            }
        });
        return course;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        // The top bar is resized only when a player is passed in. The 75dp height undoes the 55dp
        // set in startWindowFullscreen.
        if (gsyVideoPlayer != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(75));
            if (null != layout_top) {
                layout_top.setLayoutParams(params);
            }
        }
    }

    /**
     * Each of the four changeUiTo overrides lets the base class apply its visibilities first, then
     * forces mTopContainer back to VISIBLE. The log call records which one ran.
     */
    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        LogUtils.e("changeUiToError");
        setViewShowState(mTopContainer, VISIBLE);

    }

    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        LogUtils.e("changeUiToClear");
        setViewShowState(mTopContainer, VISIBLE);

    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        LogUtils.e("changeUiToCompleteClear");
        setViewShowState(mTopContainer, VISIBLE);

    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();
        LogUtils.e("changeUiToPlayingBufferingClear");
        setViewShowState(mTopContainer, VISIBLE);

    }


    /**
     * Shows the pause icon only while playing, and the play icon in every other state, error
     * included. A start button that is not an ImageView is left unchanged.
     */
    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.video_click_pause_selector);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_play_selector);
            } else {
                imageView.setImageResource(R.drawable.video_click_play_selector);
            }
        }
    }


    @Override
    public void onAutoCompletion() {
        // The base handling runs before the listener, so the player has already finished its
        // completion work when the listener is notified.
        super.onAutoCompletion();
        if (autoCompletionListener != null) {
            autoCompletionListener.onAutoCompletionListener();
        }
    }

    @Override
    protected void setStateAndUi(int state) {
        // The listener is told after the base class has applied the state, and receives the raw
        // state constant.
        super.setStateAndUi(state);
        if (onSetStateAndUiListener != null) {
            onSetStateAndUiListener.onSetStateAndUiListener(state);
        }
    }

    public interface onSetStateAndUiListener {
        void onSetStateAndUiListener(int newState);
    }

    /**
     * The setters replace any earlier listener. Passing null disables the callback, since every
     * call site checks for null.
     */
    public void setOnSetStateAndUiListener(CourseVideo.onSetStateAndUiListener onSetStateAndUiListener) {
        this.onSetStateAndUiListener = onSetStateAndUiListener;
    }

    public interface onAutoCompletionListener {
        void onAutoCompletionListener();
    }

    public void setMoreBtnListener(CourseVideo.moreBtnListener moreBtnListener)
    {
        this.moreBtnListener =moreBtnListener;
    }

    public void setAutoCompletionListener(onAutoCompletionListener autoCompletionListener) {
        this.autoCompletionListener = autoCompletionListener;
    }

    public interface moreBtnListener
    {
        void onMoreBtnOnclick();
    }
}

/*
 * Gives each screen a common frame: onCreate builds the top bar and a hidden error page, and
 * setContentLayout later stacks the bar above a content area that holds the inflated layout with
 * the error page laid over it. Because setContentLayout attaches the views made in onCreate,
 * subclasses call it after super.onCreate and only once, since a view that already has a parent
 * cannot be added to a second one. Subscriptions handed to addDisposable and the progress dialog
 * are released in onDestroy. On multilevel screens a back press first steps back in the first web
 * view found in the window.
 */
package com.pridato.framework.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.framework.utilcode.util.ConvertUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: an optional top bar above the content (setContentLayout), a progress
 * dialog, an error page over the content, and disposables that end with the screen.
 */
public class BaseTopBarActivity extends AppCompatActivity {

    /** multilevel: the screen holds several levels, so back steps back in its web view first. */
    public enum FunctionType { multilevel }

    /**
     * Always equals this; public so subclasses and their listeners can name the screen.
     */
    public BaseTopBarActivity mContext = this;
    /** Colour the status bar; set it false before super.onCreate to handle it yourself. */
    protected boolean StatusBar = true;

    private TopBar mTopBar;
    private TextView mErrorPage;
    private ProgressDialog mProgressDialog;
    private FunctionType mFunctionType;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar takes the theme's colorPrimaryDark; the window call exists only from
        // Lollipop, so older devices keep their default colour.
        if (StatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(themeColor(android.R.attr.colorPrimaryDark));
        // Created here but attached to the window only by setContentLayout.
        mTopBar = new TopBar(this);
        mTopBar.setBackgroundColor(themeColor(android.R.attr.colorPrimary));
        showShadow(true);
        mErrorPage = new TextView(this);
        mErrorPage.setText("加载失败，点击重试");
        mErrorPage.setGravity(Gravity.CENTER);
        mErrorPage.setBackgroundColor(Color.WHITE);
        // Starts hidden; ErrorPageShow reveals it, and the click listener below hides it again
        // before passing the tap to onErrorPageClick.
        mErrorPage.setVisibility(View.GONE);
        mErrorPage.setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            onErrorPageClick(v);
        });
    }

    /**
     * Resolves the attribute with references followed and returns the raw data, which for a colour
     * attribute is the packed ARGB value.
     */
    private int themeColor(int attr) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** Shows the layout in a content area under the top bar. */
    public void setContentLayout(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bar has a fixed 48dp height; the content below takes all remaining height through
        // zero height and weight 1.
        root.addView(mTopBar, ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(48));
        FrameLayout content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, content);
        // Added after inflating, so it is the last child and draws above the layout's own views,
        // covering the whole content area.
        content.addView(mErrorPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    public TopBar getTopBar() {
        return mTopBar;
    }

    public void setTopBarTitle(String title) {
        mTopBar.title.setText(title);
    }

    public void showShadow(boolean show) {
        // Elevation exists only from Lollipop, so below that the shadow cannot be shown or hidden;
        // 4dp is the depth when shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mTopBar.setElevation(show ? ConvertUtils.dp2px(4) : 0);
    }

    public void showTopBarOnlyBack() {
        SettingTopShow();
        // Makes the bar visible and turns its left slot into a back label that closes the screen.
        mTopBar.getOperationLeftView2("返回", v -> finish());
    }

    public void SettingTopHide() {
        mTopBar.setVisibility(View.GONE);
    }

    public void SettingTopShow() {
        mTopBar.setVisibility(View.VISIBLE);
    }

    public void setFunctionModel(FunctionType type) {
        mFunctionType = type;
    }

    @Override
    public void onBackPressed() {
        // Only multilevel screens search for a web view; any other type goes straight to the
        // normal back handling.
        WebView web = mFunctionType == FunctionType.multilevel ? findWebView(getWindow().getDecorView()) : null;
        if (web != null && web.canGoBack()) web.goBack();
        else super.onBackPressed();
    }

    /**
     * Depth-first: checks the view itself, then each child in order, returning the first WebView
     * met, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView web = findWebView(group.getChildAt(i));
                if (web != null) return web;
            }
        }
        return null;
    }

    public void showXProgerssDialog(String text) {
        // Posted to the UI thread so background callers can use it; the dialog is made once and
        // reused, with only its message changing.
        runOnUiThread(() -> {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.setMessage(text);
            // Skipped once the screen is finishing, so no dialog window is opened for an activity
            // that is going away.
            if (!isFinishing()) mProgressDialog.show();
        });
    }

    /** Safe from any thread; does nothing when no dialog shows. */
    public void dismissXProgerssDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    /** Shows the error page over the content; a tap hides it and calls onErrorPageClick. */
    public void ErrorPageShow() {
        mErrorPage.setVisibility(View.VISIBLE);
    }

    /**
     * Empty here; subclasses override it to react to a tap on the error page, which is already
     * hidden when this runs.
     */
    protected void onErrorPageClick(View view) {
    }

    public void addDisposable(Disposable disposable) {
        // Held until onDestroy; a disposable added after the set is disposed is disposed at once,
        // as CompositeDisposable does.
        mDisposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending results from reaching the screen, then the dialog is
        // dismissed so its window does not outlive the activity.
        mDisposables.dispose();
        dismissXProgerssDialog();
        super.onDestroy();
    }

    /** The top bar: a left operation and a centred title. */
    public static class TopBar extends FrameLayout {
        private final TextView left, title;

        public TopBar(Context context) {
            super(context);
            left = new TextView(context);
            left.setTextColor(Color.WHITE);
            left.setGravity(Gravity.CENTER);
            left.setPadding(ConvertUtils.dp2px(16), 0, ConvertUtils.dp2px(16), 0);
            left.setVisibility(GONE);
            addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
            title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setTextSize(18);
            title.setSingleLine();
            addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public TextView getTopBarTitle() {
            return title;
        }

        /**
         * Replaces any earlier text and listener, shows the slot, and returns the view so callers
         * can style it further.
         */
        public TextView getOperationLeftView2(String text, View.OnClickListener listener) {
            left.setText(text);
            left.setOnClickListener(listener);
            left.setVisibility(VISIBLE);
            return left;
        }
    }
}

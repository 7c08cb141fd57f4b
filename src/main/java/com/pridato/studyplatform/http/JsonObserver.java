package com.pridato.studyplatform.http;

import android.content.Context;

import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utilcode.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

/**
 * Observer for ServerApi calls. On a BaseTopBarActivity it ties the subscription to the screen
 * and closes the screen's progress dialog when the call ends. Errors are toasted unless
 * showError is false (background callers).
 */
public abstract class JsonObserver<T> implements Observer<T> {
    private final Context context;
    private final boolean showError;

    public JsonObserver(Context context) {
        this(context, true);
    }

    public JsonObserver(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (context instanceof BaseTopBarActivity) {
            ((BaseTopBarActivity) context).addDisposable(d);
        }
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        LogUtils.e("JsonObserver: " + e);
        if (showError) {
            ToastUtils.showLong(e instanceof IOException ? "网络连接失败,请检查网络"
                    : e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    @Override
    public void onComplete() {
        dismiss();
    }

    private void dismiss() {
        if (context instanceof BaseTopBarActivity) {
            ((BaseTopBarActivity) context).dismissXProgerssDialog();
        }
    }
}

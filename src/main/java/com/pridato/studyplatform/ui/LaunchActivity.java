/*
 * Splash screen that picks a tall or standard launch image depending on whether the device is
 * all-screen, then marks the app as really launched. It closes itself after a 2300 ms RxJava
 * delay, and the subscription is handed to addDisposable.
 */
package com.pridato.studyplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jaeger.library.StatusBarUtil;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.util.AppUtil;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class LaunchActivity extends BaseTopBarActivity {

    private View view_need_offset;
    private ImageView mLaunchImg;
    private ProgressBar mProgressBar;

    private boolean mustUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        view_need_offset = findViewById(R.id.view_need_offset);
        mLaunchImg = findViewById(R.id.launchImg);

        StatusBarUtil.setTranslucentForImageView(this, 0, view_need_offset);

        // launch2160 is used for all-screen devices and launch1920 for the others.
        if (AppUtil.isAllScreenDevice(this)) {
            mLaunchImg.setBackgroundResource(R.mipmap.launch2160);
        } else {
            mLaunchImg.setBackgroundResource(R.mipmap.launch1920);
        }

        AppApplication.setRealLaunch(true);


        // Emits one dummy item, delays it by 2300 ms, and then finishes. The Disposable is passed
        // to the base activity's addDisposable as soon as the stream is subscribed.
        Observable.create(e -> e.onNext(""))
                .doOnSubscribe(d -> addDisposable(d))
                .delay(2300, TimeUnit.MILLISECONDS)
                .subscribe(s -> finish());
    }
}

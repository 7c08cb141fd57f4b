/*
 * Shows one web page inside the activity using AgentWeb. onCreate reads the "link" extra and
 * closes the screen if the link is empty. Otherwise it attaches an AgentWeb view to the layout and
 * loads the page. The key and lifecycle callbacks then forward to that AgentWeb instance, so they
 * depend on onCreate having built it first.
 */
package com.pridato.studyplatform.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettingsImpl;
import com.just.agentweb.DefaultWebClient;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.framework.utilcode.util.ToastUtils;
import com.pridato.studyplatform.R;

public class WebActivity extends BaseTopBarActivity {

    private LinearLayout mWebLayout;
    private AgentWeb mAgentWeb;
    private String link = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web);
        SettingTopShow();
        showShadow(false);
        getTopBar().getOperationLeftView2("返回", v -> {
            finish();
        });
        getTopBar().getTopBarTitle().setText("");
        mWebLayout = this.findViewById(R.id.web_layout);

        // A missing extra gives null, which TextUtils.isEmpty treats like an empty string, so both
        // cases stop here before mAgentWeb is built.
        link = getIntent().getStringExtra("link");
        if (TextUtils.isEmpty(link)) {
            ToastUtils.showLong("该链接非法");
            finish();
            return;
        }
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mWebLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件。
                .useDefaultIndicator()// 使用默认进度条
                .setAgentWebWebSettings(new AgentWebSettingsImpl())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他页面时，弹窗质询用户前往其他应用
                .createAgentWeb()
                .ready()
                .go(link);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees each key first; the activity's normal handling runs only when AgentWeb
        // reports the key unhandled.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // mAgentWeb is non-null here: when onCreate finishes the activity early, Android goes
        // straight to onDestroy without calling onResume or onPause.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // mAgentWeb is not created when the link was rejected in onCreate
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();

    }
}

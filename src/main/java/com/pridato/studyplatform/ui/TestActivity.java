/*
 * A test screen whose second button sends the test request from ServerApi and logs the JSON reply;
 * the first button's listener does nothing. The layout is set through the base class's
 * setContentLayout before the views are looked up, so the views exist before any listener is
 * attached.
 */
package com.pridato.studyplatform.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.pridato.framework.model.JsonBaseBean;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.http.JsonObserver;
import com.pridato.studyplatform.http.ServerApi;

public class TestActivity extends BaseTopBarActivity {
    private Button mBtn;
    private Button mBtn2;
    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_test);
        mBtn = this.findViewById(R.id.btn);
        mBtn2 = this.findViewById(R.id.btn2);
        mText = this.findViewById(R.id.text);

        mBtn.setOnClickListener(view -> {
        });
        mBtn2.setOnClickListener(view -> testApi());

    }



    /**
     * The JsonObserver is built with this activity, and onNext writes the raw JSON text and then a
     * fixed marker to the error log.
     */
    private void testApi() {
        ServerApi.testApi().subscribe(new JsonObserver<JsonBaseBean>(this) {

            @Override
            public void onNext(JsonBaseBean jsonBaseBean) {
                LogUtils.e(jsonBaseBean.getJsonStr());
                LogUtils.e("11");

            }
        });
    }

    private void login() {
        ServerApi.login().subscribe(new JsonObserver<JsonBaseBean>(this) {
            @Override
            public void onNext(JsonBaseBean jsonBaseBean) {
            }
        });
    }

}

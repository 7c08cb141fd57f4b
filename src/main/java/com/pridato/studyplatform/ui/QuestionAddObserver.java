/*
 * Handles the server reply to a question submission from PublishActivity. Each successful emission
 * shows a one-button confirmation dialog, and that button closes the dialog and then finishes the
 * publishing activity.
 */
package com.pridato.studyplatform.ui;

import com.flyco.dialog.widget.MaterialDialog;
import com.pridato.framework.model.JsonBaseBean;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.studyplatform.http.JsonObserver;

import io.reactivex.annotations.NonNull;

class QuestionAddObserver extends JsonObserver<JsonBaseBean> {
	final PublishActivity publishActivity;

	QuestionAddObserver(PublishActivity publishActivity, BaseTopBarActivity mContext) {
		super(mContext);
		this.publishActivity = publishActivity;
	}

	@Override
	public void onNext(@NonNull JsonBaseBean jsonBaseBean) {
		// The dialog is built on the publishing activity's own context, so it belongs to the same
		// screen that its button later finishes.
		MaterialDialog dialog = new MaterialDialog(publishActivity.mContext);
		dialog.btnNum(1).title("提交成功").content("您的问题以发表成功").btnText("确定")
				.setOnBtnClickL(() -> {
					dialog.dismiss();
					publishActivity.finish();
				});
		dialog.show();
	}
}

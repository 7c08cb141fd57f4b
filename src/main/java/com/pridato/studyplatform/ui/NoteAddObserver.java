/*
 * Handles the server reply to a note submission from PublishActivity. Each successful emission
 * shows a one-button confirmation dialog, and that button closes the dialog and then finishes the
 * publishing activity.
 */
package com.pridato.studyplatform.ui;

import com.flyco.dialog.widget.MaterialDialog;
import com.pridato.framework.model.JsonBaseBean;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.studyplatform.http.JsonObserver;

import io.reactivex.annotations.NonNull;

class NoteAddObserver extends JsonObserver<JsonBaseBean> {
	final PublishActivity publishActivity;

	NoteAddObserver(PublishActivity publishActivity, BaseTopBarActivity mContext) {
		super(mContext);
		this.publishActivity = publishActivity;
	}

	@Override
	public void onNext(@NonNull JsonBaseBean jsonBaseBean) {

		MaterialDialog dialog = new MaterialDialog(publishActivity.mContext);
		dialog.btnNum(1).title("提交成功").content("您的笔记以发布成功").btnText("确定")
				.setOnBtnClickL(() -> {
					dialog.dismiss();
					// Dismissing the dialog before finishing means it is not left open on an
					// activity that is closing.
					publishActivity.finish();
				});
		dialog.show();
	}
}

/*
 * Writes each callback of an OkServer download task to the error log as one line. The line holds
 * the event, the task's tag, bytes done over total bytes, and the status. Errors also carry the
 * exception, and a finish also carries the file. All five callbacks go through the one private
 * formatter.
 */
package com.pridato.studyplatform.tools;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.pridato.framework.utilcode.util.LogUtils;

import java.io.File;

/**
 * Logs every callback of a download task. The fixed tag keeps one such listener per task.
 */
public class LogDownloadListener extends DownloadListener {

    public LogDownloadListener() {
        super("LogDownloadListener");
    }

    @Override
    public void onStart(Progress progress) {
        log("onStart", progress);
    }

    @Override
    public void onProgress(Progress progress) {
        log("onProgress", progress);
    }

    @Override
    public void onError(Progress progress) {
        log("onError " + progress.exception, progress);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        log("onFinish " + file, progress);
    }

    @Override
    public void onRemove(Progress progress) {
        log("onRemove", progress);
    }

    private void log(String event, Progress progress) {
        // Sizes are raw byte counts, so a task halfway through a 2048-byte file logs 1024/2048
        // with its current status number.
        LogUtils.e(tag + " " + event + ": " + progress.tag + " " + progress.currentSize + "/" + progress.totalSize
                + " status " + progress.status);
    }
}

// Stands in for OkServer's OkDownload: the process-wide map of download tasks by tag.
package com.lzy.okserver;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import org.litepal.LitePal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OkDownload {
    private static OkDownload instance;
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private final List<XExecutor.OnAllTaskEndListener> endListeners = new CopyOnWriteArrayList<>();

    /** One per process. */
    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** The task of that tag: the one in the map, else the stored one, else a new one. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = getInstance().taskMap.get(tag);
        if (task != null) {
            return task;
        }
        List<Progress> stored = LitePal.where("tag = ?", tag).find(Progress.class);
        Progress progress = stored.isEmpty() ? new Progress() : stored.get(0);
        progress.tag = tag;
        progress.url = request.url;
        return restore(Collections.singletonList(progress)).get(0);
    }

    /** Tasks for stored records: the one already in the map, else a new (not started) one put in it. */
    public static List<DownloadTask> restore(List<Progress> list) {
        Map<String, DownloadTask> map = getInstance().taskMap;
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress p : list) {
            DownloadTask task = map.get(p.tag);
            if (task == null) {
                // Not in the map means not running in this process.
                if (p.status == Progress.WAITING || p.status == Progress.LOADING) p.status = Progress.PAUSE;
                map.put(p.tag, task = new DownloadTask(p));
            }
            tasks.add(task);
        }
        return tasks;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public void pauseAll() {
        for (DownloadTask task : taskMap.values()) task.pause();
    }

    /** Removes every task and stored record; files are kept. */
    public void removeAll() {
        restore(DownloadManager.getInstance().getAll());
        for (DownloadTask task : new ArrayList<>(taskMap.values())) task.remove(false);
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        endListeners.add(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        endListeners.remove(listener);
    }

    /** Called by a task whose run ended: tells the listeners when no task is waiting or loading. */
    public void onTaskEnd() {
        for (DownloadTask task : taskMap.values()) {
            if (task.progress.status == Progress.WAITING || task.progress.status == Progress.LOADING) return;
        }
        for (XExecutor.OnAllTaskEndListener l : endListeners) new Handler(Looper.getMainLooper()).post(l::onAllTaskEnd);
    }
}

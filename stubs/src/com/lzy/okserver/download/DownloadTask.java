// Stands in for OkServer's DownloadTask: one resumable HTTP download (OkHttp) on a small pool.
package com.lzy.okserver.download;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import org.litepal.LitePal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Progress rows are stored and deleted by tag through LitePal, whereas OkServer keeps them in
 * OkGo's own DownloadManager table.
 */
public class DownloadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "OkDownload");
        t.setDaemon(true);
        return t;
    });

    public final Progress progress;
    private final Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();
    private final Object runLock = new Object();
    private volatile Call call;
    private boolean removed;

    private interface Event {
        void tell(DownloadListener l);
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
        if (progress.fileName == null) {
            // The name is taken from the url's last path segment when the task is built, not from
            // the response headers at download time as in OkServer, and becomes "download" when
            // the url has no segment.
            String name = Uri.parse(progress.url).getLastPathSegment();
            progress.fileName = name == null ? "download" : name;
        }
        if (progress.folder == null) {
            // With no folder set, files go to the app's external downloads directory, or to
            // files/download when that is unavailable, whereas OkServer defaults to the shared
            // folder held by OkDownload.
            File dir = OkGo.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            folder((dir != null ? dir : new File(OkGo.getInstance().getContext().getFilesDir(), "download")).getPath());
        }
        path();
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return path();
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return path();
    }

    private DownloadTask path() {
        progress.filePath = new File(progress.folder, progress.fileName).getPath();
        return this;
    }

    /** Stores the progress (kept in storage until remove). */
    public synchronized DownloadTask save() {
        if (!removed) progress.saveOrUpdate("tag = ?", progress.tag);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(String.valueOf(listener.tag), listener);
        return this;
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    public DownloadTask start() {
        synchronized (this) {
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return this;
            if (progress.status == Progress.FINISH && new File(progress.filePath).exists()) {
                post(l -> l.onFinish(new File(progress.filePath), progress));
                return this;
            }
            progress.status = Progress.WAITING;
            progress.exception = null;
        }
        changed(l -> l.onStart(progress));
        POOL.execute(() -> {
            synchronized (runLock) {
                download();
            }
            OkDownload.getInstance().onTaskEnd();
        });
        return this;
    }

    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) return;
            progress.status = Progress.PAUSE;
            progress.speed = 0;
        }
        cancel();
        changed(l -> l.onProgress(progress));
    }

    /** Stops the task, drops it from the map and storage, and deletes the file when asked. */
    public void remove(boolean deleteFile) {
        synchronized (this) {
            removed = true;
            progress.status = Progress.NONE;
            LitePal.deleteAll(Progress.class, "tag = ?", progress.tag);
        }
        cancel();
        OkDownload.getInstance().getTaskMap().remove(progress.tag);
        if (deleteFile) new File(progress.filePath).delete();
        post(l -> l.onRemove(progress));
    }

    /** Stops the task, deletes the file and downloads it again from the start. */
    public void restart() {
        synchronized (this) {
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            progress.fraction = 0;
        }
        cancel();
        new File(progress.filePath).delete();
        start();
    }

    private void cancel() {
        Call c = call;
        if (c != null) c.cancel();
    }

    private void download() {
        synchronized (this) {
            if (progress.status != Progress.WAITING) return;
            progress.status = Progress.LOADING;
        }
        changed(l -> l.onProgress(progress));
        File file = new File(progress.filePath);
        long start = file.length();
        Request.Builder request = new Request.Builder().url(progress.url);
        if (start > 0) request.header("Range", "bytes=" + start + "-");
        try {
            call = CLIENT.newCall(request.build());
            if (progress.status != Progress.LOADING) return;
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                if (response.code() != 206) start = 0; // the whole file came: start over
                ResponseBody body = response.body();
                progress.totalSize = body.contentLength() < 0 ? -1 : start + body.contentLength();
                progress.currentSize = start;
                file.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
                    byte[] buffer = new byte[8192];
                    long tick = SystemClock.elapsedRealtime(), tickSize = start, saved = tick;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (progress.status != Progress.LOADING) return;
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                        long now = SystemClock.elapsedRealtime();
                        if (now - tick >= 300) {
                            progress.speed = (progress.currentSize - tickSize) * 1000 / (now - tick);
                            progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                            tick = now;
                            tickSize = progress.currentSize;
                            if (now - saved >= 2000) {
                                saved = now;
                                save();
                            }
                            post(l -> l.onProgress(progress));
                        }
                    }
                }
            }
            synchronized (this) {
                if (progress.status != Progress.LOADING) return;
                progress.status = Progress.FINISH;
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.speed = 0;
            }
            changed(l -> l.onFinish(file, progress));
        } catch (Exception e) {
            synchronized (this) {
                if (progress.status != Progress.LOADING) return; // paused, removed or restarted
                progress.status = Progress.ERROR;
                progress.exception = e;
                progress.speed = 0;
            }
            changed(l -> l.onError(progress));
        }
    }

    /** Stores the new state and tells the listeners. */
    private void changed(Event event) {
        save();
        post(event);
    }

    private void post(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DownloadListener l : listeners.values()) event.tell(l);
        });
    }
}

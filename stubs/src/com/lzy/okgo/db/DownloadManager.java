// Stands in for OkGo's download table: the stored Progress records (LitePal table "Progress").
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import org.litepal.LitePal;

import java.util.List;

/**
 * Records are read through LitePal here; OkGo keeps its download records in its own SQLite
 * database.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public List<Progress> getAll() {
        return LitePal.findAll(Progress.class);
    }

    public List<Progress> getFinished() {
        return LitePal.where("status = ?", String.valueOf(Progress.FINISH)).find(Progress.class);
    }

    public List<Progress> getDownloading() {
        return LitePal.where("status <> ?", String.valueOf(Progress.FINISH)).find(Progress.class);
    }
}

// Stands in for OkGo's Progress: the state of one download, stored (one row per tag) through LitePal.
package com.lzy.okgo.model;

import org.litepal.crud.LitePalSupport;

public class Progress extends LitePalSupport {
    public static final int NONE = 0, WAITING = 1, LOADING = 2, PAUSE = 3, ERROR = 4, FINISH = 5;

    public String tag, url, folder, filePath, fileName;
    public long currentSize, totalSize, speed;
    public float fraction;
    public int status, priority;
    public Throwable exception;
}

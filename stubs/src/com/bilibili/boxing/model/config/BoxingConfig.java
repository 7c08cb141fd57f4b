// Stand-in for Boxing's picker configuration (mode, GIFs, camera tile, maximum count).
package com.bilibili.boxing.model.config;

import java.io.Serializable;

public class BoxingConfig implements Serializable {
    public enum Mode { SINGLE_IMG, MULTI_IMG }

    private final Mode mode;
    private boolean needGif;
    private int cameraRes;
    private int maxCount = 9;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig needGif() {
        needGif = true;
        return this;
    }

    public BoxingConfig needCamera(int iconRes) {
        cameraRes = iconRes;
        return this;
    }

    public BoxingConfig withMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isNeedGif() {
        return needGif;
    }

    /** The camera tile's icon, 0 when there is none. */
    public int getCameraRes() {
        return cameraRes;
    }

    public int getMaxCount() {
        return maxCount;
    }
}

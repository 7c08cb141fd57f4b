// Stand-in for Boxing's image compressor settings: where compressed copies go.
package com.bilibili.boxing.utils;

import android.content.Context;

import java.io.File;

public class ImageCompressor {
    private final File outDir;

    public ImageCompressor(Context context) {
        File cache = context.getExternalCacheDir();
        outDir = new File(cache != null ? cache : context.getCacheDir(), "boxing");
    }

    /** The output folder, created when missing. */
    public File getOutDir() {
        outDir.mkdirs();
        return outDir;
    }
}

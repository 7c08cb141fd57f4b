package com.pridato.framework.utilcode.util;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileUtils {
    /** null for an empty path. */
    public static File getFileByPath(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /** true when the directory exists afterwards. */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = getFileByPath(dirPath);
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /** The files directly in the directory; empty when it has none or is no directory. */
    public static List<File> listFilesInDir(String dirPath) {
        File dir = getFileByPath(dirPath);
        File[] files = dir == null ? null : dir.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** The file's length made readable, "" when it does not exist. */
    public static String getFileSize(String path) {
        File file = getFileByPath(path);
        return file == null || !file.exists() ? "" : ConvertUtils.byte2FitMemorySize(file.length());
    }
}

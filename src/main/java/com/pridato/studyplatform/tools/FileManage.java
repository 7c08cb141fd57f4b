/*
 * Builds the app's video folder path under the external storage root and turns files into Uris for
 * sharing. getVideoFileList creates that folder when it is missing and logs the Uri of the first
 * file in it. From Android N upward file2Uri returns a content Uri from FileProvider; below that
 * it returns a plain file Uri.
 */
package com.pridato.studyplatform.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.pridato.framework.utilcode.util.FileUtils;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utilcode.util.SDCardUtils;
import com.pridato.framework.utilcode.util.Utils;

import java.io.File;
import java.util.List;

public class FileManage {

    /**
     * Returns true when the folder sizheng/video under the storage root already exists or was
     * created.
     */
    public static boolean createOrExistsDir(){
        String fileDirPath = SDCardUtils.getSDCardPathByEnvironment()+
                File.separator + "sizheng" + File.separator+"video";
        return FileUtils.createOrExistsDir(fileDirPath);
    }
    public static void getVideoFileList(Context context){
        String fileDirPath = SDCardUtils.getSDCardPathByEnvironment()+
                File.separator + "sizheng" + File.separator+"video";
        if (!FileUtils.createOrExistsDir(fileDirPath)) {
            return;
        }
        List<File> list = FileUtils.listFilesInDir(fileDirPath);
        // the directory may be freshly created and still empty
        if (list == null || list.isEmpty()) {
            return;
        }
        File file = list.get(0);
        LogUtils.e(Uri.fromFile(file));
    }

    public static Uri file2Uri(@NonNull File file) {
        Uri fileUri;
        // From API 24 a content Uri is built from this provider authority, which has to match a
        // declared provider or getUriForFile fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(Utils.getApp(),
                    "com.pridato.studyplatform.MyFileProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
}

package com.pridato.studyplatform.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MyIntent {
    /**
     * The MIME type for the file's extension, or the wildcard type when there is none or it is
     * unknown.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}

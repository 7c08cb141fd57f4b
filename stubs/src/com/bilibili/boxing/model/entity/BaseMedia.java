// Stand-in for Boxing's picked media item.
package com.bilibili.boxing.model.entity;

import java.io.Serializable;

/**
 * Only a path here, unlike Boxing's, which also keeps an id and size.
 */
public abstract class BaseMedia implements Serializable {
    protected final String path;

    protected BaseMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

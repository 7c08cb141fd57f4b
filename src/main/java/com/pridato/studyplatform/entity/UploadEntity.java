package com.pridato.studyplatform.entity;

import java.util.List;

/**
 * The upload answer: the stored files. PublishActivity swaps path for the local one.
 */
public class UploadEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String path;

        public String getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}

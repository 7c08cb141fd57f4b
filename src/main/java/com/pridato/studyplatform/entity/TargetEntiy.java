package com.pridato.studyplatform.entity;

/**
 * A page's navigation request: {action, params}. The params are strings because they travel as
 * intent string extras.
 */
public class TargetEntiy {
    private String action;
    private ParamsBean params;

    public String getAction() {
        return action;
    }

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private String courseId;
        private String childId;
        private String parentId;
        private String childIndex;

        public String getCourseId() {
            return courseId;
        }

        public String getChildId() {
            return childId;
        }

        public String getParentId() {
            return parentId;
        }

        public String getChildIndex() {
            return childIndex;
        }
    }
}

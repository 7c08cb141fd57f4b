/*
 * Gson fills this from the student answer; getData().getStudent().getUserId() reaches the id, and
 * any level is null when its key is missing.
 */
package com.pridato.studyplatform.entity;

/**
 * The student answer: data.student.userId.
 */
public class UserInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private StudentBean student;

        public StudentBean getStudent() {
            return student;
        }

        public static class StudentBean {
            private String userId;

            public String getUserId() {
                return userId;
            }
        }
    }
}

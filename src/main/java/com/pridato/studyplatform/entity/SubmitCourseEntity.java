/*
 * Bundles what a study-time report needs, namely the chapter, its course id, the user and a count
 * of seconds, into one event; the constructor sets every field and only getters follow.
 */
package com.pridato.studyplatform.entity;

/**
 * Study seconds for one chapter, posted on the EventBus to DownloadService.
 */
public class SubmitCourseEntity {
    private CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean childsBean;
    private String courseId;
    private UserInfo userInfo;
    private int timeInterval;

    public SubmitCourseEntity(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean childsBean, String courseId, UserInfo userInfo, int timeInterval) {
        this.childsBean = childsBean;
        this.courseId = courseId;
        this.userInfo = userInfo;
        this.timeInterval = timeInterval;
    }

    public CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean getChildsBean() {
        return childsBean;
    }

    public String getCourseId() {
        return courseId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getTimeInterval() {
        return timeInterval;
    }
}

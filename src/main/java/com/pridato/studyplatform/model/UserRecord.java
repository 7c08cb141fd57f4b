/*
 * Persists one chapter's accumulated study time for a user as a LitePal row, keyed by UnionId,
 * which is the user, course and chapter ids joined together. totalTime holds time the server has
 * not yet acknowledged, and isCommit marks that a submit succeeded.
 */
package com.pridato.studyplatform.model;

import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

/**
 * @Description: 每个章节的时间存储对象
 */
public class UserRecord extends LitePalSupport {
    private String UnionId;//UserId+courseId+chapterId
    private String UserId;
    private String courseId;
    private String chapterId;
    private int totalTime;
    private boolean isCommit;

    public String getUnionId() {
        return UnionId;
    }

    public void setUnionId(String unionId) {
        UnionId = unionId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean commit) {
        isCommit = commit;
    }


    /**
     * 更新后返回布尔值 不用调用data.save()
     */
    public boolean saveOrUpdate() {
        // Upserts by UnionId rather than by primary key: the row whose UnionId matches is updated,
        // and if none matches a new row is inserted. A null or empty key returns false without
        // touching the database.
        if (TextUtils.isEmpty(UnionId)) {
            return false;
        }
        return super.saveOrUpdate("UnionId=?", UnionId);
    }
}

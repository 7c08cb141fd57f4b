package com.pridato.studyplatform.entity;

/**
 * A push payload: notification text plus the page route (tag_type, tag_value).
 */
public class JPushMessageEnvent {
    private String title;
    private String content;
    private String type;
    private String tag_value;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTag_value() {
        return tag_value;
    }
}

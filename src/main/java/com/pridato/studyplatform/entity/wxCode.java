package com.pridato.studyplatform.entity;

/**
 * WeChat's authorisation answer, posted on the EventBus by WXEntryActivity.
 */
public class wxCode {
    private String code;
    private int errCode;

    public wxCode(String code, int errCode) {
        this.code = code;
        this.errCode = errCode;
    }

    public String getCode() {
        return code;
    }
}

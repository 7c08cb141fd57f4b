package com.pridato.studyplatform.tools;

import android.app.Activity;

import com.just.agentweb.AgentWeb;

/**
 * The object injected into the page as "android". It declares no page methods yet.
 */
public class AndroidInterface {
    private final AgentWeb agent;
    private final Activity activity;

    public AndroidInterface(AgentWeb agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }
}

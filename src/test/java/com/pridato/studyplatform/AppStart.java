/*
 * A Robolectric entry point rather than a check, and it asserts nothing. It starts the shared
 * study server and builds MainActivity through its lifecycle. It then prints the Application class
 * that ran, the URL last loaded by the first child of web_layout, and the first activity and first
 * service started, printing "none" where there was nothing.
 */
package com.pridato.studyplatform;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridato.studyplatform.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/** The start: the study server on loopback, then the app as Android starts it (run with -Dtest=AppStart). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        System.out.println("study server: " + TestSupport.server().baseUrl());
        // setup() runs the activity from create through resume, so whatever MainActivity launches
        // at startup is recorded by the shadows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.web_layout)).getChildAt(0);
        ShadowApplication app = shadowOf(main.getApplication());
        // Each of these calls takes the first recorded intent, or returns null when nothing was
        // started.
        Intent opened = shadowOf(main).getNextStartedActivity();
        Intent service = app.getNextStartedService();
        System.out.println("application: " + main.getApplication().getClass().getName());
        System.out.println("web app loaded: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("screen opened: " + (opened == null ? "none" : opened.getComponent().getClassName()));
        System.out.println("service started: " + (service == null ? "none" : service.getComponent().getClassName()));
    }
}

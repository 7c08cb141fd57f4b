package com.pridato.studyplatform;

import android.os.Looper;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import studyserver.StudyServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the study server on loopback, and a guard that keeps every
 * connection on this machine (Bugly's upgrade check would otherwise leave it). */
public final class TestSupport {
    private static StudyServer server;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkConnect(String host, int port) {
                if (!host.equals("localhost") && !host.startsWith("127.") && !host.equals("::1")) {
                    throw new SecurityException("only this machine may be reached: " + host);
                }
            }

            @Override
            public void checkConnect(String host, int port, Object context) {
                checkConnect(host, port);
            }
        });
    }

    /** Starts the study server once and points the app's server setting and session at it. */
    public static StudyServer server() {
        if (server == null) {
            server = StudyServer.start();
        }
        AppApplication.getSpUtils().put("SERVER_URL", server.baseUrl());
        AppApplication.getSpUtils().put("STUDY_USER_SESSIONID", "demo-session");
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

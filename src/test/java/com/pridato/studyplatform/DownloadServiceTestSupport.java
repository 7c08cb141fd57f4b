package com.pridato.studyplatform;

import com.pridato.studyplatform.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import io.reactivex.schedulers.Schedulers;
import studyserver.StudyServer;

/** Tests of DownloadService: the study server, and one service a process, which ends with the test
 * (with RxJava's threads, so that no pass of it runs in the next test). */
public abstract class DownloadServiceTestSupport extends TestSupport {
    protected StudyServer server;
    protected ServiceController<DownloadService> service;

    @Before
    public void startService() {
        server = TestSupport.server();
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void endService() {
        service.destroy();
        Schedulers.shutdown();
        Schedulers.start();
    }
}

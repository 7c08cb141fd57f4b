/*
 * Tests VideoActivity's attachments bottom sheet: listing a chapter's files, downloading one
 * through OkGo's DownloadManager into external storage, opening a finished file with a view
 * intent, and pausing and resuming a download. The helpers open, playing, url, row, text and
 * server come from VideoActivityTest's static members, and close() reuses that class's teardown.
 * sheet() waits for the video and the list to load before any row is tapped. stored() reads the
 * download records by tag suffix.
 */
package com.pridato.studyplatform.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.pridato.studyplatform.TestSupport;
import com.pridato.studyplatform.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.Socket;
import java.util.*;

import static com.pridato.studyplatform.TestSupport.waitFor;
import static com.pridato.studyplatform.ui.VideoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AttachmentsTest extends TestSupport {
    @After
    public void close() {
        // Reuses VideoActivityTest's teardown through a fresh instance, since it is an instance
        // method.
        new VideoActivityTest().close();
    }

    /** The attachments sheet of chapter 202 (the first row). */
    static Dialog sheet() throws Exception {
        VideoActivity a = open("0");
        // Waits until chapter 202's address is playing so the sheet opened next belongs to that
        // chapter.
        waitFor(() -> playing(url("202")) != null);
        a.findViewById(R.id.ll_file).performClick();
        Dialog s = ShadowDialog.getLatestDialog();
        assertTrue(s instanceof BottomSheetDialog);
        // Waiting for the second row means both attachments are bound before any tap.
        waitFor(() -> row(s, 1) != null);
        return s;
    }

    static Progress stored(String name) {
        // Scans every download record and returns the first whose tag ends with the name, or null
        // when none does.
        for (Progress p : DownloadManager.getInstance().getAll()) if (p.tag.endsWith(name)) return p;
        return null;
    }

    static void finished(String name) {
        // Polls until a record exists and has reached FINISH; each stored call re-reads the
        // records.
        waitFor(() -> stored(name) != null && stored(name).status == Progress.FINISH);
    }

    /** An app on the device that views any file. */
    static void viewer() throws Exception {
        // The names only need to exist in the shadow package manager; nothing runs from them.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Job 10: the chapter's two attachments listed; a tap downloads one into <sd card>/sizheng/file; tapped when finished it opens. */
    @Test
    public void downloadsAndOpens() throws Exception {
        Dialog s = sheet();
        assertEquals("hello.zip", text(row(s, 0), R.id.tv_name));
        assertEquals("hello-notes.txt", text(row(s, 1), R.id.tv_name));
        assertNull(row(s, 2));
        row(s, 0).performClick();
        finished("hello.zip");
        // The saved name joins the chapter title and the file name with a hyphen under
        // sizheng/file; 2048 bytes is the served size of hello.zip.
        assertEquals(2048, new File(Environment.getExternalStorageDirectory(), "sizheng/file/Unit 1: Getting Started-hello.zip").length());
        waitFor(() -> row(s, 0).findViewById(R.id.iv_donwload_done).getVisibility() == View.VISIBLE);
        // Counting toasts first means exactly one new toast is expected when no app can view the
        // file.
        int toasts = ShadowToast.shownToastCount();
        row(s, 0).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("没有响应该类型文件的APP,请前往应用商店下载", ShadowToast.getTextOfLatestToast());
        // With a viewer registered, the same tap starts ACTION_VIEW with a type taken from the
        // file's extension.
        viewer();
        row(s, 0).performClick();
        Intent open = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());
        assertTrue(open.getData().toString().endsWith("hello.zip"));
    }

    /** Job 10: a download in progress pauses (iv_donwload_pause); tapped again it resumes and opens when finished. */
    @Test
    public void pausesAndResumes() throws Exception {
        viewer();
        Dialog s = sheet();
        Uri base = Uri.parse(server.baseUrl());
        int tests = server.requests().getOrDefault("test", 0);
        List<Socket> stalled = new ArrayList<>();
        try {
            for (int i = 0; i < 4; i++) { // the study server's four workers wait for bodies: the download waits
                stalled.add(new Socket(base.getHost(), base.getPort()));
                // Each socket sends headers promising 9 body bytes and then sends none, holding
                // one worker open.
                stalled.get(i).getOutputStream().write("POST /api/test HTTP/1.1\r\nContent-Length: 9\r\n\r\n".getBytes());
            }
            // All four test requests must be counted before the tap, so every worker is held and
            // the download stays at 0%.
            waitFor(() -> server.requests().getOrDefault("test", 0) == tests + 4);
            row(s, 1).performClick();
            waitFor(() -> "0%".equals(text(row(s, 1), R.id.tv_download)));
            row(s, 1).findViewById(R.id.iv_donwload_pause).performClick();
        } finally {
            // Closing the sockets frees the workers so the resumed download can complete.
            for (Socket socket : stalled) socket.close();
        }
        assertEquals("已暂停", ShadowToast.getTextOfLatestToast());
        // Pausing must reach the download record's status, not only the row's icon.
        assertEquals(Progress.PAUSE, stored("hello-notes.txt").status);
        row(s, 1).performClick();
        finished("hello-notes.txt");
        assertEquals(1024, new File(stored("hello-notes.txt").filePath).length());
        // viewer() ran first, so the finished download opens by itself; the test polls because
        // that happens after the download finishes.
        waitFor(() -> shadowOf(getApplication()).peekNextStartedActivity() != null);
        assertEquals("text/plain", shadowOf(getApplication()).getNextStartedActivity().getType());
    }
}

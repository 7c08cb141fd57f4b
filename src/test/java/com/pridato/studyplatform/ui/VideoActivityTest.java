/*
 * Robolectric tests of VideoActivity's chapter list, player, homework entry and downloads against
 * the shared study server. Static state is shared by the helpers: players collects every
 * MediaPlayer the shadow creates, screens keeps each built activity, and a single DownloadService
 * controller is made by open. close() tears all of this down after each test. media registers a
 * duration for each video URL so the shadow player can play it. learn sets a chapter's learning
 * time over HTTP, and playing, row and text read the results back.
 */
package com.pridato.studyplatform.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.dialog.widget.MaterialDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.TestSupport;
import com.pridato.studyplatform.service.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.*;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import studyserver.StudyServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static com.pridato.studyplatform.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VideoActivityTest extends TestSupport {
    static StudyServer server;
    static final List<MediaPlayer> players = new ArrayList<>();
    static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * This is created at most once per test even when open runs twice, and cleared in close().
     */
    static ServiceController<DownloadService> service;

    static String url(String ch) {
        // For example, "201" gives baseUrl + "files/ch201.mp4", the path the study server serves
        // video bodies under.
        return server.baseUrl() + "files/ch" + ch + ".mp4";
    }

    static void media(String url, int seconds) {
        // MediaInfo takes the duration in milliseconds and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getApplication(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /** The course screen as JsApi.toNativePage starts it, with DownloadService running. */
    static VideoActivity open(String index) {
        server = TestSupport.server();
        // Every MediaPlayer the screen creates is recorded so playing() can scan them.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        // Chapter durations are 600, 480 and 720 s; the percentages in the tests are relative to
        // these.
        media(url("201"), 600);
        media(url("202"), 480);
        media(url("203"), 720);
        if (service == null) service = Robolectric.buildService(DownloadService.class).create();
        return start(new Intent(getApplication(), VideoActivity.class).putExtra("courseId", "11")
                .putExtra("childId", "201").putExtra("parentId", "100").putExtra("childIndex", index));
    }

    static VideoActivity start(Intent intent) {
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        screens.add(c);
        return c.get();
    }

    @After
    public void close() {
        // The service goes first, then each screen is paused, stopped and destroyed. When a test
        // calls close() itself, the @After call finds nothing left to close.
        if (service != null) service.destroy();
        service = null;
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
        players.clear();
    }

    /** Row i of the list in the screen's (or the sheet's) rv_layout. */
    static View row(Object window, int i) {
        View root = window instanceof Dialog ? ((Dialog) window).getWindow().getDecorView() : ((VideoActivity) window).getWindow().getDecorView();
        // Idling the main looper runs pending adapter updates and layout before the row is looked
        // up.
        shadowOf(getMainLooper()).idle();
        // rv_layout is a container whose first child is the RecyclerView. The result is null for a
        // position that is not laid out.
        return ((RecyclerView) ((ViewGroup) root.findViewById(R.id.rv_layout)).getChildAt(0)).getLayoutManager().findViewByPosition(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static MediaPlayer playing(String url) {
        for (MediaPlayer p : players) {
            ShadowMediaPlayer s = shadowOf(p);
            // Only a player that is STARTED on the same data source counts; a prepared or
            // completed one does not.
            if (s.getState() == ShadowMediaPlayer.State.STARTED && s.getDataSource().equals(DataSource.toDataSource(getApplication(), Uri.parse(url)))) return p;
        }
        return null;
    }

    static int learned(String ch) {
        // An unrecorded chapter counts as 0 seconds.
        return server.learningTime("1001", ch) == null ? 0 : server.learningTime("1001", ch);
    }

    /** Another client of the study server sets the chapter's learning time. */
    static void learn(String ch, int seconds) throws Exception {
        server = TestSupport.server();
        // The server adds each submitted learningTime to the stored total, so only the difference
        // is sent. With 0 stored, learn("201", 250) posts 250.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "courseChapter").header("sessionId", "demo-session")
                .post(new FormBody.Builder().add("courseId", "11").add("chapterId", ch).add("learningTime", "" + (seconds - learned(ch))).build()).build()).execute().close();
    }

    /** Job 9: sorted list, the chosen chapter plays from its learning time, 7 s are sent, progress shows. */
    @Test
    public void playsChosenChapterAndSendsStudyTime() throws Exception {
        learn("201", 250);
        VideoActivity a = open("1");
        waitFor(() -> row(a, 2) != null);
        assertEquals("Hello World", text(row(a, 0), R.id.title));
        assertEquals("Variables and Types", text(row(a, 2), R.id.title));
        // 250 of 600 s is 41.7%, shown truncated as "41%".
        assertEquals("41%", text(row(a, 1), R.id.schedule));
        assertEquals("Installing the JDK", ((TextView) a.findViewById(R.id.currentTitle)).getText().toString());
        waitFor(() -> playing(url("201")) != null);
        // Playback is expected to start at the recorded 250 s.
        assertEquals(250, playing(url("201")).getCurrentPosition() / 1000);
        // 7 s of play are expected to be sent, giving 257. 257 of 600 is 42.8%, shown as 42%.
        waitFor(() -> learned("201") == 257);
        assertEquals("42%", text(row(a, 1), R.id.schedule));
    }

    /** Job 9: homework opens only from 90%: 539 of 600 s toasts, one more second played opens it. */
    @Test
    public void homeworkFromNinetyPercent() throws Exception {
        learn("201", 539);
        VideoActivity a = open("1");
        waitFor(() -> row(a, 2) != null);
        // 539 of 600 s is 89.8%, shown as 89%, below the homework threshold.
        assertEquals("89%", text(row(a, 1), R.id.schedule));
        a.findViewById(R.id.ll_test).performClick();
        assertEquals("学习进度大于90%才能写作业", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // After one more second is sent, 540 of 600 is exactly 90%, which must be enough.
        waitFor(() -> "90%".equals(text(row(a, 1), R.id.schedule)));
        a.findViewById(R.id.ll_test).performClick();
        Intent homework = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherWebActivity.class.getName(), homework.getComponent().getClassName());
        assertEquals("201", homework.getStringExtra("childId"));
    }

    /** Job 9: tapping another chapter first sends the seconds not yet sent for the one left, then plays it. */
    @Test
    public void switchSendsLeftover() {
        // Index 0 is chapter 202, the first row of the sorted list.
        VideoActivity a = open("0");
        waitFor(() -> a.totalTime >= 3);
        // played is read after the 3 s wait; switching must add exactly this to chapter 202's
        // total.
        int before = learned("202"), played = a.totalTime;
        // Row 2 is chapter 203.
        row(a, 2).performClick();
        waitFor(() -> playing(url("203")) != null);
        waitFor(() -> learned("202") == before + played);
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.tv_now).getVisibility());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.tv_now).getVisibility());
    }

    static int offers() {
        int n = 0;
        // This counts every MaterialDialog shown so far in the test, including closed ones.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MaterialDialog) n++;
        return n;
    }

    /** Job 9: at the end the next chapter is offered and "是的" plays it; the last chapter offers nothing. */
    @Test
    public void completionOffersNextChapter() throws Exception {
        // 478 of 480 s leaves 2 s, so advancing 3 s below reaches the end of chapter 202.
        learn("202", 478);
        open("0");
        waitFor(() -> playing(url("202")) != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> offers() == 1);
        ArrayList<View> yes = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, "是的", View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        // The next chapter after 202 in list order is 201.
        waitFor(() -> playing(url("201")) != null);

        learn("203", 718);
        // Index 2 is chapter 203, the last in the list.
        open("2");
        waitFor(() -> playing(url("203")) != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        long end = System.currentTimeMillis() + 1000;
        // This waits one real second so a late offer would have time to appear.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.get(players.size() - 1)).getState());
        // The count is still the single offer from the first half, so the last chapter offered
        // nothing.
        assertEquals(1, offers());
    }

    /** Job 9: without a parent id, or without any extras, a toast and nothing asked of the server. */
    @Test
    public void noParentId() {
        // The count may be null if playList was never requested; assertEquals then compares null
        // with null.
        Integer lists = TestSupport.server().requests().get("playList");
        // This intent has no parentId and no childId.
        start(new Intent(getApplication(), VideoActivity.class).putExtra("courseId", "11").putExtra("childIndex", "0"));
        start(new Intent(getApplication(), VideoActivity.class));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("获取不到课时ID", ShadowToast.getTextOfLatestToast());
        assertEquals(lists, TestSupport.server().requests().get("playList"));
    }

    /** Job 11: a row's download button downloads that chapter's video through DownloadService; then
     * (job 9) the chapter plays from the downloaded file. */
    @Test
    public void downloadsVideos() {
        VideoActivity a = open("0");
        waitFor(() -> row(a, 2) != null);
        for (int i = 0; i < 2; i++) {
            // Rows 0 and 1 are chapters 202 and 201; each tap is expected to open
            // DownloadVideoActivity.
            row(a, i).findViewById(R.id.iv_donwload).performClick();
            assertEquals(DownloadVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        waitFor(() -> DownloadManager.getInstance().getFinished().size() == 2);
        List<String> tags = new ArrayList<>();
        for (Progress p : DownloadManager.getInstance().getAll()) {
            // 65536 bytes is the size of the server's video body for each chapter.
            assertEquals(65536, new File(p.filePath).length());
            tags.add(p.tag);
        }
        assertTrue(tags.contains(url("201")) && tags.contains(url("202")));
        Notification n = shadowOf(getApplication().getSystemService(NotificationManager.class)).getNotification(901);
        assertEquals("下载队列", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & Notification.FLAG_ONGOING_EVENT);

        // This is the downloaded copy of chapter 201, named after its title. It needs its own
        // media info because the data source differs from the server URL.
        String local = "file://" + getApplication().getExternalFilesDir("Download") + "/Java Basics-Unit 1: Getting Started-Installing the JDK.mp4";
        media(local, 600);
        open("1");
        waitFor(() -> playing(local) != null);
    }

    /** Job 11: a closed screen leaves none of its listeners on the downloads, finished or not. */
    @Test
    public void closingDropsDownloadListeners() throws Exception {
        server = TestSupport.server();
        // A saved task for chapter 203 exists before the screen opens, so it counts among the
        // downloads the screen sees.
        OkDownload.request(url("203"), OkGo.get(url("203"))).save();
        open("0");
        waitFor(() -> playing(url("202")) != null);
        close();
        // listeners is a private field of DownloadTask, read by reflection through
        // TestSupport.field.
        for (DownloadTask t : OkDownload.getInstance().getTaskMap().values()) assertEquals(Collections.emptyMap(), field(DownloadTask.class, "listeners").get(t));
    }
}

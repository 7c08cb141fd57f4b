/*
 * Drives DownloadVideoActivity against the study server. Download requests are posted on EventBus
 * as a chapter video or an accessory, and the service that the superclass creates turns them into
 * OkDownload tasks. The tests read state from OkDownload's task map while clicking rows of the
 * screen's RecyclerView. One test works on finished downloads: opening, downloading again and
 * removing them. The other test uses tasks held in LOADING by a loopback socket that never
 * answers, and covers pause, resume and tasks restored after the map is emptied.
 */
package com.pridato.studyplatform;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.pridato.studyplatform.entity.CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean;
import com.pridato.studyplatform.entity.CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean;
import com.pridato.studyplatform.tools.FileManage;
import com.pridato.studyplatform.ui.DownloadVideoActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends DownloadServiceTestSupport {
    /**
     * OkDownload's tasks keyed by full URL, which count, file and the waits read.
     * pausesAndStartsDownloads empties it to act out a restart.
     */
    private Map<String, DownloadTask> tasks;

    @Before
    public void start() {
        // Superclass @Before methods run first, so this map belongs to the OkDownload instance
        // that exists after TestSupport.newProcess reset the singleton.
        tasks = OkDownload.getInstance().getTaskMap();
    }

    /** Job 12: finished downloads are listed, opened, downloaded again, removed one by one and all at once. */
    @Test
    public void managesFinishedDownloads() {
        // Both files are served from the study server's files/ folder. The video's row name joins
        // the course, section and chapter titles.
        EventBus.getDefault().post(video(server.baseUrl() + "files/", "ch201"));
        EventBus.getDefault().post(new Gson().fromJson("{\"fileName\":\"hello.zip\",\"parentChapterTitle\":\"Unit 1\",\"path\":\""
                + server.baseUrl() + "files/hello.zip\"}", AccessoryBean.class));
        // Both tasks must reach FINISH before the screen is built, so that its rows show the
        // completed state.
        TestSupport.waitFor(() -> count(Progress.FINISH) == 2);
        DownloadVideoActivity screen = Robolectric.buildActivity(DownloadVideoActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View video = row(list, 0), zip = row(list, 1);
        // The row text is name, sizes, speed slot, percent and start button. A finished row shows
        // 下载完成 in the speed slot and a two-line 重新下载 button.
        assertEquals("Java Basics-Unit 1-ch201.mp4 65.54 kB/65.54 kB 下载完成 100.00% 重新\n下载", text(video));
        assertEquals("Unit 1-hello.zip 2.05 kB/2.05 kB 下载完成 100.00% 重新\n下载", text(zip));

        // A fake player is registered for the video's ACTION_VIEW intent so the click resolves to
        // it. Nothing is registered for the zip, so clicking it gives the no-app toast.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(FileManage.file2Uri(file("ch201.mp4")), "video/mp4");
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(view, player);
        video.findViewById(R.id.layout_file).performClick();
        // Only the data URI of the started intent is compared.
        assertEquals(view.getData(), shadowOf(screen).getNextStartedActivity().getData());
        zip.findViewById(R.id.layout_file).performClick();
        assertEquals("没有响应该类型文件的APP,请前往应用商店下载", ShadowToast.getTextOfLatestToast());

        // requests() counts fetches per path, and restarting the video must fetch it exactly once
        // more.
        int fetched = fetched("ch201.mp4");
        video.findViewById(R.id.restart).performClick();
        // Waits until both tasks are finished again and the end-of-all-downloads toast has
        // appeared.
        TestSupport.waitFor(() -> count(Progress.FINISH) == 2 && "所有下载任务已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(fetched + 1, fetched("ch201.mp4"));

        File zipFile = file("hello.zip");
        // Removing a row deletes its file on disk as well as its list entry. removeAll then
        // empties what is left.
        zip.findViewById(R.id.remove).performClick();
        assertFalse(zipFile.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        screen.findViewById(R.id.removeAll).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Job 12: the start button, 全部暂停 and 全部开始 act by status; stored tasks come back after a restart. */
    @Test
    public void pausesAndStartsDownloads() throws Exception {
        // The test never accepts on this bound socket. Connections wait in its backlog and get no
        // response, so downloads from it stay in LOADING.
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String slow = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
            EventBus.getDefault().post(video(server.baseUrl() + "files/", "ch202"));
            // ch202 is posted and finished first, so row 1 holds the stalled a.
            TestSupport.waitFor(() -> count(Progress.FINISH) == 1);
            EventBus.getDefault().post(video(slow, "a"));
            EventBus.getDefault().post(video(slow, "b"));
            TestSupport.waitFor(() -> count(Progress.LOADING) == 2);
            DownloadVideoActivity screen = Robolectric.buildActivity(DownloadVideoActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.recyclerView);
            TextView start = row(list, 1).findViewById(R.id.start);
            // Nothing has arrived from the stalled socket, so the sizes and speed are zero and the
            // button offers 暂停.
            assertEquals("Java Basics-Unit 1-a.mp4 0 B/0 B 0 B/s 0.00% 暂停", text(row(list, 1)));
            start.performClick();
            // The button toggles: a loading task pauses and shows 继续, and a second click puts it
            // back in LOADING.
            assertEquals("继续", start.getText().toString());
            start.performClick();
            TestSupport.waitFor(() -> count(Progress.LOADING) == 2);
            screen.findViewById(R.id.pauseAll).performClick();
            // pauseAll pauses only the two loading tasks, and the finished ch202 keeps FINISH.
            assertEquals(2, count(Progress.PAUSE));
            // The task map is emptied before the screen is rebuilt, so the rows must come from
            // stored tasks. The paused task then shows 暂停中 and 继续.
            tasks.clear();
            screen = Robolectric.buildActivity(DownloadVideoActivity.class).setup().get();
            list = screen.findViewById(R.id.recyclerView);
            assertEquals("Java Basics-Unit 1-a.mp4 0 B/0 B 暂停中 0.00% 继续", text(row(list, 1)));
            int fetched = fetched("ch202.mp4");
            // startAll resumes the paused tasks. The finished video stays finished and is not
            // fetched again.
            screen.findViewById(R.id.startAll).performClick();
            TestSupport.waitFor(() -> count(Progress.LOADING) == 2);
            assertEquals(1, count(Progress.FINISH));
            assertEquals(fetched, fetched("ch202.mp4"));
            // Clearing toasts ensures that the later wait sees a toast caused by this pause.
            ShadowToast.reset();
            screen.findViewById(R.id.pauseAll).performClick();
            assertEquals(2, count(Progress.PAUSE));
            TestSupport.waitFor(() -> "所有下载任务已结束".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * How many tasks are currently in the given Progress status.
     */
    private long count(int status) {
        return tasks.values().stream().filter(t -> t.progress.status == status).count();
    }

    private int fetched(String name) {
        // The path must have been fetched at least once, since a missing count cannot be unboxed
        // to int.
        return server.requests().get("files/" + name);
    }

    private File file(String name) {
        // The task's local file, looked up by its full URL on the study server.
        return new File(tasks.get(server.baseUrl() + "files/" + name).progress.filePath);
    }

    private static View row(RecyclerView list, int position) {
        // The row must be bound, since findViewHolderForAdapterPosition returns null for a
        // position with no view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        String s = "";
        for (int id : new int[]{R.id.name, R.id.downloadSize, R.id.netSpeed, R.id.tvProgress, R.id.start}) {
            // The five texts are joined with single spaces and the last space is trimmed. A
            // newline inside a text, as in the 重新下载 button, is kept.
            s += ((TextView) row.findViewById(id)).getText() + " ";
        }
        return s.trim();
    }

    private static ChildsBean video(String folder, String name) {
        // A chapter entity with only its titles, its course title, and a resource URL of folder
        // plus name plus .mp4.
        return new Gson().fromJson("{\"chapterTitle\":\"" + name + "\",\"parentChapterTitle\":\"Unit 1\",\"course\":{\"courseTitle\":"
                + "\"Java Basics\"},\"resource\":{\"url\":\"" + folder + name + ".mp4\"}}", ChildsBean.class);
    }
}

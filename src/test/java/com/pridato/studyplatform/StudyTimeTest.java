/*
 * Checks how study seconds reach the server. SubmitCourseEntity events go over EventBus to the
 * DownloadService the superclass creates. That service keeps them in LitePal UserRecord rows per
 * chapter and sends them to the study server for user 1001. record writes rows directly, row reads
 * them back, and sent reads the server's total for a chapter. The server refuses chapter 299, and
 * a log line records the refusal. The periodic pass is followed through its own log line, read
 * from ShadowLog.
 */
package com.pridato.studyplatform;

import com.google.gson.Gson;
import com.pridato.studyplatform.entity.CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean;
import com.pridato.studyplatform.entity.SubmitCourseEntity;
import com.pridato.studyplatform.entity.UserInfo;
import com.pridato.studyplatform.model.UserRecord;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyTimeTest extends DownloadServiceTestSupport {

    /** Job 13: seconds posted as VideoActivity posts them are kept in a chapter's row and sent. */
    @Test
    public void savesAndSendsStudyTime() {
        // The server is shared across tests and keeps its totals, so each check is relative to the
        // total read first.
        int before = sent("203");
        post("203", 5);
        assertEquals(5, row("203").getTotalTime());
        // Right after the post the seconds are in the row but not yet committed. The send happens
        // later.
        assertFalse(row("203").isCommit());
        TestSupport.waitFor(() -> row("203").isCommit());
        assertEquals(before + 5, sent("203"));
        // A successful send moves the seconds to the server and zeroes the row's total.
        assertEquals(0, row("203").getTotalTime());
        post("203", 4);
        // A second post adds to the same chapter: 5 + 4 = 9 seconds are sent, and the table still
        // has one row.
        TestSupport.waitFor(() -> sent("203") == before + 9 && row("203").getTotalTime() == 0);
        assertEquals(1, LitePal.findAll(UserRecord.class).size());
    }

    /** Job 13: time not sent before stays in the row, while another chapter is sent; a failed answer leaves the row as it was. */
    @Test
    public void keepsUnsentTime() {
        int before = sent("202");
        // Four unsent seconds are stored before the post of 2. Only the posted 2 are sent, and the
        // stored 4 remain.
        record("202", 4, false);
        post("202", 2);
        post("299", 3);
        TestSupport.waitFor(() -> row("202").isCommit());
        assertEquals(before + 2, sent("202"));
        assertEquals(4, row("202").getTotalTime());
        // Waiting for the refusal's log line ensures the attempt for 299 is over before its row is
        // checked.
        TestSupport.waitFor(() -> logged("unknown chapterId: 299"));
        assertEquals(3, row("299").getTotalTime());
        assertFalse(row("299").isCommit());
    }

    /** Job 13: the periodic and "AllTaskCommit" passes send rows of 7 s or more, keeping time added meanwhile. */
    @Test
    public void sendsRowsOfSevenSeconds() throws InterruptedException {
        int before201 = sent("201"), before202 = sent("202");
        record("201", 9, false);
        record("202", 6, false);
        record("299", 9, false);
        ShadowLooper main = shadowOf(getMainLooper());
        // Runs main-looper tasks one at a time, sleeping while the looper is idle, until the
        // periodic pass logs its start. The test can then act while that pass is under way.
        while (!logged("后台定时更新任务...")) {
            if (main.isIdle()) Thread.sleep(20);
            else main.runOneTask();
        }
        // 201 is raised to 13 during the pass. The pass sends the 9 seconds it read and leaves 13
        // - 9 = 4.
        record("201", 13, false);
        TestSupport.waitFor(() -> row("201").isCommit() && logged("unknown chapterId: 299"));
        assertEquals(before201 + 9, sent("201"));
        assertEquals(4, row("201").getTotalTime());
        // At 6 seconds, 202 is under the 7-second threshold, so the pass neither sends nor clears
        // it.
        assertEquals(6, row("202").getTotalTime());
        assertEquals(before202, sent("202"));
        assertEquals(9, row("299").getTotalTime());
        record("202", 7, false);
        // At 7 seconds, 202 qualifies, and posting the string AllTaskCommit starts a pass without
        // waiting for the timer.
        EventBus.getDefault().post("AllTaskCommit");
        TestSupport.waitFor(() -> row("202").isCommit());
        assertEquals(before202 + 7, sent("202"));
        assertEquals(0, row("202").getTotalTime());
    }

    /** Job 13: once the service is destroyed, its periodic pass sends nothing. */
    @Test
    public void destroyedServiceSendsNothing() {
        // The service is destroyed before a sendable 9-second row is written.
        service.destroy();
        record("201", 9, false);
        long end = System.currentTimeMillis() + 4000;
        // waitFor serves as a 4-second delay that keeps idling the main looper.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(logged("后台定时更新任务..."));
    }

    /** Job 19: UserRecord.saveOrUpdate writes nothing without a UnionId, else updates its row or inserts one. */
    @Test
    public void savesByUnionId() {
        assertFalse(new UserRecord().saveOrUpdate());
        assertTrue(record("201", 5, true));
        assertTrue(record("202", 3, true));
        // This has the same UnionId as the first record, so that row is updated in place to 0
        // seconds, uncommitted. There are still two rows.
        assertTrue(record("201", 0, false));
        assertEquals(2, LitePal.findAll(UserRecord.class).size());
        assertEquals(0, row("201").getTotalTime());
        assertFalse(row("201").isCommit());
        assertEquals(3, row("202").getTotalTime());
    }

    private int sent(String chapter) {
        Integer t = server.learningTime("1001", chapter);
        // Returns 0 when the server has no total for user 1001 and the chapter.
        return t == null ? 0 : t;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    private static UserRecord row(String chapter) {
        // The first row for the chapter; this throws if there is none.
        return LitePal.where("chapterId = ?", chapter).find(UserRecord.class).get(0);
    }

    private static boolean record(String chapter, int seconds, boolean commit) {
        UserRecord r = new UserRecord();
        // The UnionId joins user 1001, course 11 and the chapter, the same values that post sends.
        r.setUnionId("100111" + chapter);
        r.setCourseId("11");
        r.setChapterId(chapter);
        r.setTotalTime(seconds);
        r.setCommit(commit);
        return r.saveOrUpdate();
    }

    private static void post(String chapter, int seconds) {
        // Only the chapter id, course 11 and user id 1001 are filled in.
        EventBus.getDefault().post(new SubmitCourseEntity(new Gson().fromJson("{\"id\":\"" + chapter + "\"}", ChildsBean.class), "11",
                new Gson().fromJson("{\"data\":{\"student\":{\"userId\":\"1001\"}}}", UserInfo.class), seconds));
    }
}

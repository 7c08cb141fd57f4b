/*
 * Robolectric tests of AppUtil's static helpers, FileManage's video folder and CourseVideo's
 * full-window copy. Each test works on its own, with the application from RuntimeEnvironment and
 * shadows for toasts, started activities and permissions.
 */
package com.pridato.studyplatform.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.pridato.studyplatform.TestSupport;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.tools.FileManage;
import com.pridato.studyplatform.views.CourseVideo;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest extends TestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 19: secToTime and unitFormat. */
    @Test
    public void timeText() {
        assertEquals("00:00", AppUtil.secToTime(0));
        // 125 s is 2 min 5 s.
        assertEquals("02:05", AppUtil.secToTime(125));
        assertEquals("01:02:05", AppUtil.secToTime(3725));
        // 360000 s is 100 h; the text is expected to stop at 99:59:59.
        assertEquals("99:59:59", AppUtil.secToTime(360000));
        assertEquals("09", AppUtil.unitFormat(9));
        assertEquals("10", AppUtil.unitFormat(10));
        // Only non-negative single digits get a leading zero; -3 stays as it is.
        assertEquals("-3", AppUtil.unitFormat(-3));
    }

    /** Job 19: compareVersion against the manifest's 1.0.0, part by part, and InputStreamToByte. */
    @Test
    public void versionsAndStreams() throws Exception {
        assertTrue(AppUtil.compareVersion("1.0.1", app));
        assertFalse(AppUtil.compareVersion("1.0.0", app));
        // "1.1" is newer than 1.0.0 because its second part, 1, beats 0, even with fewer parts.
        assertTrue(AppUtil.compareVersion("1.1", app));
        // Each part is parsed as a number, so a non-numeric part throws.
        assertThrows(NumberFormatException.class, () -> AppUtil.compareVersion("1.0.x", app));
        byte[] data = new byte[3000];
        // The cast wraps past 127, so all byte values appear and any reordering or loss shows up.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        assertArrayEquals(data, AppUtil.InputStreamToByte(new ByteArrayInputStream(data)));
    }

    /** Job 19: FileManage's video folder, and excludeQQSend without and with an app for the type. */
    @Test
    public void opensFileThroughProvider() throws Exception {
        // This creates the sizheng/video folder under external storage, or accepts it if it
        // already exists.
        assertTrue(FileManage.createOrExistsDir());
        File dir = new File(Environment.getExternalStorageDirectory(), "sizheng/video");
        assertTrue(dir.isDirectory());
        File file = new File(dir, "types.pdf");
        // The file is never written; with no app for its type, only a toast results.
        AppUtil.excludeQQSend(app, file);
        assertEquals("没有响应该类型文件的APP,请前往应用商店下载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        // A viewer is registered for ACTION_VIEW with the MIME type MyIntent reports for .pdf.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, IntentFilter.create(Intent.ACTION_VIEW, MyIntent.getMIMEType(file)));
        AppUtil.excludeQQSend(app, file);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through a content URI of the app's MyFileProvider, with the
        // "external" root in its path.
        assertEquals(Uri.parse("content://com.pridato.studyplatform.MyFileProvider/external/sizheng/video/types.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    /** Job 19: call dials only when CALL_PHONE is granted; a denial answers with a toast. */
    @Test
    public void callAsksPermission() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Without CALL_PHONE the first call only requests the permission.
        AppUtil.call("10086", a);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The request is answered with a denial for each requested permission.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        // The permission request itself is the only recorded start; no dial intent follows the
        // denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once CALL_PHONE is granted, the call dials straight away.
        AppUtil.call("10086", a);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    /** Job 19: the full-window copy's states, completion and more button reach the original's listeners. */
    @Test
    public void fullWindowForwardsToOriginal() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CourseVideo video = new CourseVideo(a);
        a.setContentView(video);
        List<Integer> states = new ArrayList<>();
        int[] calls = new int[2];
        video.setOnSetStateAndUiListener(states::add);
        // calls[0] counts completions and calls[1] clicks on the more button.
        video.setAutoCompletionListener(() -> calls[0]++);
        video.setMoreBtnListener(() -> calls[1]++);
        String url = "http://127.0.0.1/ch201.mp4";
        // A 1000 ms video lets playback complete within the 2 s idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        new GSYVideoOptionBuilder().setUrl(url).setVideoTitle("Chapter").build(video);

        // The listeners were set on the original; the copy is made before playback and its more
        // button is the one clicked.
        CourseVideo full = (CourseVideo) video.startWindowFullscreen(a, false, false);
        video.startPlayLogic();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        full.findViewById(R.id.more).performClick();
        // States must arrive in exactly this order: preparing, playing, auto complete.
        assertEquals(Arrays.asList(CURRENT_STATE_PREPAREING, CURRENT_STATE_PLAYING, CURRENT_STATE_AUTO_COMPLETE), states);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }
}

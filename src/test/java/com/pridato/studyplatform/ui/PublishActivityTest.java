/*
 * Drives PublishActivity through its own views in Robolectric and checks what the shared study
 * server from TestSupport stores. open builds the screen for a type, course "11" and a chapter.
 * pick answers the image picker's result with freshly encoded JPEGs. tap and press answer the
 * yes/no dialog shown for an image row. confirmSuccess waits for the result dialog, confirms it
 * and expects the screen to finish. Each test reads the server's note or comment list before and
 * after, so the new entry is found at the old size's index.
 */
package com.pridato.studyplatform.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.MaterialDialog;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.TestSupport;
import com.pridato.studyplatform.entity.UploadEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import studyserver.StudyServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap.compress write real JPEG data, which the file-size comparison
 * in publishesNoteWithImages depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishActivityTest extends TestSupport {
    private PublishActivity open(String type, String chapter) {
        // The permissions are granted before setup(), so the screen has them from its first
        // lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)
                .putExtra("type", type).putExtra("courseId", "11").putExtra("chapterId", chapter);
        return Robolectric.buildActivity(PublishActivity.class, i).setup().get();
    }

    /**
     * getAdapter() only returns a RecyclerView.Adapter; the cast assumes rv_image holds a
     * BaseQuickAdapter of upload entries.
     */
    @SuppressWarnings("unchecked")
    private static BaseQuickAdapter<UploadEntity.DataBean, ?> images(Activity a) {
        return (BaseQuickAdapter<UploadEntity.DataBean, ?>) ((RecyclerView) a.findViewById(R.id.rv_image)).getAdapter();
    }

    /** The picker's user: opens it with the image button, checks its limit and returns n new JPEGs. */
    private static ArrayList<BaseMedia> pick(Activity a, int max, int n, int side) throws Exception {
        a.findViewById(R.id.iv_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BoxingActivity.class.getName(), started.intent.getComponent().getClassName());
        // 999 is the request code the screen is expected to use for the picker.
        assertEquals(999, started.requestCode);
        // max is the limit the screen hands the picker: 9 when empty, and in ninthImageRule 2 once
        // 7 images are in.
        assertEquals(max, ((BoxingConfig) started.intent.getSerializableExtra(Boxing.EXTRA_CONFIG)).getMaxCount());
        ArrayList<BaseMedia> list = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            int[] px = new int[side * side];
            // Red follows the column plus 40 per image, so each picked image differs; green
            // follows the row and blue i*7, each masked to 0..255. For side 300, k 1, i 301: red
            // (1+40)&255 = 41, green 1, blue 2107&255 = 59.
            for (int i = 0; i < px.length; i++) px[i] = Color.rgb((i % side + 40 * k) & 255, i / side & 255, i * 7 & 255);
            Bitmap b = Bitmap.createBitmap(px, side, side, Bitmap.Config.ARGB_8888);
            File f = File.createTempFile("pick", ".jpg", a.getFilesDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Quality 100 makes the originals large, so the screen's compressed copies can be
                // shown to be smaller.
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            list.add(new ImageMedia(f.getPath()));
        }
        // The result goes back on the same intent the screen started. The list is returned so the
        // caller can read the compress paths the screen sets on these ImageMedia objects.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, list));
        return list;
    }

    /**
     * Depth-first search that clicks every Button whose text equals text exactly; it does nothing
     * when none matches.
     */
    private static void press(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) v.performClick();
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) press(((ViewGroup) v).getChildAt(i), text);
    }

    private static Dialog tap(Activity a, int position, String answer) {
        RecyclerView rv = a.findViewById(R.id.rv_image);
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would give null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The row click is expected to have shown the newest dialog, which is answered by button
        // text.
        Dialog d = ShadowDialog.getLatestDialog();
        press(d.getWindow().getDecorView(), answer);
        return d;
    }

    private static void confirmSuccess(Activity a, Dialog before) {
        // The dialog must differ from before, so the delete question still showing is not taken
        // for the result dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != before);
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(a.isFinishing());
    }

    /** Job 14: a note with picked, compressed and uploaded images, one deleted, sent public. */
    @Test
    public void publishesNoteWithImages() throws Exception {
        StudyServer server = TestSupport.server();
        // The new note is expected at this index once published.
        int notes = server.notes().size();
        PublishActivity a = open("note", "201");
        List<BaseMedia> picked = pick(a, 9, 3, 300);
        // Images enter the list asynchronously after compression and upload.
        TestSupport.waitFor(() -> images(a).getItemCount() == 3);
        List<String> thumbs = new ArrayList<>();
        for (UploadEntity.DataBean d : images(a).getData()) thumbs.add(d.getPath());
        for (BaseMedia m : picked) {
            String small = ((ImageMedia) m).getCompressPath();
            assertTrue(thumbs.contains(small));
            assertTrue(new File(small).length() < new File(m.getPath()).length());
        }
        // The first and third ids are kept because the middle image is deleted below.
        String first = images(a).getData().get(0).getId(), last = images(a).getData().get(2).getId();
        tap(a, 1, "否");
        assertEquals(3, images(a).getItemCount());
        // The dialog is kept so confirmSuccess can tell the result dialog apart from it.
        Dialog delete = tap(a, 1, "是");
        assertEquals(2, images(a).getItemCount());

        ((EditText) a.findViewById(R.id.ed_content)).setText("generics notes");
        // One click on the switch is expected to give isShow "1".
        a.findViewById(R.id.isPublic).performClick();
        a.findViewById(R.id.submit).performClick();
        confirmSuccess(a, delete);
        Map<String, String> note = server.notes().get(notes);
        // This expects user 1001, course 11, chapter 201, the text, isShow 1 and the two remaining
        // ids joined by a comma in list order.
        assertEquals("1001/11/201/generics notes/1/" + first + "," + last, note.get("userId") + "/" + note.get("courseId")
                + "/" + note.get("chapterId") + "/" + note.get("content") + "/" + note.get("isShow") + "/" + note.get("fileCodes"));
    }

    /** Job 14: a question has no image button or switch; empty content is refused and kept, then sent. */
    @Test
    public void publishesQuestionAfterEmptyRefused() {
        StudyServer server = TestSupport.server();
        int comments = server.comments().size();
        PublishActivity a = open("question", "202");
        assertEquals(View.GONE, a.findViewById(R.id.iv_image).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.isPublic).getVisibility());
        a.findViewById(R.id.submit).performClick();
        // The toast carries the message the server gives for blank content; the count check shows
        // nothing was stored.
        TestSupport.waitFor(() -> "content is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(comments, server.comments().size());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.ed_content)).setText("why erasure?");
        a.findViewById(R.id.submit).performClick();
        confirmSuccess(a, null);
        Map<String, String> c = server.comments().get(comments);
        // A null map value concatenates as "null", so this expects that no fileCodes were stored.
        assertEquals("202/why erasure?/null", c.get("chapterId") + "/" + c.get("content") + "/" + c.get("fileCodes"));
    }

    /** Job 14: the picker is limited to the free slots; a cancelled pick adds nothing; nine images block it. */
    @Test
    public void ninthImageRule() throws Exception {
        TestSupport.server();
        PublishActivity a = open("note", "201");
        a.findViewById(R.id.iv_image).performClick();
        // A cancelled pick returns no data intent.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        pick(a, 9, 7, 16);
        TestSupport.waitFor(() -> images(a).getItemCount() == 7);
        // After 7 images only 9 - 7 = 2 slots are free, which the picker limit must reflect.
        pick(a, 2, 2, 16);
        TestSupport.waitFor(() -> images(a).getItemCount() == 9);
        a.findViewById(R.id.iv_image).performClick();
        assertEquals("最多只能选9张图片", ShadowToast.getTextOfLatestToast());
        // With 9 images the button only toasts; no picker is started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}

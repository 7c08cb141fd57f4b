/*
 * Checks two screens. The first is GuideActivity's four-page pager with its arrow buttons and a
 * tap on the last page. The second is LaunchActivity's choice of splash image by screen shape and
 * its delayed close. The pager is taken as the first child of banner_guide_content. Each arrow
 * click is followed by idling the main looper, so the page change has settled before the current
 * item is read.
 */
package com.pridato.studyplatform.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pridato.studyplatform.R;
import com.pridato.studyplatform.TestSupport;
import com.pridato.studyplatform.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideLaunchTest extends TestSupport {
    private GuideActivity guide;
    private ViewPager pager;

    private int step(int arrow) {
        // Clicks an arrow, runs pending main-looper work, and returns the page index the pager
        // then shows.
        guide.findViewById(arrow).performClick();
        shadowOf(getMainLooper()).idle();
        return pager.getCurrentItem();
    }

    private void tapShownPage() {
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            // The page on screen is the child whose left edge equals index times pager width; on
            // page 3 that is a left of 3 × width.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                page.performClick();
            }
        }
    }

    private void openGuide() {
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.banner_guide_content)).getChildAt(0);
    }

    /** Job 3: four pages; the right arrow steps to the last, and a tap there closes the guide. */
    @Test
    public void guideToLastPage() {
        openGuide();
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, step(R.id.right));
        assertEquals(2, step(R.id.right));
        assertEquals(3, step(R.id.right));
        tapShownPage();
        assertTrue(guide.isFinishing());
    }

    /** Job 3: the arrows stay within pages 0..3, and a tap on another page does not close. */
    @Test
    public void guideArrowBounds() {
        openGuide();
        // A left press on page 0 stays at 0.
        assertEquals(0, step(R.id.left));
        assertEquals(1, step(R.id.right));
        step(R.id.right);
        step(R.id.right);
        // A fourth right press, made from page 3, stays at 3.
        assertEquals(3, step(R.id.right));
        assertEquals(2, step(R.id.left));
        tapShownPage();
        assertFalse(guide.isFinishing());
    }

    private void splash(int image) throws Exception {
        // AppUtil caches its full-screen check in static mHasCheckAllScreen; resetting it to false
        // makes each test recompute it for its own qualifiers.
        Field cached = AppUtil.class.getDeclaredField("mHasCheckAllScreen");
        cached.setAccessible(true);
        cached.set(null, false);
        long start = System.currentTimeMillis();
        LaunchActivity l = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // getCreatedFromResId shows which mipmap the background was built from.
        assertEquals(image, shadowOf(l.findViewById(R.id.launchImg).getBackground()).getCreatedFromResId());
        assertFalse(l.isFinishing());
        TestSupport.waitFor(l::isFinishing);
        // A close no sooner than 2300 ms after start confirms the delay.
        assertTrue(System.currentTimeMillis() - start >= 2300);
    }

    /** Job 4: a tall screen gets launch2160, and the splash closes after 2.3 s. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void splashTallScreen() throws Exception {
        splash(R.mipmap.launch2160);
    }

    /** Job 4: a 16:9 screen gets launch1920. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void splashNormalScreen() throws Exception {
        splash(R.mipmap.launch1920);
    }
}

/*
 * Shows a four-page image guide in a BGABanner, with left and right arrow buttons and an index
 * field that tracks the current page. The index is set by the page-scroll callback and is also
 * moved by the arrows, which keep it within 0 to 3. Tapping the last page closes the guide. On
 * creation the screen also marks the app as really launched.
 */
package com.pridato.studyplatform.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.jaeger.library.StatusBarUtil;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.R;

public class GuideActivity extends BaseTopBarActivity {

    private View view_need_offset;
    private BGABanner mBannerGuideContent;
    private ImageView mLeft;
    private ImageView mRight;

    /**
     * Current guide page, from 0 to 3. It is shared by the scroll callback and both arrow
     * handlers.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        view_need_offset = findViewById(R.id.view_need_offset);
        mBannerGuideContent = findViewById(R.id.banner_guide_content);
        mLeft = findViewById(R.id.left);
        mRight = findViewById(R.id.right);

        StatusBarUtil.setTranslucentForImageView(this, 0, view_need_offset);
        AppApplication.setRealLaunch(true);

        // These are the size bounds the banner uses when it loads the four local guide images
        // passed on the next line.
        BGALocalImageSize localImageSize = new BGALocalImageSize(1080, 2160, 720, 1080);
        mBannerGuideContent.setData(localImageSize, ImageView.ScaleType.CENTER_CROP, R.mipmap.launch1, R.mipmap.launch2, R.mipmap.launch3, R.mipmap.launch4);

        mBannerGuideContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the page on the left side of the scroll, so the index
                // stays on the page being left until the next page settles.
                index = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mLeft.setOnClickListener(view -> {
            // Pre-decrement updates the index before the jump. For example, index 2 moves to page
            // 1, and at index 0 the tap does nothing.
            if (index > 0) {
                mBannerGuideContent.setCurrentItem(--index);
            }
        });

        mRight.setOnClickListener(view -> {
            // Position 3 is the fourth and last image, so the right arrow stops there.
            if (index < 3) {
                mBannerGuideContent.setCurrentItem(++index);
            }
        });

        mBannerGuideContent.setDelegate((banner, view, model, position) -> {
            // Only a tap on the last page closes the guide; taps on the other pages are ignored.
            if (position == 3) {
                finish();
            }
        });

    }
}

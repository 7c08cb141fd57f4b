// Stand-in for BGABanner: a ViewPager of local images with page and tap callbacks.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends RelativeLayout {
    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager pager;
    private final List<ImageView> pages = new ArrayList<>();
    private Delegate delegate;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** One page per drawable, decoded no larger than the size's maximum; a tap reports the drawable id. */
    @SuppressWarnings("unchecked")
    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... drawableResIds) {
        pages.clear();
        for (int i = 0; i < drawableResIds.length; i++) {
            int resId = drawableResIds[i], position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(scaleType);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, opts);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            while (opts.outWidth / opts.inSampleSize > size.maxWidth || opts.outHeight / opts.inSampleSize > size.maxHeight) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, opts);
            if (bitmap != null) {
                page.setImageBitmap(bitmap);
            } else {
                page.setImageResource(resId);
            }
            page.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onBannerItemClick(this, v, resId, position);
                }
            });
            pages.add(page);
        }
        // Pages here neither loop nor autoplay and show no point indicators, unlike BGABanner,
        // which by default autoplays in a loop with indicators.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }
}

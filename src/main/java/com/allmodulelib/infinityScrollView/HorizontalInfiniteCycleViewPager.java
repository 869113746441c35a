package com.allmodulelib.infinityScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose pages cycle without end in both directions. The given adapter is wrapped in one
 * with a large virtual count (position % real count); the pager starts in the middle and jumps
 * back there, on the same page, whenever it comes to rest near either end. Each page is scaled
 * between the min and max scale by its distance from the centre and shifted by the offsets.
 */
public class HorizontalInfiniteCycleViewPager extends ViewPager {

    private static final int VIRTUAL_COUNT = 3000;

    private PagerAdapter realAdapter;
    private int scrollDuration = 250;
    private Interpolator interpolator;
    private boolean mediumScaled = true;
    private float maxPageScale = 1.0F, minPageScale = 0.5F, centerPageScaleOffset, minPageScaleOffset;
    private OnInfiniteCyclePageTransformListener transformListener;

    public HorizontalInfiniteCycleViewPager(Context context) {
        this(context, null);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                if (transformListener != null)
                    transformListener.onPreTransform(page, position);
                // Medium scaled: the neighbours of the centre page get a medium size and only pages
                // two away get the min scale. Otherwise the scale goes from max to min within one page.
                float distance = Math.min(1.0F, Math.abs(position) / (mediumScaled ? 2.0F : 1.0F));
                float scale = maxPageScale - (maxPageScale - minPageScale) * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
                float side = Math.min(1.0F, Math.abs(position));
                page.setTranslationX(centerPageScaleOffset + (minPageScaleOffset - centerPageScaleOffset) * side);
                if (transformListener != null)
                    transformListener.onPostTransform(page, position);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int n = realCount();
                int current = getCurrentItem();
                if (state == SCROLL_STATE_IDLE && n > 0 && (current < n * 2 || current >= VIRTUAL_COUNT - n * 2))
                    setCurrentItem(middle(n) + current % n, false);
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        super.setAdapter(new CycleAdapter());
        if (realCount() > 0)
            setCurrentItem(middle(realCount()), false);
    }

    private int realCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    /** The first virtual position in the middle that shows real page 0. */
    private static int middle(int n) {
        return VIRTUAL_COUNT / 2 - (VIRTUAL_COUNT / 2) % n;
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        installScroller();
    }

    /** ViewPager keeps its Scroller in the private field mScroller; ours uses our duration and interpolator. */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, scrollDuration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMediumScaled(boolean mediumScaled) {
        this.mediumScaled = mediumScaled;
    }

    public void setMaxPageScale(float maxPageScale) {
        this.maxPageScale = maxPageScale;
    }

    public void setMinPageScale(float minPageScale) {
        this.minPageScale = minPageScale;
    }

    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
        this.centerPageScaleOffset = centerPageScaleOffset;
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
        this.minPageScaleOffset = minPageScaleOffset;
    }

    public void setOnInfiniteCyclePageTransformListener(OnInfiniteCyclePageTransformListener listener) {
        transformListener = listener;
    }

    /** Virtual pages over the real adapter: every call goes to the real page position % count. */
    private class CycleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return realCount() == 0 ? 0 : VIRTUAL_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return realAdapter.isViewFromObject(view, object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return realAdapter.instantiateItem(container, position % realCount());
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            realAdapter.destroyItem(container, position % realCount(), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            realAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            realAdapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            realAdapter.setPrimaryItem(container, position % realCount(), object);
        }
    }
}

package com.allmodulelib.infinityScrollView;

import android.view.View;

/**
 * Hooks around the per-page transform of HorizontalInfiniteCycleViewPager: onPreTransform runs
 * before the pager scales and shifts the page, onPostTransform after.
 */
public interface OnInfiniteCyclePageTransformListener {
    void onPreTransform(View page, float position);

    void onPostTransform(View page, float position);
}

/*
 * Fragment that shows a horizontally cycling pager filled by HorizontalPagerAdapter. onCreateView
 * inflates the layout, then onViewCreated looks up the pager in that view and sets its adapter,
 * scroll timing, interpolator and page scaling.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.fragment.app.Fragment;

import com.allmodulelib.infinityScrollView.HorizontalInfiniteCycleViewPager;
import com.allmodulelib.infinityScrollView.OnInfiniteCyclePageTransformListener;
import com.solritra.dmrcmnmoneytransfer.adapter.HorizontalPagerAdapter;

public class DMRCMNHorizontalPagerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_horizontal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HorizontalInfiniteCycleViewPager horizontalInfiniteCycleViewPager = view.findViewById(R.id.hicvp);
        HorizontalPagerAdapter adapter = new HorizontalPagerAdapter(getContext());
        horizontalInfiniteCycleViewPager.setAdapter(adapter);
        // Page changes take 300 ms and use the platform overshoot interpolator.
        horizontalInfiniteCycleViewPager.setScrollDuration(300);
        Interpolator interpolator = AnimationUtils.loadInterpolator(this.getContext(), android.R.anim.overshoot_interpolator);
        horizontalInfiniteCycleViewPager.setInterpolator(interpolator);
        horizontalInfiniteCycleViewPager.setMediumScaled(false);
        // The scale limits and offsets below are passed to the pager unchanged; the pager itself
        // decides how they size the pages.
        horizontalInfiniteCycleViewPager.setMaxPageScale(0.8F);
        horizontalInfiniteCycleViewPager.setMinPageScale(0.5F);
        horizontalInfiniteCycleViewPager.setCenterPageScaleOffset(30.0F);
        horizontalInfiniteCycleViewPager.setMinPageScaleOffset(5.0F);

        // Both transform hooks are empty, so pages get only the pager's own scaling.
        horizontalInfiniteCycleViewPager.setOnInfiniteCyclePageTransformListener(new OnInfiniteCyclePageTransformListener() {
            @Override
            public void onPreTransform(View page, float position) {

            }

            @Override
            public void onPostTransform(View page, float position) {

            }
        });
    }
}

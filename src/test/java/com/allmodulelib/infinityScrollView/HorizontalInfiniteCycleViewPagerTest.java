/*
 * Drives a HorizontalInfiniteCycleViewPager holding the three-page money-transfer adapter inside a
 * plain activity. The test expects the listener's pre hook before the pager scales a page and its
 * post hook after it, with the centred page at the maximum scale and the others at the minimum. It
 * expects steps of -1 and +5 on the current item to wrap around the three titles, and a drag that
 * settles on the last item to be moved back well inside the adapter count. centreTitle takes the
 * centred page to be the child whose left edge equals the pager's scroll offset.
 */
package com.allmodulelib.infinityScrollView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solritra.dmrcmnmoneytransfer.R;
import com.solritra.dmrcmnmoneytransfer.adapter.HorizontalPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HorizontalInfiniteCycleViewPagerTest {

    @Test
    public void pagesCycleBothWaysAndTheCentrePageIsScaledBetweenTheHooks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final HorizontalInfiniteCycleViewPager pager = new HorizontalInfiniteCycleViewPager(activity);
        pager.setAdapter(new HorizontalPagerAdapter(activity));
        pager.setMediumScaled(false);
        pager.setMaxPageScale(0.8F);
        pager.setMinPageScale(0.5F);
        final List<String> calls = new ArrayList<>();
        pager.setOnInfiniteCyclePageTransformListener(new OnInfiniteCyclePageTransformListener() {
            public void onPreTransform(View page, float position) {
                // Setting scale 7 in the pre hook lets the post hook show that the pager's own
                // scaling ran in between and overwrote it.
                page.setScaleX(7F);
                calls.add("pre");
            }

            public void onPostTransform(View page, float position) {
                calls.add("post " + page.getScaleX());
            }
        });
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Send Money", centreTitle(pager));
        assertEquals("pre", calls.get(0));
        // A recorded scale starting with "0." is below 1, so the 7 was replaced.
        assertTrue(calls.get(1), calls.get(1).startsWith("post 0."));
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertEquals(page.getLeft() == pager.getScrollX() ? 0.8F : 0.5F, page.getScaleX(), 0.001F);
        }

        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        // Send Money is index 0, so one step back wraps to the last page.
        assertEquals("Refund", centreTitle(pager));
        // From Refund at index 2, +5 lands on index 7, and 7 mod 3 is 1, which is Transfer Report.
        pager.setCurrentItem(pager.getCurrentItem() + 5, false);
        assertEquals("Transfer Report", centreTitle(pager));

        // A swipe coming to rest near the end puts the pager back in the middle.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        int current = pager.getCurrentItem();
        // Staying more than 10 items from either end shows that the pager moved the current item
        // back toward the middle after the drag ended.
        assertTrue(current > 10 && current < pager.getAdapter().getCount() - 10);
        assertEquals("Refund", centreTitle(pager));
    }

    private static String centreTitle(HorizontalInfiniteCycleViewPager pager) {
        // Idling first lets pending layout run, so child positions match the new current item.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX())
                return ((TextView) page.findViewById(R.id.tv_mt_pager)).getText().toString();
        }
        return null;
    }
}

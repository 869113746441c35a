/*
 * Supplies three carousel pages to a ViewPager. Each page index picks a title, an icon and a
 * target activity from three parallel arrays, so the arrays must keep the same length and order.
 * instantiateItem inflates a page, fills it, wires a tap that starts the indexed activity through
 * the adapter's context, adds the page to the container and returns the view itself as the page
 * key. isViewFromObject relies on that identity, and destroyItem removes that same view.
 */
package com.solritra.dmrcmnmoneytransfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTRefund;
import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTSend;
import com.solritra.dmrcmnmoneytransfer.DMRCMNMTReport;
import com.solritra.dmrcmnmoneytransfer.R;

/**
 * The money-transfer carousel's pages: Send, Report and Refund, each an icon and a title that
 * opens its screen when tapped.
 */
public class HorizontalPagerAdapter extends PagerAdapter {

    /**
     * Index i of TITLES, ICONS and SCREENS describes one page. getCount reads SCREENS only, so a
     * shorter TITLES or ICONS would throw ArrayIndexOutOfBoundsException on the last page.
     */
    private static final int[] TITLES = {R.string.dmrmt_send_title, R.string.dmrmt_report_title, R.string.dmrmt_refund_title};
    private static final int[] ICONS = {R.drawable.pager_send, R.drawable.pager_report, R.drawable.pager_refund};
    private static final Class<?>[] SCREENS = {DMRCMNBMTSend.class, DMRCMNMTReport.class, DMRCMNBMTRefund.class};

    private final Context context;

    public HorizontalPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return SCREENS.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // attachToRoot is false because the page is added to the container explicitly below.
        View page = LayoutInflater.from(context).inflate(R.layout.dmrcmn_pager_item, container, false);
        ((ImageView) page.findViewById(R.id.img_mt_pager)).setImageResource(ICONS[position]);
        ((TextView) page.findViewById(R.id.tv_mt_pager)).setText(TITLES[position]);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SCREENS[position]));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}

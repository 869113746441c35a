/*
 * Puts a window-insets listener on the activity's content view. On every inset dispatch it pads
 * the view by the current system-bar insets and then consumes them, so the child views receive no
 * insets.
 */
package com.allmodulelib;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps an activity's content clear of the status and navigation bars (edge-to-edge windows).
 */
public class SystemBarUtils {

    public static void applySystemBarPadding(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Replaces any padding the content view had, and is recomputed each time the
                // insets change.
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }
}

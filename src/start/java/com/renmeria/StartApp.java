package com.renmeria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the payment-service stand-in, launches HomePage in
 * Robolectric and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        System.out.println("=== " + home.getSupportActionBar().getTitle() + " ===");
        System.out.print(AppHost.describe(home.findViewById(R.id.base_content)));
    }
}

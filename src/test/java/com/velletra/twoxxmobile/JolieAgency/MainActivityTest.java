/*
 * Covers the splash screen, which after a delay starts either the tutorial or home, chosen by
 * AppData.firstTimeRun.
 */
package com.velletra.twoxxmobile.JolieAgency;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velletra.twoxxmobile.JolieAgency.Activities.Home.HomeActivity;
import com.velletra.twoxxmobile.JolieAgency.Activities.MainActivity;
import com.velletra.twoxxmobile.JolieAgency.Activities.TutorialActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash, the app's launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent nextAfterSplash() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing has started right after setup; the switch is delayed on the main looper.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        // Advances the looper's clock by 3000 ms, which is enough for the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void splashOpensTutorialOnFirstRunThenHome() {
        assertEquals(TutorialActivity.class.getName(), nextAfterSplash().getComponent().getClassName());

        AppData.firstTimeRun = false;
        // The flag is saved as well as set, so the second splash finds it whether it reads the
        // field or stored data.
        AppData.saveAppData(RuntimeEnvironment.getApplication());
        assertEquals(HomeActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }
}

/*
 * Covers the tutorial's three images with prev and next, skip on the images before the last,
 * finish on the last, and the exits to home. Finishing saves firstTimeRun as false, which a fresh
 * load confirms, and back also leads home.
 */
package com.velletra.twoxxmobile.JolieAgency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.velletra.twoxxmobile.JolieAgency.Activities.Home.HomeActivity;
import com.velletra.twoxxmobile.JolieAgency.Activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run tutorial. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * A new activity for each test, since JUnit makes a new instance per method.
     */
    private TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

    private int shownImage() {
        // Reads back the resource id the drawable was created from, so images compare by resource.
        return shadowOf(((ImageView) tutorial.findViewById(R.id.iv_tutorial_image)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return tutorial.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void stepsThroughImagesAndFinishesToHome() {
        assertEquals(R.drawable.tutorial_image_1, shownImage());
        assertTrue(shown(R.id.bt_tutorial_skip));
        assertFalse(shown(R.id.bt_tutorial_finish));

        tutorial.findViewById(R.id.bt_tutorial_next).performClick();
        tutorial.findViewById(R.id.bt_tutorial_next).performClick();
        // Two nexts from the first image reach the third and last, where finish takes the place of
        // skip.
        assertEquals(R.drawable.tutorial_image_3, shownImage());
        assertTrue(shown(R.id.bt_tutorial_finish));
        assertFalse(shown(R.id.bt_tutorial_skip));

        tutorial.findViewById(R.id.bt_tutorial_next).performClick();
        // Next on the last image does nothing.
        assertEquals(R.drawable.tutorial_image_3, shownImage());

        tutorial.findViewById(R.id.bt_tutorial_prev).performClick();
        // Prev goes back to image 2, and the buttons swap back.
        assertEquals(R.drawable.tutorial_image_2, shownImage());
        assertTrue(shown(R.id.bt_tutorial_skip));
        assertFalse(shown(R.id.bt_tutorial_finish));

        tutorial.findViewById(R.id.bt_tutorial_next).performClick();
        tutorial.findViewById(R.id.bt_tutorial_finish).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());

        AppData.loadAppData(RuntimeEnvironment.getApplication());
        // Loading from storage shows the flag was saved, not just set in memory.
        assertFalse(AppData.firstTimeRun);
    }

    @Test
    public void prevOnFirstImageStaysAndBackOpensHome() {
        tutorial.findViewById(R.id.bt_tutorial_prev).performClick();
        // Prev on the first image also stays put.
        assertEquals(R.drawable.tutorial_image_1, shownImage());

        // Back leaves the tutorial for home.
        tutorial.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}

/*
 * Covers the events list that HomeActivity shows first: rows built from the service's events
 * joined with their venues, and a tap that opens EventInfoActivity with the event id. The second
 * test starts no web service, so the request fails; only the prefix of the failure toast is
 * checked, since the text after it is not fixed.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velletra.twoxxmobile.JolieAgency.Activities.EventInfoActivity;
import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.R;
import com.velletra.twoxxmobile.JolieAgency.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.WebService;

/** The events list, and the tap that opens an event. */
@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEventsAndOpensTheTappedOne() throws Exception {
        WebService service = TestBackend.start(folder.getRoot(), TestBackend.EVENTS);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ListView list = (ListView) home.findViewById(R.id.lv_events_list);
            // The list fills asynchronously; two rows means both events in the data have arrived.
            TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);

            // With no recycled view, getView builds row 1 fresh: the second event, with venue name
            // and city taken from its venue.
            View row = list.getAdapter().getView(1, null, (ViewGroup) list.getParent());
            assertEquals("Summer Show", text(row, R.id.tv_eventListItem_title));
            assertEquals("Pier 54", text(row, R.id.tv_eventListItem_venue));
            assertEquals("New York", text(row, R.id.tv_eventListItem_city));
            assertEquals("2027-06-20", text(row, R.id.tv_eventListItem_date));

            // The row is passed only so listeners receive a view; position 1 and id 1 select the
            // second event.
            list.performItemClick(row, 1, 1);
            Intent details = shadowOf(home).getNextStartedActivity();
            assertEquals(EventInfoActivity.class.getName(), details.getComponent().getClassName());
            // The extra holds the event's own id (9), not its position; the -1 default would show
            // the extra was missing.
            assertEquals(9, details.getIntExtra(Constants.INTENT_EXTRA_ID, -1));
        } finally {
            service.stop();
        }
    }

    @Test
    public void failedRequestShowsToast() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.string_requestFailed)));
    }
}

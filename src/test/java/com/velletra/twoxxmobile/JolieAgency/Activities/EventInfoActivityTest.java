/*
 * Drives EventInfoActivity against the web service loaded with TestBackend.EVENTS, opening it for
 * an event id given as an intent extra. The activity's data arrives asynchronously, so each test
 * polls the main looper with waitFor before it reads views or toasts. One test follows the full
 * path through the text fields, the HTML description, the map item, a link in the description and
 * the up button. The other asks for an id that is not in the data and expects the server's message
 * in a toast.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.R;
import com.velletra.twoxxmobile.JolieAgency.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.WebService;

/** An event's details, its venue on the map, and the up button. */
@RunWith(RobolectricTestRunner.class)
public class EventInfoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WebService service;

    @Before
    public void startBackend() throws Exception {
        // A fresh service for each test, with its data file in a temporary folder that JUnit
        // deletes afterwards.
        service = TestBackend.start(folder.getRoot(), TestBackend.EVENTS);
    }

    @After
    public void stopBackend() {
        service.stop();
    }

    private EventInfoActivity open(int eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventInfoActivity.class).putExtra(Constants.INTENT_EXTRA_ID, eventId);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(EventInfoActivity.class, intent).setup().get();
    }

    private static String text(EventInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEventAndVenueAndOpensMap() throws Exception {
        EventInfoActivity activity = open(9);
        // The test takes a filled title as the sign that the response has been applied to every
        // field.
        TestBackend.waitFor(() -> text(activity, R.id.tv_eventInfo_title).length() > 0);

        assertEquals("Summer Show", text(activity, R.id.tv_eventInfo_title));
        assertEquals("2027-06-20", text(activity, R.id.tv_eventInfo_date));
        assertEquals("19:30", text(activity, R.id.tv_eventInfo_time));
        assertEquals("Show", text(activity, R.id.tv_eventInfo_category));
        // The venue fields come from the venue whose id matches the event's venueId (2 for event
        // 9), not from the event itself.
        assertEquals("Pier 54", text(activity, R.id.tv_eventInfo_venue));
        assertEquals("http://pier.example", text(activity, R.id.tv_eventInfo_url));
        assertEquals("54 Hudson St", text(activity, R.id.tv_eventInfo_street));
        assertEquals("10014", text(activity, R.id.tv_eventInfo_zip));
        assertEquals("New York", text(activity, R.id.tv_eventInfo_city));
        assertEquals("NY", text(activity, R.id.tv_eventInfo_state));
        assertEquals("USA", text(activity, R.id.tv_eventInfo_country));
        WebView description = (WebView) activity.findViewById(R.id.wv_eventInfo_description);
        // The description is entity-escaped twice in the JSON; one level is decoded before
        // loading, so the WebView gets HTML that renders a bold line with a literal ampersand.
        assertEquals("<b>Runway &amp; party</b>", shadowOf(description).getLastLoadData().data);

        shadowOf(activity).clickMenuItem(R.id.menuItem_maps);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query joins street, city, state and zip with +, encodes each part's spaces as
        // %20, and centres at 0,0 so the map app searches by the address.
        assertEquals("geo:0,0?q=54%20Hudson%20St+New%20York+NY+10014", map.getDataString());

        // A browser as a device has one: a link in the description opens in it
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // Matches what a browser declares for http links: VIEW with the BROWSABLE and DEFAULT
        // categories.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // From here startActivity fails when nothing resolves the intent, so the assertion below
        // proves the link resolved to the browser registered above.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Calls the WebView client directly, as a tap on a link in the description would.
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "http://pier.example");
        assertEquals("http://pier.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // android.R.id.home is the action bar's up button; it finishes this activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownEventShowsServerError() throws Exception {
        EventInfoActivity activity = open(3);
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the request-failed string and the server's message with a colon and a
        // space.
        assertEquals(activity.getString(R.string.string_requestFailed) + ": No event with id 3", ShadowToast.getTextOfLatestToast());
    }
}

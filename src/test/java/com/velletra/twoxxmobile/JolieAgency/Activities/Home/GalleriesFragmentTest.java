/*
 * Covers the galleries screen, reached by choosing drawer entry 1 in HomeActivity, and the dialog
 * that creates a gallery. Each test starts the web service, opens the screen and waits for an
 * enabled list, which the tests treat as meaning no request is pending. Creating a gallery sends
 * it to the service, refreshes the list and shows a toast, while an empty name or cancel closes
 * the dialog without a request. The last two tests recreate the activity while the dialog is open,
 * and feed the fragment a response whose second entry is incomplete.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velletra.twoxxmobile.JolieAgency.Activities.GalleryActivity;
import com.velletra.twoxxmobile.JolieAgency.AppData;
import com.velletra.twoxxmobile.JolieAgency.R;
import com.velletra.twoxxmobile.JolieAgency.TestBackend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WebService;

/** The galleries list and the create-gallery dialog. */
@RunWith(RobolectricTestRunner.class)
public class GalleriesFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WebService service;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private ListView list;

    @Before
    public void openGalleries() throws Exception {
        service = TestBackend.start(folder.getRoot(), TestBackend.EVENTS);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        ((ListView) home.findViewById(R.id.lv_main_drawer)).performItemClick(null, 1, 1);
        // The fragment swap is posted, so idling lets it finish before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) home.findViewById(R.id.lv_gallery_galleries);
        TestBackend.waitFor(() -> list.isEnabled());
    }

    @After
    public void stopBackend() {
        service.stop();
    }

    private Dialog createDialog(String name) {
        shadowOf(home).clickMenuItem(R.id.menuItem_createGallery);
        // The dialog fragment appears only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_createGallery_name)).setText(name);
        return dialog;
    }

    @Test
    public void createsGalleryListsItAndOpensIt() throws Exception {
        // A name with an ampersand and spaces, which must come back unchanged from the service.
        Dialog dialog = createDialog("Spring & Summer 2027");
        dialog.findViewById(R.id.bt_createGallery_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // One row and an enabled list mean both the create request and the refetch have completed.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1 && list.isEnabled());
        assertEquals(home.getString(R.string.string_gallerySuccessfullyCreated), ShadowToast.getTextOfLatestToast());

        View row = list.getAdapter().getView(0, null, (ViewGroup) list.getParent());
        assertEquals("Spring & Summer 2027", ((TextView) row.findViewById(R.id.tv_galleryListItem_name)).getText().toString());
        // The details line shows an image count of 0 and the creation date in yyyy-MM-dd, compared
        // against the test's own clock.
        assertEquals("Number of images: 0\nDate created: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) row.findViewById(R.id.tv_galleryListItem_details)).getText().toString());

        // Opening a gallery sets AppData.gallery before starting GalleryActivity.
        list.performItemClick(row, 0, 0);
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Spring & Summer 2027", AppData.gallery.name);
    }

    @Test
    public void emptyNameSendsNothingAndCancelCloses() {
        Dialog dialog = createDialog("");
        dialog.findViewById(R.id.bt_createGallery_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The list stays enabled, so no request was sent for the empty name.
        assertTrue(list.isEnabled());

        dialog = createDialog("Unsent");
        // Cancel closes the dialog the same way, also without a request.
        dialog.findViewById(R.id.bt_createGallery_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(list.isEnabled());
    }

    @Test
    public void recreatedWhileDialogShowsReopensHome() {
        createDialog("Unsent");
        controller.recreate();
        // After recreation the content is EventsFragment, the home screen, so neither the drawer
        // choice nor the dialog comes back.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_main_content) instanceof EventsFragment);
    }

    @Test
    public void malformedListShowsWhatWasReadAndTellsOfFailure() {
        // The fragment is handed a response directly, as the request helper would on a 200.
        GalleriesFragment fragment = (GalleriesFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
        // The second entry has only an id, while the first is complete.
        fragment.onRequestSuccess(200, "{\"success\": true, \"data\": [{\"id\": 1, \"name\": \"A\", \"dateCreated\": \"2027-01-02\", \"imageCount\": 0}, {\"id\": 2}]}");
        // Entries read before the incomplete one are kept, so one row is listed.
        assertEquals(1, list.getCount());
        // The failure is still reported, as the request-failed string followed by a colon and a
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.string_requestFailed) + ": "));
    }
}

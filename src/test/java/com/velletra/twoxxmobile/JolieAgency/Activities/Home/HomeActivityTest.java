/*
 * Covers HomeActivity's navigation drawer and options menu. choose() taps a drawer position and
 * idles the main looper so that fragment swaps finish. Positions 1 and 2 replace the content with
 * the galleries and about-us screens and change the title, while position 3 opens a web page
 * instead. optionsMenu() builds a fresh menu on each call, so the share item's visibility follows
 * whichever screen is current.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.ListView;

import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drawer, its screens and pages, and the share item of About us. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A field initializer, so each test method gets its own new, resumed activity.
     */
    private HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

    private void choose(int position) {
        ((ListView) home.findViewById(R.id.lv_main_drawer)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu optionsMenu() {
        // A standalone MenuBuilder that the activity fills just as it would its real options menu.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void drawerSwapsScreensAndOpensSitePages() {
        // Six drawer entries; the tests use positions 1 to 3.
        assertEquals(6, ((ListView) home.findViewById(R.id.lv_main_drawer)).getAdapter().getCount());
        choose(1);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_main_content) instanceof GalleriesFragment);
        assertEquals(home.getString(R.string.fragment_gallery), home.getSupportActionBar().getTitle());

        choose(3);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Position 3 starts a VIEW intent for Constants.URL_JOIN rather than swapping a fragment.
        assertEquals(Constants.URL_JOIN, browser.getDataString());

        // From here startActivity fails when nothing resolves the intent, and no browser is
        // registered, so the same choice ends in the no-browser toast.
        shadowOf(home.getApplication()).checkActivities(true);
        choose(3);
        assertEquals(home.getString(R.string.string_noBrowserInstalled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsSharesTheAgencyText() {
        // The share item is hidden on the first screen.
        assertFalse(optionsMenu().findItem(R.id.menuItem_share).isVisible());

        choose(2);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_main_content) instanceof AboutUsFragment);
        assertEquals(home.getString(R.string.fragment_aboutUs), home.getSupportActionBar().getTitle());

        // A device app that takes shared text, as the share item lists it
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.activityInfo.applicationInfo = home.getApplicationInfo();
        // The share provider lists apps that resolve SEND with text/plain, so this one entry
        // becomes its first target.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.menuItem_share).isVisible());
        // A throwaway submenu for the provider to fill with its targets.
        SubMenu targets = menu.addSubMenu("targets");
        ((ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menuItem_share))).onPrepareSubMenu(targets);
        // Choosing item 0 sends the share intent to that target.
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text is the string_shareInfoText resource, sent as EXTRA_TEXT.
        assertEquals(home.getString(R.string.string_shareInfoText), shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}

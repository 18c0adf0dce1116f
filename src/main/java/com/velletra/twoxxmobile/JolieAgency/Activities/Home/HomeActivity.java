/*
 * Hosts the app's main screen: a navigation drawer lists six entries, and a frame layout shows one
 * of three pages. The first three entries swap the Events, Gallery or About Us fragment into the
 * frame. The last three open a web address in a browser. The current page lives in currFragment,
 * an enum whose ordinal also indexes fragmentNames, so the two orders must stay aligned. Each page
 * change sets the title and invalidates the options menu, which rebuilds itself to show only the
 * actions of the current page.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities.Home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.R;

public class HomeActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    DrawerLayout dl_drawer;
    FrameLayout fl_container;
    ListView lv_drawer;

    /**
     * Drawer labels, also used for titles: indexes 0 to 2 must follow the Fragments enum order,
     * while 3 to 5 are browser links handled by position in doDrawerItemSelected.
     */
    final int[] fragmentNames = {R.string.fragment_events, R.string.fragment_gallery, R.string.fragment_aboutUs, R.string.string_join, R.string.string_models, R.string.string_calendars};

    /**
     * Created lazily by showCurrFragment and kept, so a page shown again reuses the same instance.
     */
    EventsFragment fragment_events;
    GalleriesFragment fragment_gallery;
    AboutUsFragment fragment_aboutUs;

    /**
     * Which page is shown; it drives the title, the drawer-closed title and menu visibility.
     */
    Fragments currFragment;

    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_home);

        //Views
        dl_drawer = (DrawerLayout)findViewById(R.id.dl_main_drawer);
        fl_container = (FrameLayout)findViewById(R.id.fl_main_content);
        lv_drawer = (ListView)findViewById(R.id.lv_main_drawer);

        //Extra
        lv_drawer.setAdapter(new DrawerListAdapter());
        drawerToggle = new ActionBarDrawerToggle(this, dl_drawer, R.drawable.ic_drawer, R.string.string_openDrawer, R.string.string_closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                getSupportActionBar().setTitle(R.string.app_name);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Restores the page title that opening the drawer replaced, e.g. Gallery has
                // ordinal 1, which selects R.string.fragment_gallery.
                getSupportActionBar().setTitle(fragmentNames[currFragment.ordinal()]);
            }
        };

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Show first fragment
        currFragment = Fragments.Events;
        showCurrFragment();

        //Listeners
        dl_drawer.setDrawerListener(drawerToggle);
        lv_drawer.setOnItemClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Aligns the drawer indicator with the drawer's actual open or closed state once the view
        // hierarchy is restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem mi_share = menu.findItem(R.id.menuItem_share);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.string_shareInfoText));
        intent.setType("text/plain");

        ShareActionProvider sap = (ShareActionProvider)MenuItemCompat.getActionProvider(mi_share);
        sap.setShareIntent(intent);

        // Runs again after each supportInvalidateOptionsMenu, so share shows only on About Us and
        // create-gallery only on Gallery.
        mi_share.setVisible(currFragment == Fragments.AboutUs);

        MenuItem mi_createGallery = menu.findItem(R.id.menuItem_createGallery);
        mi_createGallery.setVisible(currFragment == Fragments.Gallery);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The toggle consumes taps on the home icon to open or close the drawer; other items fall
        // through to the switch.
        if( !drawerToggle.onOptionsItemSelected(item) ) {
            switch (item.getItemId()) {
                case R.id.menuItem_createGallery:
                    // The item is visible only while Gallery is current, and showCurrFragment has
                    // created fragment_gallery by then.
                    fragment_gallery.showCreateGalleryDialog();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the drawer list is routed; clicks from any other list are ignored.
        switch (parent.getId())
        {
            case R.id.lv_main_drawer:
                doDrawerItemSelected(position);
                break;
        }
    }

    private void doDrawerItemSelected(int position) {
        // Closes the drawer for every entry, including link entries that leave the app.
        dl_drawer.closeDrawers();

        // Entries 3 to 5 are not pages: each opens its URL in a browser and leaves currFragment
        // and the title unchanged.
        if( position == 3) {
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_JOIN));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            }catch (Exception ex)
            {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.string_noBrowserInstalled, Toast.LENGTH_LONG).show();
            }
        }
        else if (position == 4) {
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_MODELS));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            }catch (Exception ex)
            {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.string_noBrowserInstalled, Toast.LENGTH_LONG).show();
            }
        }
        else if (position == 5) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_CALENDARS));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.string_noBrowserInstalled, Toast.LENGTH_LONG).show();
            }
        }
        else if( currFragment.ordinal() != position ) {
            // Only reached for positions 0 to 2, which map directly to enum constants, e.g.
            // position 2 gives AboutUs.
            currFragment = Fragments.values()[position];
            showCurrFragment();
        }
    }

    private void showCurrFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (currFragment)
        {
            case Events:
                if( fragment_events == null )
                    fragment_events = new EventsFragment();

                // replace removes whatever fragment the container holds before adding this one.
                ft.replace(fl_container.getId(), fragment_events);
                break;
            case Gallery:
                if( fragment_gallery == null )
                    fragment_gallery = new GalleriesFragment();

                ft.replace(fl_container.getId(), fragment_gallery);
                break;
            case AboutUs:
                if( fragment_aboutUs == null )
                    fragment_aboutUs = new AboutUsFragment();

                ft.replace(fl_container.getId(), fragment_aboutUs);
                break;
        }

        // The commit is queued and applied on the main thread later, not at this line.
        ft.commit();

        updateActionBar();
    }

    private void updateActionBar() {
        // Looks up the label by ordinal, the same mapping used in onDrawerClosed.
        getSupportActionBar().setTitle(fragmentNames[currFragment.ordinal()]);

        //Calling invalidate so menu call onCreateOptionMenu
        supportInvalidateOptionsMenu();
    }

    /**
     * Constant order is significant because ordinals index fragmentNames and drawer positions.
     */
    enum Fragments
    {
        Events, Gallery, AboutUs,
    }

    /**
     * Lists all six labels from fragmentNames, so the row position equals the position passed to
     * doDrawerItemSelected.
     */
    private class DrawerListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return fragmentNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed string resource id, not the label text.
            return fragmentNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Inflates a row only when there is no recycled view to reuse.
            if( v == null )
            {
                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.partial_drawer_list_item, parent, false);
            }

            TextView tv_name = (TextView)v.findViewById(R.id.tv_drawerListItem_name);

            tv_name.setText(getString(fragmentNames[position]));

            return v;
        }
    }
}

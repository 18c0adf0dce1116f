/*
 * Gives the about-us screen its view, inflated from a layout and holding no state or logic of its
 * own.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities.Home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velletra.twoxxmobile.JolieAgency.R;

/**
 * Shows the agency's about text. HomeActivity shows the share item while this screen is current.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passes false so the view is not attached here; the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }
}

package com.velletra.twoxxmobile.JolieAgency.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.velletra.twoxxmobile.JolieAgency.Activities.Home.HomeActivity;
import com.velletra.twoxxmobile.JolieAgency.AppData;
import com.velletra.twoxxmobile.JolieAgency.R;

/**
 * Splash screen. After DISPLAY_TIME (3000 ms) it opens the tutorial on the first run and the home
 * screen otherwise.
 */
public class MainActivity extends ActionBarActivity {

    final long DISPLAY_TIME = 3000;        // Time before showing the next activity

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        handler = new Handler();
        handler.postDelayed(runnable_showHome, DISPLAY_TIME);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancel the pending launch so that leaving during the delay opens nothing. Finishing here
        // keeps the splash off the back stack, so it also closes once the next activity covers it.
        // A rotation recreates the splash instead, and its onCreate posts the launch again.
        handler.removeCallbacks(runnable_showHome);

        if (!isChangingConfigurations())
            finish();
    }

    Runnable runnable_showHome = new Runnable()
    {
        @Override
        public void run()
        {
            // Data is loaded only when the delay ends, so firstTimeRun is read just before the
            // choice is made.
            AppData.loadAppData(getApplicationContext());

            // Check if the app has been run for the first time
            if (AppData.firstTimeRun)
            {
                // Show the tutorial activity
                startActivity(new Intent(getApplicationContext(), TutorialActivity.class));
            }
            else
            {
                // Show the home activity
                startActivity(new Intent(MainActivity.this, HomeActivity.class));
            }
        }
    };
}

package com.velletra.twoxxmobile.JolieAgency.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velletra.twoxxmobile.JolieAgency.Activities.Home.HomeActivity;
import com.velletra.twoxxmobile.JolieAgency.AppData;
import com.velletra.twoxxmobile.JolieAgency.R;

/**
 * Steps through the tutorial images. Prev and next stop at the ends. Skip, finish and Back all
 * open the home screen and close this activity.
 */
public class TutorialActivity extends ActionBarActivity implements View.OnClickListener {

    ImageView iv_image;             // Tutorial image

    Button bt_prev;                 // Navigate to the previous tutorial screen
    Button bt_next;                 // Navigate to the next tutorial screen
    Button bt_skip;                 // Skip the tutorial [used on all but last tutorial screen]
    Button bt_finish;               // Exit the tutorial [used on last tutorial screen]

    /**
     * Always a valid index into images. doPrev and doNext keep it within 0..images.length-1.
     */
    int currImage = 0;              // Image currently displayed
    final int[] images = {R.drawable.tutorial_image_1, R.drawable.tutorial_image_2, R.drawable.tutorial_image_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        iv_image = (ImageView) findViewById(R.id.iv_tutorial_image);

        bt_prev = (Button) findViewById(R.id.bt_tutorial_prev);
        bt_next = (Button) findViewById(R.id.bt_tutorial_next);
        bt_skip = (Button) findViewById(R.id.bt_tutorial_skip);
        bt_finish = (Button) findViewById(R.id.bt_tutorial_finish);

        // Display the current image
        iv_image.setImageResource(images[currImage]);

        // Set the OnClick listeners
        bt_prev.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_skip.setOnClickListener(this);
        bt_finish.setOnClickListener(this);
    }

    /**
     * The first-run flag is cleared on every resume, not at the end. The tutorial therefore shows
     * only once, even if the user leaves partway through.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Set firstTimeRun to false since the app has been run [soon as it is run]
        AppData.firstTimeRun = false;
        AppData.saveAppData(getApplicationContext());
    }

    /**
     * Back opens the home screen instead of closing the app, and this activity is finished so it
     * is not returned to.
     */
    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    /**
     * All Button Click listeners implemented
     * @param v The clicked control
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bt_tutorial_prev:
                doPrev();
                break;

            case R.id.bt_tutorial_next:
                doNext();
                break;

            // Skip and finish share one exit; they differ only in which screen shows them.
            case R.id.bt_tutorial_skip:
            case R.id.bt_tutorial_finish:
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
                break;
        }
    }

    //region Navigation Methods
    /**
     * Go to the previous tutorial screen
     */
    private void doPrev()
    {
        // Check if there is an image to go back to [image is not first one]
        if (currImage != 0)
        {
            currImage--;
            iv_image.setImageResource(images[currImage]);
            // This is only called after a move, never in onCreate. On the first screen, skip and
            // finish visibility is whatever the layout sets.
            updateSkipFinishDisplay();
        }
    }

    /**
     * Go to the next tutorial screen
     */
    private void doNext()
    {
        // Check if there is an image to go to [image is not last one]
        if (currImage != (images.length - 1))
        {
            currImage++;
            iv_image.setImageResource(images[currImage]);
            updateSkipFinishDisplay();
        }
    }

    /**
     * Update the display to show either the 'skip' button or the 'finish' button. The
     * 'finish' button only way be shown on the last tutorial screen.
     */
    private void updateSkipFinishDisplay()
    {
        // Check if we are on the last tutorial screen
        if (currImage == (images.length - 1))
        {
            // GONE rather than INVISIBLE, so the hidden button also gives up its space.
            bt_skip.setVisibility(View.GONE);
            bt_finish.setVisibility(View.VISIBLE);
        }
        else
        {
            bt_finish.setVisibility(View.GONE);
            bt_skip.setVisibility(View.VISIBLE);
        }
    }
    //endregion
}

/*
 * Hosts either the favourite-videos list or the user's stream list in one fragment container. The
 * choice depends only on whether the "key" intent extra is present; its value is not used. In
 * favourites mode the floating button is hidden. In streams mode it is shown and forwards its
 * clicks to the StreamFragment in the container. Both modes set a title and an up button, and up
 * simply finishes the activity.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.drarinor.videodownloader.fragments.FavouriteFragment;
import com.drarinor.videodownloader.fragments.StreamFragment;

public class YourFavouriteActivity extends AppCompatActivity {
    public static String LAUNCH_YOUR_STREAM = "key";
    public static String YOUR_STREAM_ACTIVITY = "yourstream";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_favourite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String parameter =  getIntent().getStringExtra(LAUNCH_YOUR_STREAM);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        ActionBar bar = getSupportActionBar();
        if(parameter == null) {
            fab.setVisibility(View.GONE);
            //Replacing main container with favourite fragment
            if(savedInstanceState == null) {
                // Added only on a fresh start. After recreation the fragment manager restores the
                // fragment itself, and replacing it again would build a second instance.
                replaceContainerWithFragment(new FavouriteFragment());
            }
            if(bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setTitle(R.string.favourite_videos);
            }
        } else {
            // Same fresh-start check as in the favourites branch.
            if(savedInstanceState == null) {
                replaceContainerWithFragment(new StreamFragment());
            }
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception thrown inside this block is swallowed, so a failing stream
                    // handler does not crash the activity.
                    try {
                        // Looks the fragment up at click time, because the instance in the
                        // container may be a restored one rather than the one created above. The
                        // cast happens only when it really is a StreamFragment.
                        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
                        if (fr instanceof StreamFragment) {
                            ((StreamFragment)fr).onClick(null);
                        }
                    } catch(Exception ex) {
                        //Intentionally added
                    }
                }
            });
            if(bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setTitle(R.string.your_streams);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean resolved = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the activity instead of navigating to a parent.
                finish();
                break;
            default:
                // Other items fall back to the default handling, and its result is returned.
                resolved = super.onOptionsItemSelected(item);
        }
        return resolved;
    }

    private void replaceContainerWithFragment(Fragment inFragment) {
        // commit throws IllegalStateException once the activity state has been saved. The retry
        // with commitAllowingStateLoss still applies the replace, accepting that the change may be
        // lost when state is restored.
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_nav_fragment_holder, inFragment)
                    .commit();
        } catch(Exception ex) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_nav_fragment_holder, inFragment)
                    .commitAllowingStateLoss();
        }
    }
}

/*
 * Asks the user to rate the app when they press back, until they either rate it or refuse for
 * good. onCreate counts launches in the "pref" shared preferences unless the "rated" flag is
 * already set. onBackPressed then shows the rating dialog instead of leaving, but only while the
 * activity is between onResume and onPause and only if the user has neither rated nor cancelled
 * the dialog in this instance. The dialog's buttons open the store page, set the rated flag
 * permanently, or close the activity. Subclasses can set downtShow to skip the prompt.
 */
package com.drarinor.videodownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * Class to ask user for Rating in play store
 */
public abstract class UserRatableActivity extends AdMobBannerAdsActivity {
    private static final String PREF = "pref";
    private static final String LAUNCHED = "launched";
    private static final String RATED = "rated";

    private static final String NEVER = "NEVER";
    private static final String LATER = "LATER";
    private static final String RATE_US = "RATE NOW";
    private static final String RATE_5_STAR = "Rate APP";
    private static final String RATING_TXT = "Please rate and help us to improve this app. Thanks.";
    private AlertDialog mAlert;
    /**
     * True only between onResume and onPause. The dialog is built only while this is true, so a
     * back press while paused goes straight to the default handling.
     */
    private boolean mIsRunning;
    /**
     * Once true, back presses skip the prompt for the rest of this instance's life. It is set when
     * the dialog is cancelled and is not written to preferences.
     */
    protected boolean downtShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initizeRating();
    }

    @Override
    protected void onResume() {
         super.onResume();
        mIsRunning = true;
    }

    @Override
    protected void onPause() {
        mIsRunning = false;
        super.onPause();
    }

    private void initizeRating() {
        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
        if (!pref.getBoolean(RATED, false)) {
            // Increment launch counter
            int launch_count = pref.getInt(LAUNCHED, 1) + 1;
            // The stored count defaults to 1, so the first launch stores 2, the next 3, and so on.
            // Writing stops once the count would reach 2146483647, which keeps the int below
            // overflow.
            if (launch_count < 2146483647) {
                pref.edit().putInt(LAUNCHED, launch_count).commit();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // When the prompt is shown, the back press is consumed, so the user leaves through the
        // dialog's NEVER or LATER buttons, or through a later back press after cancelling it.
        if(isRatedApp()) {
            //Intentionally done not to call
        } else {
            super.onBackPressed();
        }
    }

    private boolean isRatedApp(){
        boolean isPromptShown = false;
        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
        if (pref.getBoolean(RATED, false) || downtShow) {
            isPromptShown = false;
        } else {
            int launch_count = pref.getInt(LAUNCHED, 1);
            if (askFromRateApp()) {
                // Showing the prompt resets the launch counter to 1.
                pref.edit().putInt(LAUNCHED, 1).commit();
                isPromptShown = true;
            }
        }
        return isPromptShown;
    }


    private boolean askFromRateApp() {
        boolean isOpend = true;
        // Returns false while paused, so the caller falls back to the default back behaviour.
        // Otherwise it returns true even when an earlier dialog is still showing; in that case no
        // second dialog is built.
        if (!mIsRunning) {
            isOpend = false;
        } else {
            if (mAlert == null || !mAlert.isShowing()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(RATE_5_STAR).setMessage(RATING_TXT).setCancelable(true).setPositiveButton(RATE_US, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        rateApp();
                        appRated();
                    }
                })
                        .setNegativeButton(NEVER, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                // dont show again
                                appRated();
                                // Sets the rated flag so the prompt never returns, then closes the
                                // activity.
                                finish();
                            }
                        }).setNeutralButton(LATER, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling, for example with the back key, suppresses the prompt only
                        // for this instance, so the next back press leaves normally.
                        downtShow = true;
                    }
                });
                builder.setCancelable(true);
                mAlert = builder.create();
                mAlert.show();
            }
        }
        return isOpend;
    }


    protected void rateApp() {
        final String appPackageName = getPackageName();
        rateApp(this,"market://details?id=" + appPackageName);
    }
    public void appRated() {
        try {
            getSharedPreferences(PREF, MODE_PRIVATE).edit().putBoolean(RATED, true).commit();
        } catch (final Exception anfe) {
            // ignored
        }
    }
    public void rateApp(final Context inContext, final String inUrl) {
        try {
            // If no activity can handle the URI, startActivity throws, the exception is swallowed,
            // and appRated is skipped here.
            inContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(inUrl)));
            appRated();
        } catch (final Exception anfe) {
            // ignored
        }
    }
}

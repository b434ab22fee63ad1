/*
 * Supplies the lifecycle and error handling shared by activities that resolve a video link and
 * hand it to an in-app player. mStartedVideoPlayback records that the player was launched. It
 * survives recreation through the saved-state bundle, and onResume finishes the activity when it
 * is set, so this screen does not come back after playback. mIsRunning limits error dialogs to the
 * resumed window, mIsDestroyed lets late network callbacks be ignored, and cancelling the error
 * dialog or pressing its button finishes the activity.
 */
package com.drarinor.videodownloader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.drarinor.videodownloader.utils.Activitylauncher;

/**
 * Base class for all Activities which play video links gathered from external web pages
 */
abstract public class LinkFromExternalWeb extends AppCompatActivity {

    /**
     * The only dialog tracked; it is kept so onDestroy can dismiss it and createDialog can avoid
     * stacking a second one.
     */
    private AlertDialog mLinkErrorAlert;
    /**
     * Subclasses check mIsDestroyed in network callbacks and check mStartedVideoPlayback in
     * onCreate to skip starting a new lookup.
     */
    protected boolean mIsDestroyed, mStartedVideoPlayback;
    private boolean mIsRunning;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation; the key must match the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null){
           mStartedVideoPlayback = savedInstanceState.getBoolean("Activitylauncher.mStartedVideoPlayback");
       }
    }

    @Override
    protected void onResume(){
        super.onResume();
        mIsRunning = true;
        // Covers an instance recreated with the saved flag set, so it closes instead of redoing
        // the lookup.
        if(mStartedVideoPlayback){
            finish();
        }
    }

    @Override
    protected void onPause(){
        // Cleared before super.onPause so createDialog stops showing dialogs as soon as the window
        // is no longer in the foreground.
        mIsRunning = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putBoolean("Activitylauncher.mStartedVideoPlayback", mStartedVideoPlayback);
    }

    @Override
        protected void onDestroy(){
        mIsDestroyed = true;
        // Dismissing here prevents a dialog from outliving its activity window.
        if (mLinkErrorAlert != null) {
            mLinkErrorAlert.dismiss();
        }
        mLinkErrorAlert = null;
        super.onDestroy();
    }

    protected void playInAppPlayer(Context inContext, String inUrl, Bundle inPlayerHeader, int inAdmobAdType, int inAdmobAdPosition, int inAdmobRewaredAdDelay, int inAdmobBannerAdDelay){
        // After destroy, a late response neither launches the player nor sets the flag; otherwise
        // the flag is set before finish so a recreated instance also closes.
        if(!mIsDestroyed){
            Activitylauncher.launchPlayer(inContext, inUrl, inPlayerHeader, inAdmobAdType, inAdmobAdPosition, inAdmobRewaredAdDelay, inAdmobBannerAdDelay);
            mStartedVideoPlayback = true;
            finish();
        }
    }

    //**********************************************************************************************************************************
    //                      Error Code
    //**********************************************************************************************************************************

    protected void handleError(boolean isGovtBlocked) {
        // Chooses between the two error texts; both go through createDialog and so share its
        // foreground and single-dialog checks.
        if (isGovtBlocked) {
            createDialog("Not available in your country", "Sorry, This live stream is not available in your country. Your government has blocked this live stream");
        } else {
            createDialog("Cannot play video", "Sorry, this video cannot be played.");
        }
    }

    protected void createDialog(String inTitle, String inMessage) {
        // Shows nothing while paused or while an error dialog is already visible, so repeated
        // failures produce a single dialog.
        if (mIsRunning && (mLinkErrorAlert == null || !mLinkErrorAlert.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(inTitle)
                    .setMessage(inMessage)
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new CancelClickListener()) ;
            // Overrides the earlier setCancelable(false), so the back key cancels the dialog and
            // CancelDismissListener finishes the activity.
            builder. setCancelable(true);
            builder.setOnCancelListener(new CancelDismissListener());
            mLinkErrorAlert = builder.create();
            mLinkErrorAlert.show();
        }
    }

    //**********************************************************************************************************************************
    //                      Inner Classes
    //**********************************************************************************************************************************

    class CancelDismissListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog){
            // Cancelling leaves the activity, because there is nothing left to play.
            finish();
        }
    }

    class CancelClickListener implements  DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
                // Dismissed before finish so the dialog window is closed along with the activity.
                dialog.dismiss();
                finish();
        }
    }

}

/*
 * Drives the main activity under Robolectric to check the rating prompt that a back press opens.
 * Each test starts the activity against the local server with the downloader service bound. It
 * presses back through a helper that returns the showing dialog or null, then clicks or cancels
 * that dialog. Last, it checks the store intent, whether the activity is finishing, and the
 * "rated" flag in the "pref" shared preferences. That flag outlives the activity, so a later start
 * in the same test sees the choice an earlier one made.
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Back on the start goes through UserRatableActivity's rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /**
     * Server and service are set up before any activity is built, so the activity that start()
     * creates finds both ready.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        AppTestSupport.startServer(new File("stubs/config"));
        AppTestSupport.bindDownloaderService();
        // Storage already granted, so the only activity a back press may start is the store page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Pairs with startServer in setUp.
        AppTestSupport.stopServer();
    }

    private static DownloaderMainActivity start() throws InterruptedException {
        // setup() drives the activity through create, start and resume before the test touches it.
        ActivityController<DownloaderMainActivity> controller = Robolectric.buildActivity(DownloaderMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloaderMainActivity.class)).setup();
        // Gives work the activity begins on start 300 ms through AppTestSupport.idleFor before
        // back is pressed.
        AppTestSupport.idleFor(300);
        return controller.get();
    }

    /** Presses back and returns the prompt it opened, null when none opened. */
    private static AlertDialog back(DownloaderMainActivity activity) {
        // Clears dialogs recorded earlier, so a prompt from a previous press is never returned for
        // this one.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        // Runs what the back press posted, so a dialog it opens is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was created but is not showing counts as no prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the button's handler finish its posted work, such as finishing the activity or
        // starting another, before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean rated() {
        // Mode 0 is MODE_PRIVATE; the false default means no choice has been recorded yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getBoolean("rated", false);
    }

    @Test
    public void rateNowOpensStorePageAndIsNotAskedAgain() throws Exception {
        DownloaderMainActivity activity = start();
        AlertDialog prompt = back(activity);
        // The first back only shows the prompt; the activity stays open while the user chooses.
        assertFalse(activity.isFinishing());
        assertEquals("RATE NOW", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity also consumes the intent, so each started activity is checked
        // once.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(rated());

        // Once rated, back opens no prompt and leaves straight away.
        assertNull(back(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterAsksAgainNeverDoesNot() throws Exception {
        DownloaderMainActivity first = start();
        // The neutral button (later) finishes the activity but leaves "rated" false, so the next
        // start asks again.
        press(back(first), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(first.isFinishing());
        assertFalse(rated());

        DownloaderMainActivity second = start();
        AlertDialog again = back(second);
        // The negative button (never) records "rated" without opening the store, as the null next
        // intent shows.
        press(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertTrue(rated());
        assertNull(shadowOf(second).getNextStartedActivity());

        DownloaderMainActivity third = start();
        // A third start sees the recorded choice and leaves on the first back.
        assertNull(back(third));
        assertTrue(third.isFinishing());
    }

    @Test
    public void cancelledPromptLetsTheNextBackLeave() throws Exception {
        DownloaderMainActivity activity = start();
        // Cancelling, as by the back key on the dialog, neither rates nor finishes, and the
        // activity stays open.
        back(activity).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(rated());
        // The same activity does not ask twice: the next back leaves without a prompt.
        assertNull(back(activity));
        assertTrue(activity.isFinishing());
    }
}

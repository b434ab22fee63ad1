/*
 * Drives the app's activities through their own screens under Robolectric. The main activity is
 * started from the package's launch intent, settings are opened from an options menu, preference
 * rows are clicked through the list adapter, and the login screen is filled in and submitted. The
 * password test runs login twice: once from settings to store a password, then again when the next
 * start asks for it by result, with that result handed back by hand. The settings test checks that
 * each tap changes what DownloadPrefrence and Settings read back. setUp runs before every test and
 * tearDown stops the server it starts.
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarinor.downloaderlib.utils.DownloadPrefrence;
import com.drarinor.videodownloader.utils.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Login (set a password from the settings screen, then the start asks for it) and the settings
 * screen, whose values are what DownloadPrefrence and Settings read.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndSettingsTest {

    /**
     * The three AppTestSupport steps run before any activity is built, so each launch below finds
     * them done; the server started here is stopped in tearDown.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        AppTestSupport.startServer(new File("stubs/config"));
        AppTestSupport.bindDownloaderService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Uses the same intent a home-screen launcher would. setup() takes the activity through
     * create, start and resume, then AppTestSupport.idleFor(500) lets posted work run, so callers
     * can check tabs or started intents at once.
     */
    private static DownloaderMainActivity launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DownloaderMainActivity activity = Robolectric.buildActivity(DownloaderMainActivity.class, launch).setup().get();
        AppTestSupport.idleFor(500);
        return activity;
    }

    /** The settings entry of the activity's options menu. */
    private static SettingsActivity openSettings(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not see it again; the assert fails the test if the menu started anything other
        // than SettingsActivity.
        shadowOf(from).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Clicks the screen's row of the preference with that key, as a tap does. */
    @SuppressWarnings("deprecation")
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference preference = screen.findPreference(key);
        // Rows are matched by identity with the Preference found by key. A fresh row view from
        // getView is passed to performItemClick, and idling the main looper runs the work the
        // click posts, such as a dialog or a started activity, before the caller looks.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no adapter row holds that preference, so a missing or misspelled key fails
        // loudly instead of silently doing nothing.
        throw new AssertionError("no row for " + key);
    }

    /**
     * Each call builds a new LoginActivity from the same intent, so every attempt starts from an
     * empty screen. Both fields are set before the sign-in click, and the activity is returned so
     * the caller can read its field errors and isFinishing.
     */
    private static LoginActivity login(Intent intent, String password, String confirm) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.confirm_password)).setText(confirm);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    @Test
    public void passwordSetInSettingsIsAskedAtStart() throws Exception {
        SettingsActivity settings = openSettings(launch());
        tap(settings, "pref_open_login");
        Intent loginIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        // With no password stored the screen is in set-password mode: the confirm field is visible
        // and an empty entry is refused with an error on the password field.
        LoginActivity empty = login(loginIntent, "", "");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.confirm_password).getVisibility());
        assertEquals("Password cannot be empty", ((EditText) empty.findViewById(R.id.password)).getError());
        // Fields differing only by letter case still count as a mismatch; the screen stays open
        // and nothing is stored.
        LoginActivity differs = login(loginIntent, "secret", "secreT");
        assertEquals("Password does not match", ((EditText) differs.findViewById(R.id.confirm_password)).getError());
        assertFalse(differs.isFinishing());
        assertNull(Settings.getLoginPassword());
        LoginActivity set = login(loginIntent, "secret", "secret");
        assertTrue(set.isFinishing());
        assertEquals("secret", Settings.getLoginPassword());

        // The start now asks for it first, and shows its tabs only after LOGIN_SUCESSFULL.
        DownloaderMainActivity main = launch();
        // The start asked for the password with a result request; until that result arrives the
        // tab layout has no tabs.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(0, tabs.getTabCount());
        // With a password stored the confirm field is hidden and its value is ignored, so an empty
        // confirm is passed here.
        LoginActivity wrong = login(asked.intent, "secreT", "");
        assertEquals(View.GONE, wrong.findViewById(R.id.confirm_password).getVisibility());
        assertEquals("Please enter correct password", ((EditText) wrong.findViewById(R.id.password)).getError());
        assertFalse(wrong.isFinishing());
        LoginActivity right = login(asked.intent, "secret", "");
        assertTrue(right.isFinishing());
        Intent result = shadowOf(right).getResultIntent();
        assertTrue(result.getBooleanExtra("LOGIN_SUCESSFULL", false));
        // Hands the login's own result intent back to the main activity, since Robolectric does
        // not deliver it by itself; only then do the three tabs appear.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals(3, tabs.getTabCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void loginLeftWithoutPasswordClosesTheStart() throws Exception {
        // The password is stored directly, skipping the settings screen, so only the start's
        // reaction to a cancelled login is tested.
        Settings.setLoginPassword("secret");
        DownloaderMainActivity main = launch();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled result with no data finishes the main activity.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void changedSettingsAreWhatTheReadersReturn() throws Exception {
        // Defaults before any change: 4 threads, auto resume on, no-media folders left out.
        assertEquals(4, DownloadPrefrence.getThreadCount());
        assertTrue(DownloadPrefrence.isAutoResumeDownload());
        assertFalse(Settings.isIncludeNoMedia());
        // This time from the browser's menu.
        DownloaderMainActivity main = launch();
        // Settings is reached through the browser activity's menu here, built from the intent the
        // main menu started.
        shadowOf(main).clickMenuItem(R.id.action_browser);
        Intent browser = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = openSettings(Robolectric.buildActivity(PrivateBrowserActivity.class, browser).setup().get());

        // For each list preference the tap opens a choice dialog and the entry at index 1 is
        // picked; afterwards the readers return 2, 2 and "Desktop".
        String[] lists = {"list_downloading_thread_count", "list_pref_max_simultaneous_downloads", "list_pref_browser_useragent"};
        for (String key : lists) {
            tap(settings, key);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView choices = dialog.getListView();
            choices.performItemClick(null, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, DownloadPrefrence.getThreadCount());
        assertEquals(2, DownloadPrefrence.getMaxSimultaneousDownloads());
        assertEquals("Desktop", DownloadPrefrence.getBrowserUserAgent());

        String[] switches = {"switch_pref_auto_resume", "switch_pref_show_notification", "switch_pref_javascript_enabled",
                "switch_pref_resume_last_played", "switch_pref_include_nomedia"};
        // Each switch is tapped once, so it flips: the four that start on read false afterwards,
        // and include-nomedia, off by default, reads true.
        for (String key : switches) {
            tap(settings, key);
        }
        assertFalse(DownloadPrefrence.isAutoResumeDownload());
        assertFalse(DownloadPrefrence.isNotificationEnabled());
        assertFalse(DownloadPrefrence.isJavascriptEnabled());
        assertFalse(Settings.isResumeLastPlayed());
        assertTrue(Settings.isIncludeNoMedia());

        // The edit-text preference keeps its own EditText; text typed there is only saved when the
        // dialog's positive button is clicked.
        tap(settings, "download_location");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditTextPreference location = (EditTextPreference) settings.getPreferenceScreen().findPreference("download_location");
        location.getEditText().setText("/sdcard/MyVideos");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/sdcard/MyVideos", DownloadPrefrence.getDownloadLocation());
    }
}

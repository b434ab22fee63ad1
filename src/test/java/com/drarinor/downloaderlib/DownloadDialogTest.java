/*
 * Robolectric tests for the downloads tab with nothing downloaded: its empty-state message, its
 * browser button, and the add-download dialog, whose URL, name and location fields end in a
 * request to the shadowed DownloadManager. Each test starts from a fresh install, an emptied
 * database, the stub config server and a bound DownloaderService, then opens the main activity on
 * tab 2. openDialog and ok click and then idle the main looper, so each dialog step has run before
 * the assertions read views, toasts or recorded requests.
 */
package com.drarinor.downloaderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.downloaderlib.utils.DownloadPrefrence;
import com.drarinor.downloaderlib.utils.LauncherUtils;
import com.drarinor.videodownloader.AppTestSupport;
import com.drarinor.videodownloader.DownloaderMainActivity;
import com.drarinor.videodownloader.PrivateBrowserActivity;
import com.drarinor.videodownloader.R;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;

/**
 * The downloads tab with no downloads, and the URL dialog its "Add Download" button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    /**
     * Gives each test real folders for the picker to return; JUnit deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built in setUp on the downloads tab; every test clicks through this one instance.
     */
    private DownloaderMainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        // Clearing the DB helper before the activity is built makes the tab read this test's empty
        // database.
        DownloadEngineTest.resetDb();
        AppTestSupport.startServer(new File("stubs/config"));
        AppTestSupport.bindDownloaderService();
        // The extra opens the tabbed activity on tab 2, the downloads tab whose empty view and
        // buttons these tests use.
        mActivity = Robolectric.buildActivity(DownloaderMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloaderMainActivity.class)
                        .putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, 2)).setup().get();
        AppTestSupport.idleFor(300);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer();
        // Clearing again keeps this test's helper out of the next test.
        DownloadEngineTest.resetDb();
    }

    /**
     * The click only posts the dialog; idling the main looper shows it, so the latest dialog
     * Robolectric recorded is the one just opened.
     */
    private AlertDialog openDialog() {
        mActivity.findViewById(R.id.btn_download_videos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets its handling, an enqueue or a toast, finish before the caller
     * checks it.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyTabShowsItsMessageAndItsButtonsOpenTheDialogAndTheBrowser() {
        // With an empty database the no-downloads view is visible and carries the first
        // empty-state message.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.no_downloads_view).getVisibility());
        assertEquals(mActivity.getString(R.string.no_downloads_msg1),
                ((TextView) mActivity.findViewById(R.id.txt_view_no_downloads_present)).getText().toString());

        // Robolectric records the browser start instead of launching it, so the next started
        // activity names PrivateBrowserActivity.
        mActivity.findViewById(R.id.btn_search_video).performClick();
        assertEquals(PrivateBrowserActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        AlertDialog dialog = openDialog();
        assertTrue(dialog.isShowing());
        // The location field is prefilled with the saved download location.
        assertEquals(DownloadPrefrence.getDownloadLocation(),
                ((EditText) dialog.findViewById(R.id.download_location)).getText().toString());
    }

    @Test
    public void okEnqueuesTheUrlIntoTheLocationAndAnEmptyOrUnschemedUrlIsRefused() {
        AlertDialog dialog = openDialog();
        String url = "http://media.example/videos/My%20Clip.mp4?s=1";
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        // The name field follows the typed URL: it takes the last path segment, drops the query
        // and decodes %20, giving My Clip.mp4.
        assertEquals("My Clip.mp4", ((EditText) dialog.findViewById(R.id.file_name)).getText().toString());
        ok(dialog);

        // The shadow of the app's DownloadManager keeps every enqueued request in order, so index
        // 0 is this one.
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // The destination is the shown location joined with the suggested name.
        assertEquals(Uri.fromFile(new File(DownloadPrefrence.getDownloadLocation(), "My Clip.mp4")),
                shadowOf(request).getDestination());

        // With no name the file is named by the date and time
        dialog = openDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText("http://media.example/videos/");
        ((EditText) dialog.findViewById(R.id.file_name)).setText("");
        ok(dialog);
        // A URL ending in a slash gives no segment to name the file, so with the name cleared the
        // second request's file sits in the location under a name of eight digits, an underscore
        // and six digits.
        File dated = new File(shadowOf(shadowOf(manager).getRequest(1)).getDestination().getPath());
        assertEquals(DownloadPrefrence.getDownloadLocation(), dated.getParent());
        assertTrue(dated.getName(), dated.getName().matches("\\d{8}_\\d{6}"));

        // A fresh dialog with no URL typed is refused with the empty-URL toast.
        ok(openDialog());
        assertEquals(mActivity.getString(R.string.msg_empty_url), ShadowToast.getTextOfLatestToast());
        dialog = openDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText("media.example/a.mp4");
        ok(dialog);
        assertEquals(mActivity.getString(R.string.msg_invalid_url), ShadowToast.getTextOfLatestToast());
        // Neither refused URL enqueued anything: the count is still the two accepted downloads.
        assertEquals(2, shadowOf(manager).getRequestCount());
    }

    /** The picker's folder (as its fragment's toUri gives it), returned under FILE_CODE, becomes the download location. */
    private static void pickFolder(Activity activity, AlertDialog dialog, File folder) {
        // The edit-location button starts the folder picker for a result rather than a plain
        // activity.
        dialog.findViewById(R.id.dialog_img_btn_edit_location).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(LauncherUtils.FILE_CODE, picker.requestCode);
        // The result goes straight to the activity that started the picker, carrying a
        // FileProvider content URI under the app's .provider authority.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", folder)));
        assertEquals(folder.getAbsolutePath(), DownloadPrefrence.getDownloadLocation());
    }

    @Test
    public void pickedFolderBecomesTheDownloadLocationFromTheTabAndTheBrowser() throws Exception {
        AlertDialog dialog = openDialog();
        // A real folder is needed because the saved location is compared with its absolute path.
        File movies = tmp.newFolder("movies");
        pickFolder(mActivity, dialog, movies);
        // Back on the dialog, OK downloads into the picked folder
        ((ShadowViewRootImpl) Shadow.extract(dialog.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.url)).setText("http://media.example/a.mp4");
        ok(dialog);
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request's destination is the picked folder plus the name taken from the URL, a.mp4.
        assertEquals(Uri.fromFile(new File(movies, "a.mp4")), shadowOf(shadowOf(manager).getRequest(0)).getDestination());

        // The browser is a second route to the same choice: its WebView's download listener opens
        // a dialog for the offered file.
        PrivateBrowserActivity browser = Robolectric.buildActivity(PrivateBrowserActivity.class).setup().get();
        WebView page = browser.findViewById(R.id.web);
        // The listener gets no user agent or content disposition, only the URL, a video/mp4 type
        // and a length of 10.
        shadowOf(page).getDownloadListener().onDownloadStart("http://media.example/a.mp4", null, null, "video/mp4", 10);
        // Here the browser, not the main activity, receives the picker result, and the saved
        // location still moves to the new folder.
        pickFolder(browser, (AlertDialog) ShadowDialog.getLatestDialog(), tmp.newFolder("shows"));
    }
}

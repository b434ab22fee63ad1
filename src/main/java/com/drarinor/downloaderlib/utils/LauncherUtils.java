/*
 * Starts other activities: a folder picker from the nononsenseapps file picker, and ACTION_VIEW
 * intents for files and links. A drive choice comes before the picker whenever Utility reports
 * storage paths. FILE_CODE is the request code DialogUtils passes, so the picked folder returns in
 * that activity's onActivityResult. getMimeType maps a file extension to a MIME type for the view
 * intent.
 */
package com.drarinor.downloaderlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class LauncherUtils {
    public static final int FILE_CODE = 101;

    /**
     * Make a file chooser to select path
     */
    private static void launchFileSelector(Activity context, String inPath, int inRequestCode) {
        // The picker opens at inPath, selects a single folder and may create folders; the result
        // comes back under inRequestCode.
        Intent i = new Intent(context, FilePickerActivity.class);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
        // MODE_DIR: directory selection
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, inPath);
        context.startActivityForResult(i, inRequestCode);
    }

    /**
     * Make a pop up to select multiple memory dir if device has multiple drive
     */
    public static void handleFileChooser(final Activity context, final int inRequestCode) {
        // When Utility returns no set, the picker opens straight at the saved download location.
        HashSet<String> paths = Utility.getExternalSdCardPath();
        if (paths != null) {
            final ArrayList<String> list = new ArrayList<String>();
            final ArrayList<CharSequence> itemsList = new ArrayList<CharSequence>();

            // Internal storage is added first, and list and items grow together, so which indexes
            // list directly.
            final String intExt = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (intExt != null) {
                list.add(intExt);
                itemsList.add("Internal Memory");
            }

            int i = 0;
            // Paths equal to internal storage, ignoring case, are skipped. Only added entries
            // advance the counter, so two extra drives read "External SDCard" and "External SDCard
            // 1".
            for (String inExternal : paths) {
                if (intExt != null && !inExternal.equalsIgnoreCase(intExt)) {
                    list.add(inExternal);
                    itemsList.add("External SDCard" + (i == 0 ? "" : " " + i));
                    i++;
                }
            }
            itemsList.trimToSize();
            // setItems takes an array, so the labels are copied over.
            final CharSequence[] items = new CharSequence[itemsList.size()];
            for (int j = 0; j < itemsList.size(); j++) {
                items[j] = itemsList.get(j);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    launchFileSelector(context, list.get(which), inRequestCode);
                }

            });
            builder.setCancelable(true);
            builder.setTitle("Select Memory Drive");
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            launchFileSelector(context, DownloadPrefrence.getDownloadLocation(), inRequestCode);
        }
    }

    /**
     * return mime type of file
     *
     * @param inFileName filename
     * @return mime type else null
     */
    public static String getMimeType(String inFileName) {
        String mimeType = null;
        try {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // Null when the extension is unknown or the lookup throws.
            mimeType = myMime.getMimeTypeFromExtension(Utility.getFileExt(inFileName, true));
        } catch (Exception e) {

        }
        return mimeType;
    }

    public static void launchExternalApp(Activity videoPlayerActivity, Uri uri) {
        try {
            Intent newIntent;
            newIntent = new Intent(android.content.Intent.ACTION_VIEW);
            // The MIME type comes from the URI string, so an unknown extension leaves the type
            // null.
            newIntent.setDataAndType(uri, getMimeType(uri.toString()));
            // NEW_TASK is set, and failures such as no matching app are swallowed.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            videoPlayerActivity.startActivity(newIntent);
        } catch (Exception e) {

        }
    }

    public static boolean isJellyBeanOrLater() {
        // JELLY_BEAN is API level 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static void launchBrowser(Context inContext, String inUrl) {
        if (inContext != null) {
            // A null context does nothing; with no app to handle the URL, startActivity throws
            // ActivityNotFoundException to the caller.
            inContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(inUrl)));
        }
    }

    public static void openFileInExternalApp(Context inContext, String inUrl) {
        if (inContext != null) {
            Uri uriUrl = Uri.parse(inUrl);
            Intent launchBrowser = new Intent();
            // Only the parsed URI is set on the intent, with no type or flags.
            launchBrowser.setData(uriUrl);
            inContext.startActivity(launchBrowser);
        }
    }

}

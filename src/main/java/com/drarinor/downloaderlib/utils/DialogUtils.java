/*
 * Builds the add-download dialog and passes its result to the system DownloadManager.
 * showDownloadDialog inflates a form with URL, file name, thread count and folder fields. It fills
 * the name from the URL as it is typed and reloads the folder from DownloadPrefrence whenever the
 * window regains focus. On OK, DownloadVideo builds a request for the chosen file and enqueues it,
 * keeps the id in the static ids field and registers downloadReceiver for completion broadcasts.
 * The folder button goes through LauncherUtils, and the picker result arrives in the calling
 * activity.
 */
package com.drarinor.downloaderlib.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.videodownloader.R;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogUtils {
    /**
     * Id returned by the last enqueue; each new download overwrites it.
     */
    private static long ids;

    /**
     * DownloadVideo registers this on the application context for ACTION_DOWNLOAD_COMPLETE.
     */
    static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    String link;

    /**
     * Shows the dialog for entering a download url and starts the download on OK.
     * @param oldUrl url to prefill, may be null
     */
    public static AlertDialog showDownloadDialog(final Activity inConext,
                                                 final IDownloadDialogEventListner inDialogListner, String oldUrl) {

            // Inflated without a parent because setView on the AlertDialog supplies the window.
            LayoutInflater factory = (LayoutInflater) inConext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = factory.inflate(R.layout.dialog_url, null);
            final EditText text = (EditText) dialog.findViewById(R.id.url);
            final EditText name = (EditText) dialog.findViewById(R.id.file_name);
            final TextView tCount = (TextView) dialog.findViewById(R.id.threads_count);
            final SeekBar threads = (SeekBar) dialog.findViewById(R.id.threads);
            Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
            final EditText downloadLocationEdit = (EditText) dialog.findViewById(R.id.download_location);


            ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.dialog_img_btn_edit_location);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the drive choice or folder picker with FILE_CODE, so the chosen
                    // folder comes back through the activity's onActivityResult.
                    LauncherUtils.handleFileChooser(inConext, LauncherUtils.FILE_CODE);
                }
            });
            // Shows the saved folder, or the default folder under external storage when none is
            // saved.
            downloadLocationEdit.setText(DownloadPrefrence.getDownloadLocation());
            // The picker stores the folder it returns; the field shows it when the dialog has focus again.
            downloadLocationEdit.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (hasFocus) downloadLocationEdit.setText(DownloadPrefrence.getDownloadLocation());
                }
            });

            threads.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar p1) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar p1) {
                }

                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    // Progress is zero-based while the count starts at one, so progress 3 shows 4.
                    tCount.setText(String.valueOf(progress + 1));
                }
            });
            // The label is also set directly because setProgress notifies the listener only when
            // the value changes. With a saved count of 1 the progress stays 0, and the label would
            // not be updated.
            int def = DownloadPrefrence.getThreadCount();
            threads.setProgress(def - 1);
            tCount.setText(String.valueOf(def));


            text.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                    String url = text.getText().toString().trim();
                    if (!url.equals("")) {
                        int index = url.lastIndexOf("/");
                        // Only a slash after the first character counts; text without one leaves
                        // the name field untouched.
                        if (index > 0) {
                            int end = url.lastIndexOf("?");
                            if (end < index)
                                end = url.length();
                            String strName = url.substring(index + 1, end);
                            // If decoding fails, the raw segment is kept.
                            try {
                                strName = URLDecoder.decode(strName, "UTF-8");
                            } catch (Exception e) {
                            }
                            // This runs on every edit, so a name typed before the URL changes is
                            // replaced.
                            name.setText(strName);
                        }
                    }
                }


                @Override
                public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
                }

                @Override
                public void afterTextChanged(Editable txt) {
                }
            });


            // Set after the watcher is attached, so a prefilled URL also fills the file name.
            if (oldUrl != null)
                text.setText(oldUrl);

            toolbar.setTitle(R.string.add);
            AlertDialog alertDialog = new AlertDialog.Builder(inConext)
                    .setCancelable(true)
                    .setView(dialog)
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int p2) {
                                    // Name and location are taken untrimmed; only the URL is
                                    // trimmed.
                                    String loca = downloadLocationEdit.getText().toString();
                                    String filename = name.getText().toString();
                                    String fileurl = text.getText().toString().trim();
                                    // Only the URL is checked; an empty name or location is passed
                                    // on as is. The dialog still closes on OK, so an empty URL, or
                                    // one the DownloadManager refuses (no http or https), only shows
                                    // a toast.
                                    if (fileurl.isEmpty()) {
                                        Toast.makeText(inConext, R.string.msg_empty_url,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        try {
                                            DownloadVideo(inConext, loca, fileurl, filename);
                                        } catch (IllegalArgumentException e) {
                                            Toast.makeText(inConext, R.string.msg_invalid_url, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new CancelClickListener()).create();
            // Returned already showing, so the caller can dismiss it.
            alertDialog.show();
            return alertDialog;
    }


    /**
     * Enqueues the download with the system DownloadManager. The destination is the location plus
     * filename, or plus the date and time when the filename is empty.
     */
    static void DownloadVideo(Activity inConext, String loca, String fileurl, String filename) {

        DownloadManager downloadManager;
        // The system service does the transfer; this method only builds and enqueues the request.
        downloadManager = (DownloadManager) inConext.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request rq = new DownloadManager.Request(Uri.parse(fileurl));

        // Matches ".mp4" anywhere in the URL, query included; otherwise no MIME type is set on the
        // request.
        if (fileurl.contains(".mp4")) {
            rq.setMimeType("video/*");
        }


        // Uses the default locale and time zone; the timestamp name has no extension.
        String pattern = "yyyyMMdd_HHmmss";
        String timeStamp = new SimpleDateFormat(pattern).format(new Date());

        // An empty filename falls back to the timestamp. The location is used as given and is not
        // created here.
        File destinationFile = new File(loca, filename.isEmpty() ? timeStamp : filename);
        Log.e("DDDDDDDDDDD", "DDDDDDDDDDDD" + destinationFile.getPath());

        rq.setDescription("Downloading via " + inConext.getString(R.string.app_name));
        // The notification shows while the file downloads and stays after it completes.
        rq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The destination is a file: URI built from the path above.
        rq.setDestinationUri(Uri.fromFile(destinationFile));

        // enqueue returns at once, and the transfer continues in the system service.
        ids = downloadManager.enqueue(rq);
        // Registered on the application context, so the registration is not tied to this activity.
        inConext.getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        Toast.makeText(inConext, "Download Started", Toast.LENGTH_SHORT).show();
    }


    /**
     * Does nothing itself; the AlertDialog dismisses on any button click.
     */
    static class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int p2) {
        }
    }
}

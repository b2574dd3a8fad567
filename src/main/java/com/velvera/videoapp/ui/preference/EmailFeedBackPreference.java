/*
 * Builds a feedback email with device details and a log archive attached. A click starts an
 * AsyncTask that shows a spinner, writes a logcat dump to a file and zips it with the app's own
 * log files, using encryption. It then opens an email chooser with the archive attached.
 */
package com.velvera.videoapp.ui.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velvera.videoapp.R;
import com.velvera.videoapp.logging.FileLogDebugTree;
import com.velvera.videoapp.util.DeviceInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class EmailFeedBackPreference extends BFPreference {

    public EmailFeedBackPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EmailFeedBackPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmailFeedBackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailFeedBackPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        // Each click starts a new task, so rapid clicks can produce several archives and choosers.
        super.onClick();
        new EmailTask().execute();
    }

    /**
     * The body has one line per device fact, in a fixed order: device, OS, app version, carrier,
     * network, language and country.
     */
    private Intent createEmailIntent(File attachmentFile) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.email_subject));
        email.setType("plain/text");
        StringBuilder body = new StringBuilder();
        body.append(formatStringLine(R.string.email_body_device_name, DeviceInfoUtils.getDeviceName()))
                .append(formatStringLine(R.string.email_body_os, DeviceInfoUtils.getAndroidVersion()))
                .append(formatStringLine(R.string.email_body_app_version, DeviceInfoUtils.getAppVersion(getContext())))
                .append(formatStringLine(R.string.email_body_carrier, DeviceInfoUtils.getCarrierName(getContext())))
                .append(formatStringLine(R.string.email_body_network_status, DeviceInfoUtils.getConnectionTypeDisplay(getContext())))
                .append(formatStringLine(R.string.email_body_device_language, Locale.getDefault().getDisplayLanguage()))
                .append(formatStringLine(R.string.email_body_device_country, Locale.getDefault().getDisplayCountry()));
        email.putExtra(Intent.EXTRA_TEXT, body.toString());
        // Attached as a file URI pointing at the zip in the app's external files directory.
        email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachmentFile.getAbsolutePath()));
        return Intent.createChooser(email, getContext().getString(R.string.email_title_intent_chooser));
    }

    /**
     * For a resource like "OS: %s" and "8.0", this gives "OS: 8.0\n".
     */
    private String formatStringLine(@StringRes int stringRes, String contents) {
        return String.format(getContext().getString(stringRes), contents) + "\n";
    }

    private class EmailTask extends AsyncTask<Void, Void, File> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(getContext());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so the process and file I/O stay off the UI
            // thread.
            return createZipLogFile();
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // The spinner is dismissed before the chooser opens.
            mDialog.dismiss();
            mDialog = null;
            Intent emailIntent = createEmailIntent(file);
            getContext().startActivity(emailIntent);
        }

        @WorkerThread
        private File createZipLogFile() {
            Context context = getContext();
            File file = new File(context.getExternalFilesDir(null), "logcat.txt");
            Process process = null;
            try {
                // logcat -d dumps the current buffer and exits, so the read loop ends at end of
                // stream.
                process = Runtime.getRuntime().exec("logcat -d");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    String separator = System.getProperty("line.separator");
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Skips lines containing "D/ProgressBar".
                        if (!line.contains("D/ProgressBar")) {
                            fos.write((line + separator).getBytes());
                        }
                    }
                } finally {
                    // Both streams are closed even if a write fails.
                    fos.close();
                    bufferedReader.close();
                }
            } catch (Exception e) {
                // Any failure is only printed, and the zip step below still runs.
                e.printStackTrace();
            } finally {
                if (process != null) {
                    // Releases the logcat process whether or not the dump succeeded.
                    process.destroy();
                }
            }

            File zipLogFile = new File(context.getExternalFilesDir(null), "extra.dat");

            // Now compress the files
            List<File> filesToCompress = new ArrayList<>();
            filesToCompress.add(file); // Adding logcat

            String logFilesDir = FileLogDebugTree.getLogDirectory(getContext());

            if (!TextUtils.isEmpty(logFilesDir)) {
                File logDirectory = new File(logFilesDir);
                // listFiles returns null when the path is not a readable directory, which leaves
                // only the logcat file.
                File[] logFiles = logDirectory.listFiles();
                if (logFiles != null) {
                    for (File logFile: logFiles) {
                        filesToCompress.add(logFile);
                    }
                }
            }

            compress(zipLogFile, filesToCompress);
            return zipLogFile;
        }

        /**
         * Adds each file as an encrypted, deflated entry. If any step throws, the rest of the adds
         * are skipped and the error is only printed.
         */
        private void compress(File compressedFile, List<File> files) {
            try {
                ZipFile zipFile = new ZipFile(compressedFile);
                ZipParameters parameters = new ZipParameters();

                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression
                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                // Standard zip encryption needs the password set just below.
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);

                //Encrypt the files
                String password = "ZIP_PASSWORD_PLACEHOLDER";
                parameters.setPassword(password);

                for (File file: files) {
                    zipFile.addFile(file, parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Downloads one episode's URL into an app-private folder on a background thread and mirrors
 * progress to a notification, an optional button and a listener. Context, data object and listener
 * must be set before execute, because onPreExecute and the later callbacks use them without null
 * checks. doInBackground returns null on success or an error text. On success, onPostExecute
 * records the file version through FileHandler. On an error, it uses the same teardown as
 * cancellation.
 */
package com.pelrivo.android.saw.library.podcast.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.saw.library.podcast.download.downloadButton.DownloadButton;
import com.pelrivo.android.saw.library.podcast.download.downloadButton.ZButtonState;
import com.pelrivo.android.saw.library.podcast.download.fileHandler.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPodcastTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = DownloadPodcastTask.class.getSimpleName();

    /**
     * True from onPreExecute until success, failure or cancellation clears it.
     */
    boolean isDownloadActive = false;
    /**
     * setFolder ignores null, so this default stays in that case.
     */
    private String folderName = "files";
    private Context context;
    private long version;
    private String EXT = "";
    private PodcastEpisodeDataObject dataObject;
    private DownloadPodcastListener listener;
    private DownloadButton downloadButton = null;

    /**
     * Shared teardown for cancellation and failed downloads: it clears the notification, resets
     * the button, asks FileHandler to delete the stored file and reports the cancel to the
     * listener.
     */
    private void cancelDownloadTask() {

        ProgressNotification.with(context).id(dataObject.id()).cancel();
        isDownloadActive = false;
        if (downloadButton != null) {
            downloadButton.reset();
        }
        FileHandler.c(context).in(getFolder()).name(String.valueOf(dataObject.id()), EXT).delete();
        listener.onDownloadCancelled(dataObject);

    }

    public Context getContext() {
        return context;
    }

    public PodcastEpisodeDataObject getDataObject() {
        return dataObject;
    }

    public DownloadButton getDownloadButton() {
        return downloadButton;
    }

    /**
     * The episode id doubles as the file name, so repeated downloads of one episode write to the
     * same file.
     */
    public String getFileName() {
        return (String.valueOf(dataObject.id()));
    }

    public String getFolder() {
        return folderName;
    }

    public int getId() {
        return dataObject.id();
    }

    public String getTitle() {
        return dataObject.getText();
    }

    public long getVersion() {
        return version;
    }

    public boolean isDownloadActive() {
        return isDownloadActive;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelDownloadTask();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onDownloadStarted(dataObject);
        isDownloadActive = true;
        ProgressNotification.with(context).id(dataObject.id()).showNotification(getTitle());
        if (downloadButton != null) {
            downloadButton.setState(ZButtonState.PROGRESS);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDataObject(PodcastEpisodeDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public void setDownloadButton(DownloadButton downloadButton) {
        this.downloadButton = downloadButton;
    }

    public void setExtension(String ext) {
        this.EXT = ext;
    }

    public void setFolder(String folder) {
        if (folder != null) {
            this.folderName = folder;
        }
    }

    public void setListener(DownloadPodcastListener listener) {
        this.listener = listener;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            File tFile = null;
            // getDir with mode 0 gives a private app directory and creates it if it is absent.
            tFile = new File(context.getDir(folderName, 0), getFileName());

            URL url = dataObject.getURL();
            connection = (HttpURLConnection) url.openConnection();
            // Requesting identity encoding keeps the reported content length equal to the bytes
            // actually read, so percentages stay meaningful.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setUseCaches(false);
            connection.connect();

            // expect HTTP 200 OK, so an error page is not saved as the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(tFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            int oldCount = 0;
            // Reads in 4096-byte chunks and checks for cancellation once per chunk.
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    input.close();
                    // Returning here is fine, because a cancelled task gets onCancelled rather
                    // than onPostExecute.
                    return null;
                }
                total += count;
                // For 200000 bytes, the first 4096-byte chunk gives 409600 / 200000 = 2 percent. A
                // percentage is published only when it rises, so there are at most about 100
                // updates. The long arithmetic avoids overflow on large files.
                if (fileLength > 0) // only if total length is known
                    if (oldCount < (int) (total * 100 / fileLength)) {
                        oldCount = (int) (total * 100 / fileLength);
                        publishProgress(oldCount);
                    }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception becomes text that onPostExecute treats as failure.
            return e.toString();
        } finally {
            // Runs on every return path, including the HTTP error and cancel returns, so streams
            // and the connection are released.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A non-null result is an error text from doInBackground.
        if (result != null) {

            cancelDownloadTask();


        } else {
            ProgressNotification.with(context).id(dataObject.id()).finished(getTitle());
            listener.onDownloadCompleted(dataObject);
            isDownloadActive = false;
            if (downloadButton != null) {
                downloadButton.setState(ZButtonState.FINISHED);
            }
            // The version passed in through setVersion is stored with the finished file.
            FileHandler.c(context).in(getFolder()).name(String.valueOf(dataObject.id()), EXT).save(getVersion());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the main thread with the values from publishProgress, and only the first value
        // is used.
        Log.v(TAG, "onDownloadProgress " + progress[0]);
        super.onProgressUpdate(progress);
        ProgressNotification.with(context).id(dataObject.id()).updateNotification(progress[0]);
        listener.onDownloadProgress(dataObject, progress[0]);
    }

}

/*
 * Keeps one download task per episode URL in a static map shared by the whole process, and binds
 * each task to the DownloadButton currently showing that episode. A button's tag holds the URL it
 * is bound to, so when a reused button is handed another episode, the previous task is detached
 * from it first. addOrUpdateDownloadTask has to run for an episode before startDownload, which
 * looks the task up by URL. The shared listener swaps in a fresh task when a download completes or
 * is cancelled. Downloaded files are located by a name built from the episode id, not from the
 * URL.
 */
package com.pelrivo.android.saw.library.podcast.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.saw.library.podcast.download.downloadButton.DownloadButton;
import com.pelrivo.android.saw.library.podcast.download.fileHandler.FileHandler;
import com.pelrivo.android.saw.library.protocal.DeleteListener;
import com.pelrivo.android.saw.library.util.Internet;

import java.net.URL;
import java.util.HashMap;

public class PodcastDownloadManager
{
    /**
     * Static, so tasks outlive any screen that created them; an entry is removed only by
     * resetDownloadTask, which puts a new one back straight away.
     */
    private static HashMap<URL, DownloadPodcastTask> downloadTasks = new HashMap<URL, DownloadPodcastTask>();
    private static final String EXT = "mp3";
    private static final String FOLDER_NAME = "PodcastDataObjects";
    private static final String TAG = "PodcastDownloadManager";

    /**
     * Binds button b to the episode's task, creating the task if the URL has none. A null button
     * leaves existing bindings alone and, for a new task, registers it without a button.
     */
    public static void addOrUpdateDownloadTask(final Context context, final DownloadButton b, final PodcastEpisodeDataObject data)
    {
        if (b != null)
        {
            // The tag is the URL this button was last bound to, or null on first use; detaching
            // that task keeps it from updating a button that now shows another episode.
            final URL currentRegisteredOwner = (URL) b.getTag();
            if (downloadTasks.containsKey(currentRegisteredOwner))
                downloadTasks.get(currentRegisteredOwner).setDownloadButton(null);

            b.setTag(data.getURL());
        }

        if (!downloadTasks.containsKey(data.getURL()))
        {
            // The task is fully configured before it is stored: folder and extension locate its
            // output file, and the shared listener replaces it once it ends.
            final DownloadPodcastTask downloadPodcastTask = new DownloadPodcastTask();
            downloadPodcastTask.setContext(context);
            downloadPodcastTask.setDataObject(data);
            downloadPodcastTask.setFolder(FOLDER_NAME);
            downloadPodcastTask.setVersion(0L);
            downloadPodcastTask.setExtension(EXT);
            downloadPodcastTask.setDownloadButton(b);
            downloadPodcastTask.setListener(downloadListener);
            downloadTasks.put(data.getURL(), downloadPodcastTask);
        }
        else
            downloadTasks.get(data.getURL()).setDownloadButton(b);
    }

    /**
     * Shared by every task. Only the end events do anything here, because a task that has
     * completed or been cancelled is replaced so the same episode can be started again.
     */
    private static DownloadPodcastListener downloadListener = new DownloadPodcastListener()
    {

        @Override
        public void onDownloadStarted(final PodcastEpisodeDataObject obj)
        {

        }

        @Override
        public void onDownloadProgress(final PodcastEpisodeDataObject obj, final int progress)
        {

        }

        @Override
        public void onDownloadCompleted(final PodcastEpisodeDataObject obj)
        {
            // recreate the download task
            resetDownloadTask(obj);
        }

        @Override
        public void onDownloadCancelled(final PodcastEpisodeDataObject obj)
        {
            // recreate the download task
            resetDownloadTask(obj);
        }

    };

    /**
     * Cancels a download.
     *
     * @param obj
     */
    public static void cancelDownload(final PodcastEpisodeDataObject obj)
    {
        // Does nothing when no task is registered for the URL.
        if (downloadTasks.containsKey(obj.getURL()))
            downloadTasks.get(obj.getURL()).cancel(true);
    }

    public static boolean deleteDownloadedPodcast(Context context, PodcastEpisodeDataObject data, DeleteListener listener)
    {
        // The file name is the episode id in the podcast folder, e.g. id 42 gives "42"; the mp3
        // extension only goes into the stored availability key.
        boolean isDeleted = FileHandler.c(context).in(FOLDER_NAME).name(String.valueOf(data.id()), EXT).delete();
        // The listener call and clearing the saved playback position happen only when the file was
        // actually removed; a failed delete leaves both untouched and returns false.
        if (isDeleted)
        {
            if (listener != null)
                listener.onDelete();

            // Delete last memory position
            data.savePosition(-1);
        }
        return isDeleted;
    }

    /**
     * Builds the same location as deleteDownloadedPodcast and isDownloaded, from the podcast
     * folder, the id as text and the mp3 extension, whether or not the file exists.
     */
    public static String getPodcastFilePath(final Context context, final int id)
    {
        return FileHandler.c(context).in(FOLDER_NAME).name(String.valueOf(id), EXT).fullPath();
    }

    public static boolean isDownloadActive(final URL key)
    {
        // A URL with no registered task counts as not active.
        if (downloadTasks.containsKey(key))
            return downloadTasks.get(key).isDownloadActive();

        return false;
    }

    public static boolean isDownloaded(final Context context, final URL key, final int id)
    {
        // The URL is only checked for null; presence on disk is decided by the id alone, so id 42
        // with any non-null URL gives true if the file for 42 is available.
        if (key != null && FileHandler.c(context).in(FOLDER_NAME).name(String.valueOf(id), EXT).isAvailable())
            return true;

        return false;
    }

    public static void resetDownloadTask(final PodcastEpisodeDataObject data)
    {
        // Context and button are read from the old task before it is removed. Because the old
        // entry is then gone, addOrUpdateDownloadTask takes its create path and builds a fresh
        // task bound to the same button under the same URL.
        if (downloadTasks.containsKey(data.getURL()))
        {
            final Context context = downloadTasks.get(data.getURL()).getContext();
            final DownloadButton b = downloadTasks.get(data.getURL()).getDownloadButton();
            downloadTasks.remove(data.getURL());
            addOrUpdateDownloadTask(context, b, data);
        }
    }

    public static void startDownload(final Context context, final PodcastEpisodeDataObject data)
    {
        // Without a connection, no task is touched and an info dialog is shown instead.
        if (Internet.isConnected(context))
        {
            final DownloadPodcastTask downloadPodcastTask = downloadTasks.get(data.getURL());
            // A task that is already running is not started a second time, so a repeated tap has
            // no effect.
            if (!downloadPodcastTask.isDownloadActive())
            {
                // From Honeycomb on, the thread pool executor lets several episodes download at
                // once instead of queuing behind each other on the serial default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    downloadPodcastTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    downloadPodcastTask.execute();
            }
        }
        else
        {
            DialogHelper.showInfoDialog(context, context.getResources().getString(R.string.dialog_title_note), context.getResources().getString(R.string.dialog_message_no_internet_available));
        }
    }

    /**
     * Updates the download button of the task registered for the given
     * URL.
     *
     * @param key
     * @param newButton
     */
    public static void updateDownloadButton(final URL key, final DownloadButton newButton)
    {
        // Ignored when no task is registered for the URL; unlike addOrUpdateDownloadTask, it
        // neither creates a task nor changes the button's tag.
        if (downloadTasks.containsKey(key))
            downloadTasks.get(key).setDownloadButton(newButton);
    }
}

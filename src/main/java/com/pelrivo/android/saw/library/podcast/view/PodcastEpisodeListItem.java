/*
 * Binds one podcast episode to a list row and turns taps on the row's download button into a
 * download, cancel or delete. getView inflates the row once and keeps its child views in a holder
 * stored as the view tag. On every call it refills the title, the description, a pie showing how
 * much has been played and the download button state from the episode object. Every bind hands the
 * button to PodcastDownloadManager and replaces its click listener, so a recycled row acts on the
 * episode it currently shows. The row tint comes from the foreground color for whatever the Player
 * currently holds, not from the episode.
 */
package com.pelrivo.android.saw.library.podcast.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.saw.library.podcast.download.PodcastDownloadManager;
import com.pelrivo.android.saw.library.podcast.download.downloadButton.DownloadButton;
import com.pelrivo.android.saw.library.podcast.download.downloadButton.ZButtonState;
import com.pelrivo.android.saw.library.podcast.download.fileHandler.SaveState;
import com.pelrivo.android.saw.library.protocal.DeleteListener;
import com.pelrivo.android.saw.library.widget.ZProgressPieView;

public class PodcastEpisodeListItem implements IListItem {

    private static String TAG = "PodcastEpisodeListItem";

    private LayoutInflater inflater;
    private final PodcastEpisodeDataObject podcastEpisodeDO;
    private boolean showTopBorder;
    private boolean showBottomBorder;

    /**
     * Holder of the most recently bound row; getView overwrites it on every call, so it only
     * refers to the last row this item filled.
     */
    private PodcastListItemViewHolder viewHolder;

    public PodcastEpisodeListItem(LayoutInflater inflater, PodcastEpisodeDataObject podcastEpisodeDO, boolean showTopBorder,
                                  boolean showBottomBorder) {
        this.inflater = inflater;
        this.podcastEpisodeDO = podcastEpisodeDO;
        this.showTopBorder = showTopBorder;
        this.showBottomBorder = showBottomBorder;
    }

    /**
     * Deletes the episode's stored copy through the episode's own delete method; the listener does
     * nothing afterwards and leaves the button untouched.
     */
    private void askForNewVersionUpdate(final PodcastEpisodeDataObject dataObject, final DownloadButton button) {
        dataObject.delete(inflater.getContext(), new DeleteListener() {
            @Override
            public void onDelete() {
            }
        });
    }

    /**
     * The one place a download starts, reached either directly or from the confirmation dialog.
     */
    private void download(Context context, PodcastEpisodeDataObject dataObject) {
        PodcastDownloadManager.startDownload(context, dataObject);
    }

    /**
     * Picks one action per tap, checked in this order: a running download is cancelled; otherwise
     * any saved state other than UNAVAILABLE deletes the stored copy and resets the button once
     * deletion reports back; otherwise a new download starts.
     */
    private void downloadEpisode(final DownloadButton button, final PodcastEpisodeDataObject dataObject) {

        if (dataObject.isDownloading()) {
            PodcastDownloadManager.cancelDownload(dataObject);
        } else if (dataObject.savedState() != SaveState.UNAVAILABLE) {
            dataObject.delete(inflater.getContext(), new DeleteListener() {
                @Override
                public void onDelete() {
                    button.reset();
                }
            });
        } else {
            // Confirmation is asked only when Application.canDownload() returns false and the
            // button is not FINISHED; for example, canDownload false with an IDEAL button shows
            // the dialog, while canDownload true downloads at once.
            if (!Application.canDownload() && button.getState() != ZButtonState.FINISHED) {
                downloadWithConfirmation(dataObject);
            } else {
                download(inflater.getContext(), dataObject);
            }
        }
    }

    /**
     * Shows a two-choice dialog with localized texts; only the positive button starts the
     * download, and any other button index leaves the episode untouched.
     */
    private void downloadWithConfirmation(final PodcastEpisodeDataObject dataObject) {
        final String title = inflater.getContext().getString(R.string.download_confirmation_title);
        final String message = inflater.getContext().getString(R.string.download_confirmation_message_podcast);
        final String okButtonString = inflater.getContext().getString(R.string.dialog_option_ok);
        final String cancelButtonString = inflater.getContext().getString(android.R.string.cancel);


        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    download(inflater.getContext(), dataObject);
                }
            }
        };

        DialogHelper.showDecisionDialog(inflater.getContext(), title, message, okButtonString, cancelButtonString, clickListener);
    }

    private View.OnClickListener onDownloadClick(final PodcastEpisodeDataObject dataObject) {

        View.OnClickListener onDownloadClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "downloadEpisode: " + dataObject.getTitle() + " - isDownloading " + dataObject.isDownloading());
                // The listener is only attached to the download button, so the clicked view is
                // that DownloadButton and the cast holds.
                DownloadButton downloadButton = (DownloadButton) v;
                downloadEpisode(downloadButton, dataObject);
            }
        };

        return onDownloadClick;
    }

    @Override
    public View getView(View reusableView, int position) {
        // The first use inflates the layout and looks up each child once; recycled rows get the
        // same holder back from the tag, which avoids repeated findViewById calls.
        if (reusableView == null) {
            reusableView = inflater.inflate(R.layout.listitem_podcast_episode, null);

            viewHolder = new PodcastListItemViewHolder();

            viewHolder.newIndicator = (ZProgressPieView) reusableView.findViewById(R.id.podcast_episode_listitem_new_indicator);
            viewHolder.title = (TextView) reusableView.findViewById(R.id.podcast_episode_listitem_title);
            viewHolder.time = (TextView) reusableView.findViewById(R.id.podcast_episode_listitem_time);
            viewHolder.downloadButton = (DownloadButton) reusableView.findViewById(R.id.podcast_episode_listitem_download_button);

            reusableView.setTag(viewHolder);
        } else {
            viewHolder = (PodcastListItemViewHolder) reusableView.getTag();
        }

        if (podcastEpisodeDO != null) {
            // Hands this row's button and episode to the download manager on every bind, because a
            // recycled row may carry a button last bound to another episode.
            PodcastDownloadManager.addOrUpdateDownloadTask(inflater.getContext(), viewHolder.downloadButton, podcastEpisodeDO);
        }

        // Stays 0 unless every link from the resource helper to the key of the player's current
        // data object is present; any exception during the lookup is logged and also leaves 0.
        int baseColor = 0;
        try {
            if (Application.getResourceHelper() != null && Player.getInstance() != null && Player.getInstance().dataObject() != null && Player.getInstance().dataObject().getKey() != null) {
                baseColor = Application.getResourceHelper().getForegroundColor(
                        inflater.getContext(),
                        Player.getInstance().dataObject().getKey());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // A value of 0 means no color was found, so the container keeps its layout background.
        if (baseColor != 0) {
            View container = reusableView.findViewById(R.id.podcast_episode_listitem_container);
            container.setBackgroundColor(baseColor);
        }

        // Each border's background must be a GradientDrawable for the cast; it is recolored with
        // baseColor even when that is 0, which as an ARGB value is fully transparent.
        View border = reusableView.findViewById(R.id.podcast_episode_listitem_top_border);
        if (showTopBorder) {
            border.setVisibility(View.VISIBLE);
            GradientDrawable shape = (GradientDrawable) border.getBackground();
            shape.setColor(baseColor);
        } else {
            border.setVisibility(View.GONE);
        }

        border = reusableView.findViewById(R.id.podcast_episode_listitem_bottom_border);
        if (showBottomBorder) {
            border.setVisibility(View.VISIBLE);
            GradientDrawable shape = (GradientDrawable) border.getBackground();
            shape.setColor(baseColor);
        } else {
            border.setVisibility(View.GONE);
        }

        // Set new indicator and progress
        viewHolder.newIndicator.setMax(100);
        // Percentage already heard: a played episode shows 100 and a zero duration shows 0 to
        // avoid dividing by zero. Otherwise integer math multiplies first, so position 30 with
        // duration 120 gives 3000 / 120 = 25 instead of truncating to 0.
        int progress;
        if (podcastEpisodeDO.isPlayed()) {
            progress = 100;
        } else {
            if (podcastEpisodeDO.getDuration() == 0) {
                progress = 0;
            } else {
                progress = 100 * podcastEpisodeDO.getPosition() / podcastEpisodeDO.getDuration();
            }
        }
        viewHolder.newIndicator.setProgress(progress);

        // Set title
        String episodeName = podcastEpisodeDO.getTitle();
        // The title is parsed as HTML, so markup and entities in it render as formatting instead
        // of raw tags.
        viewHolder.title.setText(Html.fromHtml(episodeName));

        viewHolder.time.setText(podcastEpisodeDO.getDescription());

        // DOWNLOAD BUTTON
        SaveState savedState = (podcastEpisodeDO != null) ? podcastEpisodeDO.savedState() : SaveState.UNAVAILABLE;

        // An active download takes precedence over any saved state and shows progress; otherwise
        // the saved state picks the button look.
        if (podcastEpisodeDO != null && podcastEpisodeDO.isDownloading()) {
            viewHolder.downloadButton.setState(ZButtonState.PROGRESS);
        } else {
            switch (savedState) {
                case UNAVAILABLE:
                    viewHolder.downloadButton.setState(ZButtonState.IDEAL);
                    break;
                case SAVED_UP_TO_DATE:
                    viewHolder.downloadButton.setState(ZButtonState.FINISHED);
                    break;
                case SAVED_NEW_VERSION_AVAILABLE:
                    // When a newer version exists, the stored copy is deleted, and this branch
                    // sets no button state.
                    askForNewVersionUpdate(podcastEpisodeDO, viewHolder.downloadButton);
                    break;
            }
        }

        // A fresh listener on every bind ties clicks to this item's episode and replaces the
        // listener a recycled button carried.
        viewHolder.downloadButton.setOnClickListener(onDownloadClick(podcastEpisodeDO));

        return reusableView;
    }

    @Override
    public int getViewType() {
        // Ordinal of the episode entry among the detail list types, so the adapter only recycles
        // episode rows for other episode rows.
        return ListItemType.PODCAST_DETAIL_LIST.EPISODE_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    public static class PodcastListItemViewHolder {
        public ZProgressPieView newIndicator;
        public TextView title;
        public TextView time;
        public DownloadButton downloadButton;
    }
}

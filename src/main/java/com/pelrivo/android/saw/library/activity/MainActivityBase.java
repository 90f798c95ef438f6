/*
 * Abstract base activity that ties the tab UI, the media player and push messages to the activity
 * lifecycle. onResume registers the network receiver and listeners for the tab config and stream
 * data keys, and onPause removes them again, so these callbacks reach the activity only between
 * resume and pause. A tab config refresh builds the tabs once, then opens the player tab and any
 * tab linked from the launch intent. A stream refresh runs a one-time player setup guarded by
 * activityStart. Push messages from onMessageReceived and launch extras both pass through
 * handleExtras, which may show a dialog and returns a tab link that openTabLink opens as a tab or
 * in the browser. Subclasses must set tabManagerHelper and implement showDetailOverlay and
 * updateLayout.
 */
package com.pelrivo.android.saw.library.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.play_services.fcm.KonsoleFirebaseMessagingService;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.NetworkConnectionHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.data.DataConstants;
import com.pelrivo.android.saw.library.data.TabConfigDataObject;
import com.pelrivo.android.saw.library.fcm.FCMRegistrationIdSender;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.TabManagerHelper;
import com.pelrivo.android.saw.library.util.tracking.cpd.CPDHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for main activities.
 *
 */
public abstract class MainActivityBase extends AppCompatActivity implements DataManager.IDataListener<TabConfigDataObject>, NetworkConnectionHelper.NetworkStateReceiverListener, KonsoleFirebaseMessagingService.KonsoleFirebaseMessagingListener {

    public static final String SETTINGS_KEY_LAST_PLAYED_STREAM = "LAST_PLAYED_STREAM";

    private static final String TAG = MainActivityBase.class.getSimpleName();

    protected List<TabConfigDataObject> tabConfig = null;
    // count loaded icons
    private int numberOfTabIconsToLoad = 0;
    private boolean currentylLoadsTabIcons = false;
    /**
     * Assigned by subclasses; hideHeader does nothing while it is still null.
     */
    public FrameLayout header = null;
    public View headerDivider = null;
    /**
     * Stays null in this class, so a subclass must set it before tab config data arrives:
     * onDataRefresh, onBackPressed and openTabLink use it without a null check.
     */
    protected TabManagerHelper tabManagerHelper = null;
    /**
     * A separate listener object is needed because this class already implements IDataListener for
     * TabConfigDataObject, and Java does not allow the same generic interface to be implemented
     * twice with different type arguments.
     */
    private StreamDataListener streamDL = null;
    /**
     * True until initialPlayerSetup has passed its checks once for this activity instance; it is
     * cleared even when the player is already playing.
     */
    private boolean activityStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Must exist before onResume registers it with the data manager; onCreate always runs
        // before onResume.
        streamDL = new StreamDataListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // unregister broadcast receiver for network
        unregisterReceiver(Application.getConnectionHelper());
        NetworkConnectionHelper.removeListener(this);

        // notify app
        Application.getInstance().onActivityInBackground();

        // unregister our listeners
        Application.getDataManager().unregisterForData(this, DataConstants.DATAKEY_TABCONFIG);
        // Both calls mirror the registrations in onResume, so neither listener gets data callbacks
        // while the activity is paused.
        Application.getDataManager().unregisterForData(streamDL, DataConstants.DATAKEY_STREAM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // register broadcast receiver for network
        registerReceiver(Application.getConnectionHelper(), Application.getConnectionIntentFilter());
        NetworkConnectionHelper.addListener(this);

        // notify app
        Application.getInstance().onActivityInForeground();

        // add listener
        Application.getDataManager().registerForData(this, DataConstants.DATAKEY_TABCONFIG, true);
        // Registration is repeated on every resume, so both listeners can be called again after
        // each return to the foreground; the isInitialized check and activityStart keep first-time
        // setup from running twice.
        Application.getDataManager().registerForData(streamDL, DataConstants.DATAKEY_STREAM, true);
    }

    @Override
    public void onDataRefresh(String tag, final DataContainer<TabConfigDataObject> lostDataObjects) {
        // Tab setup changes views, so it is posted to the UI thread whatever thread the callback
        // comes on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A NEW state rebuilds the tabs; other states (the stored tabs are up to date, as
                // on a later start) only set them up while there are none yet.
                if (DataContainer.DataState.NEW.equals(lostDataObjects.getDataState()) || !tabManagerHelper.isInitialized()) {
                    // Read before the refresh, because after refreshTabManagerSetup the helper may
                    // already report itself initialized and the first-setup branch below could not
                    // tell.
                    boolean is_initialized = tabManagerHelper.isInitialized();
                    tabManagerHelper.refreshTabManagerSetup();

                    if (!is_initialized) {
                        // first setup: open the player tab, then the tab a push message links to
                        tabManagerHelper.tabManager.openTab("player");
                        // Uses the intent the activity was started with, so a start from a push
                        // message jumps to its tab once the tabs exist.
                        checkExtras(getIntent());
                    }

                }
            }
        });
    }

    /**
     * Here we receive our data
     *
     * @return true if our application wants the message (and shows it or something)
     */
    @Override
    public boolean onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: " + remoteMessage.getData());

        // Each data payload pair becomes a string extra, so push messages go through the same
        // handleExtras path as launch intent extras.
        Bundle extras = new Bundle();
        // Check if message contains a data payload.
        if (remoteMessage != null && remoteMessage.getData() != null) {
            for (Map.Entry<String, String> e : remoteMessage.getData().entrySet()) {
                extras.putString(e.getKey(), e.getValue());
            }
        }

        // The returned tab link is not used here; for a push message the link is followed only
        // through the OK button of the dialog in handleExtras.
        handleExtras(extras);
        // Returning true marks the message as handled by this activity, as the method's javadoc
        // states.
        return true;
    }

    /**
     * Checks the intent's extras and handles it accordingly.
     *
     * @param extras The intents extras
     */
    private String handleExtras(Bundle extras) {
        // Three extras are read: "message", "title" and "tablink". A dialog appears only when both
        // message and title are non-empty; otherwise the method just returns the tab link.
        String msg = extras.getString("message");
        String title = extras.getString("title");
        if (StringUtils.isEmpty(msg) || StringUtils.isEmpty(title)) {
            // no msg, just tab info
        } else {
            // In the foreground with a tablink, the user is asked; OK follows the link.
            if (Application.isAppInForeground() && (StringUtils.isNotEmpty(extras.getString("tablink")))) {
                // let user decide
                final String tablink = extras.getString("tablink");

                // The tab link is captured as a final local so the click listener can open it
                // later; Cancel only dismisses the dialog.
                DialogHelper.showDecisionDialog(MainActivityBase.this, title, msg,
                        getString(R.string.alert_button_ok), getString(R.string.alert_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openTabLink(tablink);
                                        }
                                    });
                                }
                                dialog.dismiss();
                            }
                        }
                );
            } else {
                // check if last message must be saved
                if (!SettingsHelper.contains(MainActivityBase.this, getString(R.string.push_last_message)) ||
                        !SettingsHelper.getString(this, getString(R.string.push_last_message)).equals(msg)) {
                    // show info dialog
                    DialogHelper.showInfoDialog(MainActivityBase.this, title, msg, null);
                    // Storing the shown text makes an identical message show only once: "A" shows
                    // and is stored, a second "A" is skipped, then "B" shows and replaces it.
                    SettingsHelper.set(this, getString(R.string.push_last_message), msg);
                }
            }
        }

        // Returned whether or not a dialog was shown, and null when the extra is absent;
        // checkExtras opens it directly.
        return extras.getString("tablink");
    }


    /**
     * Once after activity start, when the player service is bound and a current stream exists,
     * hands the stream to the player and starts it if auto start is enabled.
     */


    private void initialPlayerSetup() {
        Log.d(TAG, "initialPlayerSetup: activityStart=" + activityStart);
        // All four checks must pass; if the service is not bound yet or no current stream exists,
        // activityStart stays true and the next stream refresh tries again.
        if (activityStart && Player.servicebound && Player.getInstance() != null && Application.getInstance().getCurrentStreamDataObject() != null) {
            // A player that is already playing keeps its stream, but activityStart is still
            // cleared below.
            if (!Player.getInstance().isPlaying()) {
                // Read before posting, so the Runnable uses the setting as it is at this call.
                boolean autostart = SettingsHelper.getBoolean(MainActivityBase.this, "AUTO_START_STREAM");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Player.getInstance().setDataObject(MainActivityBase.this, Application.getInstance().getCurrentStreamDataObject());
                        // A failed start only marks the player as pending play; stream errors
                        // after a start are ignored by this listener.
                        Player.getInstance().registerForStreamError(new OnStreamError() {

                            @Override
                            public void onStreamStartFailed(PlayableDataObject dataObject) {
                                Player.getInstance().setPendingPlay();
                            }

                            @Override
                            public void onStreamError(PlayableDataObject dataObject, String errorShort, Throwable t) {
                            }
                        }, Application.getInstance().getCurrentStreamDataObject());

                        if (autostart) {
                            Player.getInstance().dataObject().play(MainActivityBase.this);
                        }
                    }
                });
            }

            // Cleared whenever the outer checks pass, so later stream refreshes skip this setup.
            activityStart = false;
        }
    }

    /**
     * Checks if activity has been started by push message, which includes a tab link.
     * If there is one, initialises the tab manager to open the tab accordingly and
     * by this, showing the proper section; links starting with "http" are opened externally.
     * If a link to a tab was not found, does nothing.
     *
     * @return always null
     */
    protected String checkExtras(Intent intent) {
        // This flag is set when the task is brought back from the recent tasks list; in that case
        // the old extras would otherwise show the push dialog and open its tab again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // from history -- if already launched, just ignore
            Log.i(TAG, "caught intent from history " + intent);
        } else {
            if (intent != null && intent.getExtras() != null) {
                String startTab = handleExtras(intent.getExtras());
                if (StringUtils.isEmpty(startTab)) {
                    Log.d(TAG, "no tablink found in extras");
                } else {
                    Log.d(TAG, "jump to tab: " + startTab);
                    openTabLink(startTab);
                }
            } else {
                Log.d(TAG, "no extras found " + intent);
            }
        }
        return null;
    }

    private void openTabLink(String link) {
        if (StringUtils.startsWith(link, "http")) {
            openURLExtern(link);
        } else {
            tabManagerHelper.tabManager.openTab(link);
        }
    }

    /**
     * starts webbrowser intend, for given link.
     */
    private void openURLExtern(String link) {
        Intent browserInt = new Intent(Intent.ACTION_VIEW);
        browserInt.setData(Uri.parse(link));
        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
        // for this URI.
        startActivity(browserInt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // only close app, when no subview is on top of the tab
        if (!tabManagerHelper.tabManager.onBackPressed()) {
            //If not on player, empty backstack
            if (tabManagerHelper.tabManager.getCurrentTabName().equals("player") || ChannelHelper.isRockland(this)) {
                // tabManager.onBackPressed returning false means no subview was popped; only then
                // does back leave the activity, and only from the player tab or when
                // ChannelHelper.isRockland is true.
                super.onBackPressed();
            } else {
                // On every other tab the first back press returns to the player tab instead of
                // closing.
                tabManagerHelper.tabManager.openTab("player");
            }
        }
    }

    public abstract void showDetailOverlay(String uri);

    public abstract void updateLayout(String s);

    @Override
    public void networkAvailable() {
        Log.i(TAG, "networkAvailable");
        // restart a running live stream if the player's current url differs from the expected one
        if ((Player.getInstance().isPlaying() || Player.getInstance().isPreparing()) &&
                Player.getInstance().dataObject().type() == StreamType.LIVE &&
                !StringUtils.equals(CPDHelper.decorateURL(this, Player.getInstance().getStreamURLDependingOnConnectivity((StreamDataObject) Player.getInstance().dataObject())),
                        Player.getInstance().getService().getCurrentMediaInfos().getMediaUrl()) &&
                !StringUtils.equals(Player.getInstance().getStreamURLDependingOnConnectivity((StreamDataObject) Player.getInstance().dataObject()),
                        Player.getInstance().getService().getCurrentMediaInfos().getMediaUrl())) {
            // Runs only for a playing or preparing LIVE stream whose connectivity-dependent URL
            // differs from the service's current media URL, both with and without
            // CPDHelper.decorateURL; stop followed by play restarts the stream.
            Player.getInstance().stop();
            Player.getInstance().play();
        }
        Log.d(TAG, "ConnectionState: " + NetworkConnectionHelper.checkState(getApplicationContext()));
    }

    @Override
    public void networkUnavailable() {
        // Shown on every call, so each loss of the network brings up its own dialog.
        DialogHelper.showInfoDialog(MainActivityBase.this, getString(R.string.alert_title_no_connection), getString(R.string.alert_message_no_connection), null);
    }

    public void pushNotification() {
        // Passes the stored PUSH_ENABLED setting on to FCMRegistrationIdSender.
        FCMRegistrationIdSender.setPushNotificationStatus(this, SettingsHelper.getBoolean(this.getApplicationContext(), "PUSH_ENABLED"));
    }

    /**
     * The flag alone decides: true sets GONE, which frees the header's layout space; false makes
     * the header visible.
     */
    public void hideHeader(boolean isTablet) {
        if (header != null) {
            if (isTablet) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateHeader() {
    }

    public void hideBackButton() {
        // Unlike GONE, INVISIBLE keeps the button's layout space.
        findViewById(R.id.btn_back_header).setVisibility(View.INVISIBLE);
    }

    public void showBackButton() {
        findViewById(R.id.btn_back_header).setVisibility(View.VISIBLE);
    }

    public void setHeaderTitle(String title) {
        // When ChannelHelper.isMusikWelt is true, the title and subtitle views get fixed texts and
        // the passed title goes into the extra view, which is hidden for "Webradios"; in this
        // branch title must not be null, since equals is called on it.
        if (ChannelHelper.isMusikWelt(this)) {
            ((TextView) findViewById(R.id.tv_header_title)).setText("Example-Radio");
            ((TextView) findViewById(R.id.tv_header_sub_title)).setText("Musik wie Du sie magst!");
            if (title.equals("Webradios")) {
                findViewById(R.id.tv_header_extra).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tv_header_extra).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_header_extra)).setText(title);
            }
        } else {
            // Outside that channel, a null or empty title leaves the header text unchanged.
            if (StringUtils.isNotEmpty(title)) {
                // Text auto-sizing by this call exists from API level 26 (O) on; the size here
                // ranges from 12 to 15 in steps of 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ChannelHelper.isSAW(getApplicationContext())) {
                    ((TextView) findViewById(R.id.tv_header_title)).setAutoSizeTextTypeUniformWithConfiguration(12, 15, 1, 2);
                }

                ((TextView) findViewById(R.id.tv_header_title)).setText(title);
            }
        }
    }

    public TabManagerHelper getTabManagerHelper() {
        return this.tabManagerHelper;
    }

    public interface HeaderInfoProvider {
        String getHeaderText();
    }

    /**
     * Each stream refresh calls initialPlayerSetup; after the first setup whose checks pass,
     * activityStart turns later calls into no-ops.
     */
    private class StreamDataListener implements DataManager.IDataListener<StreamDataObject> {
        @Override
        public void onDataRefresh(String tag, DataContainer<StreamDataObject> lostDataObjects) {
            initialPlayerSetup();
        }
    }
}

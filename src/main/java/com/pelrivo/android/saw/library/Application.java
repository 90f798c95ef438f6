/*
 * Acts as the process-wide application object for the radio app. onCreate stores the instance in a
 * static field, then builds the shared helpers and players that other code reaches through static
 * getters. It also sets up DAB radio, notification channels, push registration, player binding
 * and, for most channels, the ad SDK with the stored consent. Foreground and background callbacks
 * start and stop config updates. A handler loop reloads the live playlist and pushes changed
 * titles and covers into the player and media notification. Wake locks are kept per tag in a map,
 * and the current stream is persisted by its key.
 */
package com.pelrivo.android.saw.library;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.AATKitRuntimeConfiguration;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerPlacementLayout;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.SimpleConsent;
import com.taltator.addapptr.ad.VASTAdData;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.DefaultSettingsHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.NetworkConnectionHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.data.task.UpdateStreamsInfoTask;
import com.pelrivo.android.saw.library.interfaces.UserCentricsInterface;
import com.pelrivo.android.saw.library.mediaplayer.DAB.DABPlayer;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.podcast.ZPreferences;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.Internet;
import com.pelrivo.android.saw.library.util.ResourceHelper;
import com.pelrivo.automotiveutils.service.KonsoleAutoService;
import com.pelrivo.media.library.service.ExoPlayerService;

import androidx.multidex.MultiDexApplication;

import app.channel.api.PlayerEventListener;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.net.ssl.SSLContext;

/**
 * Subclasses supply the app context, the ResourceHelper, Firebase setup and push registration.
 * onCreate casts this to PlayerEventListener, so the concrete subclass must implement that
 * interface too.
 */
public abstract class Application extends MultiDexApplication implements DataManager.IDataListener<ConfigDataObject>, ManagedConsent.ManagedConsentDelegate {

    protected abstract void checkFCMRegistration();

    public abstract Context getAppContext();

    /**
     * ID of the low-importance channel that createNotificationChannel registers for stream
     * notifications.
     */
    public static final String PUSH_STREAM_CHANNEL_ID = "10001";

    /**
     * Settings key under which getRMSIListenerId persists the generated listener id.
     */
    private final static String RMSI_AD_LISTENER_ID = "RMSI_LISTENER_ID";
    /**
     * Settings key that holds the key of the selected stream, not the StreamDataObject itself.
     */
    private final static String CURRENT_STREAM_KEY = "CURRENT_STREAM_KEY"; // StreamDataObject

	/**
	 * the String printed together with all log messages
	 */
	private static final String TAG = Application.class.getSimpleName();

    /** the singleton instance object for the app */
    private static Application theInstance = null;

    /** the central access point for the local database and the config-webservice */
    private static DataManager dataManager = null;

    /** the <code>ResourceHelper</code> to receive locale specific information */
    private static ResourceHelper resourceHelper = null;

	/**
	 * helper object which manages network connections of this device
	 */
	private static NetworkConnectionHelper connectionHelper;

    /**
     * Stays null until onCreate calls updateDataConfig, which fills it from the fallback_data_url
     * resource when blank.
     */
    private static String currentBaseDataUrl = null;

	/**
	 * Built once in onCreate to match connectivity-change broadcasts, and exposed so receivers can
	 * register with it.
	 */
	private static IntentFilter connectionIntentFilter;

	/**
	 * a <code>PowerManager</code> of the system which is used manage the wakelock
	 */
	private PowerManager pm;

	/**
	 * the <code>WifiManager</code> which is used this this apps connection management
	 */
	private WifiManager wm;

	/**
	 * the Wifilock which is used to keep the wifi always on
	 */
	private WifiManager.WifiLock mWifiLock = null;

	/**
	 * the wifi lock mode which is used for the inner Wifilock
	 * @see android.net.wifi.WifiManager.WifiLock
	 */
	private int wifiLockMode = WifiManager.WIFI_MODE_FULL;

	/**
	 * the <code>map</code> which stores all active Wakelocks with the given tag
	 * @see android.os.PowerManager.WakeLock
	 */
	private HashMap<String, PowerManager.WakeLock> mapWakelock = new HashMap<String, PowerManager.WakeLock>();

	/**
	 * Set and cleared only by onActivityInForeground and onActivityInBackground; the playlist
	 * refresh loop reads it to decide whether to load.
	 */
	private static boolean appIsInForeground = false;

	/**
	 * Created in onCreate before loadDABInfo runs, because loadDABInfo skips all DAB setup while
	 * this is null.
	 */
	public static DABPlayer dabplayer;

	/**
	 * Lazily filled by getStreamList from the "stream" data and then kept for the life of the
	 * instance.
	 */
	private List<StreamDataObject> streamList;

    /**
     * Linear search by key over the cached stream list; returns null for an empty or null key, a
     * missing or empty list, or no match.
     */
    public StreamDataObject getStreamDataObjectBasedOnKey(String streamKey) {
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(streamKey) && getStreamList() != null && streamList.size() > 0) {
            for (StreamDataObject stream : streamList) {
                if (stream.getKey().equals(streamKey)) {
                    return stream;
                }
            }
        }
        return null;
    }

    /**
     * Resolves the stored stream key, or the fallback_stream_key resource if none is stored, to
     * its index. For keys [a, b, c] and stored "b" it returns 1; for a stored "z" or no list it
     * returns 0, the first position.
     */
    public int getCurrentStreamDataPosition() {
        String streamKey = SettingsHelper.getString(getApplicationContext(), CURRENT_STREAM_KEY, getString(R.string.fallback_stream_key));
        List<StreamDataObject> streams = getStreamList();
        if (streams != null) {
            for (int i = 0; i < streamList.size(); i++) {
                if (streamList.get(i).getKey().equals(streamKey)) {
                    return i;
                }
            }
        }
        return 0;
    }

	/**
	 * Static cache of the selected stream, shared across callers so the settings lookup runs only
	 * until a match is found.
	 */
	private static StreamDataObject currentStreamDataObject = null;

    /**
     * On the first call, or while the cache is still null, the stored key is matched against the
     * stream list. The loop does not stop at the first hit, so with duplicate keys the last match
     * is kept. If nothing matches, null is returned and the lookup repeats on the next call.
     */
    public StreamDataObject getCurrentStreamDataObject() {
        if (currentStreamDataObject == null) {
            String streamKey = SettingsHelper.getString(getApplicationContext(), CURRENT_STREAM_KEY, getString(R.string.fallback_stream_key));
            List<StreamDataObject> streams = getStreamList();
            if (streams != null && streamList.size() > 0) {
                for (StreamDataObject stream : streamList) {
                    if (stream.getKey().equals(streamKey)) {
                        currentStreamDataObject = stream;
                    }
                }
            }
        }
        return currentStreamDataObject;
    }

    /**
     * The key is written to settings before the static cache is replaced, so a restart restores
     * the same stream. A null argument throws at getKey before either is changed.
     */
    public void setCurrentStreamDataObject(StreamDataObject currentStreamDataObject) {
        SettingsHelper.set(getApplicationContext(), CURRENT_STREAM_KEY, currentStreamDataObject.getKey());
	    Application.currentStreamDataObject = currentStreamDataObject;
    }

    /**
     * Returns true if downloads are allowed: either connected via WiFi or
     * the "download only on WLAN" setting is disabled.
     */
    public static boolean canDownload() {
        // Downloads are allowed on Wi-Fi, or off Wi-Fi only when the WLAN-only preference is
        // false. The preference defaults to true, so before the user changes it, mobile data
        // blocks downloads.
        return Internet.isConnectedViaWiFi(getInstance()) || !new ZPreferences(getInstance())
                .getBoolean(getInstance().getResources().getString(R.string.setting_key_downloadAudioOnlyOnWLan), true);
    }

    /**
     * Queries the maximum GL texture size using a temporary offscreen EGL context.
     */
    public static int[] getMaxTextureSize() {
        // Builds a throwaway EGL display, pbuffer surface and context only to read one GL integer,
        // then unbinds and destroys them in reverse order and terminates the display. The
        // attribute arrays and the queried constant are passed through as-is.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        int[] configAttributes = {12351, 12430, 12329, 0, 12339, 1, 12344};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCountResult = new int[1];
        egl.eglChooseConfig(display, configAttributes, configs, 1, configCountResult);
        int configCount = configCountResult[0];
        EGLConfig eglConfig = configs[0];
        EGLSurface surface = egl.eglCreatePbufferSurface(display, eglConfig, new int[]{12375, 64, 12374, 64, 12344});
        EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{12440, 1, 12344});
        egl.eglMakeCurrent(display, surface, surface, context);
        int[] maxTextureSize = new int[1];
        // Needs the context made current on the line above; without a current context GL has
        // nothing to answer from.
        GLES10.glGetIntegerv(3379, maxTextureSize, 0);
        // The context is unbound before the surface and context are destroyed, so neither is
        // released while still current.
        EGLSurface noSurface = EGL10.EGL_NO_SURFACE;
        egl.eglMakeCurrent(display, noSurface, noSurface, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return maxTextureSize;
    }

    /**
     * Logs all running services of this package.
     */
    private void serviceCheck() {
        // Checks at most 100 running services from the ActivityManager and logs only those of this
        // package, warning for any running in the foreground.
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(100)) {
            if (info.service.getPackageName().equals(getPackageName())) {
                Log.i(TAG, "Running Service :: " + info.service.getClassName() + "[" + info.service.getPackageName() + "]");
                if (info.foreground) {
                    Log.w(TAG, "Running as Foreground Service :: " + info.service.getClassName());
                }
            }
        }
    }

    /**
	 * Acquires the wakelock with the given tag
	 * @param tag
	 */
	public void acquireWakelock(String tag) {
		// Any existing lock for the tag is released first. Otherwise the map entry would be
		// overwritten while the old lock is still held, and it could no longer be released through
		// the map.
		releaseWakelock(tag);
		// A partial wake lock keeps the CPU running with the screen off. acquire() without a
		// timeout holds it until releaseWakelock or releaseAllWakelocks.
		PowerManager.WakeLock wl = getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
				tag);
		wl.acquire();
		mapWakelock.put(tag, wl);
	}

	/**
	 * Acquires the WifiLock
	 * @param tag
	 */
	public void acquireWifilock(String tag) {
		// One shared WifiLock is created on first use, named with TAG and using wifiLockMode.
		if (mWifiLock == null)
			mWifiLock = getWifiManager().createWifiLock(wifiLockMode, TAG);
		// The isHeld check keeps repeated calls from stacking acquisitions on the
		// reference-counted lock, so a single releaseWifilock frees it.
		if (!mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
	}

	/**
	 * Looked up from the system once and cached for later wake-lock calls.
	 */
	private PowerManager getPowerManager() {
		if (pm == null)
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm;
	}

	/**
	 * Cached like the PowerManager. It is only needed when the first WifiLock is created.
	 */
	private WifiManager getWifiManager() {
		if (wm == null)
			wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		return wm;
	}

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return the singleton instance
	 */
	public static Application getInstance() {
		// Null before onCreate has run and again after onTerminate.
		return theInstance;
	}

	/**
	 * checks if the wake lock with a given tag was previously acquired
	 * @param tag
	 */
	public boolean hasWakelock(String tag) {
		// True while an entry for the tag exists, even if that lock has since stopped being held.
		return mapWakelock.containsKey(tag);
	}

	/**
	 * checks if the wake lock with a given tag is currently held
	 * @param tag
	 */
	public boolean wakelockActive(String tag) {
		// The hasWakelock check avoids dereferencing a missing map entry.
		if (hasWakelock(tag)) {
			return mapWakelock.get(tag).isHeld();
		}
		return false;
	}

	public static IntentFilter getConnectionIntentFilter() {
		return connectionIntentFilter;
	}

	/**
	 * releases all user wake locks held by this process
	 */
	public void releaseAllWakelocks() {
		// The explicit iterator allows removal during the loop without a
		// ConcurrentModificationException. Only held locks are released and removed; entries
		// already not held stay in the map.
		for (final Iterator<String> it = mapWakelock.keySet().iterator(); it
				.hasNext();) {
			String key = it.next();
			if (mapWakelock.get(key).isHeld()) {
				mapWakelock.get(key).release();
				it.remove();
			}
		}
		// The Wi-Fi lock is released as part of releasing everything, though it is not kept in the
		// wake-lock map.
		releaseWifilock();
	}

	/**
	 * releases the wake lock with the given tag if it is held
	 * @param tag
	 */
	public void releaseWakelock(String tag) {
		// A held lock is released and the entry is then removed either way, so a later acquire for
		// the tag starts fresh.
		if (hasWakelock(tag)) {
			if (wakelockActive(tag)) {
				mapWakelock.get(tag).release();
			}
			mapWakelock.remove(tag);
		}
	}

	/**
	 * releases the Wifi lock
	 */
	public void releaseWifilock() {
		// Does nothing if acquireWifilock was never called or the lock is not held; the lock
		// object is kept for reuse.
		if (mWifiLock != null) {
			if (mWifiLock.isHeld())
				mWifiLock.release();
		}
	}

    public static NetworkConnectionHelper getConnectionHelper() {
        return connectionHelper;
    }

    public static ResourceHelper getResourceHelper() {
        com.pelrivo.android.library.util.Log.v(TAG, "getResourceHelper("+resourceHelper+")");
        return resourceHelper;
    }

    public static DataManager getDataManager() {
        com.pelrivo.android.library.util.Log.v(TAG, "getDataManager("+dataManager+")");
        return dataManager;
    }

    public static DABPlayer getDABPlayer() {
        return dabplayer;
    }

	public static String getCurrentBaseUrl() {
		com.pelrivo.android.library.util.Log.v(TAG, "getCurrentBaseUrl("+currentBaseDataUrl+")");
		return currentBaseDataUrl;
	}

	public static boolean isAppInForeground() {
		return appIsInForeground;
	}

	/**
	 * Returns the existing RMSI session ID, or creates a new session ID
	 * if none has yet been created.
	 *
	 * @return RMSI session ID
	 */
	public String getRMSISessionId() {
		// Create a new session ID if there isn't one yet
		if (org.apache.commons.lang3.StringUtils.isEmpty(RMSISessionId)) {
			// The id exists only in memory, so each new process gets a new one.
			// generateRMSISessionID yields the hex of a random long: 255 gives "ff", and negative
			// values give 16 hex digits.
			RMSISessionId = generateRMSISessionID();
		}

		return RMSISessionId;
	}


	/**
	 * Get the listener id as String; if no id can be found a new one is
	 * created and stored in the settings
	 *
	 * @return String based listener id
	 */

	public String getRMSIListenerId() {
		// Unlike the session id, the listener id is persisted and survives restarts.
		String listenerId = SettingsHelper.getString(getApplicationContext(), RMSI_AD_LISTENER_ID);
		if (org.apache.commons.lang3.StringUtils.isEmpty(listenerId)) {
			// A random UUID with its dashes removed gives 32 hex characters.
			listenerId = UUID.randomUUID().toString().replace("-", "");
			SettingsHelper.set(getApplicationContext(), RMSI_AD_LISTENER_ID, listenerId);
		}
		return listenerId;
	}

	/**
	 * Starts empty so that getRMSISessionId creates the id on first use.
	 */
	private String RMSISessionId = "";

	private String generateRMSISessionID() {
		return Long.toHexString(new Random().nextLong());
	}
	
	/* ************************************************************************ *
	 * Life Cycle Methods                                                       *
	 * ************************************************************************ */

    private static void initializeSSLContext(final Context mContext) {
        // Failures in either step are only printed and not rethrown, so app startup goes on
        // without TLS 1.2 or the updated provider.
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // Asks Google Play services to install or update the platform security provider.
            ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
        } catch (final GooglePlayServicesRepairableException e) {
            e.printStackTrace();

        } catch (final GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onCreate() {
		com.pelrivo.android.library.util.Log.v(TAG, "onCreate");
		super.onCreate();
        // Set before anything else, because later steps such as createNotificationChannel and the
        // consent-interface check call getInstance().
        theInstance = this;

        // The auto service is configured only on Lollipop or newer: up to 5 retries 3000 ms apart,
        // with auto-resume, reporting player events to this object.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final KonsoleAutoService.Config.Builder builder = new KonsoleAutoService.Config.Builder();
			builder.maxRetries(5);
			builder.retryDelayMs(3000L);
			builder.autoResume(true);
			builder.listener((PlayerEventListener) this);
			KonsoleAutoService.setConfig(builder.build());
		}

		Log.logOnOff = false;

		// Consent setup runs here, before initAATKit at the end of onCreate reads the stored
		// consent setting.
		if (getInstance() instanceof UserCentricsInterface)
		    ((UserCentricsInterface)getInstance()).initUserCentrics();

		// The data manager must exist before the push URL is read below and before any activity
		// calls onActivityInForeground.
		dataManager = new DataManager(getApplicationContext(), LibConstants.DATA_CONFIG_FILE);
		resourceHelper = getResourceHelperInternal();
		connectionIntentFilter = new IntentFilter();
		connectionIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		connectionHelper = new NetworkConnectionHelper();


        initializeSSLContext(getApplicationContext());



		// The player is created before loadDABInfo, because loadDABInfo does nothing while
		// dabplayer is null.
		dabplayer = new DABPlayer(this);
		loadDABInfo();

		initFirebase();

        DefaultSettingsHelper.checkDefaultSettings(getApplicationContext(), LibConstants.SETTINGS_CONFIG_FILE);

        createNotificationChannel(getApplicationContext());

        // Push registration runs at startup only when the cached config holds a non-empty "k2"
        // value in its config_pushurl entry.
        List<ConfigDataObject> list = dataManager.getData("config", "config_pushurl", null, ConfigDataObject.class);
        if (!org.apache.commons.lang3.StringUtils.isEmpty(DataHelper.getSingleData(list, "k2", null))) checkFCMRegistration();

        updateDataConfig();

        Player.bind(getApplicationContext());

        // The ad SDK is initialised for every channel except the one ChannelHelper's check picks
        // out; for that channel bannerPlacementId stays 0 and the config stays null.
        if (!ChannelHelper.isEgoFM(getApplicationContext())) initAATKit();
	}

    public static void createNotificationChannel(Context context) {
        // On older versions nothing is created and notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26+
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            NotificationChannel streamChannel = new NotificationChannel(PUSH_STREAM_CHANNEL_ID, context.getString(R.string.stream_channel_name), NotificationManager.IMPORTANCE_LOW);
            streamChannel.setShowBadge(false);
            streamChannel.setBypassDnd(false);
            streamChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            streamChannel.setDescription(context.getString(R.string.stream_channel_description));

            // The push channel ID comes from getInstance(), so this must run after onCreate has
            // set the instance. It uses default importance and shows a badge, unlike the quiet
            // stream channel.
            NotificationChannel pushChannel  = new NotificationChannel(getInstance().getString(R.string.default_notification_push_channel_id), context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            pushChannel.setShowBadge(true);
            pushChannel.setDescription(context.getString(R.string.push_channel_description));

            // Calling this on every start does no harm, because the platform keeps user-changed
            // settings of channels that already exist.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(streamChannel);
                notificationManager.createNotificationChannel(pushChannel);
            }
        }
    }

    protected abstract ResourceHelper getResourceHelperInternal();

    protected abstract void initFirebase();

    @Override
	public void onTerminate() {
		super.onTerminate();
		dataManager.closeConnections();
        Player.getInstance().stop();
        Player.unbind(getApplicationContext());
        stopService(new Intent(this, ExoPlayerService.class));
        theInstance = null;
	}

	private void updateDataConfig() {
		// The fallback applies only while the URL is blank, so a value set earlier in the process
		// is kept.
		if (org.apache.commons.lang3.StringUtils.isBlank(currentBaseDataUrl)) currentBaseDataUrl = getString(R.string.fallback_data_url);
	}

	public void onActivityInForeground() {
		// The flag is set before updates start, so a refresh message handled at once already sees
		// the app as in the foreground.
		appIsInForeground = true;
		////// Start content update
		getDataManager().startUpdates();
        // Registers this object as the receiver of "config" refreshes, which arrive at
        // onDataRefresh.
        getDataManager().registerForData(this, "config", true);
	}

	public void onActivityInBackground() {
		appIsInForeground = false;
		////// Stop content update
        getDataManager().unregisterForData(this, "config");
		getDataManager().stopUpdates();
	}

	public void updateStreamInfoNow() {
		// Removes any pending refresh first, so the immediate one replaces the scheduled one
		// instead of starting a second loop.
		updateStreamInfoHandler.removeMessages(1);
		updateStreamInfoHandler.sendEmptyMessage(1);
	}

	/**
	 * Bound to the main looper, so registration that onDataRefresh triggers runs on the main
	 * thread.
	 */
	private final Handler sendRegistrationIdHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(final Message msg) {
			com.pelrivo.android.library.util.Log.d(TAG, "send registration");
			// runs on the main looper
			checkFCMRegistration();
		}
	};



	/* ************************************************************************ *
	 * Data Refresh Methods                                                     *
	 * ************************************************************************ */

	@Override
	public void onDataRefresh(String tag, DataContainer<ConfigDataObject> dataContainer) {
		// Reacts only to newly loaded "config" data and ignores other tags and states.
		if ("config".equals(tag) && DataContainer.DataState.NEW.equals(dataContainer.getDataState())) {
			List<ConfigDataObject> list = dataManager.getData("config", "config_pushurl", null, ConfigDataObject.class);
            String regUrl = DataHelper.getSingleData(list, "k2", null);
            // Registration is requested only when the refreshed config holds a non-empty push URL.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(regUrl)) sendRegistrationIdHandler.sendEmptyMessage(0);
            com.pelrivo.android.library.util.Log.d(TAG, "loaded new config data");
		}
	}

	/**
	 * Message 1 drives the refresh loop. If the app is in the foreground or playing, the playlist
	 * task runs and its listener schedules the next message. Otherwise the handler only
	 * reschedules itself after STREAM_INFO_REFRESH without any network access.
	 */
	private Handler updateStreamInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
        	if (appIsInForeground || Player.getInstance().isPlaying()) {
				android.util.Log.d(TAG, "load playlist");
				UpdateStreamsInfoTask task = new UpdateStreamsInfoTask(getString(R.string.playlistUrl), onStreamInfoUpdatedListener);
				task.execute();
			} else {
				updateStreamInfoHandler.sendEmptyMessageDelayed(1, LibConstants.STREAM_INFO_REFRESH);
			}
		}
	};

	/**
	 * Receives the parsed playlist, keyed by stream key, from UpdateStreamsInfoTask.
	 */
	UpdateStreamsInfoTask.OnStreamInfoUpdatedListener onStreamInfoUpdatedListener = new UpdateStreamsInfoTask.OnStreamInfoUpdatedListener() {
		@Override
		public void onPlaylistLoaded(Map<String, UpdateStreamsInfoTask.PlaylistEntry> streamPlayList) {
			PlayableDataObject dataObject = Player.getInstance().dataObject();
            // Only a live stream whose key appears in the playlist is updated; podcasts and
            // unknown keys fall through to rescheduling.
            if (dataObject != null && dataObject.type() == StreamType.LIVE && streamPlayList != null && streamPlayList.containsKey(dataObject.getKey())) {
				UpdateStreamsInfoTask.PlaylistEntry entry = streamPlayList.get(dataObject.getKey());
                // Any change in title, artist or cover triggers the update; identical metadata
                // skips the player and notification work.
                if (!entry.title.equals(dataObject.getTitle()) || !entry.artist.equals(dataObject.getSubTitle()) || !entry.coverURL.equals(dataObject.getCover())) {
                    StreamDataObject stream = null;
                    // The stream row is looked up by the entry's stream key only to carry over its
                    // banner image and URL.
                    List<StreamDataObject> list = getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE typ='stream' AND k1 = ?", StreamDataObject.class, entry.streamKey);
                    if (list != null && list.size() > 0) stream = list.get(0);

                    dataObject.setTitle(entry.title);
                    dataObject.setSubTitle(entry.artist);
                    dataObject.setCover(entry.coverURL);

                    // Without a stream banner image, the banner fields are cleared so an earlier
                    // stream's banner is not shown.
                    if (stream != null && org.apache.commons.lang3.StringUtils.isNotEmpty(stream.getBannerImage())) {
                        dataObject.setBannerImage(stream.getBannerImage());
                        dataObject.setBannerURL(stream.getBannerURL());
                    } else {
                        dataObject.setBannerImage(null);
                        dataObject.setBannerURL(null);
                    }

                    // The changed object is handed back to the player before the notification is
                    // rebuilt from its title and subtitle.
                    Player.getInstance().setDataObject(getApplicationContext(), dataObject);

                    MediaNotification.getInstance().setContentTitle(dataObject.getTitle());
                    MediaNotification.getInstance().setContentText(dataObject.getSubTitle());
                    MediaNotification.getInstance().update();

                    // An empty cover or the literal text "null" falls back to the object's
                    // built-in cover resource instead of loading a URL.
                    if (org.apache.commons.lang3.StringUtils.isEmpty(dataObject.getCover()) || org.apache.commons.lang3.StringUtils.equals("null", dataObject.getCover())) {
                        Player.notification().setLargeIconID(dataObject.getCoverFallbackResource(getApplicationContext()));
                    } else {
                        Player.notification().setLargeIconURL(dataObject.getCover());
                    }
                }
			}
			// This runs after every playlist result, changed or not, so each load schedules the
			// next one 5000 ms later, unless one is already queued, and the refresh loop keeps itself going.
			if (!updateStreamInfoHandler.hasMessages(1)) updateStreamInfoHandler.sendEmptyMessageDelayed(1, LibConstants.STREAM_INFO_REFRESH);
		}
	};

    /**
     * Default DAB channel read from resources. Subclasses can override this and dabFrequencies to
     * change the DAB setup.
     */
    protected int dabDefaultChannelId() {
        return getResources().getInteger(R.integer.dab_channelId);
    }

    protected String[] dabFrequencies() {
        return getResources().getStringArray(R.array.DAB_frequencyBlock);
    }

	/**
	 * The timed scan is stopped first, so that the new frequency blocks and default channel are
	 * not applied while a scan is running.
	 */
	protected void loadDABInfo() {
        if (dabplayer != null && dabplayer.isSupported()) {
			dabplayer.stopScanWithTimer();
			String[] values = dabFrequencies();
			int[] freqBlock = new int[values.length];
			for(int i = 0; i< values.length; i++) {
				try {
					// Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal:
					// "0x10" gives 16 and "010" gives 8. An entry that fails to parse is logged
					// and left as 0 in the array.
					freqBlock[i] = Integer.decode(values[i]);
				} catch(NumberFormatException e) {
					Log.w(TAG, "loadDABInfo: ",e );
				}
			}
            dabplayer.setDefaultBlocks(freqBlock);
            dabplayer.setDefaultChannelId(dabDefaultChannelId());
			// A new timed scan starts only when a headset is plugged in.
			if (dabplayer.isHeadSetPlugged()) {
                dabplayer.scanWithTimer();
			}
		}
	}

	// AATKit
	private static final String AATKIT_USERCENTRICS_CONSENT = "aatkit.usercentrics.consent";
    /**
     * Set by initAATKit from createPlacement; stays 0 when initAATKit is not called.
     */
    public int bannerPlacementId;
    /**
     * Stored by managedConsentNeedsUserInterface; nothing else in this class reads it.
     */
    private ManagedConsent managedConsent;
    private AATKitConfiguration config;

    protected void initAATKit() {
        config = new AATKitConfiguration(this);
        config.setUseDebugShake(false);
		// Three consent states: a stored true gives OBTAINED, a stored false gives WITHHELD, and
		// no stored value gives UNKNOWN.
		if (SettingsHelper.contains(getApplicationContext(), AATKIT_USERCENTRICS_CONSENT)) {
			boolean consent = SettingsHelper.getBoolean(getApplicationContext(), AATKIT_USERCENTRICS_CONSENT, false);
			if (consent) {
				Log.d("AATKit", "AATKIT_USERCENTRICS_CONSENT = true, NonIABConsent.OBTAINED");
				config.setConsent(new SimpleConsent(NonIABConsent.OBTAINED));
			} else {
				Log.d("AATKit", "AATKIT_USERCENTRICS_CONSENT = false, NonIABConsent.WITHHELD");
				config.setConsent(new SimpleConsent(NonIABConsent.WITHHELD));
			}

		} else {
			Log.d("AATKit", "AATKIT_USERCENTRICS_CONSENT is unavailable, NonIABConsent.UNKNOWN");
			config.setConsent(new SimpleConsent(NonIABConsent.UNKNOWN));
		}
		// Every callback of this delegate only logs; ad display is handled elsewhere through the
		// placement id.
		config.setDelegate(new AATKit.Delegate() {
			@Override
			public void aatkitHaveAd(int placementId) {
				Log.d("AATKit", "aatkitHaveAd : " + placementId);
			}

			@Override
			public void aatkitNoAd(int placementId) {
				Log.d("AATKit", "aatkitNoAd : " + placementId);
			}

			@Override
			public void aatkitPauseForAd(int placementId) {
				Log.d("AATKit", "aatkitPauseForAd : " + placementId);
			}

			@Override
			public void aatkitResumeAfterAd(int placementId) {
				Log.d("AATKit", "aatkitResumeAfterAd : " + placementId);
			}

			@Override
			public void aatkitShowingEmpty(int placementId) {
				Log.d("AATKit", "aatkitShowingEmpty : " + placementId);
			}

			@Override
			public void aatkitUserEarnedIncentive(int placementId, AATKitReward reward) {
				Log.d("AATKit", "aatkitUserEarnedIncentive : " + placementId);

			}

			@Override
			public void aatkitObtainedAdRules(boolean adRulesFound) {
				Log.d("AATKit", "aatkitObtainedAdRules : " + adRulesFound);
			}

			@Override
			public void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData) {
				if (vastAdData != null && vastAdData.getXml()!=null) {
					Log.d("AATKit", "aatkitHaveVASTAd : " + placementId + " VAST Data : " + vastAdData.getXml());
				}
			}

			@Override
			public void aatkitUnknownBundleId() {
				Log.d("AATKit", "aatkitUnknownBundleId");
			}

			@Override
			public void aatkitHaveAdForPlacementWithBannerView(final int placementId, final BannerPlacementLayout layout) {
				Log.d("AATKit", "aatkitHaveAdForPlacementWithBannerView : " + placementId);
			}
		});
		// The SDK is initialised before the network is enabled and the placement is created, and
		// the placement id is kept for banner callers.
		AATKit.init(config);
		// Enable SmartAd network
		AATKit.setNetworkEnabled(AdNetwork.SMARTAD, true);
		// Create placement
		bannerPlacementId = AATKit.createPlacement(getString(R.string.playerAdUnitID), PlacementSize.Banner320x53);
	}

	protected void setAATKitConsent(boolean consent) {
		boolean consentWasUndefined = false;
		// Whether the setting existed is checked before writing, because after the write it always
		// exists.
		if (!SettingsHelper.contains(this, AATKIT_USERCENTRICS_CONSENT)) {
			consentWasUndefined = true;
		}
		// The value SettingsHelper.set returns is compared as the previous value. Example: stored
		// true and setting true skips reconfiguring; nothing stored and setting false
		// reconfigures.
		boolean oldValue = SettingsHelper.set(this, AATKIT_USERCENTRICS_CONSENT, consent);
		if (oldValue != consent || consentWasUndefined) {
			updateAATKitConsent(consent);
		}
	}

	private void updateAATKitConsent(final boolean consent) {
		Log.d("AATKit", "updateAATKitConsent :: " + consent);
		// A runtime configuration changes only the consent of the running SDK without a new init.
		AATKitRuntimeConfiguration newConfig = new AATKitRuntimeConfiguration();
		if (consent) {
			Log.d("AATKit", "updateAATKitConsent = true, NonIABConsent.OBTAINED");
			newConfig.setConsent(new SimpleConsent(NonIABConsent.OBTAINED));
		} else {
			Log.d("AATKit", "updateAATKitConsent = false, NonIABConsent.WITHHELD");
			newConfig.setConsent(new SimpleConsent(NonIABConsent.WITHHELD));
		}

		AATKit.reconfigure(newConfig);
	}

    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
	    this.managedConsent = managedConsent;
    }

    @Override
    public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState state) {
    }

    @Override
    public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String s) {
    }

    @Override
    public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String s) {
    }

    public AATKitConfiguration getAATKitConfig() {
		return config;
	}

    public int getBannerPlacementId() {
        return bannerPlacementId;
    }

    public List<StreamDataObject> getStreamList() {
	    if (streamList == null) {
		    // Loaded once and cached. If getData returns null, the next call tries again.
		    streamList = dataManager.getData("stream", null, StreamDataObject.class);
	    }
	    return streamList;
    }
}

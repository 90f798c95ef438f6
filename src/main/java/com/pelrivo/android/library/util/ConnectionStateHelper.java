package com.pelrivo.android.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Zentraler Status für Verbindungswechsel.
 */
@Deprecated
public class ConnectionStateHelper {

	public static final int NO_CONNECTION = -1;

	private static final String TAG = "ConnectionStateHelper";

	/**
	 * Erlaubt es, eine Verbindungsänderung zu verfolgen.
	 */
	public interface ConnectionStateListener {
		/**
		 * Der Status der Verbindung hat sich geändert.
		 * 
		 * @param connectionState
		 *            ConnectivityManager.TYPE_*
		 * @param hasChanged
		 *            States, indicating if the connection type was switched
		 */
		void connectionStateChanged(int connectionState, boolean hasChanged);
	}

	/**
	 * Ermittelt per {@link ConnectivityManager} den aktuellen Verbindungsstatus.
	 * 
	 * @param context applicationContext
	 * @return ConnectivityManager.TYPE_* if there is an existing connection, otherwise <code>NO_CONNECTION</code>.
	 */
	public static int determineConnectionState(Context context) {
		int result;
		NetworkInfo networkInfo;

		networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A connection only counts when the network is both available and connected; otherwise the
		// result is NO_CONNECTION.
		if ((networkInfo != null) && networkInfo.isAvailable() && networkInfo.isConnected()) {
			result = networkInfo.getType();
		} else {
			result = NO_CONNECTION;
		}

		return result;
	}

	/**
	 * Keeps NO_CONNECTION until the constructor has asked the ConnectivityManager.
	 */
	private int currentConnectionState = NO_CONNECTION;

	private List<ConnectionStateListener> connectionStateListeners = null;

	/**
	 * Ermittelt per {@link ConnectivityManager} den aktuellen Verbindungsstatus.<br>
	 * 
	 * @param context
	 *            Application Context
	 */
	public ConnectionStateHelper(Context context) {
		super();

		currentConnectionState = determineConnectionState(context);

		connectionStateListeners = new ArrayList<ConnectionStateListener>();
	}

	/**
	 * Returns the live list, so listeners are registered or removed by changing it directly.
	 */
	public List<ConnectionStateListener> getConnectionStateListeners() {
		return connectionStateListeners;
	}

	/**
	 * Liefert den derzeitigen Status
	 * 
	 * @return ConnectivityManager.TYPE_* if there is an existing connection, otherwise <code>NO_CONNECTION</code>.
	 */
	public int getCurrentConnectionState() {
		return currentConnectionState;
	}

	/**
	 * Status wird gesetzt.
	 * 
	 * @param connectionState
	 *            ConnectivityManager.TYPE_*
	 */
	public void setCurrentConnectionState(int connectionState) {
		// Listeners are notified before the field is updated, so hasChanged compares against the
		// previous state. Repeating the same state still notifies, with hasChanged false.
		for (ConnectionStateListener connectionStateListener : connectionStateListeners) {
			connectionStateListener.connectionStateChanged(connectionState, connectionState != currentConnectionState);
		}

		currentConnectionState = connectionState;
	}
}

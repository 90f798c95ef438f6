/*
 * Routes a success or error message for a consent request to the matching method of the given
 * listener, chosen by the request type. Both methods do nothing when the listener is null, and log
 * a warning and return when only the type is missing.
 */
package app.tornerix.consent;

import android.util.Log;

import com.krux.androidsdk.aggregator.a;

public class CallbackDispatcher {

    private static final String TAG = "a";

    public static void dispatchError(a listener, ConsentRequestType type, String message){

        // This guard must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if(listener != null && type == null){
            Log.w(TAG, "Could not call error callback meethod");
            return;
        }
        if(listener != null) {
            // Each request type maps to its own error method. The response switch below uses a
            // different method per type, so both mappings must match the listener's methods.
            switch (type) {
                case CONSENT_GET:
                    listener.b(message);
                    break;
                case CONSENT_SET:
                    listener.d(message);
                    break;
                case CONSUMER_REMOVE:
                    listener.f(message);
                    break;
                case CONSUMER_PORTABILITY:
                    listener.a(message);
                    break;
                default:
                    break;
            }
        }
    }


    public static void dispatchResponse(a listener, ConsentRequestType type, String message) {

        // Same null guards as in dispatchError, for the same reason.
        if(listener != null && type == null){
            Log.w(TAG, "Could not call response callback meethod");
            return;
        }

        if(listener != null) {
            switch (type) {
                case CONSENT_GET:
                    listener.g(message);
                    break;
                case CONSENT_SET:
                    listener.e(message);
                    break;
                case CONSUMER_REMOVE:
                    listener.c(message);
                    break;
                case CONSUMER_PORTABILITY:
                    listener.h(message);
                    break;
                default:
                    break;
            }
        }
    }


}

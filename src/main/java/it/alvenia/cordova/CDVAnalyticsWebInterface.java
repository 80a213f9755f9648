/*
 * Forwards analytics calls from the web page to Firebase Analytics. "logEvent" takes an event name
 * and a JSON-encoded parameter string, and "setUserProperty" takes a name and a value. Both
 * resolve the FirebaseAnalytics instance lazily through getFirebaseAnalytics and reply success
 * right after the call. Other actions fall back to CordovaPlugin's own execute.
 */
package it.alvenia.cordova;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVAnalyticsWebInterface extends CordovaPlugin {

    public static final String TAG = "CDVAnalyticsWebInterface";
    public static final String ACTION_LOG_EVENT = "logEvent";
    public static final String ACTION_SET_USER_PROPERTY = "setUserProperty";

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_LOG_EVENT.equals(action)) {
            logEvent(args, callbackContext);
            return true;
        }

        if (ACTION_SET_USER_PROPERTY.equals(action)) {
            setUserProperty(args, callbackContext);
            return true;
        }

        return super.execute(action, args, callbackContext);
    }

    private FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            // Fetched on first use, after the plugin has its activity, and reused for every later
            // call.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(cordova.getActivity());
        }

        return mFirebaseAnalytics;
    }

    private void logEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String eventName = args.getString(0);
        // The second argument is a string holding JSON, not an object; malformed text throws
        // JSONException out of execute.
        JSONObject params = new JSONObject(args.getString(1));

        Bundle bundle = new Bundle();

        // Only Double, Integer and String values are copied, and any other value is skipped
        // silently. For example, {"price": 9.5, "qty": 2, "paid": true} yields price as a double
        // and qty as an int, and paid is omitted. Whole numbers too large for an int parse as Long
        // and are skipped as well.
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = params.get(key);
            if (value instanceof Double) {
                bundle.putDouble(key, (Double)value);
            }
            else if (value instanceof Integer) {
                bundle.putInt(key, (Integer)value);
            }
            else if (value instanceof String) {
                bundle.putString(key, (String)value);
            }
        }

        getFirebaseAnalytics().logEvent(eventName, bundle);
        callbackContext.success();
    }

    private void setUserProperty(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String name = args.getString(0);
        String value = args.getString(1);

        // Both arguments are read with getString, so non-string JSON values arrive here converted
        // to their string form.
        getFirebaseAnalytics().setUserProperty(name, value);
        callbackContext.success();
    }
}

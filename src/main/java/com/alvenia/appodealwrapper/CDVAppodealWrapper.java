/*
 * Sends the "AppodealAppKey" preference from the Cordova config to the page for the "getAppKey"
 * action, and fails with an error message when it is unset. Any other action returns false.
 */
package com.alvenia.appodealwrapper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CDVAppodealWrapper extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("getAppKey")) {
            String appKey = preferences.getString("AppodealAppKey", null);
            if (appKey != null) {
                callbackContext.success(appKey);
            }
            else {
                callbackContext.error("Missing application key");
            }

            return true;
        }

        return false;
    }
}

/*
 * Gives each test a newly set-up MainActivity and reaches its plugins by service name through the
 * web view's plugin manager. startApp runs before every test and stopApp after it, so no activity
 * outlives its test. exec parses the argument string into a JSONArray and hands it, with a
 * recording Results, straight to the plugin's execute.
 */
package it.alvenia.escobamas;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the app does and calls its plugins as the web view's bridge would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected CordovaWebView webView;

    /** Keeps every result that a plugin sends to this callback. */
    protected static class Results extends CallbackContext {
        public final List<PluginResult> sent = new ArrayList<>();
        /**
         * What execute returned: false means the plugin did not take the action.
         */
        public boolean handled;

        Results() {
            // No web view is given, so results reach only the overridden sendPluginResult below.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            sent.add(result);
        }

        PluginResult last() {
            // Throws if the plugin has sent nothing yet.
            return sent.get(sent.size() - 1);
        }
    }

    @Before
    public void startApp() {
        // setup() carries the activity through create, start and resume, so the web view and its
        // plugins exist before any test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = ((SystemWebView) activity.findViewById(100)).getCordovaWebView();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    protected CordovaPlugin plugin(String service) {
        return webView.getPluginManager().getPlugin(service);
    }

    protected Results exec(String service, String action, String args) throws JSONException {
        Results results = new Results();
        // A JSONException from malformed args or from the plugin itself propagates to the test.
        results.handled = plugin(service).execute(action, new JSONArray(args), results);
        return results;
    }
}

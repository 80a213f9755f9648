/*
 * Checks that the app starts as configured. The web view is the content's first child, and the
 * three plugins are registered under their service names. The wrapper answers with the
 * AppodealAppKey preference, or with an error when that preference is absent.
 */
package it.alvenia.escobamas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alvenia.appodeal.CDVAppodeal;
import com.alvenia.appodealwrapper.CDVAppodealWrapper;

import it.alvenia.cordova.CDVAnalyticsWebInterface;

import org.apache.cordova.PluginResult;
import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    @Test
    public void appStartsWithItsWebViewAndThreePlugins() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(webView.getView(), content.getChildAt(0));
        // plugin() looks up by service name, so each check also proves the mapping from name to
        // class.
        assertTrue(plugin("Appodeal") instanceof CDVAppodeal);
        assertTrue(plugin("AppodealWrapper") instanceof CDVAppodealWrapper);
        assertTrue(plugin("AnalyticsWebInterface") instanceof CDVAnalyticsWebInterface);
    }

    @Test
    public void getAppKeyAnswersTheConfiguredKey() throws Exception {
        PluginResult result = exec("AppodealWrapper", "getAppKey", "[]").last();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The value the app's config gives the AppodealAppKey preference.
        assertEquals("YOUR_APPODEAL_APP_KEY", result.getStrMessage());
    }

    @Test
    public void getAppKeyWithoutThePreferenceAnswersAnError() throws Exception {
        // Removes the preference before the call, so the wrapper finds no key.
        webView.getPreferences().set("AppodealAppKey", (String) null);
        PluginResult result = exec("AppodealWrapper", "getAppKey", "[]").last();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("Missing application key", result.getStrMessage());
    }
}

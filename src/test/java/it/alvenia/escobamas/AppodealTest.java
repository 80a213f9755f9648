/*
 * Checks the Appodeal plugin against the no-network Appodeal stub: errors before initialize,
 * caching, shows, events on the notification channel and where banners sit around the web view.
 * The stub keeps its cache flags in static fields, so a test that turns caching off restores it.
 */
package it.alvenia.escobamas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appodeal.ads.BannerView;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;

public class AppodealTest extends AppTestCase {

    /**
     * 95 is every ad type of the stub ORed together, 3 | 4 | 8 | 16 | 64, so initialize loads
     * interstitials and all banners.
     */
    private static final String INIT_ALL = "[\"key\", 95, true]";

    private void assertAnswer(String expected, Results results) {
        assertEquals(PluginResult.Status.OK.ordinal(), results.last().getStatus());
        assertEquals(expected, results.last().getMessage());
    }

    /**
     * getStrMessage gives the raw string, without the quotes that getMessage's JSON encoding would
     * add.
     */
    private void assertError(String expected, Results results) {
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.last().getStatus());
        assertEquals(expected, results.last().getStrMessage());
    }

    @Test
    public void initializeMakesIsInitializedTrue() throws Exception {
        assertAnswer("false", exec("Appodeal", "isInitialized", "[]"));
        assertEquals(PluginResult.Status.OK.ordinal(), exec("Appodeal", "initialize", INIT_ALL).last().getStatus());
        assertAnswer("true", exec("Appodeal", "isInitialized", "[]"));
    }

    @Test
    public void adActionsBeforeInitializeAnswerUninitialized() throws Exception {
        assertError("Uninitialized", exec("Appodeal", "canShow", "[3]"));
        assertError("Uninitialized", exec("Appodeal", "canShowWithPlacement", "[3, \"p\"]"));
        assertError("Uninitialized", exec("Appodeal", "show", "[3]"));
        assertError("Uninitialized", exec("Appodeal", "showWithPlacement", "[16, \"p\"]"));
        assertError("Uninitialized", exec("Appodeal", "hide", "[4]"));
    }

    @Test
    public void setLogLevelAcceptsOnlyKnownLevels() throws Exception {
        assertAnswer("true", exec("Appodeal", "setLogLevel", "[1]"));
        assertAnswer("false", exec("Appodeal", "setLogLevel", "[7]"));
    }

    @Test
    public void autoCacheOffLeavesInterstitialsUnloaded() throws Exception {
        // Caching goes off before initialize. autoCacheOff becomes 3, and both 95 & 3 and 3 & 3
        // are nonzero, so interstitials are skipped and loaded becomes 92, the banner bits; then
        // 92 & 3 is 0 but 92 & 4 is 4.
        exec("Appodeal", "setAutoCache", "[3, false]");
        try {
            exec("Appodeal", "initialize", INIT_ALL);
            assertAnswer("false", exec("Appodeal", "canShow", "[3]"));
            assertAnswer("true", exec("Appodeal", "canShowWithPlacement", "[4, \"p\"]"));
        } finally {
            // Restoring the flag keeps later tests from starting with interstitial caching off.
            exec("Appodeal", "setAutoCache", "[3, true]");
        }
    }

    @Test
    public void interstitialShowsAndEventsReachTheChannel() throws Exception {
        // The channel's Results stays open and collects every later event the plugin sends.
        Results channel = exec("Appodeal", "notificationChannel", "[]");
        exec("Appodeal", "initialize", INIT_ALL);
        assertAnswer("true", exec("Appodeal", "show", "[3]"));
        assertAnswer("true", exec("Appodeal", "showWithPlacement", "[3, \"p\"]"));

        // The last event comes from the second show; the first one, adloaded, was sent when
        // initialize fired onInterstitialLoaded.
        PluginResult event = channel.last();
        JSONObject payload = new JSONObject(event.getMessage());
        assertEquals(3, payload.getInt("adType"));
        assertEquals("adshown", payload.getString("_eventType"));
        assertTrue(event.getKeepCallback());
        assertEquals("adloaded", new JSONObject(channel.sent.get(0).getMessage()).getString("_eventType"));
    }

    @Test
    public void bannerMovesAboveAndBelowWithoutNesting() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View web = webView.getView();
        exec("Appodeal", "initialize", INIT_ALL);

        // 16 is BANNER_TOP: the web view is wrapped in a LinearLayout with the banner above it.
        assertAnswer("true", exec("Appodeal", "show", "[16]"));
        LinearLayout layout = (LinearLayout) web.getParent();
        assertSame(content, layout.getParent());
        assertTrue(layout.getChildAt(0) instanceof BannerView);
        assertSame(web, layout.getChildAt(1));
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());

        // 8 is BANNER_BOTTOM: the same wrapper is reused with the banner moved below, so content
        // still holds one child and there is no second wrapper.
        assertAnswer("true", exec("Appodeal", "showWithPlacement", "[8, \"p\"]"));
        layout = (LinearLayout) web.getParent();
        assertSame(content, layout.getParent());
        assertEquals(1, content.getChildCount());
        assertSame(web, layout.getChildAt(0));
        assertTrue(layout.getChildAt(1) instanceof BannerView);
    }

    @Test
    public void hideHidesTheBanner() throws Exception {
        exec("Appodeal", "initialize", INIT_ALL);
        exec("Appodeal", "show", "[4]");
        // Index 1 assumes that BANNER (4) also puts the banner below the web view.
        View banner = ((LinearLayout) webView.getView().getParent()).getChildAt(1);
        assertEquals(PluginResult.Status.OK.ordinal(), exec("Appodeal", "hide", "[4]").last().getStatus());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void setCustomFilterSucceeds() throws Exception {
        // Only the status is checked; the stub stores the filter but nothing reads it.
        assertEquals(PluginResult.Status.OK.ordinal(),
            exec("Appodeal", "setCustomFilter", "[\"paid\", true]").last().getStatus());
    }
}

/*
 * Drives the analytics plugin through AppTestCase.exec and checks both the result it sends and the
 * line the FirebaseAnalytics stub writes to the Robolectric log.
 */
package it.alvenia.escobamas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

public class AnalyticsTest extends AppTestCase {

    /**
     * Returns the newest message under the stub's tag; with no entry, get(-1) throws, so call it
     * only after the plugin has logged.
     */
    private String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void logEventPassesOnNumbersAndStringsOnly() throws Exception {
        // The second argument is a JSON object encoded as a string, so its quotes are escaped
        // twice.
        Results results = exec("AnalyticsWebInterface", "logEvent",
            "[\"level_end\", \"{\\\"n\\\":3,\\\"r\\\":0.5,\\\"s\\\":\\\"x\\\",\\\"ok\\\":true}\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), results.last().getStatus());
        // Splitting on spaces lets containsAll match the pairs in any order, since the stub writes
        // the keys in whatever order keySet yields them.
        List<String> words = Arrays.asList(lastLog().split(" "));
        assertTrue(words.containsAll(Arrays.asList("level_end", "n=3", "r=0.5", "s=x")));
        assertFalse(lastLog().contains("ok"));
    }

    @Test(expected = JSONException.class)
    public void logEventWithMalformedJsonThrows() throws Exception {
        // The broken inner JSON is expected to leave execute as a JSONException, not come back as
        // an error result.
        exec("AnalyticsWebInterface", "logEvent", "[\"level_end\", \"{n:\"]");
    }

    @Test
    public void setUserPropertyLogsNameAndValue() throws Exception {
        Results results = exec("AnalyticsWebInterface", "setUserProperty", "[\"tier\", \"gold\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), results.last().getStatus());
        assertTrue(lastLog().endsWith("tier=gold"));
    }

    @Test
    public void unknownActionIsNotHandled() throws Exception {
        assertFalse(exec("AnalyticsWebInterface", "trackScreen", "[]").handled);
    }
}

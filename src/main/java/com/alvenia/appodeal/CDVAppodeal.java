/*
 * Connects a Cordova web page to the Appodeal ads SDK. execute reads each action's arguments from
 * the JSON array on the calling thread, then does the SDK work in a Runnable on the activity's UI
 * thread and replies through that call's own callback context. "initialize" registers banner and
 * interstitial listeners that turn each SDK event into a small JSON payload and push it to the
 * single long-lived callback stored by "notificationChannel". Banners are placed by re-parenting
 * the web view into a vertical layout next to the SDK's banner view, which showBanner builds and
 * destroy takes apart. The canShow, show and hide actions fail with "Uninitialized" until the
 * initialize Runnable has finished.
 */
package com.alvenia.appodeal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.utils.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVAppodeal extends CordovaPlugin {

    /**
     * Error message sent by every guarded action whose Runnable runs before the initialize
     * Runnable has set mIsInitialized.
     */
    private static final String UNINITIALIZED = "Uninitialized";
    /**
     * Lock object for mNotificationChannel, so the assignment in execute and the check-then-send
     * in sendNotification cannot interleave.
     */
    private final Object mNotificationChannelLock = new Object();
    /**
     * Callback of the most recent "notificationChannel" call. A new call replaces the old one, and
     * while it is null every ad event is dropped rather than queued.
     */
    private CallbackContext mNotificationChannel = null;
    /**
     * Created inside the initialize Runnable and passed to Appodeal.setBannerCallbacks; a second
     * "initialize" replaces it.
     */
    private BannerCallbacks bannerCallbacks;
    private InterstitialCallbacks interstitialCallbacks;
    /**
     * Banner view placed by showBanner. A non-null value is how destroy knows the web view is
     * currently wrapped.
     */
    private BannerView mBannerView;
    /**
     * Both written and read only inside UI-thread Runnables, so guarded actions see the value left
     * by any initialize Runnable that ran before them.
     */
    private boolean mIsInitialized = false;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("initialize")) {

            final Activity activity = cordova.getActivity();
            // Arguments by position: app key, the ad types value passed unchanged to
            // Appodeal.initialize, and the consent flag.
            final String appKey = args.getString(0);
            final int adTypes = args.getInt(1);
            final boolean hasConsent = args.getBoolean(2);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // banner
                    bannerCallbacks = new BannerCallbacks() {
                        @Override
                        public void onBannerLoaded(int height, boolean isPrecache) {
                            sendNotification(createPayload(Appodeal.BANNER, "adloaded"));
                        }

                        @Override
                        public void onBannerFailedToLoad() {
                            sendNotification(createPayload(Appodeal.BANNER, "adfailedtoload"));
                        }

                        @Override
                        public void onBannerShown() {
                            sendNotification(createPayload(Appodeal.BANNER, "adshown"));
                        }

                        @Override
                        public void onBannerShowFailed() {
                            sendNotification(createPayload(Appodeal.BANNER, "adshowfailed"));
                        }

                        @Override
                        public void onBannerClicked() {
                            sendNotification(createPayload(Appodeal.BANNER, "adclicked"));
                        }

                        @Override
                        public void onBannerExpired() {
                            sendNotification(createPayload(Appodeal.BANNER, "adexpired"));
                        }
                    };

                    // interstitial
                    interstitialCallbacks = new InterstitialCallbacks() {
                        @Override
                        public void onInterstitialLoaded(boolean isPrecache) {
                            sendNotification(createPayload(Appodeal.INTERSTITIAL, "adloaded"));
                        }

                        @Override
                        public void onInterstitialFailedToLoad() {
                            sendNotification(createPayload(Appodeal.INTERSTITIAL, "adfailedtoload"));
                        }

                        @Override
                        public void onInterstitialShown() {
                            sendNotification(createPayload(Appodeal.INTERSTITIAL, "adshown"));
                        }

                        @Override
                        public void onInterstitialShowFailed() {
                            sendNotification(createPayload(Appodeal.INTERSTITIAL, "adshowfailed"));
                        }

                        @Override
                        public void onInterstitialClicked() {
                            sendNotification(createPayload(Appodeal.INTERSTITIAL, "adclicked"));
                        }

                        @Override
                        public void onInterstitialClosed() {
                            sendNotification(createPayload(Appodeal.INTERSTITIAL, "adclosed"));
                        }

                        @Override
                        public void onInterstitialExpired() {
                            sendNotification(createPayload(Appodeal.INTERSTITIAL, "adexpired"));
                        }
                    };

                    Appodeal.setBannerCallbacks(bannerCallbacks);
                    Appodeal.setInterstitialCallbacks(interstitialCallbacks);

                    Appodeal.initialize(activity, appKey, adTypes, hasConsent);

                    // Success is sent before the flag flips, but both happen in the same UI-thread
                    // Runnable. Any guarded action the page starts after receiving this success is
                    // therefore queued behind it and sees true.
                    callbackContext.success();
                    mIsInitialized = true;
                }
            });
            return true;
        }

        if (action.equals("isInitialized")) {
            Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Answers with an OK boolean rather than an error, so the page gets false
                    // before initialization instead of a failure.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, mIsInitialized));
                }
            });
            return true;
        }

        if (action.equals("setLogLevel")) {
            final int logLevel = args.getInt(0);
            Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    boolean success = true;

                    // Maps 0 to none, 1 to debug and 2 to verbose. Any other value, such as 3,
                    // leaves the SDK level unchanged and replies false.
                    switch (logLevel) {
                        case 0:
                            Appodeal.setLogLevel(Log.LogLevel.none);
                            break;
                        case 1:
                            Appodeal.setLogLevel(Log.LogLevel.debug);
                            break;
                        case 2:
                            Appodeal.setLogLevel(Log.LogLevel.verbose);
                            break;
                        default:
                            success = false;
                            break;
                    }

                    // The status is always OK; the boolean only tells whether the level number was
                    // recognised.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
                }
            });
            return true;
        }

        if (action.equals("setAutoCache")) {
            final int adTypes = args.getInt(0);
            final boolean autoCache = args.getBoolean(1);
            Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not guarded by mIsInitialized, so this works before "initialize" as well as
                    // after it.
                    Appodeal.setAutoCache(adTypes, autoCache);
                    callbackContext.success();
                }
            });
            return true;
        }

        if (action.equals("canShow")) {
            final int adType = args.getInt(0);
            Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The guard runs on the UI thread, after any initialize Runnable queued before
                    // this one.
                    if (!mIsInitialized) {
                        callbackContext.error(UNINITIALIZED);
                    }
                    else {
                        boolean result = Appodeal.canShow(adType);
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
                    }
                }
            });
            return true;
        }

        if (action.equals("canShowWithPlacement")) {
            final int adType = args.getInt(0);
            final String placement = args.getString(1);
            Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsInitialized) {
                        callbackContext.error(UNINITIALIZED);
                    }
                    else {
                        // Same as "canShow", but the SDK also checks the named placement.
                        boolean result = Appodeal.canShow(adType, placement);
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
                    }
                }
            });
            return true;
        }

        if (action.equals("show")) {
            final int adType = args.getInt(0);
            final Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsInitialized) {
                        callbackContext.error(UNINITIALIZED);
                    }
                    else {
                        boolean result;
                        // The three banner types go through showBanner, which positions the banner
                        // view inside the layout itself. Every other ad type is left to the SDK to
                        // display.
                        if (
                            adType == Appodeal.BANNER ||
                                adType == Appodeal.BANNER_TOP ||
                                adType == Appodeal.BANNER_BOTTOM
                        ) {
                            result = showBanner(activity, adType, null);
                        }
                        else {
                            result = Appodeal.show(activity, adType);
                        }
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
                    }
                }
            });
            return true;
        }

        if (action.equals("showWithPlacement")) {
            final int adType = args.getInt(0);
            final String placement = args.getString(1);
            final Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsInitialized) {
                        callbackContext.error(UNINITIALIZED);
                    }
                    else {
                        boolean result;
                        if (
                            adType == Appodeal.BANNER ||
                                adType == Appodeal.BANNER_TOP ||
                                adType == Appodeal.BANNER_BOTTOM
                        ) {
                            // The placement goes to showBanner, which passes it on when showing
                            // BANNER_VIEW.
                            result = showBanner(activity, adType, placement);
                        }
                        else {
                            result = Appodeal.show(activity, adType, placement);
                        }
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
                    }
                }
            });
            return true;
        }

        if (action.equals("hide")) {
            final int adType = args.getInt(0);
            final Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsInitialized) {
                        callbackContext.error(UNINITIALIZED);
                    }
                    else {
                        // Only the SDK is told to hide. The wrapping layout and banner view built
                        // by showBanner stay in the hierarchy until the next showBanner call runs
                        // destroy.
                        Appodeal.hide(activity, adType);
                        callbackContext.success();
                    }
                }
            });
            return true;
        }

        if (action.equals("setCustomFilter")) {
            final String name = args.getString(0);
            final boolean value = args.getBoolean(1);
            Activity activity = cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not guarded by mIsInitialized, like setAutoCache.
                    Appodeal.setCustomFilter(name, value);
                    callbackContext.success();
                }
            });
            return true;
        }

        if (action.equals("notificationChannel")) {
            synchronized (mNotificationChannelLock) {
                // No result is sent here, so the callback stays open. Each later event reaches it
                // through sendNotification with keepCallback set.
                mNotificationChannel = callbackContext;
            }
            // Returning true without a reply keeps Cordova from reporting an invalid action for
            // this call.
            return true;
        }
        return false;
    }

    /**
     * Wraps the web view in a vertical LinearLayout with the banner above it (BANNER_TOP) or below
     * it (BANNER, BANNER_BOTTOM). Any earlier wrapping is undone first, so repeated calls never
     * nest layouts.
     */
    private boolean showBanner(Activity activity, int adType, String placement) {

        destroy();

        // The layout takes over the web view's own layout params, so it fills exactly the slot the
        // web view had.
        final View webView = this.webView.getView();
        final LinearLayout layout = new LinearLayout(webView.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(webView.getLayoutParams());

        ViewGroup parent = (ViewGroup)webView.getParent();
        // The layout is inserted at the web view's index before the web view is removed, so it
        // keeps the same position among its siblings.
        parent.addView(layout, parent.indexOfChild(webView));
        parent.removeView(webView);

        // With weight 1, the web view gets whatever height the banner view leaves inside the
        // vertical layout.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            1
        ));

        mBannerView = Appodeal.getBannerView(activity);
        // banner top goes above the web view
        if (adType == Appodeal.BANNER_TOP) {
            layout.addView(mBannerView);
            layout.addView(webView);
        }
        else {
            layout.addView(webView);
            layout.addView(mBannerView);
        }

        // Raises the layout above its siblings in the parent's drawing order.
        layout.bringToFront();
        layout.requestLayout();
        layout.requestFocus();

        if (placement == null) {
            // The banner type only picks the position. The ad itself is always shown as
            // BANNER_VIEW into mBannerView.
            return Appodeal.show(activity, Appodeal.BANNER_VIEW);
        }
        else {
            // Same BANNER_VIEW display as above, with the caller's placement. The boolean the SDK
            // returns becomes the page's result.
            return Appodeal.show(activity, Appodeal.BANNER_VIEW, placement);
        }
    }

    /**
     * Reverses showBanner and does nothing when no banner is placed. It depends on mBannerView's
     * parent being the wrapping layout, and that layout's parent being the web view's original
     * container. The web view goes back with the layout's params, which showBanner copied from the
     * web view, at the layout's index.
     */
    private void destroy() {
        if (mBannerView == null) {
            return;
        }

        ViewGroup parent = (ViewGroup)mBannerView.getParent();
        ViewGroup grandparent = (ViewGroup)parent.getParent();
        parent.removeView(mBannerView);
        // Cleared at once, so a second destroy call returns early instead of unwrapping again.
        mBannerView = null;

        View webView = this.webView.getView();
        parent.removeView(webView);
        webView.setLayoutParams(parent.getLayoutParams());

        // Inserting at the layout's index before removing the layout restores the web view's
        // original sibling order.
        grandparent.addView(webView, grandparent.indexOfChild(parent));
        grandparent.removeView(parent);
    }

    /**
     * Builds {"adType": adType, "_eventType": eventType}. If put throws, the stack trace is
     * printed and the possibly incomplete object is still returned.
     */
    private JSONObject createPayload(int adType, String eventType) {
        JSONObject payload = new JSONObject();
        try {
            payload
                .put("adType", adType)
                .put("_eventType", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    private void sendNotification(JSONObject payload) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, payload);
        // keepCallback leaves the page's notification callback open, so every later event is
        // delivered through the same callback.
        result.setKeepCallback(true);
        // The lock is held through the send, so a concurrent "notificationChannel" call cannot
        // swap the callback between the null check and the send.
        synchronized (mNotificationChannelLock) {
            if (mNotificationChannel == null) {
                return;
            }
            mNotificationChannel.sendPluginResult(result);
        }
    }
}

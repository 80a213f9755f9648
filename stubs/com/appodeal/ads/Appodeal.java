// Stand-in for the Appodeal ad SDK, which no registry here serves. It uses no network: an ad type
// that initialize names counts as loaded at once, unless its caching is off, and a banner shows as
// a placeholder BannerView.
package com.appodeal.ads;

import android.app.Activity;
import android.view.View;

import com.appodeal.ads.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int BANNER_TOP = 16;
    public static final int BANNER_VIEW = 64;
    private static final int ANY_BANNER = BANNER | BANNER_BOTTOM | BANNER_TOP | BANNER_VIEW;

    private static BannerCallbacks bannerCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static int autoCacheOff = 0;
    private static int loaded = 0;
    private static Log.LogLevel logLevel = Log.LogLevel.none;
    private static final Map<String, Object> customFilters = new HashMap<>();
    private static final Map<Activity, BannerView> bannerViews = new WeakHashMap<>();

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    /**
     * appKey and hasConsent are ignored here, while the Appodeal SDK uses the key to fetch ads.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        loaded = 0;
        if (named(adTypes, INTERSTITIAL) && !named(autoCacheOff, INTERSTITIAL)) {
            loaded |= INTERSTITIAL;
            if (interstitialCallbacks != null) {
                interstitialCallbacks.onInterstitialLoaded(false);
            }
        }
        if (named(adTypes, ANY_BANNER) && !named(autoCacheOff, ANY_BANNER)) {
            loaded |= ANY_BANNER;
            if (bannerCallbacks != null) {
                bannerCallbacks.onBannerLoaded(BannerView.HEIGHT_DP, false);
            }
        }
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
        if (autoCache) {
            autoCacheOff &= ~adTypes;
        }
        else {
            autoCacheOff |= adTypes;
        }
    }

    public static boolean canShow(int adType) {
        return named(loaded, adType);
    }

    /**
     * The placement is ignored here; the Appodeal SDK also applies that placement's settings.
     */
    public static boolean canShow(int adType, String placement) {
        return canShow(adType);
    }

    public static boolean show(Activity activity, int adType) {
        boolean banner = named(adType, ANY_BANNER);
        if (!canShow(adType)) {
            if (banner && bannerCallbacks != null) {
                bannerCallbacks.onBannerShowFailed();
            }
            else if (!banner && interstitialCallbacks != null) {
                interstitialCallbacks.onInterstitialShowFailed();
            }
            return false;
        }
        if (banner) {
            getBannerView(activity).setVisibility(View.VISIBLE);
            if (bannerCallbacks != null) {
                bannerCallbacks.onBannerShown();
            }
        }
        else if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
        }
        return true;
    }

    public static boolean show(Activity activity, int adType, String placement) {
        return show(activity, adType);
    }

    /**
     * bannerType is ignored, and the activity's one BannerView is hidden whatever type is named,
     * while the SDK hides the named banner type.
     */
    public static void hide(Activity activity, int bannerType) {
        getBannerView(activity).setVisibility(View.GONE);
    }

    public static BannerView getBannerView(Activity activity) {
        BannerView view = bannerViews.get(activity);
        if (view == null) {
            view = new BannerView(activity);
            bannerViews.put(activity, view);
        }
        return view;
    }

    public static void setLogLevel(Log.LogLevel level) {
        logLevel = level;
    }

    public static void setCustomFilter(String name, boolean value) {
        // The filter is only stored and never read, while the SDK uses custom filters to target
        // ads.
        customFilters.put(name, value);
    }

    private static boolean named(int adTypes, int adType) {
        return (adTypes & adType) != 0;
    }
}

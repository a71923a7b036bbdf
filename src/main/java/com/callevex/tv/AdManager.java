/*
 * Decides which ads to load and show from a JSON config cached in the player preferences under
 * "cache". AdMob units are used when they have an id and their show flag is on, and StartApp takes
 * their place otherwise. The constructor parses the config once and prepares the interstitial and
 * banner objects, which showInterstitial and showBanner later use. The static banner_p readers and
 * showRewarded instead re-read the cache on each call. Callers register an AdCallback before
 * showInterstitial, because the paths there resume their flow through onAdClosed, either at once
 * or when the ad closes. Premium users skip every show path, and rewarded ads are spaced out by a
 * minute stamp saved as "rew".
 */
package com.callevex.tv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    private Activity activity;
    private AdCallback callback;
    private InterstitialAd interstitialAd;
    /**
     * Copy of the AdMob interstitial "show" flag; when it is false, showInterstitial goes straight
     * to the StartApp branch.
     */
    private boolean showInterstitial = false;
    private StartAppAd startAppAd;
    /**
     * Set from sa.int. The StartApp interstitial is only created when no AdMob interstitial was
     * prepared, so this flag alone does not make one exist.
     */
    private boolean startAppInterstitialEnabled = false;
    private AdView adView;
    private boolean showBanner = false;
    private boolean startAppBannerEnabled = false;
    /**
     * Taken from banner.enable, this only decides whether a banner network error ends the app;
     * whether the banner is shown depends on showBanner and the id.
     */
    private boolean bannerEnabled = false;


    public AdManager(Activity activity) {
        this.activity = activity;
        SharedPreferences prefs = PlayerPrefs.getPrefs(activity);
        // "null" is the default for an absent key, so a missing cache and a stored "null" string
        // both leave every flag false and every ad object null.
        final String cache = prefs.getString("cache", "null");
        if (!cache.equals("null")) {
            try {
                // Each getJSONObject or getString throws JSONException on a missing key, and the
                // catch below stops all further parsing. Flags assigned before the failure keep
                // their values; for example, a config without "sa" sets nothing, not even the
                // AdMob units.
                final JSONObject admob = new JSONObject(cache).getJSONObject("data").getJSONObject("admob");
                JSONObject startappjson = new JSONObject(cache).getJSONObject("data").getJSONObject("sa");
                // Flags are strings tested with contains("1"), so "1" and "10" both count as on,
                // while "0" or "" count as off.
                startAppInterstitialEnabled = startappjson.getString("int").contains("1");
                startAppBannerEnabled = startappjson.getString("ban").contains("1");
                // The StartApp SDK is initialised only for non-premium users who have at least one
                // StartApp format switched on.
                if (!PlayerPrefs.isPremium(activity) && (startAppInterstitialEnabled || startAppBannerEnabled)) {
                    StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID",
                            true);
                }
                JSONObject interstitial = admob.getJSONObject("interstitial");
                String intid = interstitial.getString("id");

                final boolean interenable = interstitial.getString("enable").contains("1");
                showInterstitial = interstitial.getString("show").contains("1");

                // An AdMob interstitial is built only with a non-empty id and show on; otherwise
                // an enabled StartApp interstitial replaces it. As a result, at most one of
                // interstitialAd and startAppAd is created here.
                if (!TextUtils.isEmpty(intid) && showInterstitial) {
                    interstitialAd = new InterstitialAd(activity);
                    interstitialAd.setAdUnitId(intid);
                    // The first load starts at construction, so an ad may already be ready by the
                    // first showInterstitial call.
                    loadInterstitial();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Ends the app when the ad fails with a network error although a connection is reported
                            if (interenable && errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                                if (Utils.isConnectedWithoutVpn(activity)) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(1);
                                }
                            }
                        }
                        @Override
                        public void a() {
                            // When the SDK calls a(), the caller's flow resumes and a new load
                            // begins, so a later showInterstitial can find a fresh ad.
                            if (callback != null) {
                                callback.onAdClosed();
                            }
                            loadInterstitial();
                        }
                    });
                } else {
                    if (startAppInterstitialEnabled) {
                        startAppAd = new StartAppAd(activity);
                        loadStartAppAd();
                    }
                }

                JSONObject banner = admob.getJSONObject("banner");
                String banid = banner.getString("id");
                bannerEnabled = banner.getString("enable").contains("1");
                showBanner = banner.getString("show").contains("1");
                // The banner view is only built here; showBanner attaches and loads it later.
                if (!TextUtils.isEmpty(banid) && showBanner) {
                    adView = new AdView(activity);
                    adView.setAdUnitId(banid);
                    adView.setAdSize(AdSize.m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each load gets a new request from a plain builder, with nothing added to it.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().a();
    }

    private void loadInterstitial (){
        // interstitialAd stays null when the config had no AdMob id or show was off, and this
        // guard makes the call a no-op then.
        if (interstitialAd != null)
            interstitialAd.loadAd(buildAdRequest());
    }

    /**
     * Only one callback is held. Each call replaces the previous one, so the most recently
     * registered caller is the one resumed.
     */
    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Premium users and configs with no prepared ad get onAdClosed at once, so the caller's next
     * step runs without an ad.
     */
    public void showInterstitial() {
        if (!PlayerPrefs.isPremium(activity)) {
            if (showInterstitial && interstitialAd != null) {
                // When b() returns true, d() is called and the callback waits for the listener's
                // a(); otherwise the caller is resumed immediately.
                if (interstitialAd.b()) {
                    interstitialAd.d();
                } else {
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    // A new load is requested only when both c() and b() return false.
                    if (!interstitialAd.c() && !interstitialAd.b()) {
                        loadInterstitial();
                    }
                }
            } else {
                // This fallback is reached whenever the AdMob interstitial is off or absent,
                // including when startAppAd is null, in which case onAdClosed fires at once.
                if (startAppInterstitialEnabled && startAppAd != null) {
                    if (startAppAd.isReady()) {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                // The next StartApp ad starts loading before the caller is
                                // resumed, so a later call may find it ready.
                                loadStartAppAd();
                                if (callback != null) {
                                    callback.onAdClosed();
                                }
                            }
                            @Override public void adDisplayed(Ad ad) {}
                            @Override public void adClicked(Ad ad) {}
                            @Override public void adNotDisplayed(Ad ad) {}
                        });
                    } else {
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                        // Skipping the reload while the ad is PROCESSING avoids starting a second
                        // request on top of one already running.
                        if (startAppAd.getState() != Ad.AdState.PROCESSING) {
                            loadStartAppAd();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onAdClosed();
            }
        }
    }


    /**
     * startAppAd must be non-null here; the constructor calls this right after creating it, and
     * showInterstitial only reaches it inside a null check.
     */
    private void loadStartAppAd() {
        startAppAd.loadAd();
    }

    /**
     * Attaches the prepared AdMob banner, or a new StartApp banner when none was prepared, to the
     * given container. The container is set VISIBLE only from the ad callbacks (d() or
     * onReceiveAd), so it keeps its prior visibility if no ad arrives.
     */
    public void showBanner(final RelativeLayout container) {
        if (!PlayerPrefs.isPremium(activity)) {
            if (showBanner && adView != null) {
                container.addView(adView);
                adView.loadAd(buildAdRequest());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Ends the app when the ad fails with a network error although a connection is reported
                        if (bannerEnabled && errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                            if (Utils.isConnectedWithoutVpn(activity)) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        }
                    }

                    @Override
                    public void d() {
                        container.setVisibility(View.VISIBLE);
                    }
                });
            } else if (startAppBannerEnabled) {
                container.addView(new Banner(activity, new BannerListener() {
                    @Override
                    public void onReceiveAd(View v) {
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailedToReceiveAd(View v) {}

                    @Override
                    public void onClick(View v) {}
                }));
            }
        }
    }

    /**
     * Reads data.admob.banner_p.id from the cache on every call, returning "" when there is no
     * cache or any key on that path is missing.
     */
    static String getBannerPlacementId(Context context) {
        SharedPreferences prefs = PlayerPrefs.getPrefs(context);
        String cache = prefs.getString("cache", "null");
        if (cache != null && !cache.equals("null")) {
            try {
                return new JSONObject(cache)
                        .getJSONObject("data")
                        .getJSONObject("admob")
                        .getJSONObject("banner_p")
                        .getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Follows the same path as getBannerPlacementId but reads the enable flag; it returns false
     * when the cache or any key is missing.
     */
    static boolean isBannerEnabled(Context context) {
        SharedPreferences prefs = PlayerPrefs.getPrefs(context);
        String cache = prefs.getString("cache", "null");
        if (cache != null && !cache.equals("null")) {
            try {
                return new JSONObject(cache)
                        .getJSONObject("data")
                        .getJSONObject("admob")
                        .getJSONObject("banner_p")
                        .getString("enable").contains("1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unlike isBannerEnabled, this also returns false for premium users.
     */
    static boolean isBannerShown(Context context) {
        SharedPreferences prefs = PlayerPrefs.getPrefs(context);
        String cache = prefs.getString("cache", "null");
        if (!PlayerPrefs.isPremium(context) && cache != null && !cache.equals("null")) {
            try {
                JSONObject bannerPlacement = new JSONObject(cache)
                        .getJSONObject("data")
                        .getJSONObject("admob")
                        .getJSONObject("banner_p");
                // The id value is discarded. It is read so that a placement without an id throws
                // and the method returns false even when show is on.
                bannerPlacement.getString("id");
                return bannerPlacement.getString("show").contains("1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Loads a rewarded ad and shows it as soon as it has loaded, at most once per interval. The
     * interval, rewarded.time, is in minutes and is compared with the minute stamp saved under
     * "rew".
     */
    protected void showRewarded() {
        SharedPreferences prefs = PlayerPrefs.getPrefs(activity);
        String cache = prefs.getString("cache", "null");
        final Context context = activity;
        if (!PlayerPrefs.isPremium(context) && cache != null && !cache.equals("null")) {
            try {
                final JSONObject reward = new JSONObject(cache).getJSONObject("data").getJSONObject("admob").getJSONObject("rewarded");
                int time = reward.getInt("time");
                long now = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
                long rew = PlayerPrefs.getPrefs(activity).getLong("rew", 0);
                String rewId = reward.getString("id");
                String show = reward.getString("show");
                // For example, with time 30, now 1000 and rew 960, the check is 960 < 970, so an
                // ad is requested; a rew of 975 would skip it. With no stored stamp, rew is 0 and
                // the check passes whenever time is below now.
                if (show.contains("1") && rew < (now - time) && !TextUtils.isEmpty(rewId)) {
                    final boolean enable = reward.getString("enable").contains("1");
                    final RewardedAd rewardedAd = new RewardedAd(activity, rewId);
                    AdRequest request = buildAdRequest();
                    // Earning a reward only logs the item's type and the int from r(); the other
                    // two overrides are empty.
                    final RewardedAdCallback rewardCallback = new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            String unit = String.valueOf(rewardItem.getType());
                            int amount = rewardItem.r();
                            Log.i("onUserEarnedReward() ", "currency: " + unit + "  amount: " + amount);
                        }
                        @Override
                        public void a() { }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {}
                    };
                    rewardedAd.loadAd(request, new RewardedAdLoadCallback() {
                        @Override
                        public void a() {
                            // The stamp is saved right after show is requested, so the interval
                            // counts from that moment rather than from a reward or the ad closing.
                            rewardedAd.show(activity, rewardCallback);
                            long done = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
                            PlayerPrefs.putLongPref(activity, "rew", done);

                        }

                        @Override
                        public void onRewardedAdFailedToLoad(int errorCode) {
                            // Ends the app when the ad fails with a network error although a connection is reported
                            if (enable && errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                                if (Utils.isConnectedWithoutVpn(context)) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(1);
                                }
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single hook through which showInterstitial hands control back to the caller.
     */
    public interface AdCallback {
        void onAdClosed();
    }
}

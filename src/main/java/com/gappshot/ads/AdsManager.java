package com.gappshot.ads;

import android.app.Activity;

import com.appnext.banners.BannerView;

/**
 * Shows Appnext banners and keeps the one shown so it can be released.
 */
public class AdsManager {

    private static BannerView appNextBanner;

    public static void showAppNextBannerAd(Activity activity, String placementId, BannerView bannerView) {
        if (bannerView != null) {
            bannerView.setPlacementId(placementId);
            bannerView.loadAd();
            appNextBanner = bannerView;
        }
    }

    public static void onDestroyAppNextBannerAd() {
        if (appNextBanner != null) {
            appNextBanner.destroy();
            appNextBanner = null;
        }
    }
}

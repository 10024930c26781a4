/*
 * Stand-in for Appnext's banner view, an ad service that can't be had here. A loaded ad is a plain
 * grey strip naming its placement; once destroyed it shows nothing.
 */
package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

    private String placementId;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        setBackgroundColor(Color.DKGRAY);
        setPadding(0, 24, 0, 24);
        setText("Ad: " + placementId);
    }

    public void destroy() {
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
        setText("");
    }
}

// Stand-in for the ad service's InnerActiveAdView: a plain View that never has an ad.
package com.innerActive.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class InnerActiveAdView extends View {
    private int refreshInterval;

    public InnerActiveAdView(Context context) {
        super(context);
    }

    public InnerActiveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasAd() {
        return false;
    }

    public void click() {
    }

    /** Seconds between ads; stored only. */
    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }
}

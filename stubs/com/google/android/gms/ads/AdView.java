// Stand-in for the ad service's banner view: no ad is fetched or shown. It takes a banner's
// height, reports onAdLoaded to its listener a second after loadAd, as an answer from the
// network would come, and a tap on it reports onAdLeftApplication (leaving the app for the
// advertiser).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener = new AdListener();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdLeftApplication();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int banner = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(banner, heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        }, 1000);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }
}

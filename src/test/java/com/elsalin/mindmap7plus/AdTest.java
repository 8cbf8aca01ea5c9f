/*
 * Tests the banner guard and the rewarded video buttons through AppTest's start and click helpers.
 * The first test taps the banner, then checks that the guard shows, that dates.txt holds the date
 * one day ahead and that a restart keeps the guard. It then writes today's date and restarts,
 * which hides the guard. The second test uses the single RewardedVideoAd that MobileAds hands out:
 * each button uses up the loaded ad, and the test reloads it before the next button.
 */
package com.elsalin.mindmap7plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdTest extends AppTest {
    /**
     * Milliseconds in one day, 24·60·60·1000 = 86,400,000; the trailing L makes the product a
     * long.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Visibility of the guard view, compared with View.GONE or View.VISIBLE.
     */
    int guard() {
        return activity.findViewById(R.id.adProtect).getVisibility();
    }

    @Test
    public void afterATapOnTheBannerTheGuardCoversItUntilTheNextDay() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy_MM_dd");
        start();
        assertEquals(View.GONE, guard());
        View banner = activity.findViewById(R.id.adView);
        banner.performClick();
        assertEquals(View.VISIBLE, guard());
        // The stored date uses the same yyyy_MM_dd pattern, taken one DAY after the current time.
        assertEquals(day.format(new Date(System.currentTimeMillis() + DAY)), activity.loadFile("dates.txt"));

        start();
        assertEquals(View.VISIBLE, guard());
        // The guard must be exactly as tall as the banner; AdView measures itself as 50 dp times
        // the screen density.
        assertEquals(activity.findViewById(R.id.adView).getHeight(), activity.findViewById(R.id.adProtect).getHeight());

        // Writing today's date makes the next start behave as if the covered day had passed.
        activity.saveFile("dates.txt", day.format(new Date()));
        start();
        assertEquals(View.GONE, guard());
    }

    @Test
    public void eachVideoButtonShowsTheLoadedAd() {
        start();
        // getRewardedVideoAdInstance returns one static object, so this is the same ad the
        // activity loaded.
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        for (int id : new int[]{R.id.toggleButton1002, R.id.toggleButton1003, R.id.toggleButton11}) {
            // Each pass expects a loaded ad before the click; the reload on the last line of the
            // loop restores that for the next button.
            assertTrue(ad.isLoaded());
            click(id);
            assertFalse(ad.isLoaded());
            activity.loadRewardedVideoAd();
        }
    }
}

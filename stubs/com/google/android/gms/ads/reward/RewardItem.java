// Stand-in for the ad service's reward: no reward is ever given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}

/*
 * Reads whether the ad grants a reward, treating a null object or a missing isRewarded as false.
 */
package com.minevel.ads.video;

import org.json.JSONObject;

public class Reward {
    public final boolean isRewarded;

    public Reward(JSONObject rewardObj) {
        if (rewardObj == null){
            isRewarded = false;
        } else {
            isRewarded = rewardObj.optBoolean("isRewarded", false);
        }
    }
}

// Stand-in for the "jy" ad SDK's rewarded video listener.
package com.android.jy;

public interface RewardAdInteractionListener {
    void onVideoComplete();

    void onAdClose();

    void onAdVideoBarClick();

    void onAdShow();

    void onError(int code, String msg);

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    void onRewardVideoAdLoad();

    void onRewardVideoCached();
}

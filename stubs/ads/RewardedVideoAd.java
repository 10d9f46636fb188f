/*
 * Stand-in for the rewarded-video ad service, which is not rebuilt here. It shows no ad and grants no
 * reward by itself: only a test's own call to deliverReward() hands the reward to the waiting listener.
 */
package ads;

public class RewardedVideoAd {
    public interface RewardListener {
        void onRewarded();
    }

    private RewardListener waiting;

    public void show(RewardListener listener) {
        waiting = listener;
    }

    public void deliverReward() {
        RewardListener listener = waiting;
        waiting = null;
        if (listener != null) listener.onRewarded();
    }
}

/*
 * One red-bag reward. type: 1 newcomer, 2 pay, 3 level. gainState: 0 claimable, 1 claimed, any
 * other value not reached yet.
 */
package com.lorlalia.sdk.inner.data;

/**
 * A plain holder filled through its setters. A new item has type 0 and gainState 0, and under the
 * codes above gainState 0 reads as claimable.
 */
public class RedBagItem {
    private String content;
    private int rewardId;
    private String award;
    private String payAward;
    /**
     * Compare with 0 and 1 exactly; values such as 2 or -1 both mean not reached.
     */
    private int gainState;
    /**
     * The default of 0 matches none of the three kinds.
     */
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getPayAward() {
        return payAward;
    }

    public void setPayAward(String payAward) {
        this.payAward = payAward;
    }

    public int getGainState() {
        return gainState;
    }

    public void setGainState(int gainState) {
        this.gainState = gainState;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

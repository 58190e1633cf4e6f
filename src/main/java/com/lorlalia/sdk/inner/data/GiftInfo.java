/*
 * One gift of the gift list.
 */
package com.lorlalia.sdk.inner.data;

/**
 * A plain holder filled through its setters; a new gift has id 0 and a null name and detail.
 */
public class GiftInfo {
    /**
     * Stays 0 until set, so 0 can't tell an unset gift from a gift numbered 0.
     */
    private int giftId;
    private String giftName;
    private String giftDetail;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftDetail() {
        return giftDetail;
    }

    public void setGiftDetail(String giftDetail) {
        this.giftDetail = giftDetail;
    }
}

/*
 * The account's red-bag balance, held by the shared instance, and one red-bag row: a withdraw
 * record (money, time, msg, isAllow) or a redeem amount tile (amount, selected).
 */
package com.lorlalia.sdk.inner.model;

public class BonusManager {
    /**
     * Created on the first getInstance call; that one object holds the balance for the whole
     * process.
     */
    private static BonusManager instance;

    /**
     * Stored as a float, so an amount such as 0.1 is not exact; format it for display instead of
     * comparing for equality.
     */
    private float redBagBalance;
    /**
     * Stored as text exactly as given, with no parsing or checks.
     */
    private String withdrawMoney;
    private String applyTime;
    private int isAllow;
    private String msg;
    /**
     * The tile's amount; it stays 0 until set.
     */
    private int amount;
    /**
     * Setting one tile leaves every other tile's flag alone, so the caller has to clear the others
     * to keep only one selected.
     */
    private boolean selected;

    /**
     * Synchronized, so two threads that arrive first at the same moment still share one instance;
     * every later call returns that object.
     */
    public static synchronized BonusManager getInstance() {
        if (instance == null) {
            instance = new BonusManager();
        }
        return instance;
    }

    public float getRedBagBalance() {
        return redBagBalance;
    }

    /**
     * Has no range check, so a negative or NaN balance is stored as given.
     */
    public void setRedBagBalance(float redBagBalance) {
        this.redBagBalance = redBagBalance;
    }

    public String getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(String withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public int getIsAllow() {
        return isAllow;
    }

    public void setIsAllow(int isAllow) {
        this.isAllow = isAllow;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

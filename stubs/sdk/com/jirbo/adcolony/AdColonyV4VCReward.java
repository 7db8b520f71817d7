/*
 * Stand-in for AdColony's V4VC reward (com.jirbo.adcolony): whether it was given, its currency
 * name and amount.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    private final boolean mSuccess;
    private final String mName;
    private final int mAmount;

    AdColonyV4VCReward(boolean success, String name, int amount) {
        mSuccess = success;
        mName = name;
        mAmount = amount;
    }

    public boolean success() {
        return mSuccess;
    }

    public String name() {
        return mName;
    }

    public int amount() {
        return mAmount;
    }
}

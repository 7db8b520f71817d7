/*
 * Stand-in for Amazon's purchase-updates offset (com.amazon.inapp.purchasing; served by no
 * registry): how many of the account's receipts were already handed over. Text that is not such a
 * count reads as the beginning.
 */
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset(0);

    private final int mPosition;

    Offset(int position) {
        mPosition = position;
    }

    int position() {
        return mPosition;
    }

    public static Offset fromString(String text) {
        try {
            return new Offset(Math.max(0, Integer.parseInt(text)));
        } catch (NumberFormatException e) {
            return BEGINNING;
        }
    }

    @Override
    public String toString() {
        return Integer.toString(mPosition);
    }
}

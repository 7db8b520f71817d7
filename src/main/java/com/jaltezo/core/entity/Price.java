package com.jaltezo.core.entity;

import java.io.Serializable;

/**
 * A game's price as the catalogue gives it: the amount, then its currency. toString gives
 * "amount currency", the form DBManager stores and reads back and the buttons show.
 */
public class Price implements Serializable {

    private static final long serialVersionUID = 1L;
    private String amount;
    private String currency;

    public Price(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Keep the single space, since this form is stored and read back. E.g. "4.99" and "EUR"
        // give "4.99 EUR".
        return amount + " " + currency;
    }
}

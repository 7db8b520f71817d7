package com.telvinix.purchase.nokia;

/**
 * One purchase as the Nokia store reports it; see the billing helper family it extends.
 */
public class Purchase extends com.telvinix.purchase.googlev3.Purchase
{
    /**
     * Copies every field of a base purchase; nothing is parsed again.
     */
    Purchase(com.telvinix.purchase.googlev3.Purchase purchase)
    {
        super(purchase);
    }
}

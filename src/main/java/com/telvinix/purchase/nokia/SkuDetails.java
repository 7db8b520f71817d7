package com.telvinix.purchase.nokia;

/**
 * Nokia store details of one product; see the billing helper family it extends.
 */
public class SkuDetails extends com.telvinix.purchase.googlev3.SkuDetails
{
    /**
     * Copies every field of base details; nothing is parsed again.
     */
    SkuDetails(com.telvinix.purchase.googlev3.SkuDetails details)
    {
        super(details);
    }
}

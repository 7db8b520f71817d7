package com.telvinix.purchase.nokia;

/**
 * Outcome of one Nokia store billing operation; see the billing helper family it extends.
 */
public class IabResult extends com.telvinix.purchase.googlev3.IabResult
{
    /**
     * Rewraps a base result so listeners in this package receive this type.
     */
    IabResult(com.telvinix.purchase.googlev3.IabResult result)
    {
        super(result.getResponse(), result.getMessage());
    }
}

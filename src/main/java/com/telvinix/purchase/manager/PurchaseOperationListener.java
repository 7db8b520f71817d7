/*
 * Receives the message, possibly null, of each purchase success or failure.
 */
package com.telvinix.purchase.manager;

import com.telvinix.message.PurchaseMessage;

public abstract interface PurchaseOperationListener
{
  public void OnPurchaseOperationComplete(PurchaseMessage message);
}

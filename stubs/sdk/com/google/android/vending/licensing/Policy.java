/*
 * Stand-in for Google's Play licensing library (LVL): the policy that decides on a licence
 * server response. Only the response codes the app's callbacks compare are held here.
 */
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}

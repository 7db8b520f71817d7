/*
 * Stand-in for Playphone's billing callback (com.playphone.psgn; served by no registry): each
 * answer carries the item id under PSGNConst.PURCHASE_GAME_ITEM_ID.
 */
package com.playphone.psgn;

import java.util.HashMap;

public interface PSGNBillingInterface {
    void onSuccess(HashMap<String, Object> result);

    void onFail(HashMap<String, Object> result);

    void onCancel(HashMap<String, Object> result);

    void onRestore(HashMap<String, Object> result);
}

/*
 * Stand-in for Playphone's SDK constants (com.playphone.psgn; served by no registry): action
 * names, property keys and the keys of the maps the SDK takes and gives.
 */
package com.playphone.psgn;

public final class PSGNConst {
    public static final String PSGN_LOGIN = "PSGN_LOGIN";
    public static final String PSGN_SHOW_ICON = "PSGN_SHOW_ICON";
    public static final String PSGN_HIDE_ICON = "PSGN_HIDE_ICON";
    public static final String PSGN_PURCHASE = "PSGN_PURCHASE";
    public static final String PSGN_RESTORE_PURCHASES = "PSGN_RESTORE_PURCHASES";

    public static final String HASH_VALUES_PURCHASE_PSGN_ITEM_ID = "psgn_item_id";
    public static final String PURCHASE_GAME_ITEM_ID = "game_item_id";

    public static final String PROPERTY_SECRET_KEY = "SECRET_KEY";
    public static final String PROPERTY_ICON_GRAVITY = "ICON_GRAVITY";
    public static final String PROPERTY_ICON = "ICON";
    public static final String PROPERTY_VALUE_ICON_SHOW = "SHOW";
    public static final String PROPERTY_TEST_MODE = "TEST_MODE";

    private PSGNConst() {
    }
}

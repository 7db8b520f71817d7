/*
 * Stand-in for Playphone's SDK start-up callback (com.playphone.psgn; served by no registry).
 */
package com.playphone.psgn;

import java.util.HashMap;

public interface PSGNHandler {
    void onComplete(HashMap<String, Object> result);

    void onFail(HashMap<String, Object> result);
}

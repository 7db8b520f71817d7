/*
 * Stand-in for the Facebook 3.x SDK's audience of published posts (com.facebook.SessionDefaultAudience).
 */
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}

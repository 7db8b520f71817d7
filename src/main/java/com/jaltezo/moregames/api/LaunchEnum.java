/*
 * Tab choices for opening the module; DEFAULT picks by fresh counts.
 */
package com.jaltezo.moregames.api;

/**
 * Application launch parameters
 */
public enum LaunchEnum {
        HOT,
        GAMES,
        NEWS,
        MY_GAMES,
        DEFAULT,
}

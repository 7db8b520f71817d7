/*
 * Stand-in for Google's Play licensing library (LVL): the type of the obfuscator that a policy
 * keeps its stored values with.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}

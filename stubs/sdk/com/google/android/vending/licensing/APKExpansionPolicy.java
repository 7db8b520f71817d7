/*
 * Stand-in for Google's Play licensing library (LVL): the policy that holds the expansion files
 * (names and download URLs) a licensed response lists. The stand-in licence server always
 * refuses, so no response ever fills it: it lists no file.
 */
package com.google.android.vending.licensing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class APKExpansionPolicy implements Policy {
    private final Context mContext;
    private final Obfuscator mObfuscator;
    private final List<String> mExpansionFileNames = new ArrayList<String>();
    private final List<String> mExpansionURLs = new ArrayList<String>();

    public APKExpansionPolicy(Context context, Obfuscator obfuscator) {
        mContext = context;
        mObfuscator = obfuscator;
    }

    /** Forgets the files of an earlier response. */
    public void resetPolicy() {
        mExpansionFileNames.clear();
        mExpansionURLs.clear();
    }

    public int getExpansionURLCount() {
        return mExpansionURLs.size();
    }

    public String getExpansionURL(int index) {
        return index < mExpansionURLs.size() ? mExpansionURLs.get(index) : null;
    }

    public String getExpansionFileName(int index) {
        return index < mExpansionFileNames.size() ? mExpansionFileNames.get(index) : null;
    }
}

/*
 * Stand-in for Google+'s entry point (com.google.android.gms.plus.Plus): the API token with its options.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");

    public static final class PlusOptions {
        private final List<String> mActivityTypes;

        private PlusOptions(List<String> activityTypes) {
            mActivityTypes = activityTypes;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<String> mActivityTypes = new ArrayList<String>();

            public Builder addActivityTypes(String... activityTypes) {
                mActivityTypes.addAll(Arrays.asList(activityTypes));
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions(mActivityTypes);
            }
        }
    }
}

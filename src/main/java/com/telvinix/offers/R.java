package com.telvinix.offers;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020019;
    }
    public static final class id {
        public static final int action_settings=0x7f0c0032;
        public static final int earn_coins_button=0x7f0c0013;
        public static final int editText1=0x7f0c0014;
        public static final int textView1=0x7f0c0012;
        public static final int unlock_chapter_button=0x7f0c0015;
    }
    public static final class layout {
        public static final int activity_test_offer=0x7f030000;
    }
    public static final class menu {
        public static final int test_offer=0x7f0b0000;
    }
    public static final class string {
        public static final int app_name=0x7f060046;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
}

package com.telvinix.resourcesmanager;

public final class R {
    public static final class drawable {
        public static final int welberex_logo=0x7f020000;
        public static final int background=0x7f020002;
        public static final int progress_horizontal=0x7f020025;
    }
    public static final class id {
        public static final int download_layout=0x7f0c0028;
        public static final int progressBarDownload=0x7f0c002a;
        public static final int textDownloadPercents=0x7f0c0029;
    }
    public static final class layout {
        public static final int download_resources=0x7f030005;
    }
    public static final class string {
        public static final int download=0x7f060030;
        public static final int download_suggestion=0x7f06001e;
        public static final int error_dialog_caption=0x7f06004b;
        public static final int exit_button=0x7f06001f;
        public static final int internet3g_button=0x7f060020;
        public static final int loader_checking_progress=0x7f060021;
        public static final int loader_downloading_progress=0x7f060022;
        public static final int loader_megabytes=0x7f060031;
        public static final int loader_unpacking_progress=0x7f060023;
        public static final int loader_wifi_message=0x7f060024;
        public static final int network_connection_error_ko=0x7f06002f;
        public static final int network_settings=0x7f060032;
        public static final int no=0x7f060025;
        public static final int no_free_memory_message=0x7f060026;
        public static final int no_memory_message=0x7f060027;
        public static final int no_wifi_connection=0x7f06002d;
        public static final int quit=0x7f060028;
        public static final int retry_button=0x7f060029;
        public static final int retry_downloading=0x7f06002a;
        public static final int wifi_button=0x7f06002b;
        public static final int yes=0x7f06002c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
}

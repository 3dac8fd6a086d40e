package com.elsavik.filmkit;

public final class R {
    /**
     * Container for styles used throughout the app.
     */
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        /**
         * Application theme.
         */
        public static final int AppTheme=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02000e;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}

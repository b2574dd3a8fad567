/*
 * String keys for values kept in shared preferences; private constructors block instantiation.
 */
package com.velvera.video;

public final class Constants {

    private Constants() {}
    
    public static final class SharedPreferenceKey {
        
        private SharedPreferenceKey() {}

        /**
         * Compared at startup with the build's version code to decide whether the upgrade step
         * runs.
         */
        public static final String CURRENT_VERSION_CODE = "CURRENT_VERSION";
        
        public static final String ANDROID_ID = "KEY_ANDROID_ID";
        public static final String X_TOKEN = "X_TOKEN";

        public static final String REFRESH_TIMESTAMP = "REFRESH_TIMESTAMP";

        public static final String CACHE_UPDATE_TIMESTAMP = "CACHE_UPDATE_TIMESTAMP";
    }

}

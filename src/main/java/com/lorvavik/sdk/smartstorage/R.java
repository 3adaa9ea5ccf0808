package com.lorvavik.sdk.smartstorage;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131623963;
        public static final int file_not_found = 2131623980;
        public static final int file_path_is_null = 2131623981;
        public static final int get_file_key_failure = 2131623982;
        public static final int get_token_fail = 2131623983;
        public static final int header_is_null = 2131623984;
        public static final int meta_is_null = 2131623995;
        public static final int token_is_null = 2131624119;
        public static final int uid_is_null = 2131624120;

        private string() {
        }
    }
}

package com.solvoza.calculator;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131165184;
    }

    public static final class integer {
        public static final int google_play_services_version = 2130968576;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int common_google_play_services_unknown_issue = 2131099649;
        public static final int default_web_client_id = 2131099650;
        public static final int firebase_database_url = 2131099651;
        public static final int gcm_defaultSenderId = 2131099652;
        public static final int google_api_key = 2131099653;
        public static final int google_app_id = 2131099654;
        public static final int google_crash_reporting_api_key = 2131099655;
        public static final int google_storage_bucket = 2131099656;
        public static final int project_id = 2131099657;
        public static final int s1 = 2131099658;
        public static final int s2 = 2131099659;
        public static final int s3 = 2131099660;
        public static final int s4 = 2131099661;
        public static final int s5 = 2131099662;
        public static final int s6 = 2131099663;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
    }

    public static final class layout {
        public static final int help_layout = 2131034112;
        public static final int layoutsplashscreen = 2131034113;
        public static final int main = 2131034114;
    }

    public static final class id {
        public static final int Button03 = 2130903040;
        public static final int Text01 = 2130903041;
        public static final int imgLogo = 2130903042;
        public static final int scifiMain = 2130903043;
        public static final int surface_camera = 2130903044;
        public static final int surface_overlay = 2130903045;
    }

    public static final class drawable {
        public static final int calculator = 2130837504;
        public static final int ha_logo = 2130837505;
        public static final int ic_launcher = 2130837506;
        public static final int menu = 2130837507;
        public static final int seven_segment0 = 2130837508;
        public static final int seven_segment1 = 2130837509;
        public static final int seven_segment2 = 2130837510;
        public static final int seven_segment3 = 2130837511;
        public static final int seven_segment4 = 2130837512;
        public static final int seven_segment5 = 2130837513;
        public static final int seven_segment6 = 2130837514;
        public static final int seven_segment7 = 2130837515;
        public static final int seven_segment8 = 2130837516;
        public static final int seven_segment9 = 2130837517;
        public static final int seven_segment_closed_bracket = 2130837518;
        public static final int seven_segment_degree = 2130837519;
        public static final int seven_segment_dot = 2130837520;
        public static final int seven_segment_e = 2130837521;
        public static final int seven_segment_fraction = 2130837522;
        public static final int seven_segment_minus = 2130837523;
        public static final int seven_segment_open_bracket = 2130837524;
    }

    public R() {
    }
}

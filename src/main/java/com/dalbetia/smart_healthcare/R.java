package com.dalbetia.smart_healthcare;

public final class R {
    private R() {
    }

    public static final class font {
        public static int nanum_square_b = 2131034112;
        public static int nanum_square_eb = 2131034113;
        public static int nanum_square_l = 2131034114;
        public static int nanum_square_r = 2131034115;

        private font() {
        }
    }

    public static final class style {
        public static int Theme_SmartHealthcare = 2131427343;
        public static int Theme_SmartHealthcareDialog = 2131427344;
        public static int Theme_SmartHealthcareSplash = 2131427345;

        private style() {
        }
    }

    public static final class dimen {
        public static int splash_icon_size = 2130903062;

        private dimen() {
        }
    }

    public static final class color {
        public static int black = 2130837506;
        public static int ic_launcher_background = 2130837509;
        public static int purple_200 = 2130837512;
        public static int purple_500 = 2130837513;
        public static int purple_700 = 2130837514;
        public static int splash_bg = 2130837515;
        public static int teal_200 = 2130837516;
        public static int teal_700 = 2130837517;
        public static int white = 2130837520;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131361793;

        private string() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2130968585;
        public static int ic_launcher_foreground = 2130968586;
        public static int ic_stat_name = 2130968587;
        public static int icon_alarm = 2130968588;
        public static int icon_app = 2130968589;
        public static int icon_calendar = 2130968591;
        public static int icon_change_position = 2130968592;
        public static int icon_change_position_popup_close = 2130968593;
        public static int icon_history = 2130968594;
        public static int icon_inquiry = 2130968595;
        public static int icon_left_arrow = 2130968596;
        public static int icon_noti = 2130968597;
        public static int icon_popup_close = 2130968598;
        public static int icon_setting = 2130968599;
        public static int icon_trend = 2130968600;
        public static int icon_warnin_clear_popup_close = 2130968601;
        public static int icon_warning_popup_close = 2130968602;
        public static int logo = 2130968603;
        public static int radio_off = 2130968617;
        public static int radio_on = 2130968618;
        public static int splash_icon_bg = 2130968619;

        private drawable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;

        private xml() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_foreground = 2131296257;
        public static int ic_launcher_round = 2131296258;

        private mipmap() {
        }
    }
}

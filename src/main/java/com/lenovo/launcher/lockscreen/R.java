package com.lenovo.launcher.lockscreen;

public final class R {
    public static final class anim {
        public static final int goto_wallpaper_fade_in = 2130968580;
        public static final int goto_wallpaper_fade_out = 2130968581;
        public static final int lockscreen_preview_zoom_in = 2130968583;
        public static final int lockscreen_preview_zoom_out = 2130968584;
    }

    public static final class bool {
        public static final int is_tablet;

        static {
            is_tablet = 2131492864;
        }
    }

    public static final class color {
        public static final int white_50_alpha = 2131165228;
        public static final int white_70_alpha = 2131165227;
        public static final int white_90_alpha = 2131165226;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230743;
        public static final int activity_vertical_margin = 2131230744;
        public static final int lock_battery_right_margin = 2131230752;
        public static final int lock_battery_top_margin = 2131230751;
        public static final int lock_clock_left_margin = 2131230749;
        public static final int lock_date_left_margin = 2131230748;
        public static final int lock_time_digit_height = 2131230753;
        public static final int lock_widget_item_bottom_margin = 2131230750;
        public static final int lock_words_left_margin = 2131230746;
        public static final int lock_words_right_margin = 2131230747;
        public static final int lock_words_top_margin = 2131230745;
        public static final int lockpattern_header_wrapper_padding = 2131230762;
        public static final int lockpattern_margin_left = 2131230763;
        public static final int lockpattern_margin_right = 2131230764;
        public static final int lockpattern_view_gap = 2131230765;
        public static final int lockpattern_wrapper_padding_bottom = 2131230761;
        public static final int lockpattern_wrapper_padding_top = 2131230760;
        public static final int text_size_date = 2131230759;
        public static final int text_size_words = 2131230758;
        public static final int unlockThreshold;
        public static final int unlock_array_anim_delta;
        public static final int unlock_array_margin_bottom = 2131230755;
        public static final int unlock_buttons_margin_bottom = 2131230756;

        static {
            unlockThreshold = 2131230754;
            unlock_array_anim_delta = 2131230757;
        }
    }

    public static final class drawable {
        public static final int clock_digit_0;
        public static final int clock_digit_1;
        public static final int clock_digit_1x;
        public static final int clock_digit_2;
        public static final int clock_digit_3;
        public static final int clock_digit_4;
        public static final int clock_digit_5;
        public static final int clock_digit_6;
        public static final int clock_digit_7;
        public static final int clock_digit_8;
        public static final int clock_digit_9;
        public static final int clock_digit_colon;
        public static final int clock_time_am = 2130837620;
        public static final int clock_time_pm = 2130837621;
        public static final int icon_charge;
        public static final int icon_message = 2130837772;
        public static final int icon_missedcall = 2130837773;
        public static final int lockscreen_pattern_button_bg = 2130837865;
        public static final int lockscreen_pattern_button_press_bg = 2130838362;
        public static final int translucent_background = 2130838360;
        public static final int transparent_background = 2130838361;
        public static final int unlock_arrow_left = 2130838233;
        public static final int unlock_arrow_right = 2130838234;
        public static final int unlock_arrow_up = 2130838235;
        public static final int unlock_camera_normal = 2130838236;
        public static final int unlock_dialer_normal = 2130838237;
        public static final int unlock_message_normal = 2130838238;
        public static final int unread_background = 2130838239;
        public static final int wallpaper_mask = 2130838254;

        static {
            clock_digit_0 = 2130837608;
            clock_digit_1 = 2130837609;
            clock_digit_1x = 2130837610;
            clock_digit_2 = 2130837611;
            clock_digit_3 = 2130837612;
            clock_digit_4 = 2130837613;
            clock_digit_5 = 2130837614;
            clock_digit_6 = 2130837615;
            clock_digit_7 = 2130837616;
            clock_digit_8 = 2130837617;
            clock_digit_9 = 2130837618;
            clock_digit_colon = 2130837619;
            icon_charge = 2130837764;
        }
    }

    public static final class id {
        public static final int background;
        public static final int batteryInfo;
        public static final int buttonGroup = 2131755263;
        public static final int button_bar = 2131755134;
        public static final int camera_button;
        public static final int cancel = 2131755264;
        public static final int cancel_button;
        public static final int choosePattern;
        public static final int chooseUnlockType;
        public static final int chooseWallpaper;
        public static final int clearDualLock;
        public static final int clock;
        public static final int closeSystemLockscreen;
        public static final int colon;
        public static final int confirmPattern;
        public static final int date;
        public static final int dialer_button;
        public static final int enable = 2131755265;
        public static final int enableLock;
        public static final int findWallpaper;
        public static final int header;
        public static final int header_wrapper = 2131755131;
        public static final int hour01;
        public static final int hour02;
        public static final int loading = 2131755139;
        public static final int lockCover;
        public static final int lockWidget = 2131755280;
        public static final int lockpattern_wrapper = 2131755130;
        public static final int lockscreen = 2131755260;
        public static final int lockscreenView;
        public static final int message_button;
        public static final int minute01;
        public static final int minute02;
        public static final int mirror_unlock;
        public static final int ok_button;
        public static final int pattern_view;
        public static final int slide_left_unlock;
        public static final int slide_up_unlock;
        public static final int startLockscreen;
        public static final int systemWallpaper;
        public static final int unlockPattern;
        public static final int unlockPatternClear;
        public static final int unlockPatternDesc;
        public static final int unlockPatternSetNew;
        public static final int unlockTypeName;
        public static final int unlock_buttons;
        public static final int unlock_left_array;
        public static final int unlock_right_array;
        public static final int unlock_up_array;
        public static final int unreadCallNum;
        public static final int unreadMessageNum;
        public static final int wallpaper;
        public static final int wallpaperMask = 2131755279;
        public static final int wallpaperTypeName;
        public static final int words;
        public static final int wordsEditor;
        public static final int wordsItem = 2131755275;
        public static final int wordsWrapper = 2131755282;

        static {
            background = 2131755261;
            batteryInfo = 2131755281;
            camera_button = 2131755300;
            cancel_button = 2131755135;
            choosePattern = 2131755258;
            chooseUnlockType = 2131755269;
            chooseWallpaper = 2131755267;
            clearDualLock = 2131755273;
            clock = 2131755285;
            closeSystemLockscreen = 2131755274;
            colon = 2131755288;
            confirmPattern = 2131755259;
            date = 2131755284;
            dialer_button = 2131755296;
            enableLock = 2131755266;
            findWallpaper = 2131755704;
            header = 2131755132;
            hour01 = 2131755286;
            hour02 = 2131755287;
            lockCover = 2131755295;
            lockscreenView = 2131755262;
            message_button = 2131755298;
            minute01 = 2131755289;
            minute02 = 2131755290;
            mirror_unlock = 2131755702;
            ok_button = 2131755136;
            pattern_view = 2131755133;
            slide_left_unlock = 2131755700;
            slide_up_unlock = 2131755701;
            startLockscreen = 2131755277;
            systemWallpaper = 2131755703;
            unlockPattern = 2131755271;
            unlockPatternClear = 2131755699;
            unlockPatternDesc = 2131755272;
            unlockPatternSetNew = 2131755698;
            unlockTypeName = 2131755270;
            unlock_buttons = 2131755291;
            unlock_left_array = 2131755292;
            unlock_right_array = 2131755294;
            unlock_up_array = 2131755293;
            unreadCallNum = 2131755297;
            unreadMessageNum = 2131755299;
            wallpaper = 2131755278;
            wallpaperTypeName = 2131755268;
            words = 2131755283;
            wordsEditor = 2131755276;
        }
    }

    public static final class integer {
        public static final int word_weight_left = 2131296257;
        public static final int word_weight_right = 2131296258;
    }

    public static final class layout {
        public static final int choose_pattern;
        public static final int confirm_pattern;
        public static final int goto_find_wallpaper = 2130903096;
        public static final int lockpattern_main;
        public static final int lockscreen_bg;
        public static final int lockscreen_pattern;
        public static final int lockscreen_preview = 2130903118;
        public static final int lockscreen_settings;
        public static final int lockscreen_view;

        static {
            choose_pattern = 2130903076;
            confirm_pattern = 2130903078;
            lockpattern_main = 2130903115;
            lockscreen_bg = 2130903116;
            lockscreen_pattern = 2130903117;
            lockscreen_settings = 2130903119;
            lockscreen_view = 2130903120;
        }
    }

    public static final class menu {
        public static final int popup_unlock_pattern_options;
        public static final int popup_unlock_types;
        public static final int popup_wallpaper_types;

        static {
            popup_unlock_pattern_options = 2131689473;
            popup_unlock_types = 2131689474;
            popup_wallpaper_types = 2131689475;
        }
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int application_name = 2131361963;
        public static final int clear_dual_lock = 2131361999;
        public static final int close_system_lockscreen = 2131362006;
        public static final int default_words;
        public static final int enable = 2131362017;
        public static final int enable_lockscreen = 2131361998;
        public static final int findWallpaper;
        public static final int findWallpaperDesc = 2131362013;
        public static final int lockpassword_choose_your_pattern_header;
        public static final int lockpassword_confirm_your_pattern_header;
        public static final int lockpattern_change_pattern_label = 2131361966;
        public static final int lockpattern_change_pin_label = 2131361967;
        public static final int lockpattern_cleared_text;
        public static final int lockpattern_confirm_button_text = 2131361979;
        public static final int lockpattern_continue_button_text = 2131361982;
        public static final int lockpattern_need_to_confirm;
        public static final int lockpattern_need_to_unlock = 2131361968;
        public static final int lockpattern_need_to_unlock_footer = 2131361969;
        public static final int lockpattern_need_to_unlock_wrong;
        public static final int lockpattern_need_to_unlock_wrong_footer = 2131361971;
        public static final int lockpattern_pattern_confirmed_header;
        public static final int lockpattern_pattern_entered_header = 2131361976;
        public static final int lockpattern_recording_incorrect_too_short;
        public static final int lockpattern_recording_inprogress;
        public static final int lockpattern_recording_intro_footer = 2131361973;
        public static final int lockpattern_recording_intro_header;
        public static final int lockpattern_restart_button_text = 2131361980;
        public static final int lockpattern_retry_button_text;
        public static final int lockpattern_saved_text;
        public static final int lockpattern_settings_change_pattern = 2131361991;
        public static final int lockpattern_settings_choose_pattern = 2131361990;
        public static final int lockpattern_settings_enable_power_button_instantly_locks = 2131361988;
        public static final int lockpattern_settings_enable_summary = 2131361985;
        public static final int lockpattern_settings_enable_tactile_feedback_title = 2131361987;
        public static final int lockpattern_settings_enable_title = 2131361984;
        public static final int lockpattern_settings_enable_visible_pattern_title = 2131361986;
        public static final int lockpattern_settings_help_how_to_record = 2131361992;
        public static final int lockpattern_settings_power_button_instantly_locks_summary = 2131361989;
        public static final int lockpattern_settings_title = 2131361983;
        public static final int lockpattern_too_many_failed_confirmation_attempts_footer = 2131361994;
        public static final int lockpattern_too_many_failed_confirmation_attempts_header = 2131361993;
        public static final int lockscreen = 2131362015;
        public static final int lockscreen_settings = 2131361997;
        public static final int no_wallpaper_error = 2131362016;
        public static final int preview = 2131362014;
        public static final int prompt_enable_float_window;
        public static final int prompt_select_none_for_unlock;
        public static final int start = 2131362000;
        public static final int systemWallpaper;
        public static final int unlock_pattern = 2131362018;
        public static final int unlock_pattern_clear = 2131362022;
        public static final int unlock_pattern_desc;
        public static final int unlock_pattern_saved;
        public static final int unlock_pattern_set_new = 2131362021;
        public static final int unlock_type = 2131362002;
        public static final int unlock_type_mirror;
        public static final int unlock_type_slide_left;
        public static final int unlock_type_slide_up;
        public static final int wallpaper = 2131362010;
        public static final int words = 2131362008;

        static {
            default_words = 2131362001;
            findWallpaper = 2131362012;
            lockpassword_choose_your_pattern_header = 2131361964;
            lockpassword_confirm_your_pattern_header = 2131361965;
            lockpattern_cleared_text = 2131361996;
            lockpattern_need_to_confirm = 2131361977;
            lockpattern_need_to_unlock_wrong = 2131361970;
            lockpattern_pattern_confirmed_header = 2131361978;
            lockpattern_recording_incorrect_too_short = 2131361975;
            lockpattern_recording_inprogress = 2131361974;
            lockpattern_recording_intro_header = 2131361972;
            lockpattern_retry_button_text = 2131361981;
            lockpattern_saved_text = 2131361995;
            prompt_enable_float_window = 2131362009;
            prompt_select_none_for_unlock = 2131362007;
            systemWallpaper = 2131362011;
            unlock_pattern_desc = 2131362019;
            unlock_pattern_saved = 2131362020;
            unlock_type_mirror = 2131362005;
            unlock_type_slide_left = 2131362003;
            unlock_type_slide_up = 2131362004;
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
        public static final int ButtonBarButton = 2131427349;
        public static final int Theme = 2131427347;
        public static final int Theme_Wallpaper = 2131427348;
    }
}

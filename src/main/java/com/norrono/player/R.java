package com.norrono.player;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131099681;

        public static int purple_200 = 2131100412;

        public static int purple_500 = 2131100413;

        public static int purple_700 = 2131100414;

        public static int teal_200 = 2131100427;

        public static int teal_700 = 2131100428;

        public static int white = 2131100431;
    }

    public static final class drawable {
        private drawable() {}

        public static int exo_controls_bottom_gradient = 2131230854;

        public static int exo_controls_fullscreen_enter = 2131230856;

        public static int exo_controls_play_pause_selector = 2131230861;

        public static int exo_controls_previous = 2131230862;

        public static int exo_controls_top_gradient = 2131230869;
    }

    public static final class id {
        private id() {}

        public static int back_button = 2131361881;

        public static int bottom_controls = 2131361889;

        public static int channel_category = 2131361908;

        public static int channel_info = 2131361909;

        public static int channel_logo = 2131361910;

        public static int channel_name = 2131361911;

        public static int channels_recycler_view = 2131361912;

        public static int exo_duration = 2131361994;

        public static int exo_fullscreen = 2131362000;

        public static int exo_play_pause = 2131362011;

        public static int exo_position = 2131362013;

        public static int exo_progress = 2131362015;

        public static int next_channel = 2131362171;

        public static int player_view = 2131362213;

        public static int previous_channel = 2131362218;

        public static int progress_bar = 2131362219;

        public static int settings_button = 2131362257;

        public static int swipe_refresh = 2131362301;

        public static int toolbar_title = 2131362338;

        public static int top_controls = 2131362341;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131558428;

        public static int activity_player = 2131558429;

        public static int custom_player_controls = 2131558431;

        public static int item_channel = 2131558458;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;

        public static int ic_launcher_adaptive_back = 2131689473;

        public static int ic_launcher_adaptive_fore = 2131689474;

        public static int ic_launcher_background = 2131689475;

        public static int ic_launcher_foreground = 2131689476;

        public static int ic_launcher_monochrome = 2131689477;

        public static int ic_launcher_round = 2131689478;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820572;

        public static int buffering = 2131820580;

        public static int channel_category_general = 2131820581;

        public static int channel_logo = 2131820582;

        public static int error_loading_channels = 2131820590;

        public static int invalid_stream_url = 2131820649;

        public static int loading_channels = 2131820651;

        public static int network_error = 2131820754;

        public static int no_channels = 2131820755;

        public static int play_channel = 2131820761;

        public static int playback_error = 2131820762;

        public static int refresh_channels = 2131820763;

        public static int channels_url = 2131820764;
    }

    public static final class style {
        private style() {}

        public static int Theme_TOFFETVPlayer = 2131886742;

        public static int Theme_TOFFETVPlayer_Fullscreen = 2131886743;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;

        public static int data_extraction_rules = 2132017153;

        public static int network_security_config = 2132017154;
    }
}

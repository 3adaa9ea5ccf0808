package com.lorvavik.mediaplayersdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int player_background_color = 2130903745;

        private attr() {
        }
    }

    public static final class color {
        public static final int ok_player_audio_bg = 2131034301;
        public static final int ok_player_audio_devide = 2131034302;
        public static final int ok_player_black = 2131034303;
        public static final int ok_player_blue = 2131034304;
        public static final int ok_player_refresh_message_color = 2131034305;
        public static final int ok_player_transparent = 2131034306;
        public static final int ok_player_white = 2131034307;
        public static final int ok_player_window_bg = 2131034308;
        public static final int ok_player_window_progress_bg = 2131034309;
        public static final int ok_player_window_view_bg = 2131034310;

        private color() {
        }
    }

    public static final class dimen {
        public static final int audio_info_text_size = 2131099728;
        public static final int audio_message_text_size = 2131099729;
        public static final int buffer_text_size = 2131099730;
        public static final int ok_media_controller_view_bottom_height = 2131100063;
        public static final int player_audio_view_margin_top = 2131100069;
        public static final int player_quality_text_height = 2131100070;
        public static final int player_quality_text_width = 2131100071;
        public static final int player_refresh_button_text_size = 2131100072;
        public static final int player_refresh_title_text_size = 2131100073;
        public static final int player_text_size = 2131100074;
        public static final int player_time_text_size = 2131100075;
        public static final int player_volume_icon_margin = 2131100076;
        public static final int player_volume_margin = 2131100077;
        public static final int player_volume_progress_height = 2131100078;
        public static final int player_volume_progress_width = 2131100079;
        public static final int player_volume_view_height = 2131100080;
        public static final int player_volume_view_width = 2131100081;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ok_player_audio_image = 2131165755;
        public static final int ok_player_audio_image_bg = 2131165756;
        public static final int ok_player_backward_icon = 2131165757;
        public static final int ok_player_brightness = 2131165758;
        public static final int ok_player_brightness_weak_icon = 2131165759;
        public static final int ok_player_enlarge_icon = 2131165760;
        public static final int ok_player_forward_icon = 2131165761;
        public static final int ok_player_logo = 2131165762;
        public static final int ok_player_pause_bottom_btn = 2131165763;
        public static final int ok_player_play_bottom_btn = 2131165764;
        public static final int ok_player_play_btn_small = 2131165765;
        public static final int ok_player_seek_bar_thumb = 2131165766;
        public static final int ok_player_seek_bar_thumb_press = 2131165767;
        public static final int ok_player_shrink_icon = 2131165768;
        public static final int ok_player_state_bg = 2131165769;
        public static final int ok_player_volume_icon = 2131165770;
        public static final int ok_player_volume_weak_icon = 2131165771;
        public static final int player_control_view_bg = 2131165773;
        public static final int player_progress_seek_view_progressbar = 2131165774;
        public static final int player_quality_select_item_bg = 2131165775;
        public static final int player_refresh_btn_bg = 2131165776;
        public static final int player_seek_bar_bg = 2131165777;
        public static final int player_seek_progress = 2131165778;
        public static final int player_seek_thumb_bg = 2131165779;
        public static final int player_wave_bottom = 2131165780;
        public static final int player_wave_bottom_img = 2131165781;
        public static final int player_wave_top = 2131165782;
        public static final int player_wave_top_img = 2131165783;
        public static final int player_window_bg = 2131165784;
        public static final int player_window_progress_bg = 2131165785;

        private drawable() {
        }
    }

    public static final class id {
        public static final int audio_album_tv = 2131230815;
        public static final int audio_image = 2131230816;
        public static final int audio_image_layout = 2131230817;
        public static final int audio_line = 2131230818;
        public static final int audio_music_tv = 2131230819;
        public static final int audio_name_tv = 2131230820;
        public static final int audio_singer_tv = 2131230821;
        public static final int audio_view = 2131230822;
        public static final int birghtness_layout = 2131230842;
        public static final int brightness_icon = 2131230850;
        public static final int brightness_progressbar = 2131230851;
        public static final int buffer_layout = 2131230857;
        public static final int buffering_text = 2131230858;
        public static final int center_view = 2131230869;
        public static final int container = 2131230904;
        public static final int controller = 2131230914;
        public static final int current_tv = 2131230918;
        public static final int error_layout = 2131230973;
        public static final int full_screen_btn = 2131231013;
        public static final int layout_bottom = 2131231112;
        public static final int logo = 2131231161;
        public static final int mobile_network_btn = 2131231175;
        public static final int mobile_network_layout = 2131231176;
        public static final int ok_player_quality_select_item = 2131231288;
        public static final int play_bottom_btn = 2131231348;
        public static final int player_wave_bottom = 2131231349;
        public static final int progress_arrow = 2131231357;
        public static final int progress_bar = 2131231358;
        public static final int progress_layout = 2131231361;
        public static final int quality_tv = 2131231399;
        public static final int refresh_button = 2131231409;
        public static final int seek_bar = 2131231492;
        public static final int speed_tv = 2131231513;
        public static final int state_view = 2131231538;
        public static final int target_time = 2131231580;
        public static final int thubmnail_image = 2131231609;
        public static final int time_divider = 2131231615;
        public static final int total_tv = 2131231632;
        public static final int video_view = 2131231715;
        public static final int volume_icon = 2131231726;
        public static final int volume_layout = 2131231727;
        public static final int volume_progressbar = 2131231728;

        private id() {
        }
    }

    public static final class layout {
        public static final int v_ok_audio_player_controll_view = 2131427624;
        public static final int v_ok_audio_view = 2131427625;
        public static final int v_ok_player = 2131427626;
        public static final int v_ok_player_brightness_view = 2131427627;
        public static final int v_ok_player_progress_seek_view = 2131427628;
        public static final int v_ok_player_state_view = 2131427629;
        public static final int v_ok_player_volum_view = 2131427630;
        public static final int v_ok_video_controll_view = 2131427631;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623963;
        public static final int ijkplayer_dummy = 2131623987;
        public static final int player_album_name = 2131624073;
        public static final int player_buffering = 2131624074;
        public static final int player_error = 2131624075;
        public static final int player_mobile_network_message = 2131624076;
        public static final int player_mobile_network_size = 2131624077;
        public static final int player_music_name = 2131624078;
        public static final int player_refresh = 2131624079;
        public static final int player_singer_name = 2131624080;

        private string() {
        }
    }

    public static final class style {
        public static final int ok_player_vertical_progressBar = 2131690199;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] MediaPlayer = {2130903745};
        public static final int MediaPlayer_player_background_color = 0;

        private styleable() {
        }
    }
}

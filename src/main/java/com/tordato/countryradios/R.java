package com.tordato.countryradios;

public abstract class R {

    public abstract static class anim {

        public static int slide_in_right = 2131034112;
        public static int slide_out_left = 2131034113;
    }

    public abstract static class bool {

        public static int cr_podcasts_enabled = 0x7f0e2000;
    }

    public abstract static class color {

        public static int v_advanced_color_highlight = 2131100710;
        public static int v_best_color_background = 2131100711;
        public static int v_best_color_dark = 2131100713;
        public static int v_best_color_highlight = 2131100714;
        public static int v_best_color_light = 2131100715;
        public static int very_black_overlay = 2131100717;
        public static int playable_now_playing = 2131111936;
    }

    public abstract static class dimen {

        public static int notification_image_corner_radius = 2131166146;
    }

    public abstract static class drawable {

        public static int cr_grid_action_back = 2131231203;
        public static int cr_grid_action_favorite = 2131231204;
        public static int cr_grid_action_favorite_filled = 2131231205;
        public static int dialog_rounded_background = 2131231215;
        public static int ic_status = 2131231453;
        public static int icon_favorites_white = 2131231464;
        public static int icon_listing_type_grid_selected = 2131231467;
        public static int icon_listing_type_grid_unselected = 2131231469;
        public static int icon_listing_type_list_selected = 2131231473;
        public static int icon_listing_type_list_unselected = 2131231475;
        public static int icon_player_favorite_no_v2 = 2131231479;
        public static int icon_player_favorite_yes_v2 = 2131231480;
        public static int icon_player_pause = 2131231481;
        public static int icon_player_play = 2131231482;
        public static int icon_player_remove_ads_v2 = 2131231483;
        public static int icon_podcasts_white = 2131231484;
        public static int icon_settings_white = 2131231488;
        public static int icon_stations_daynight = 2131231490;
        public static int icon_stations_white = 2131231492;
        public static int mytuner_vec_pause = 2131231779;
        public static int mytuner_vec_placeholder_stations = 2131231780;
        public static int mytuner_vec_play = 2131231781;
        public static int mytuner_vec_star = 2131231787;
        public static int mytuner_vec_star_filled = 2131231788;
        public static int player_mini_equalizer = 2131231815;
    }

    public abstract static class id {

        public static int action_favorite = 2131361855;
        public static int action_global_to_preferences = 2131361856;
        public static int action_global_to_reorder_favorites = 2131361857;
        public static int action_listing_type_grid = 2131361859;
        public static int action_listing_type_list = 2131361860;
        public static int action_play_1 = 2131361867;
        public static int action_play_2 = 2131361868;
        public static int action_play_3 = 2131361869;
        public static int action_play_4 = 2131361870;
        public static int action_search = 2131361871;
        public static int action_searchFragment_to_podcastDetailFragment = 2131361872;
        public static int action_searchResultsFullFragment_to_podcastDetailFragment = 2131361873;
        public static int action_tab_locals_to_tab_locals_near_me = 2131361875;
        public static int action_tab_locals_to_tab_locals_regions = 2131361876;
        public static int action_tab_world_to_worldPlayablesByCountryFragment = 2131361877;
        public static int action_tab_world_to_worldPlayablesByGenreFragment = 2131361878;
        public static int action_to_podcastDetailFragment = 2131361880;
        public static int action_to_regionDetailFragment = 2131361881;
        public static int action_to_searchFragment = 2131361882;
        public static int action_to_searchResultsFullFragment = 2131361883;
        public static int action_worldPlayablesByCountryFragment_to_worldPlayablesFilterListFragment = 2131361884;
        public static int action_worldPlayablesByGenreFragment_to_worldPlayablesFilterListFragment = 2131361885;
        public static int ad_container = 2131361892;
        public static int alarm_cta = 2131361949;
        public static int alarm_on_off = 2131361950;
        public static int alarm_time = 2131361951;
        public static int anim_is_playing_success = 2131361958;
        public static int anim_play_started_once = 2131361959;
        public static int app_description = 2131361964;
        public static int app_icon = 2131361965;
        public static int app_listen = 2131361966;
        public static int back_button = 2131378176;
        public static int banner_container = 2131362016;
        public static int btn_close = 2131362044;
        public static int btn_continue = 2131362047;
        public static int btn_first_time = 2131362049;
        public static int btn_first_time_wrapper = 2131362050;
        public static int btn_privacy_policy = 2131362052;
        public static int btn_settings = 2131362053;
        public static int btn_terms_conditions = 2131362055;
        public static int cancel = 2131362067;
        public static int clock_mode = 2131362107;
        public static int close_button = 2131362110;
        public static int container = 2131362119;
        public static int cr_bottombar = 2131362139;
        public static int cr_home_progress = 2131362143;
        public static int cr_home_tabs = 2131362144;
        public static int cr_home_tabs_container = 2131362145;
        public static int cr_home_view_pager = 2131362146;
        public static int cr_miniplayer_container = 2131362147;
        public static int cr_nav_graph_main = 2131362148;
        public static int cr_nav_search_graph = 2131362149;
        public static int cr_search_list_podcasts = 2131362154;
        public static int cr_search_list_stations = 2131362155;
        public static int cv_buy_app = 2131362161;
        public static int delete = 2131362168;
        public static int description = 2131362171;
        public static int drag_handle = 2131362195;
        public static int dynamic_header = 2131362197;
        public static int editList = 2131362203;
        public static int edit_text = 2131378177;
        public static int emptyMessage = 2131362209;
        public static int empty_content_shadow = 2131362210;
        public static int etSearch = 2131362221;
        public static int et_search = 2131362222;
        public static int fake_toolbar = 2131362235;
        public static int fl_buy_app_background = 2131362249;
        public static int fl_playable_icon_container = 2131362250;
        public static int fl_privacy_background = 2131362251;
        public static int fragment_container = 2131362255;
        public static int friday = 2131362257;
        public static int group_error_message = 2131362269;
        public static int group_player_error = 2131362270;
        public static int has_playable_group = 2131362275;
        public static int headerLayout = 2131362276;
        public static int ibBack = 2131362315;
        public static int ib_back = 2131362316;
        public static int ib_close = 2131362317;
        public static int ib_current_country = 2131362318;
        public static int ib_icon_fav = 2131362319;
        public static int ib_icon_more = 2131362320;
        public static int ib_icon_play = 2131362321;
        public static int ib_icon_pro = 2131362322;
        public static int ib_listing_type_grid = 2131362323;
        public static int ib_listing_type_list = 2131362324;
        public static int ib_search = 2131362325;
        public static int ib_sp_alarm = 2131362326;
        public static int ib_sp_chromecast = 2131362327;
        public static int ib_sp_detail_loading = 2131362328;
        public static int ib_sp_detail_play = 2131362329;
        public static int ib_sp_icon_close = 2131362330;
        public static int ib_sp_station_favs = 2131362331;
        public static int ib_sp_station_share = 2131362332;
        public static int icon = 2131362335;
        public static int invisible_clock = 2131362369;
        public static int item_arrow_icon = 2131362374;
        public static int item_stations_count = 2131362375;
        public static int item_title = 2131362376;
        public static int ivPodcastIcon = 2131362378;
        public static int iv_app_icon = 2131362380;
        public static int iv_blurred = 2131362381;
        public static int iv_icon = 2131362382;
        public static int iv_message_icon = 2131362386;
        public static int iv_play_1 = 2131362387;
        public static int iv_play_2 = 2131362388;
        public static int iv_play_3 = 2131362389;
        public static int iv_play_4 = 2131362390;
        public static int iv_playable_icon = 2131362392;
        public static int iv_price_background = 2131362393;
        public static int iv_rater_icon = 2131362394;
        public static int iv_sp_artwork = 2131362395;
        public static int iv_sp_station = 2131362397;
        public static int iv_subtitle_background = 2131362398;
        public static int iv_volume_down = 2131362399;
        public static int iv_volume_up = 2131362400;
        public static int listTitle = 2131362417;
        public static int list_actions_container = 2131362419;
        public static int list_title = 2131362422;
        public static int ll_station_controls = 2131362426;
        public static int ll_title_subtitle = 2131362427;
        public static int ll_volume_controls = 2131362428;
        public static int message = 2131362643;
        public static int minutes_label = 2131362648;
        public static int monday = 2131362652;
        public static int nav_host_fragment = 2131362759;
        public static int nested_scroll = 2131362768;
        public static int number = 2131362780;
        public static int ordering_bar = 2131362804;
        public static int parent_bottom = 2131362813;
        public static int parent_center_horizontal = 2131362814;
        public static int parent_center_vertical = 2131362815;
        public static int parent_end = 2131362816;
        public static int parent_mid_yy = 2131362818;
        public static int parent_start = 2131362819;
        public static int parent_top = 2131362820;
        public static int pbLoading = 2131362824;
        public static int pb_loading = 2131362826;
        public static int play_pause_button = 2131362830;
        public static int player_background = 2131362831;
        public static int player_error_background = 2131362832;
        public static int player_error_description = 2131362833;
        public static int player_error_icon = 2131362834;
        public static int player_error_text_background = 2131362835;
        public static int podcast_icon_wrapper = 2131362863;
        public static int price_strikethrough_effect = 2131362871;
        public static int progress_bar = 2131362876;
        public static int rater_stars_container = 2131362882;
        public static int real_clock = 2131362884;
        public static int region_arrow_icon = 2131362888;
        public static int region_stations_count = 2131362890;
        public static int region_title = 2131362891;
        public static int regionals_list_title = 2131362892;
        public static int regionsList = 2131362893;
        public static int resultsFullList = 2131362898;
        public static int resultsShortList = 2131362899;
        public static int rl_image_container = 2131362910;
        public static int rl_landscape_metadata = 2131362911;
        public static int rvEpisodes = 2131362916;
        public static int rvRadiosList = 2131362917;
        public static int rv_items = 2131362918;
        public static int rv_list = 2131362919;
        public static int rv_podcasts = 2131362920;
        public static int saturday = 2131362922;
        public static int save = 2131362923;
        public static int sb_playable_progress = 2131362927;
        public static int sb_volume = 2131362928;
        public static int screen_title = 2131362931;
        public static int scroll_view = 2131362936;
        public static int search_bar = 2131362941;
        public static int search_buttons_wrapper = 2131362943;
        public static int separator = 2131362959;
        public static int showMoreResults = 2131362965;
        public static int sleep_timer_duration = 2131362975;
        public static int snackbar_root = 2131362980;
        public static int song_info_wrapper = 2131362985;
        public static int sp_rl_progress_container = 2131362987;
        public static int spinning_ad_container = 2131362992;
        public static int splash_app_name = 2131362993;
        public static int splash_icon = 2131362994;
        public static int stopping_at = 2131363017;
        public static int subtitle = 2131363022;
        public static int sunday = 2131363024;
        public static int tab_favorites = 2131363029;
        public static int tab_locals = 2131363031;
        public static int tab_locals_regions = 2131363033;
        public static int tab_nationals = 2131363034;
        public static int tab_podcasts = 2131363035;
        public static int tab_preferences = 2131363036;
        public static int tab_world = 2131363038;
        public static int text_container = 2131363067;
        public static int text_container_background = 2131363068;
        public static int thursday = 2131363081;
        public static int title = 2131363084;
        public static int title_container = 2131363086;
        public static int toolbar = 2131363090;
        public static int tuesday = 2131363109;
        public static int tvEmptyMessage = 2131363110;
        public static int tvMessage = 2131363111;
        public static int tvPodcastDescription = 2131363112;
        public static int tvRequestMessage = 2131363113;
        public static int tv_badge_limited_background = 2131363114;
        public static int tv_duration = 2131363116;
        public static int tv_elapsed = 2131363117;
        public static int tv_empty = 2131363118;
        public static int tv_error = 2131363119;
        public static int tv_error_message = 2131363120;
        public static int tv_formatted_price = 2131363121;
        public static int tv_formatted_price_without_discount = 2131363122;
        public static int tv_lorem_ipsum = 2131363123;
        public static int tv_message = 2131363124;
        public static int tv_play_1 = 2131363129;
        public static int tv_play_2 = 2131363130;
        public static int tv_play_3 = 2131363131;
        public static int tv_play_4 = 2131363132;
        public static int tv_rater_no = 2131363134;
        public static int tv_rater_question = 2131363135;
        public static int tv_rater_yes = 2131363136;
        public static int tv_sp_detail_song_title = 2131363137;
        public static int tv_sp_detail_subtitle = 2131363138;
        public static int tv_sp_detail_title = 2131363139;
        public static int tv_subtitle = 2131363140;
        public static int tv_subtitle_premium = 2131363141;
        public static int tv_title = 2131363143;
        public static int tv_title_premium = 2131363144;
        public static int tv_win_sound_equalizer = 2131363145;
        public static int tv_win_without_visual_ads = 2131363146;
        public static int webview = 2131363167;
        public static int wednesday = 2131363168;
        public static int weekdays = 2131363169;
    }

    public abstract static class integer {

        public static int v_best_span_total = 2131427396;
    }

    public abstract static class layout {

        public static int activity_rater = 2131558432;
        public static int activity_settings_dialog = 2131558433;
        public static int activity_sliding_player = 2131558434;
        public static int activity_splash_cr = 2131558435;
        public static int cr_activity_main = 2131558467;
        public static int cr_fragment_buy_premium = 2131558469;
        public static int cr_fragment_favorites_recents = 2131558470;
        public static int cr_fragment_home = 2131558471;
        public static int cr_fragment_home_tab_item = 2131558472;
        public static int cr_fragment_list_with_stations_count = 2131558473;
        public static int cr_fragment_miniplayer_v2 = 2131558474;
        public static int cr_fragment_near_me = 2131558475;
        public static int cr_fragment_near_me_with_search = 2131558476;
        public static int cr_fragment_playables_list = 2131558477;
        public static int cr_fragment_podcast_detail = 2131558478;
        public static int cr_fragment_podcasts = 2131558479;
        public static int cr_fragment_region_detail = 2131558480;
        public static int cr_fragment_regions_list = 2131558481;
        public static int cr_fragment_reorder_favorites = 2131558482;
        public static int cr_fragment_search = 2131558483;
        public static int cr_fragment_search_results_full = 2131558484;
        public static int cr_fragment_search_results_short = 2131558485;
        public static int cr_fragment_world_playables = 2131558487;
        public static int cr_fragment_world_playables_filter_list = 2131558488;
        public static int cr_include_list_format = 2131558489;
        public static int cr_item_reorder_favorites = 2131558492;
        public static int cr_item_with_station_count = 2131558493;
        public static int cr_item_world_playables_category = 2131558494;
        public static int cr_main_header_without_logo = 2131558495;
        public static int cr_podcast_episode = 2131558496;
        public static int cr_regions_item = 2131558497;
        public static int cr_search_header_without_logo = 2131558498;
        public static int dialog_data_collection_warning = 2131558518;
        public static int dialog_remote_survey = 2131558519;
        public static int dialog_request_alarm_permissions = 2131558520;
        public static int fragment_rater_enjoy = 2131558526;
        public static int fragment_rater_rate = 2131558527;
        public static int loading_placeholder = 2131558546;
        public static int native_ad = 2131558678;
        public static int notification_playable_suggestions_collapsed = 2131558686;
        public static int notification_playable_suggestions_expanded = 2131558687;
        public static int preference_alarm = 2131558710;
        public static int preference_sleep_timer = 2131558721;
        public static int preference_sleep_timer_dialog = 2131558722;
        public static int v_best_ad_item = 2131558737;
        public static int v_best_grid_item = 2131558738;
        public static int v_best_list_item = 2131558739;
        public static int v_best_native_ad_small_v4 = 2131558740;
    }

    public abstract static class menu {

        public static int cr_menu_filter_radios = 2131689473;
        public static int cr_menu_lists_only = 2131689474;
        public static int cr_menu_region_detail = 2131689475;
        public static int v_podcast_menu = 2131689478;
    }

    public abstract static class navigation {

        public static int cr_nav_graph_main = 0x7f162001;
    }

    public abstract static class raw {

        public static int miniplayer_bars_off = 2131952110;
        public static int miniplayer_bars_on = 2131952111;
    }

    public abstract static class string {

        public static int TRANS_CONTINUE = 2132017219;
        public static int TRANS_COUNT_LABEL_STATIONS = 2132017220;
        public static int TRANS_DATABASE_ERROR = 2132017226;
        public static int TRANS_DRAWER_ROW_FAVORITES = 2132017242;
        public static int TRANS_DRAWER_ROW_PODCASTS = 2132017248;
        public static int TRANS_DRAWER_ROW_STATIONS = 2132017251;
        public static int TRANS_EQUALIZER = 2132017270;
        public static int TRANS_EQUALIZER_OFF = 2132017276;
        public static int TRANS_FAVORITE_ADD_PROMPT = 2132017282;
        public static int TRANS_FAVORITE_DELETED = 2132017283;
        public static int TRANS_FAVORITE_DELETED_UNDO = 2132017284;
        public static int TRANS_GENERAL_LIST_EMPTY = 2132017305;
        public static int TRANS_GENERAL_NO_RESULTS = 2132017310;
        public static int TRANS_GENERAL_OK = 2132017312;
        public static int TRANS_HOME_EMPTY_FAVORITES = 2132017335;
        public static int TRANS_HOME_EMPTY_NEAR_ME = 2132017336;
        public static int TRANS_HOME_EMPTY_RECENTS = 2132017337;
        public static int TRANS_HOME_HEADER_FAVORITES = 2132017338;
        public static int TRANS_HOME_HEADER_RECENTS = 2132017340;
        public static int TRANS_HOME_HEADER_RECOMMENDED = 2132017341;
        public static int TRANS_LIST_RETRY = 2132017354;
        public static int TRANS_LOGIN_ERROR_UNKNOWN = 2132017360;
        public static int TRANS_LOGOUT_CONFIRMATION_NO = 2132017372;
        public static int TRANS_LOGOUT_CONFIRMATION_YES = 2132017373;
        public static int TRANS_MENU_ROW_STATIONS_COUNTRY = 2132017377;
        public static int TRANS_MENU_ROW_STATIONS_GENRE = 2132017378;
        public static int TRANS_MORE_THAN_RADIO_STATIONS = 2132017391;
        public static int TRANS_NEAR_ME_DESCRIPTION = 2132017393;
        public static int TRANS_NEAR_ME_HINT = 2132017394;
        public static int TRANS_NETWORK_ERROR = 2132017399;
        public static int TRANS_PODCASTS_EPISODES_EMPTY = 2132017443;
        public static int TRANS_POPUP_PRIVACY_BODY = 2132017450;
        public static int TRANS_POPUP_PRIVACY_SUBTITLE = 2132017452;
        public static int TRANS_PREF_ALARM_LAST_RADIO = 2132017454;
        public static int TRANS_PREF_ALARM_SELECT_LAST_RADIO = 2132017456;
        public static int TRANS_PREF_BATTERY_SETTINGS_NOT_RESTRICTED = 2132017462;
        public static int TRANS_PREF_BATTERY_SETTINGS_RESTRICTED = 2132017463;
        public static int TRANS_PREF_PRO = 2132017485;
        public static int TRANS_PREF_SLEEP_TIMER = 2132017490;
        public static int TRANS_PREF_SLEEP_TIMER_SUMMARY = 2132017491;
        public static int TRANS_UPDATING_CONTENT = 2132017589;
        public static int TRANS_WEEKDAY_FRIDAY = 2132017600;
        public static int TRANS_WEEKDAY_MONDAY = 2132017601;
        public static int TRANS_WEEKDAY_SATURDAY = 2132017602;
        public static int TRANS_WEEKDAY_SUNDAY = 2132017603;
        public static int TRANS_WEEKDAY_THURSDAY = 2132017604;
        public static int TRANS_WEEKDAY_TUESDAY = 2132017605;
        public static int TRANS_WEEKDAY_WEDNESDAY = 2132017606;
        public static int TRANS_WELCOME_COUNTRY_RADIOS = 2132017608;
        public static int app_header_name = 2132017702;
        public static int app_links_host = 2132018496;
        public static int app_name = 2132017703;
        public static int cr_default_country = 2132017823;
        public static int cyvonex_app_id = 2132018432;
        public static int facebook_app_id = 2132017861;
        public static int facebook_client_token = 2132017862;
        public static int favorite_add = 2132033536;
        public static int favorite_remove = 2132033537;
        public static int pref_cat_key_start_settings = 2132018134;
        public static int pref_key_alarm = 2132018137;
        public static int pref_key_alarm_custom_widget = 2132018138;
        public static int pref_key_alarm_days = 2132018139;
        public static int pref_key_alarm_radio = 2132018140;
        public static int pref_key_alarm_time = 2132018141;
        public static int pref_key_app_version = 2132018142;
        public static int pref_key_battery_restriction = 2132018144;
        public static int pref_key_best_list_is_grid = 2132018145;
        public static int pref_key_buy_pro = 2132018148;
        public static int pref_key_clock_mode = 2132018149;
        public static int pref_key_consent_sdk = 2132018150;
        public static int pref_key_default_country = 2132018152;
        public static int pref_key_eq = 2132018153;
        public static int pref_key_night_mode = 2132018165;
        public static int pref_key_other_home_tab_key = 2132018170;
        public static int pref_key_sleep_timer_custom_widget = 2132018187;
        public static int pref_key_sleep_timer_duration = 2132018188;
        public static int pref_key_sleep_timer_radio = 2132018189;
        public static int pref_key_sleep_timer_started_timestamp = 2132018190;
        public static int search_podcasts = 2132033538;
        public static int search_stations = 2132033539;
        public static int suggestions_title = 0x7f142000;
    }

    public abstract static class style {

        public static int BestAlertDialog = 2132083024;
        public static int BuyPremiumDialogStyle = 2132083029;
        public static int SettingsDayNightDialog = 2132083145;
    }

    public abstract static class xml {

        public static int preferences = 0x7f162000;
        public static int preferences_alarm_only = 2132168705;
        public static int remote_config_defaults = 2132148228;
    }
}

package com.ralmelin.musicplayer;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131034114;

    public static int brand_gradient_end = 2131034115;

    public static int brand_gradient_start = 2131034116;

    public static int brand_mark = 2131034117;

    public static int splash_background = 2131034165;

    public static int white = 2131034168;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_add = 2131165220;

    public static int ic_album = 2131165221;

    public static int ic_arrow_back = 2131165222;

    public static int ic_arrow_downward = 2131165223;

    public static int ic_arrow_upward = 2131165224;

    public static int ic_artist = 2131165225;

    public static int ic_check = 2131165232;

    public static int ic_chevron_right = 2131165233;

    public static int ic_close = 2131165234;

    public static int ic_delete = 2131165235;

    public static int ic_drag_handle = 2131165236;

    public static int ic_edit = 2131165237;

    public static int ic_equalizer = 2131165238;

    public static int ic_expand_more = 2131165239;

    public static int ic_favorite = 2131165240;

    public static int ic_favorite_border = 2131165241;

    public static int ic_folder = 2131165242;

    public static int ic_grid_view = 2131165243;

    public static int ic_home = 2131165244;

    public static int ic_info = 2131165245;

    public static int ic_launcher_background = 2131165246;

    public static int ic_launcher_foreground = 2131165247;

    public static int ic_library_music = 2131165248;

    public static int ic_menu = 2131165249;

    public static int ic_more_vert = 2131165250;

    public static int ic_music_note = 2131165251;

    public static int ic_pause = 2131165252;

    public static int ic_play = 2131165253;

    public static int ic_playlist_add = 2131165254;

    public static int ic_playlist_play = 2131165255;

    public static int ic_queue_music = 2131165256;

    public static int ic_repeat = 2131165257;

    public static int ic_repeat_one = 2131165258;

    public static int ic_search = 2131165259;

    public static int ic_settings = 2131165260;

    public static int ic_shield = 2131165261;

    public static int ic_shuffle = 2131165262;

    public static int ic_skip_next = 2131165263;

    public static int ic_skip_previous = 2131165264;

    public static int ic_sort = 2131165265;

    public static int ic_speed = 2131165266;

    public static int ic_splash_icon = 2131165267;

    public static int ic_timer = 2131165268;

    public static int ic_view_list = 2131165269;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;
  }

  public static final class plurals {
    private plurals() {}

    public static int albums_count = 2131558400;

    public static int artists_count = 2131558401;

    public static int playlists_count = 2131558402;

    public static int songs_count = 2131558403;
  }

  public static final class string {
    private string() {}

    public static int action_add_to_playlist = 2131689472;

    public static int action_add_to_queue = 2131689473;

    public static int action_back = 2131689474;

    public static int action_cancel = 2131689475;

    public static int action_close = 2131689476;

    public static int action_create = 2131689477;

    public static int action_delete = 2131689478;

    public static int action_details = 2131689479;

    public static int action_go_to_album = 2131689480;

    public static int action_go_to_artist = 2131689481;

    public static int action_menu = 2131689482;

    public static int action_more = 2131689483;

    public static int action_play_next = 2131689484;

    public static int action_remove = 2131689485;

    public static int action_rename = 2131689486;

    public static int action_save = 2131689487;

    public static int action_share = 2131689488;

    public static int action_sort = 2131689489;

    public static int action_view_as_grid = 2131689490;

    public static int action_view_as_list = 2131689491;

    public static int app_name = 2131689495;

    public static int delete_playlist_body = 2131689508;

    public static int delete_playlist_title = 2131689509;

    public static int equalizer = 2131689511;

    public static int equalizer_bass_boost = 2131689512;

    public static int equalizer_enable = 2131689513;

    public static int equalizer_loudness = 2131689514;

    public static int equalizer_preset = 2131689515;

    public static int equalizer_unsupported = 2131689516;

    public static int equalizer_virtualizer = 2131689517;

    public static int favorite = 2131689544;

    public static int favorites = 2131689545;

    public static int library_empty_body = 2131689551;

    public static int library_empty_title = 2131689552;

    public static int most_played = 2131689625;

    public static int nav_home = 2131689626;

    public static int nav_library = 2131689627;

    public static int nav_search = 2131689628;

    public static int nav_settings = 2131689629;

    public static int new_playlist = 2131689631;

    public static int next = 2131689632;

    public static int nothing_playing = 2131689634;

    public static int now_playing = 2131689635;

    public static int pause = 2131689636;

    public static int permission_body = 2131689637;

    public static int permission_denied_body = 2131689638;

    public static int permission_grant = 2131689639;

    public static int permission_open_settings = 2131689640;

    public static int permission_title = 2131689641;

    public static int play = 2131689642;

    public static int play_all = 2131689643;

    public static int playback_channel_description = 2131689644;

    public static int playback_channel_name = 2131689645;

    public static int playback_speed = 2131689646;

    public static int playing_from = 2131689647;

    public static int playlist_name = 2131689648;

    public static int playlists_empty_body = 2131689649;

    public static int playlists_empty_title = 2131689650;

    public static int previous = 2131689651;

    public static int queue = 2131689652;

    public static int queue_empty = 2131689653;

    public static int recently_added = 2131689656;

    public static int recently_played = 2131689657;

    public static int reorder = 2131689658;

    public static int repeat = 2131689659;

    public static int search_empty = 2131689660;

    public static int search_hint = 2131689661;

    public static int settings_about = 2131689663;

    public static int settings_appearance = 2131689664;

    public static int settings_dynamic_color = 2131689665;

    public static int settings_dynamic_color_summary = 2131689666;

    public static int settings_gapless = 2131689667;

    public static int settings_library = 2131689668;

    public static int settings_min_duration = 2131689669;

    public static int settings_pause_on_disconnect = 2131689670;

    public static int settings_playback = 2131689671;

    public static int settings_privacy = 2131689672;

    public static int settings_privacy_body = 2131689673;

    public static int settings_privacy_summary = 2131689674;

    public static int settings_rescan = 2131689675;

    public static int settings_resume_on_start = 2131689676;

    public static int settings_resume_on_start_summary = 2131689677;

    public static int settings_skip_silence = 2131689678;

    public static int settings_theme = 2131689679;

    public static int settings_theme_black = 2131689680;

    public static int settings_theme_dark = 2131689681;

    public static int settings_theme_light = 2131689682;

    public static int settings_theme_system = 2131689683;

    public static int settings_version = 2131689684;

    public static int shuffle = 2131689685;

    public static int shuffle_all = 2131689686;

    public static int sleep_timer = 2131689687;

    public static int sleep_timer_active = 2131689688;

    public static int sleep_timer_end_of_track = 2131689689;

    public static int sleep_timer_off = 2131689690;

    public static int sort_ascending = 2131689692;

    public static int sort_descending = 2131689693;

    public static int tab_albums = 2131689700;

    public static int tab_artists = 2131689701;

    public static int tab_folders = 2131689702;

    public static int tab_playlists = 2131689703;

    public static int tab_songs = 2131689704;

    public static int unknown_album = 2131689708;

    public static int unknown_artist = 2131689709;

    public static int up_next = 2131689710;

    public static int widget_compact_description = 2131689711;

    public static int widget_compact_name = 2131689712;

    public static int widget_full_player_description = 2131689713;

    public static int widget_full_player_name = 2131689714;

    public static int widget_up_next_description = 2131689715;

    public static int widget_up_next_name = 2131689716;
  }

  public static final class style {
    private style() {}

    public static int Theme_MusicPlayer = 2131755061;

    public static int Theme_MusicPlayer_Splash = 2131755062;
  }

  public static final class xml {
    private xml() {}

    public static int automotive_app_desc = 2131886080;

    public static int backup_rules = 2131886081;

    public static int compact_widget_info = 2131886082;

    public static int data_extraction_rules = 2131886083;

    public static int full_player_widget_info = 2131886084;

    public static int up_next_widget_info = 2131886085;
  }
}

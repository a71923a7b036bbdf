/*
 * Holds a flat table of int constants, one per name, with no methods or logic. Names appear in
 * strict ASCII order, so uppercase letters sort before the underscore and digit suffixes sort as
 * text. Each value is larger than the one above it, which also makes every value distinct. Because
 * each field is static final with a constant initializer, Java copies the number into any class
 * that reads it at compile time, so a changed value reaches those readers only after they are
 * recompiled as well.
 */
package com.quarivex.hdplayer;

 /**
  * Declared final, so nothing can subclass it. No constructor is written, so the default public
  * one remains, and an instance would add nothing because every member is static.
  */
 public final class ViewIds {

  /**
   * Smallest value in the table at 2131427348; the last field sits 642 higher at 2131427990, and
   * both stay below the int maximum of 2147483647.
   */
  public static final int accessibility_action_clickable_span = 2131427348;

  /**
   * The 32 numbered entries from here fill 2131427349 to 2131427380 without a gap. Their suffixes
   * sort as text: 0, 1, 10 through 19, then 2, 20 through 29, 3, 30, 31, and finally 4 to 9.
   */
  public static final int accessibility_custom_action_0 = 2131427349;

  public static final int accessibility_custom_action_1 = 2131427350;

  public static final int accessibility_custom_action_10 = 2131427351;

  public static final int accessibility_custom_action_11 = 2131427352;

  public static final int accessibility_custom_action_12 = 2131427353;

  public static final int accessibility_custom_action_13 = 2131427354;

  public static final int accessibility_custom_action_14 = 2131427355;

  public static final int accessibility_custom_action_15 = 2131427356;

  public static final int accessibility_custom_action_16 = 2131427357;

  public static final int accessibility_custom_action_17 = 2131427358;

  public static final int accessibility_custom_action_18 = 2131427359;

  public static final int accessibility_custom_action_19 = 2131427360;

  /**
   * Suffix 2 lands after 19, so its value 2131427361 is 12 above _0's 2131427349, not 2 above;
   * adding a suffix to _0's value does not give that entry's value.
   */
  public static final int accessibility_custom_action_2 = 2131427361;

  public static final int accessibility_custom_action_20 = 2131427362;

  public static final int accessibility_custom_action_21 = 2131427363;

  public static final int accessibility_custom_action_22 = 2131427364;

  public static final int accessibility_custom_action_23 = 2131427365;

  public static final int accessibility_custom_action_24 = 2131427366;

  public static final int accessibility_custom_action_25 = 2131427367;

  public static final int accessibility_custom_action_26 = 2131427368;

  public static final int accessibility_custom_action_27 = 2131427369;

  public static final int accessibility_custom_action_28 = 2131427370;

  public static final int accessibility_custom_action_29 = 2131427371;

  public static final int accessibility_custom_action_3 = 2131427372;

  public static final int accessibility_custom_action_30 = 2131427373;

  public static final int accessibility_custom_action_31 = 2131427374;

  /**
   * Suffixes 4 through 9 close the run in numeric order because single digits already sort
   * correctly among themselves; _9 ends it at 2131427380.
   */
  public static final int accessibility_custom_action_4 = 2131427375;

  public static final int accessibility_custom_action_5 = 2131427376;

  public static final int accessibility_custom_action_6 = 2131427377;

  public static final int accessibility_custom_action_7 = 2131427378;

  public static final int accessibility_custom_action_8 = 2131427379;

  public static final int accessibility_custom_action_9 = 2131427380;

  /**
   * The digit 0 sorts before the underscore, so this name comes ahead of action_bar. Its value is
   * 1 above _9's, but action_bar then skips 2131427382, and gaps like that recur through the rest
   * of the table.
   */
  public static final int action0 = 2131427381;

  public static final int action_bar = 2131427383;

  public static final int action_bar_activity_content = 2131427384;

  public static final int action_bar_container = 2131427385;

  public static final int action_bar_root = 2131427386;

  public static final int action_bar_spinner = 2131427387;

  public static final int action_bar_subtitle = 2131427388;

  public static final int action_bar_title = 2131427389;

  public static final int action_container = 2131427390;

  public static final int action_context_bar = 2131427391;

  public static final int action_divider = 2131427392;

  /**
   * A jump of 4 from action_divider's 2131427392; with gaps like this, no constant can be derived
   * from a neighbour by arithmetic.
   */
  public static final int action_image = 2131427396;

  public static final int action_menu_divider = 2131427397;

  public static final int action_menu_presenter = 2131427398;

  public static final int action_mode_bar = 2131427399;

  public static final int action_mode_bar_stub = 2131427400;

  public static final int action_mode_close_button = 2131427401;

  public static final int action_text = 2131427402;

  /**
   * Placed after every action_ name because the underscore (95) sorts before lowercase s (115).
   */
  public static final int actions = 2131427403;

  public static final int activity_chooser_view_content = 2131427405;

  public static final int add = 2131427407;

  public static final int alertTitle = 2131427410;

  public static final int always = 2131427412;

  /**
   * A jump of 5 from always at 2131427412, and blocking below jumps a further 12.
   */
  public static final int async = 2131427417;

  public static final int blocking = 2131427429;

  public static final int bottom = 2131427431;

  public static final int bright = 2131427433;

  public static final int browser_actions_header_text = 2131427443;

  public static final int browser_actions_menu_item_icon = 2131427444;

  public static final int browser_actions_menu_item_text = 2131427445;

  public static final int browser_actions_menu_items = 2131427446;

  public static final int browser_actions_menu_view = 2131427447;

  public static final int btn_close = 2131427448;

  /**
   * The btn_ names span 2131427448 to 2131427461 but skip five values in between, so they do not
   * form a continuous range.
   */
  public static final int btn_forward10 = 2131427449;

  public static final int btn_fullScr = 2131427450;

  public static final int btn_mute = 2131427452;

  public static final int btn_playPause = 2131427455;

  /**
   * Exactly 1 above btn_playPause's 2131427455, because the bare name sorts first and no other
   * name falls between them.
   */
  public static final int btn_playPause2 = 2131427456;

  public static final int btn_ratio = 2131427457;

  public static final int btn_replay10 = 2131427458;

  public static final int btn_setting = 2131427461;

  public static final int buttonPanel = 2131427463;

  public static final int cancel_action = 2131427465;

  public static final int cast_container = 2131427468;

  public static final int checkbox = 2131427475;

  public static final int checked = 2131427476;

  public static final int chronometer = 2131427479;

  public static final int content = 2131427488;

  public static final int contentPanel = 2131427489;

  public static final int custom = 2131427502;

  public static final int customPanel = 2131427503;

  public static final int dataUsage = 2131427507;

  public static final int decor_content_parent = 2131427509;

  public static final int default_activity_button = 2131427510;

  public static final int dialog_button = 2131427533;

  public static final int duration = 2131427541;

  public static final int edit_query = 2131427542;

  public static final int end = 2131427543;

  public static final int end_padder = 2131427544;

  public static final int error_text = 2131427548;

  /**
   * Starts a gap-free block: the 24 exo_ names take 2131427551 through 2131427574 one apart, and
   * the two expand names below carry the run on to 2131427576.
   */
  public static final int exo_ad_overlay = 2131427551;

  public static final int exo_artwork = 2131427552;

  public static final int exo_buffering = 2131427553;

  public static final int exo_content_frame = 2131427554;

  public static final int exo_controller = 2131427555;

  public static final int exo_controller_placeholder = 2131427556;

  public static final int exo_duration = 2131427557;

  public static final int exo_error_message = 2131427558;

  public static final int exo_ffwd = 2131427559;

  public static final int exo_next = 2131427560;

  public static final int exo_overlay = 2131427561;

  public static final int exo_pause = 2131427562;

  public static final int exo_play = 2131427563;

  public static final int exo_position = 2131427564;

  public static final int exo_prev = 2131427565;

  public static final int exo_progress = 2131427566;

  public static final int exo_progress_placeholder = 2131427567;

  public static final int exo_repeat_toggle = 2131427568;

  public static final int exo_rew = 2131427569;

  public static final int exo_shuffle = 2131427570;

  public static final int exo_shutter = 2131427571;

  public static final int exo_subtitles = 2131427572;

  public static final int exo_track_selection_view = 2131427573;

  public static final int exo_vr = 2131427574;

  public static final int expand_activities_button = 2131427575;

  /**
   * Sorts after expand_activities_button because the underscore (95) comes before lowercase e
   * (101).
   */
  public static final int expanded_menu = 2131427576;

  public static final int fill = 2131427583;

  public static final int fit = 2131427588;

  public static final int fixed_height = 2131427591;

  public static final int fixed_width = 2131427592;

  public static final int foot = 2131427593;

  public static final int forever = 2131427595;

  public static final int gone = 2131427598;

  public static final int group_divider = 2131427601;

  public static final int head = 2131427629;

  public static final int home = 2131427632;

  public static final int icon = 2131427635;

  public static final int icon_group = 2131427637;

  public static final int image = 2131427640;

  public static final int image_bright = 2131427642;

  public static final int image_volume = 2131427643;

  public static final int info = 2131427646;

  public static final int invisible = 2131427652;

  public static final int italic = 2131427653;

  public static final int left = 2131427692;

  public static final int line1 = 2131427694;

  /**
   * The table holds no line2, so line3 is only 1 above line1's 2131427694.
   */
  public static final int line3 = 2131427695;

  /**
   * Uppercase M (77) sorts before the underscore, so listMode at 2131427696 comes ahead of
   * list_item at 2131427697.
   */
  public static final int listMode = 2131427696;

  public static final int list_item = 2131427697;

  /**
   * Uppercase V sorts before lowercase d, which puts this name ahead of media_actions, whose value
   * 2131427739 is 11 higher.
   */
  public static final int meView = 2131427728;

  public static final int media_actions = 2131427739;

  public static final int message = 2131427740;

  public static final int multiply = 2131427772;

  public static final int never = 2131427786;

  public static final int none = 2131427788;

  public static final int normal = 2131427789;

  public static final int notification_background = 2131427790;

  public static final int notification_main_column = 2131427791;

  public static final int notification_main_column_container = 2131427792;

  public static final int off = 2131427793;

  public static final int on = 2131427794;

  public static final int packed = 2131427799;

  public static final int parent = 2131427803;

  public static final int parentPanel = 2131427804;

  public static final int percent = 2131427815;

  public static final int position = 2131427825;

  /**
   * The four progress_ names hold four consecutive values, 2131427828 to 2131427831, in the order
   * bright, circular, horizontal, volume.
   */
  public static final int progress_bright = 2131427828;

  public static final int progress_circular = 2131427829;

  public static final int progress_horizontal = 2131427830;

  public static final int progress_volume = 2131427831;

  public static final int radio = 2131427833;

  public static final int resize = 2131427838;

  public static final int right = 2131427839;

  public static final int right_icon = 2131427840;

  public static final int right_side = 2131427841;

  public static final int screen = 2131427855;

  public static final int scrollIndicatorDown = 2131427857;

  public static final int scrollIndicatorUp = 2131427858;

  public static final int scrollView = 2131427859;

  public static final int search_badge = 2131427862;

  public static final int search_bar = 2131427863;

  public static final int search_button = 2131427864;

  public static final int search_close_btn = 2131427865;

  public static final int search_edit_frame = 2131427866;

  public static final int search_go_btn = 2131427867;

  public static final int search_mag_icon = 2131427868;

  /**
   * The value 2131427870 skips 2131427869 after search_mag_icon, ending the search_ run that was
   * consecutive from 2131427862.
   */
  public static final int search_plate = 2131427870;

  public static final int search_src_text = 2131427871;

  public static final int search_voice_btn = 2131427872;

  public static final int seeker = 2131427876;

  public static final int select_dialog_listview = 2131427877;

  public static final int setting_view = 2131427881;

  public static final int shortcut = 2131427882;

  public static final int spacer = 2131427894;

  public static final int spherical_gl_surface_view = 2131427895;

  public static final int split_action_bar = 2131427902;

  public static final int spread = 2131427903;

  public static final int spread_inside = 2131427904;

  /**
   * The three src_ names sort atop, in, over and hold 2131427905 to 2131427907 in that order.
   */
  public static final int src_atop = 2131427905;

  public static final int src_in = 2131427906;

  public static final int src_over = 2131427907;

  public static final int start = 2131427909;

  public static final int status_bar_latest_event_content = 2131427910;

  public static final int submenuarrow = 2131427914;

  public static final int submit_area = 2131427915;

  public static final int surface_view = 2131427916;

  public static final int tabMode = 2131427919;

  /**
   * Eight tag_ names fill 2131427920 through 2131427927 with no gap, ordered by the text that
   * follows the prefix.
   */
  public static final int tag_accessibility_actions = 2131427920;

  public static final int tag_accessibility_clickable_spans = 2131427921;

  public static final int tag_accessibility_heading = 2131427922;

  public static final int tag_accessibility_pane_title = 2131427923;

  public static final int tag_screen_reader_focusable = 2131427924;

  public static final int tag_transition_group = 2131427925;

  public static final int tag_unhandled_key_event_manager = 2131427926;

  public static final int tag_unhandled_key_listeners = 2131427927;

  public static final int text = 2131427930;

  public static final int text2 = 2131427931;

  /**
   * Uppercase C and S sort before lowercase u, so textClock and both textSpacer names come ahead
   * of texture_view, whose value 2131427943 is 8 above textSpacerNoTitle.
   */
  public static final int textClock = 2131427932;

  public static final int textSpacerNoButtons = 2131427934;

  public static final int textSpacerNoTitle = 2131427935;

  public static final int texture_view = 2131427943;

  public static final int time = 2131427946;

  public static final int time_seek = 2131427947;

  public static final int title = 2131427948;

  /**
   * Sits between title and title_template because uppercase D sorts before the underscore; the
   * three values are 2131427948, 2131427949 and 2131427952.
   */
  public static final int titleDividerNoCustom = 2131427949;

  public static final int title_template = 2131427952;

  public static final int top = 2131427955;

  public static final int topPanel = 2131427956;

  public static final int unchecked = 2131427968;

  public static final int uniform = 2131427969;

  public static final int up = 2131427971;

  public static final int video_decoder_gl_surface_view = 2131427975;

  /**
   * A jump of 7 from video_decoder_gl_surface_view at 2131427975.
   */
  public static final int volume = 2131427982;

  public static final int when_playing = 2131427984;

  public static final int wrap = 2131427988;

  public static final int wrap_content = 2131427989;

  /**
   * Last name in sort order and the largest value, 2131427990, exactly 1 above wrap_content.
   */
  public static final int zoom = 2131427990;
}

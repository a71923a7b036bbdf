/*
 * Holds integer IDs for layout resources as public constants, so code can name a layout by field
 * instead of a literal number. There are no methods or other state. Most fields get their value
 * inline, while five are left blank in their declarations and assigned once in the static
 * initializer when the class is first initialized. The values increase down the list, including
 * those five, with gaps between some groups.
 */
package com.quarivex.hdplayer;

/**
 * All members are static, so the fields are read through the class name.
 */
public final class LayoutIds {
  /**
   * A field initialized inline with a literal is a compile-time constant, so javac copies the
   * number into each class that reads it, and it can serve as a switch case label.
   */
  public static final int abc_action_bar_title_item = 2131623936;
  public static final int abc_action_bar_up_container = 2131623937;
  public static final int abc_action_menu_item_layout = 2131623938;
  public static final int abc_action_menu_layout = 2131623939;
  public static final int abc_action_mode_bar = 2131623940;
  public static final int abc_action_mode_close_item_material = 2131623941;
  public static final int abc_activity_chooser_view = 2131623942;
  public static final int abc_activity_chooser_view_list_item = 2131623943;
  public static final int abc_alert_dialog_button_bar_material = 2131623944;
  public static final int abc_alert_dialog_material = 2131623945;
  public static final int abc_alert_dialog_title_material = 2131623946;
  public static final int abc_cascading_menu_item_layout = 2131623947;
  public static final int abc_dialog_title_material = 2131623948;
  public static final int abc_expanded_menu_layout = 2131623949;
  public static final int abc_list_menu_item_checkbox = 2131623950;
  public static final int abc_list_menu_item_icon = 2131623951;
  public static final int abc_list_menu_item_layout = 2131623952;
  public static final int abc_list_menu_item_radio = 2131623953;
  public static final int abc_popup_menu_header_item_layout = 2131623954;
  public static final int abc_popup_menu_item_layout = 2131623955;
  public static final int abc_screen_content_include = 2131623956;
  public static final int abc_screen_simple = 2131623957;
  public static final int abc_screen_simple_overlay_action_mode = 2131623958;
  public static final int abc_screen_toolbar = 2131623959;
  public static final int abc_search_dropdown_item_icons_2line = 2131623960;
  public static final int abc_search_view = 2131623961;
  public static final int abc_select_dialog_material = 2131623962;
  public static final int abc_tooltip = 2131623963;
  public static final int browser_actions_context_menu_page = 2131623973;
  public static final int browser_actions_context_menu_row = 2131623974;
  public static final int custom_dialog = 2131623975;
  public static final int exo_list_divider = 2131623991;
  public static final int exo_playback_control_view = 2131623992;
  public static final int exo_player_control_view = 2131623993;
  public static final int exo_player_view = 2131623994;
  public static final int exo_simple_player_view = 2131623995;
  public static final int exo_track_selection_dialog = 2131623996;
  /**
   * These five are blank finals. Without an initializer they are not compile-time constants, so
   * reads go through the field at run time, and the names cannot be used as switch case labels.
   * Java requires each one to be assigned exactly once in the static initializer below.
   */
  public static final int hd_player_controls;
  public static final int hd_player_controls2;
  public static final int hd_player_error;
  public static final int hd_player_progress;
  public static final int hd_player_view;
  public static final int notification_action = 2131624109;
  public static final int notification_action_tombstone = 2131624110;
  public static final int notification_media_action = 2131624111;
  public static final int notification_media_cancel_action = 2131624112;
  public static final int notification_template_big_media = 2131624113;
  public static final int notification_template_big_media_custom = 2131624114;
  public static final int notification_template_big_media_narrow = 2131624115;
  public static final int notification_template_big_media_narrow_custom = 2131624116;
  public static final int notification_template_custom_big = 2131624117;
  public static final int notification_template_icon_group = 2131624118;
  public static final int notification_template_lines_media = 2131624119;
  public static final int notification_template_media = 2131624120;
  public static final int notification_template_media_custom = 2131624121;
  public static final int notification_template_part_chronometer = 2131624122;
  public static final int notification_template_part_time = 2131624123;
  public static final int select_dialog_item_material = 2131624147;
  public static final int select_dialog_multichoice_material = 2131624148;
  public static final int select_dialog_singlechoice_material = 2131624149;
  public static final int support_simple_spinner_dropdown_item = 2131624151;

  static {
    // Runs once, when the class is initialized. These values fall between those of
    // exo_track_selection_dialog and notification_action, so the whole set stays ascending and
    // distinct.
    hd_player_controls = 2131624001;
    hd_player_controls2 = 2131624002;
    hd_player_error = 2131624003;
    hd_player_progress = 2131624004;
    hd_player_view = 2131624005;
  }
}

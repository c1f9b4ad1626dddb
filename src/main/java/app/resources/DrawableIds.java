/*
 * Holds integer identifiers for drawable resources as public static final int constants, one per
 * name, with no methods or behaviour of its own. Each field is a constant variable set from a
 * literal, so Java compilers copy its value into any class that reads it, and a class compiled
 * earlier keeps the old number after a value here changes until it is recompiled too. Values rise
 * strictly in declaration order, which follows the ASCII order of the names, and every value
 * starts with the hex prefix 0x7f08, so no two fields share a number.
 */
package app.resources;

/**
 * Resource IDs for drawables.
 */
public final class DrawableIds {
    /**
     * The lowest value here, 0x7f08002e, opens an unbroken run that steps by one down to
     * abc_spinner_textfield_background_material at 0x7f08006c. That is 0x6c minus 0x2e plus one,
     * or 63 values, matching the 63 fields up to that line.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08002e;
    public static final int abc_action_bar_item_background_material = 0x7f08002f;
    public static final int abc_btn_borderless_material = 0x7f080030;
    public static final int abc_btn_check_material = 0x7f080031;
    /**
     * A name sorts right after its own prefix, so the _anim variant takes 0x7f080032, one past
     * abc_btn_check_material at 0x7f080031. The radio pair a few lines down repeats this at
     * 0x7f080037 and 0x7f080038.
     */
    public static final int abc_btn_check_material_anim = 0x7f080032;
    /**
     * These two names end in 000 and 015, yet their values, 0x7f080033 and 0x7f080034, differ by
     * one. The digits inside a name therefore say nothing about the distance between values; the
     * switch names ending 00001 and 00012 below likewise sit on adjacent numbers.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080033;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080034;
    public static final int abc_btn_colored_material = 0x7f080035;
    public static final int abc_btn_default_mtrl_shape = 0x7f080036;
    public static final int abc_btn_radio_material = 0x7f080037;
    public static final int abc_btn_radio_material_anim = 0x7f080038;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080039;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08003a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08003b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08003c;
    public static final int abc_cab_background_internal_bg = 0x7f08003d;
    public static final int abc_cab_background_top_material = 0x7f08003e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08003f;
    public static final int abc_control_background_material = 0x7f080040;
    public static final int abc_dialog_material_background = 0x7f080041;
    public static final int abc_edit_text_material = 0x7f080042;
    public static final int abc_ic_ab_back_material = 0x7f080043;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080044;
    public static final int abc_ic_clear_material = 0x7f080045;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080046;
    public static final int abc_ic_go_search_api_material = 0x7f080047;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080048;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080049;
    public static final int abc_ic_menu_overflow_material = 0x7f08004a;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08004b;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08004c;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08004d;
    public static final int abc_ic_search_api_material = 0x7f08004e;
    public static final int abc_ic_voice_search_api_material = 0x7f08004f;
    /**
     * Dark and light twins fall in name order, so within each pair the dark variant holds the
     * smaller value: pressed dark is 0x7f080056 and pressed light is 0x7f080057.
     */
    public static final int abc_item_background_holo_dark = 0x7f080050;
    public static final int abc_item_background_holo_light = 0x7f080051;
    public static final int abc_list_divider_material = 0x7f080052;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080053;
    public static final int abc_list_focused_holo = 0x7f080054;
    public static final int abc_list_longpressed_holo = 0x7f080055;
    public static final int abc_list_pressed_holo_dark = 0x7f080056;
    public static final int abc_list_pressed_holo_light = 0x7f080057;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080058;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080059;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08005a;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08005b;
    public static final int abc_list_selector_holo_dark = 0x7f08005c;
    public static final int abc_list_selector_holo_light = 0x7f08005d;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005e;
    public static final int abc_popup_background_mtrl_mult = 0x7f08005f;
    public static final int abc_ratingbar_indicator_material = 0x7f080060;
    public static final int abc_ratingbar_material = 0x7f080061;
    public static final int abc_ratingbar_small_material = 0x7f080062;
    /**
     * Constants like these may serve as case labels in a switch statement, since each is a static
     * final int set from a literal. Two labels with equal values would fail to compile, which the
     * strictly rising values here rule out.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080063;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080064;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080065;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080066;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080067;
    public static final int abc_seekbar_thumb_material = 0x7f080068;
    public static final int abc_seekbar_tick_mark_material = 0x7f080069;
    public static final int abc_seekbar_track_material = 0x7f08006a;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08006b;
    public static final int abc_spinner_textfield_background_material = 0x7f08006c;
    /**
     * The value jumps from 0x7f08006c on the line above to 0x7f08006f here, so adding one to a
     * field does not always reach its neighbour. Code that walks a range of these numbers has to
     * name the fields it wants rather than count between them.
     */
    public static final int abc_switch_thumb_material = 0x7f08006f;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080070;
    public static final int abc_tab_indicator_material = 0x7f080071;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080072;
    public static final int abc_text_cursor_material = 0x7f080073;
    /**
     * A second skip: 0x7f080073 above to 0x7f080077 here, a step of four. The next four names then
     * step by one again, up to 0x7f08007b.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080077;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080078;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080079;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08007a;
    public static final int abc_textfield_search_material = 0x7f08007b;
    public static final int abc_vector_test = 0x7f08007c;
    /**
     * abc_vector_test at 0x7f08007c is followed by a step of nine to 0x7f080085. From there the
     * eight btn_ names run without a break to 0x7f08008c.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080085;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080086;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080087;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080088;
    public static final int btn_radio_off_mtrl = 0x7f080089;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08008a;
    public static final int btn_radio_on_mtrl = 0x7f08008b;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08008c;
    /**
     * The ic_ names start at 0x7f08013b, far above 0x7f08008c, and stay sparse at first:
     * audiotrack light at 0x7f08013c is followed by the checked checkbox at 0x7f08013f, then
     * dialog close dark at 0x7f080143.
     */
    public static final int ic_audiotrack_dark = 0x7f08013b;
    public static final int ic_audiotrack_light = 0x7f08013c;
    public static final int ic_checked_checkbox = 0x7f08013f;
    public static final int ic_dialog_close_dark = 0x7f080143;
    public static final int ic_dialog_close_light = 0x7f080144;
    /**
     * The sixteen collapse frames, 00 through 15, take consecutive values from 0x7f08014c, so
     * frame n equals ic_group_collapse_00 + n. For n = 10 that gives 0x7f08014c + 0xa =
     * 0x7f080156, the value of ic_group_collapse_10.
     */
    public static final int ic_group_collapse_00 = 0x7f08014c;
    public static final int ic_group_collapse_01 = 0x7f08014d;
    public static final int ic_group_collapse_02 = 0x7f08014e;
    public static final int ic_group_collapse_03 = 0x7f08014f;
    public static final int ic_group_collapse_04 = 0x7f080150;
    public static final int ic_group_collapse_05 = 0x7f080151;
    public static final int ic_group_collapse_06 = 0x7f080152;
    public static final int ic_group_collapse_07 = 0x7f080153;
    public static final int ic_group_collapse_08 = 0x7f080154;
    public static final int ic_group_collapse_09 = 0x7f080155;
    public static final int ic_group_collapse_10 = 0x7f080156;
    public static final int ic_group_collapse_11 = 0x7f080157;
    public static final int ic_group_collapse_12 = 0x7f080158;
    public static final int ic_group_collapse_13 = 0x7f080159;
    public static final int ic_group_collapse_14 = 0x7f08015a;
    public static final int ic_group_collapse_15 = 0x7f08015b;
    /**
     * Expand frames start one past collapse_15, so frame n of the two sets lies exactly 16 apart.
     * For example, expand_07 is 0x7f080163 and collapse_07 is 0x7f080153, a gap of 0x10.
     */
    public static final int ic_group_expand_00 = 0x7f08015c;
    public static final int ic_group_expand_01 = 0x7f08015d;
    public static final int ic_group_expand_02 = 0x7f08015e;
    public static final int ic_group_expand_03 = 0x7f08015f;
    public static final int ic_group_expand_04 = 0x7f080160;
    public static final int ic_group_expand_05 = 0x7f080161;
    public static final int ic_group_expand_06 = 0x7f080162;
    public static final int ic_group_expand_07 = 0x7f080163;
    public static final int ic_group_expand_08 = 0x7f080164;
    public static final int ic_group_expand_09 = 0x7f080165;
    public static final int ic_group_expand_10 = 0x7f080166;
    public static final int ic_group_expand_11 = 0x7f080167;
    public static final int ic_group_expand_12 = 0x7f080168;
    public static final int ic_group_expand_13 = 0x7f080169;
    public static final int ic_group_expand_14 = 0x7f08016a;
    public static final int ic_group_expand_15 = 0x7f08016b;
    /**
     * Each media icon here is a dark and light pair on adjacent values with dark first, spanning
     * 0x7f08017d to 0x7f080182. The next group starts at 0x7f080184, skipping 0x7f080183.
     */
    public static final int ic_media_pause_dark = 0x7f08017d;
    public static final int ic_media_pause_light = 0x7f08017e;
    public static final int ic_media_play_dark = 0x7f08017f;
    public static final int ic_media_play_light = 0x7f080180;
    public static final int ic_media_stop_dark = 0x7f080181;
    public static final int ic_media_stop_light = 0x7f080182;
    /**
     * Connected frames 00 to 30 interleave dark and light, so dark frame n is 0x7f080184 + 2n and
     * its light twin is one higher. For n = 30 that gives 0x7f080184 + 60 = 0x7f0801c0 for dark
     * and 0x7f0801c1 for light, the last pair of this run.
     */
    public static final int ic_mr_button_connected_00_dark = 0x7f080184;
    public static final int ic_mr_button_connected_00_light = 0x7f080185;
    public static final int ic_mr_button_connected_01_dark = 0x7f080186;
    public static final int ic_mr_button_connected_01_light = 0x7f080187;
    public static final int ic_mr_button_connected_02_dark = 0x7f080188;
    public static final int ic_mr_button_connected_02_light = 0x7f080189;
    public static final int ic_mr_button_connected_03_dark = 0x7f08018a;
    public static final int ic_mr_button_connected_03_light = 0x7f08018b;
    public static final int ic_mr_button_connected_04_dark = 0x7f08018c;
    public static final int ic_mr_button_connected_04_light = 0x7f08018d;
    public static final int ic_mr_button_connected_05_dark = 0x7f08018e;
    public static final int ic_mr_button_connected_05_light = 0x7f08018f;
    public static final int ic_mr_button_connected_06_dark = 0x7f080190;
    public static final int ic_mr_button_connected_06_light = 0x7f080191;
    public static final int ic_mr_button_connected_07_dark = 0x7f080192;
    public static final int ic_mr_button_connected_07_light = 0x7f080193;
    public static final int ic_mr_button_connected_08_dark = 0x7f080194;
    public static final int ic_mr_button_connected_08_light = 0x7f080195;
    public static final int ic_mr_button_connected_09_dark = 0x7f080196;
    public static final int ic_mr_button_connected_09_light = 0x7f080197;
    public static final int ic_mr_button_connected_10_dark = 0x7f080198;
    public static final int ic_mr_button_connected_10_light = 0x7f080199;
    public static final int ic_mr_button_connected_11_dark = 0x7f08019a;
    public static final int ic_mr_button_connected_11_light = 0x7f08019b;
    public static final int ic_mr_button_connected_12_dark = 0x7f08019c;
    public static final int ic_mr_button_connected_12_light = 0x7f08019d;
    public static final int ic_mr_button_connected_13_dark = 0x7f08019e;
    public static final int ic_mr_button_connected_13_light = 0x7f08019f;
    public static final int ic_mr_button_connected_14_dark = 0x7f0801a0;
    public static final int ic_mr_button_connected_14_light = 0x7f0801a1;
    public static final int ic_mr_button_connected_15_dark = 0x7f0801a2;
    public static final int ic_mr_button_connected_15_light = 0x7f0801a3;
    /**
     * At n = 16 the interleaving formula gives 0x7f080184 + 32 = 0x7f0801a4, the dark value on
     * this line. The 31 frames fill 62 values from 0x7f080184 through 0x7f0801c1 with no skip.
     */
    public static final int ic_mr_button_connected_16_dark = 0x7f0801a4;
    public static final int ic_mr_button_connected_16_light = 0x7f0801a5;
    public static final int ic_mr_button_connected_17_dark = 0x7f0801a6;
    public static final int ic_mr_button_connected_17_light = 0x7f0801a7;
    public static final int ic_mr_button_connected_18_dark = 0x7f0801a8;
    public static final int ic_mr_button_connected_18_light = 0x7f0801a9;
    public static final int ic_mr_button_connected_19_dark = 0x7f0801aa;
    public static final int ic_mr_button_connected_19_light = 0x7f0801ab;
    public static final int ic_mr_button_connected_20_dark = 0x7f0801ac;
    public static final int ic_mr_button_connected_20_light = 0x7f0801ad;
    public static final int ic_mr_button_connected_21_dark = 0x7f0801ae;
    public static final int ic_mr_button_connected_21_light = 0x7f0801af;
    public static final int ic_mr_button_connected_22_dark = 0x7f0801b0;
    public static final int ic_mr_button_connected_22_light = 0x7f0801b1;
    public static final int ic_mr_button_connected_23_dark = 0x7f0801b2;
    public static final int ic_mr_button_connected_23_light = 0x7f0801b3;
    public static final int ic_mr_button_connected_24_dark = 0x7f0801b4;
    public static final int ic_mr_button_connected_24_light = 0x7f0801b5;
    public static final int ic_mr_button_connected_25_dark = 0x7f0801b6;
    public static final int ic_mr_button_connected_25_light = 0x7f0801b7;
    public static final int ic_mr_button_connected_26_dark = 0x7f0801b8;
    public static final int ic_mr_button_connected_26_light = 0x7f0801b9;
    public static final int ic_mr_button_connected_27_dark = 0x7f0801ba;
    public static final int ic_mr_button_connected_27_light = 0x7f0801bb;
    public static final int ic_mr_button_connected_28_dark = 0x7f0801bc;
    public static final int ic_mr_button_connected_28_light = 0x7f0801bd;
    public static final int ic_mr_button_connected_29_dark = 0x7f0801be;
    public static final int ic_mr_button_connected_29_light = 0x7f0801bf;
    public static final int ic_mr_button_connected_30_dark = 0x7f0801c0;
    public static final int ic_mr_button_connected_30_light = 0x7f0801c1;
    /**
     * Connecting frames carry straight on from the last connected value, so dark frame n here is
     * 0x7f0801c2 + 2n. For n = 12 that gives 0x7f0801c2 + 24 = 0x7f0801da, the value of
     * ic_mr_button_connecting_12_dark.
     */
    public static final int ic_mr_button_connecting_00_dark = 0x7f0801c2;
    public static final int ic_mr_button_connecting_00_light = 0x7f0801c3;
    public static final int ic_mr_button_connecting_01_dark = 0x7f0801c4;
    public static final int ic_mr_button_connecting_01_light = 0x7f0801c5;
    public static final int ic_mr_button_connecting_02_dark = 0x7f0801c6;
    public static final int ic_mr_button_connecting_02_light = 0x7f0801c7;
    public static final int ic_mr_button_connecting_03_dark = 0x7f0801c8;
    public static final int ic_mr_button_connecting_03_light = 0x7f0801c9;
    public static final int ic_mr_button_connecting_04_dark = 0x7f0801ca;
    public static final int ic_mr_button_connecting_04_light = 0x7f0801cb;
    public static final int ic_mr_button_connecting_05_dark = 0x7f0801cc;
    public static final int ic_mr_button_connecting_05_light = 0x7f0801cd;
    public static final int ic_mr_button_connecting_06_dark = 0x7f0801ce;
    public static final int ic_mr_button_connecting_06_light = 0x7f0801cf;
    public static final int ic_mr_button_connecting_07_dark = 0x7f0801d0;
    public static final int ic_mr_button_connecting_07_light = 0x7f0801d1;
    public static final int ic_mr_button_connecting_08_dark = 0x7f0801d2;
    public static final int ic_mr_button_connecting_08_light = 0x7f0801d3;
    public static final int ic_mr_button_connecting_09_dark = 0x7f0801d4;
    public static final int ic_mr_button_connecting_09_light = 0x7f0801d5;
    public static final int ic_mr_button_connecting_10_dark = 0x7f0801d6;
    public static final int ic_mr_button_connecting_10_light = 0x7f0801d7;
    public static final int ic_mr_button_connecting_11_dark = 0x7f0801d8;
    public static final int ic_mr_button_connecting_11_light = 0x7f0801d9;
    public static final int ic_mr_button_connecting_12_dark = 0x7f0801da;
    public static final int ic_mr_button_connecting_12_light = 0x7f0801db;
    public static final int ic_mr_button_connecting_13_dark = 0x7f0801dc;
    public static final int ic_mr_button_connecting_13_light = 0x7f0801dd;
    public static final int ic_mr_button_connecting_14_dark = 0x7f0801de;
    public static final int ic_mr_button_connecting_14_light = 0x7f0801df;
    public static final int ic_mr_button_connecting_15_dark = 0x7f0801e0;
    public static final int ic_mr_button_connecting_15_light = 0x7f0801e1;
    public static final int ic_mr_button_connecting_16_dark = 0x7f0801e2;
    public static final int ic_mr_button_connecting_16_light = 0x7f0801e3;
    public static final int ic_mr_button_connecting_17_dark = 0x7f0801e4;
    public static final int ic_mr_button_connecting_17_light = 0x7f0801e5;
    public static final int ic_mr_button_connecting_18_dark = 0x7f0801e6;
    public static final int ic_mr_button_connecting_18_light = 0x7f0801e7;
    public static final int ic_mr_button_connecting_19_dark = 0x7f0801e8;
    public static final int ic_mr_button_connecting_19_light = 0x7f0801e9;
    public static final int ic_mr_button_connecting_20_dark = 0x7f0801ea;
    public static final int ic_mr_button_connecting_20_light = 0x7f0801eb;
    public static final int ic_mr_button_connecting_21_dark = 0x7f0801ec;
    public static final int ic_mr_button_connecting_21_light = 0x7f0801ed;
    public static final int ic_mr_button_connecting_22_dark = 0x7f0801ee;
    public static final int ic_mr_button_connecting_22_light = 0x7f0801ef;
    public static final int ic_mr_button_connecting_23_dark = 0x7f0801f0;
    public static final int ic_mr_button_connecting_23_light = 0x7f0801f1;
    public static final int ic_mr_button_connecting_24_dark = 0x7f0801f2;
    public static final int ic_mr_button_connecting_24_light = 0x7f0801f3;
    public static final int ic_mr_button_connecting_25_dark = 0x7f0801f4;
    public static final int ic_mr_button_connecting_25_light = 0x7f0801f5;
    public static final int ic_mr_button_connecting_26_dark = 0x7f0801f6;
    public static final int ic_mr_button_connecting_26_light = 0x7f0801f7;
    public static final int ic_mr_button_connecting_27_dark = 0x7f0801f8;
    public static final int ic_mr_button_connecting_27_light = 0x7f0801f9;
    public static final int ic_mr_button_connecting_28_dark = 0x7f0801fa;
    public static final int ic_mr_button_connecting_28_light = 0x7f0801fb;
    public static final int ic_mr_button_connecting_29_dark = 0x7f0801fc;
    public static final int ic_mr_button_connecting_29_light = 0x7f0801fd;
    public static final int ic_mr_button_connecting_30_dark = 0x7f0801fe;
    public static final int ic_mr_button_connecting_30_light = 0x7f0801ff;
    /**
     * The connecting frames end at 0x7f0801ff, and these five names step by one from 0x7f080200 to
     * 0x7f080204. The whole span from 0x7f080184 through 0x7f080204 therefore has no skipped
     * value.
     */
    public static final int ic_mr_button_disabled_dark = 0x7f080200;
    public static final int ic_mr_button_disabled_light = 0x7f080201;
    public static final int ic_mr_button_disconnected_dark = 0x7f080202;
    public static final int ic_mr_button_disconnected_light = 0x7f080203;
    public static final int ic_mr_button_grey = 0x7f080204;
    /**
     * A step of 0x2a, or 42, separates ic_mr_button_grey at 0x7f080204 from this value at
     * 0x7f08022e.
     */
    public static final int ic_unchecked_checkbox = 0x7f08022e;
    /**
     * ic_vol_mute at 0x7f080230 leaves 0x7f08022f unused, and the names after it step by one to
     * 0x7f080237. Sorting by full name places speaker_group_dark and speaker_group_light between
     * speaker_dark and speaker_light, so in this block dark and light twins are not always
     * adjacent.
     */
    public static final int ic_vol_mute = 0x7f080230;
    public static final int ic_vol_type_speaker_dark = 0x7f080231;
    public static final int ic_vol_type_speaker_group_dark = 0x7f080232;
    public static final int ic_vol_type_speaker_group_light = 0x7f080233;
    public static final int ic_vol_type_speaker_light = 0x7f080234;
    public static final int ic_vol_type_tv_dark = 0x7f080235;
    public static final int ic_vol_type_tv_light = 0x7f080236;
    public static final int ic_vol_unmute = 0x7f080237;
    /**
     * The mr_ block starts at 0x7f080258 and runs by one to 0x7f080273 across both blank lines
     * below. That is 0x1b plus one, or 28 values, one for each of the 28 fields in the block.
     */
    public static final int mr_button_connected_dark = 0x7f080258;
    public static final int mr_button_connected_light = 0x7f080259;
    public static final int mr_button_connecting_dark = 0x7f08025a;
    public static final int mr_button_connecting_light = 0x7f08025b;
    public static final int mr_button_dark = 0x7f08025c;
    /**
     * Each _static variant sorts right after its plain name. This puts mr_button_dark_static at
     * 0x7f08025d, between mr_button_dark at 0x7f08025c and mr_button_light at 0x7f08025e.
     */
    public static final int mr_button_dark_static = 0x7f08025d;
    public static final int mr_button_light = 0x7f08025e;
    public static final int mr_button_light_static = 0x7f08025f;

    /**
     * The blank line above does not break the numbering: this field takes 0x7f080260, one past
     * mr_button_light_static at 0x7f08025f.
     */
    public static final int mr_cast_checkbox = 0x7f080260;
    public static final int mr_cast_group_seekbar_track = 0x7f080261;
    public static final int mr_cast_mute_button = 0x7f080262;
    public static final int mr_cast_route_seekbar_track = 0x7f080263;
    public static final int mr_cast_stop = 0x7f080264;
    public static final int mr_cast_thumb = 0x7f080265;
    public static final int mr_dialog_close_dark = 0x7f080266;
    public static final int mr_dialog_close_light = 0x7f080267;
    public static final int mr_dialog_material_background_dark = 0x7f080268;
    public static final int mr_dialog_material_background_light = 0x7f080269;

    /**
     * The numbering again carries over the blank line, from 0x7f080269 above to 0x7f08026a here.
     */
    public static final int mr_group_collapse = 0x7f08026a;
    public static final int mr_group_expand = 0x7f08026b;
    public static final int mr_media_pause_dark = 0x7f08026c;
    public static final int mr_media_pause_light = 0x7f08026d;
    public static final int mr_media_play_dark = 0x7f08026e;
    public static final int mr_media_play_light = 0x7f08026f;
    public static final int mr_media_stop_dark = 0x7f080270;
    public static final int mr_media_stop_light = 0x7f080271;
    /**
     * This pair, at 0x7f080272 and 0x7f080273, closes the mr_ block. The next name jumps to
     * 0x7f08029a, a step of 0x27, or 39.
     */
    public static final int mr_vol_type_audiotrack_dark = 0x7f080272;
    public static final int mr_vol_type_audiotrack_light = 0x7f080273;
    /**
     * The twelve notification and notify names step by one from 0x7f08029a to 0x7f0802a5. notify_
     * sorts after every notification_ name because its fifth letter, y, follows i.
     */
    public static final int notification_action_background = 0x7f08029a;
    public static final int notification_bg = 0x7f08029b;
    public static final int notification_bg_low = 0x7f08029c;
    public static final int notification_bg_low_normal = 0x7f08029d;
    public static final int notification_bg_low_pressed = 0x7f08029e;
    public static final int notification_bg_normal = 0x7f08029f;
    public static final int notification_bg_normal_pressed = 0x7f0802a0;
    public static final int notification_icon_background = 0x7f0802a1;
    public static final int notification_template_icon_bg = 0x7f0802a2;
    public static final int notification_template_icon_low_bg = 0x7f0802a3;
    public static final int notification_tile_bg = 0x7f0802a4;
    public static final int notify_panel_notification_icon_bg = 0x7f0802a5;
    /**
     * The last two values, 0x7f0802d8 and 0x7f0802d9, are the highest here. A step of 0x33, or 51,
     * separates them from notify_panel_notification_icon_bg at 0x7f0802a5.
     */
    public static final int tooltip_frame_dark = 0x7f0802d8;
    public static final int tooltip_frame_light = 0x7f0802d9;
}

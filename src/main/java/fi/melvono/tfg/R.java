package fi.melvono.tfg;

/**
 * Wrapper class for all references to application resources.
 */
public final class R
{

    public static final class attr
    {

        public static final int cameraBearing = 0x7f010001;

        public static final int cameraTargetLat = 0x7f010002;

        public static final int cameraTargetLng = 0x7f010003;

        public static final int cameraTilt = 0x7f010004;

        public static final int cameraZoom = 0x7f010005;

        public static final int graphEndColor = 0x7f01000f;

        public static final int graphRotateDegrees = 0x7f010011;
        public static final int graphStartColor = 0x7f01000e;
        public static final int graphSweepPerc = 0x7f010010;

        public static final int mapType = 0x7f010000;

        public static final int uiCompass = 0x7f010006;

        public static final int uiRotateGestures = 0x7f010007;

        public static final int uiScrollGestures = 0x7f010008;

        public static final int uiTiltGestures = 0x7f010009;

        public static final int uiZoomControls = 0x7f01000a;

        public static final int uiZoomGestures = 0x7f01000b;

        public static final int useViewLifecycle = 0x7f01000c;

        public static final int zOrderOnTop = 0x7f01000d;
    }

    public static final class color
    {

        public static final int button_black_text = 0x7f07000c;

        public static final int button_orange_text = 0x7f07000d;

        public static final int button_white_grey_text = 0x7f07000e;

        public static final int dark_black = 0x7f070007;

        public static final int dark_grey = 0x7f070002;

        public static final int green = 0x7f070005;

        public static final int grey_out22 = 0x7f070003;

        public static final int light_grey_black = 0x7f070008;

        public static final int medium_grey = 0x7f070004;

        public static final int purple_default = 0x7f070001;

        public static final int red = 0x7f070006;

        public static final int title_bar_theme_dark_grey = 0x7f07000a;

        public static final int title_bar_theme_light_grey = 0x7f07000b;
        public static final int transparent = 0x7f070009;

        public static final int white = 0x7f070000;
    }

    public static final class dimen
    {

        public static final int activity_horizontal_margin = 0x7f060001;

        public static final int activity_vertical_margin = 0x7f060002;

        public static final int font_personal_details = 0x7f060000;
    }

    public static final class drawable
    {

        public static final int add = 0x7f020000;

        public static final int background_dark_grey_bottom = 0x7f020001;

        public static final int background_grey_block = 0x7f020002;

        public static final int background_grey_bottom = 0x7f020003;

        public static final int background_grey_gradient = 0x7f020004;

        public static final int background_grey_left = 0x7f020005;

        public static final int background_grey_top = 0x7f020006;

        public static final int background_medium_grey_bottom = 0x7f020007;

        public static final int background_or = 0x7f020008;

        public static final int background_purple = 0x7f020009;

        public static final int background_purple_bottom = 0x7f02000a;

        public static final int background_purple_left = 0x7f02000b;

        public static final int background_purple_top = 0x7f02000c;

        public static final int background_splash = 0x7f02000d;

        public static final int background_white_block = 0x7f02000e;

        public static final int background_white_bottom = 0x7f02000f;

        public static final int background_white_right = 0x7f020010;

        public static final int bottom_menu = 0x7f020011;

        public static final int button_accounts_default = 0x7f020012;

        public static final int button_accounts_drawable = 0x7f020013;

        public static final int button_accounts_pressed = 0x7f020014;

        public static final int button_back_to_home_default = 0x7f020015;

        public static final int button_back_to_home_pressed = 0x7f020016;

        public static final int button_black_default = 0x7f020017;

        public static final int button_black_drawable = 0x7f020018;

        public static final int button_black_pressed = 0x7f020019;

        public static final int button_black_pressed_old = 0x7f02001a;

        public static final int button_buy_airtime_default = 0x7f02001b;

        public static final int button_buy_airtime_drawable = 0x7f02001c;

        public static final int button_buy_airtime_pressed = 0x7f02001d;

        public static final int button_find_a_store_default = 0x7f02001e;

        public static final int button_find_a_store_pressed = 0x7f02001f;

        public static final int button_grey_purple_default = 0x7f020020;

        public static final int button_grey_purple_drawable = 0x7f020021;

        public static final int button_grey_purple_pressed = 0x7f020022;

        public static final int button_home_logo_drawable = 0x7f020023;

        public static final int button_home_logo_drawable_grey = 0x7f020024;

        public static final int button_inbox_default = 0x7f020025;

        public static final int button_inbox_drawable = 0x7f020026;

        public static final int button_inbox_drawable_grey = 0x7f020027;

        public static final int button_inbox_pressed = 0x7f020028;

        public static final int button_insurance_default = 0x7f020029;

        public static final int button_insurance_pressed = 0x7f02002a;

        public static final int button_logout_default = 0x7f02002b;

        public static final int button_logout_drawable = 0x7f02002c;

        public static final int button_logout_pressed = 0x7f02002d;

        public static final int button_magazines_default = 0x7f02002e;

        public static final int button_magazines_pressed = 0x7f02002f;

        public static final int button_minus = 0x7f020030;

        public static final int button_orange_default = 0x7f020031;

        public static final int button_orange_default_old = 0x7f020032;

        public static final int button_orange_drawable = 0x7f020033;

        public static final int button_orange_pressed = 0x7f020034;

        public static final int button_purple_gradient_default = 0x7f020035;

        public static final int button_purple_gradient_drawable = 0x7f020036;

        public static final int button_purple_gradient_pressed = 0x7f020037;

        public static final int button_purple_gradiient_pressed = 0x7f020038;

        public static final int button_settings_default = 0x7f020039;

        public static final int button_settings_drawable = 0x7f02003a;

        public static final int button_settings_pressed = 0x7f02003b;

        public static final int button_transparent_grey_default = 0x7f02003c;

        public static final int button_transparent_grey_drawable = 0x7f02003d;

        public static final int button_transparent_grey_pressed = 0x7f02003e;

        public static final int button_vouchers_default = 0x7f02003f;

        public static final int button_vouchers_pressed = 0x7f020040;

        public static final int cancel_icon = 0x7f020041;

        public static final int cellc = 0x7f020042;

        public static final int checkbox_checked = 0x7f020043;

        public static final int checkbox_default_drawable = 0x7f020044;

        public static final int checkbox_unchecked = 0x7f020045;

        public static final int created_by = 0x7f020046;

        public static final int custom_radio_default = 0x7f020047;

        public static final int dialog_center = 0x7f020048;

        public static final int dialog_footer = 0x7f020049;

        public static final int dialog_header = 0x7f02004a;

        public static final int dialog_title = 0x7f02004b;

        public static final int edit_text_default = 0x7f02004c;

        public static final int exclamation_icon = 0x7f02004d;

        public static final int foschini_card = 0x7f02004e;

        public static final int general_icon = 0x7f02004f;

        public static final int icon_airtime = 0x7f020050;

        public static final int icon_arrow = 0x7f020051;

        public static final int icon_arrow_down = 0x7f020052;

        public static final int icon_arrow_right = 0x7f020053;

        public static final int icon_arrow_up = 0x7f020054;

        public static final int icon_big_setting = 0x7f020055;

        public static final int icon_blocked = 0x7f020056;

        public static final int icon_blocked_old = 0x7f020057;

        public static final int icon_blocked_unselected = 0x7f020058;

        public static final int icon_blocked_unselected_old = 0x7f020059;

        public static final int icon_bundle = 0x7f02005a;

        public static final int icon_button_minus = 0x7f02005b;

        public static final int icon_button_plus = 0x7f02005c;

        public static final int icon_edit = 0x7f02005d;

        public static final int icon_edit_old = 0x7f02005e;

        public static final int icon_email = 0x7f02005f;

        public static final int icon_globe = 0x7f020060;

        public static final int icon_help = 0x7f020061;

        public static final int icon_home_logo = 0x7f020062;

        public static final int icon_launcher = 0x7f020063;

        public static final int icon_map_point = 0x7f020064;

        public static final int icon_menu_account_default = 0x7f020065;

        public static final int icon_menu_account_selector = 0x7f020066;

        public static final int icon_menu_airtime_default = 0x7f020067;

        public static final int icon_menu_airtime_selector = 0x7f020068;

        public static final int icon_menu_find_default = 0x7f020069;

        public static final int icon_menu_find_selector = 0x7f02006a;

        public static final int icon_menu_insurance_default = 0x7f02006b;

        public static final int icon_menu_insurance_selector = 0x7f02006c;

        public static final int icon_menu_magazine_default = 0x7f02006d;

        public static final int icon_menu_magazine_selector = 0x7f02006e;

        public static final int icon_menu_voucher_default = 0x7f02006f;

        public static final int icon_menu_voucher_selector = 0x7f020070;

        public static final int icon_new_message = 0x7f020071;

        public static final int icon_offer = 0x7f020072;

        public static final int icon_phone = 0x7f020073;

        public static final int icon_pig = 0x7f020074;

        public static final int icon_reward = 0x7f020075;

        public static final int icon_settings_button = 0x7f020076;

        public static final int icon_warning_purple = 0x7f020077;

        public static final int icon_warning_white = 0x7f020078;

        public static final int iconsettings_button = 0x7f020079;

        public static final int inbox_button_pressed_grey = 0x7f02007a;

        public static final int loading_image = 0x7f02007b;

        public static final int magazine_cover = 0x7f02007c;

        public static final int magazine_cover1 = 0x7f02007d;

        public static final int magazine_subscribed = 0x7f02007e;

        public static final int mcard = 0x7f02007f;

        public static final int mtc_namibia = 0x7f020080;

        public static final int mtn = 0x7f020081;

        public static final int offer_icon = 0x7f020082;

        public static final int personal_settings_icon = 0x7f020083;

        public static final int progress_bar3 = 0x7f020084;

        public static final int progress_bar_1 = 0x7f020085;

        public static final int progress_bar_2 = 0x7f020086;

        public static final int progress_slider1 = 0x7f020087;

        public static final int progress_slider2 = 0x7f020088;

        public static final int progress_slider3 = 0x7f020089;

        public static final int radio_button_unselected = 0x7f02008a;

        public static final int radio_buttons_selected = 0x7f02008b;

        public static final int radio_checked = 0x7f02008c;

        public static final int radio_default_drawable = 0x7f02008d;

        public static final int radio_unchecked = 0x7f02008e;

        public static final int reward_icon = 0x7f02008f;

        public static final int search_icon = 0x7f020090;

        public static final int selected_tick = 0x7f020091;

        public static final int settings_selector = 0x7f020092;

        public static final int spinner_default = 0x7f020093;

        public static final int spinner_default_drawable = 0x7f020094;

        public static final int spinner_pressed = 0x7f020095;

        public static final int spinner_selected = 0x7f020096;

        public static final int ta = 0x7f020097;

        public static final int tab_statement_selected = 0x7f020098;

        public static final int tab_statement_unselected = 0x7f020099;

        public static final int telkom = 0x7f02009a;

        public static final int textfield_default = 0x7f02009b;

        public static final int textfield_disabled = 0x7f02009c;

        public static final int textfield_disabled_selected = 0x7f02009d;

        public static final int textfield_pressed = 0x7f02009e;

        public static final int textfield_selected = 0x7f02009f;

        public static final int tfg_back_button_pressed_grey = 0x7f0200a0;

        public static final int tfg_card = 0x7f0200a1;

        public static final int title_bar_background = 0x7f0200a2;

        public static final int title_bar_background_grey = 0x7f0200a3;

        public static final int unselected_tick = 0x7f0200a4;

        public static final int visa = 0x7f0200a5;

        public static final int vodacom = 0x7f0200a6;
    }

    public static final class id
    {

        public static final int LinearLayout01 = 0x7f040007;

        public static final int LinearLayout03 = 0x7f04002d;

        public static final int RelativeLayout01 = 0x7f040005;

        public static final int RelativeLayout1 = 0x7f0400be;

        public static final int ScrollView01 = 0x7f040006;

        public static final int acc = 0x7f040250;

        public static final int account_list_button_add = 0x7f040027;

        public static final int account_list_button_add_image = 0x7f040028;

        public static final int account_list_button_add_text = 0x7f040029;

        public static final int account_list_button_minus = 0x7f04002a;

        public static final int account_list_button_minus_image = 0x7f04002b;

        public static final int account_list_button_minus_text = 0x7f04002c;

        public static final int account_list_layout_bottom = 0x7f040026;

        public static final int account_list_list = 0x7f04002e;

        public static final int account_list_list_empty = 0x7f04002f;

        public static final int action_settings = 0x7f04026c;

        public static final int ad_button_block_card = 0x7f04001a;

        public static final int ad_button_credit_increase = 0x7f040013;

        public static final int ad_button_pay_now = 0x7f040019;

        public static final int ad_can_spend = 0x7f040010;

        public static final int ad_card_number = 0x7f04000e;

        public static final int ad_from_value = 0x7f040014;

        public static final int ad_layout_credit_increase = 0x7f040012;

        public static final int ad_layout_dates = 0x7f04001e;

        public static final int ad_layout_graph = 0x7f04000f;

        public static final int ad_layout_notice_error = 0x7f040008;

        public static final int ad_layout_statement_list = 0x7f040021;

        public static final int ad_layout_statements = 0x7f04001d;

        public static final int ad_logo = 0x7f04000c;

        public static final int ad_name = 0x7f04000d;

        public static final int ad_next_payment = 0x7f040017;

        public static final int ad_next_payment_due = 0x7f040018;

        public static final int ad_notice_error_image = 0x7f040009;

        public static final int ad_notice_error_text = 0x7f04000a;

        public static final int ad_offer_end_date = 0x7f040016;

        public static final int ad_owe = 0x7f040011;

        public static final int ad_select_from_date = 0x7f04001f;

        public static final int ad_select_to_date = 0x7f040020;

        public static final int ad_statement_info = 0x7f040022;

        public static final int ad_tab_recent = 0x7f04001b;

        public static final int ad_tab_select_date = 0x7f04001c;

        public static final int ad_to_value = 0x7f040015;

        public static final int af_button_cancel = 0x7f040036;

        public static final int af_button_send = 0x7f040037;

        public static final int af_cell_number = 0x7f040035;

        public static final int af_label1 = 0x7f040034;

        public static final int af_layout_notice_error = 0x7f040031;

        public static final int af_notice_error_image = 0x7f040032;

        public static final int af_notice_error_text = 0x7f040033;

        public static final int airtime_friend_warning = 0x7f040038;

        public static final int airtime_item_arrow_right = 0x7f04010e;

        public static final int airtime_tab = 0x7f04005e;

        public static final int airtime_tab_icon = 0x7f04005f;

        public static final int airtime_tab_text = 0x7f040060;

        public static final int ba1_image_indicator = 0x7f04004c;

        public static final int ba1_indicator_account_text = 0x7f04004d;

        public static final int ba1_indicator_provider_text = 0x7f04004e;

        public static final int ba1_indicator_send_text = 0x7f04004f;

        public static final int ba2_buy_linear_layout = 0x7f040069;

        public static final int ba2_indicator_account_text = 0x7f040057;

        public static final int ba2_indicator_provider_text = 0x7f040058;

        public static final int ba2_indicator_send_text = 0x7f040059;

        public static final int ba2_not_available = 0x7f040068;

        public static final int bas_text = 0x7f04006f;

        public static final int block_card_button_block = 0x7f040045;

        public static final int block_card_button_cancel = 0x7f040044;

        public static final int block_card_button_ok = 0x7f04004a;

        public static final int block_card_done_image = 0x7f040048;

        public static final int block_card_done_text = 0x7f040049;

        public static final int block_card_heading_text = 0x7f040039;

        public static final int block_card_layout_done = 0x7f040046;

        public static final int block_card_layout_main = 0x7f04003d;

        public static final int block_card_layout_notice_done = 0x7f040047;

        public static final int block_card_layout_notice_error = 0x7f04003a;

        public static final int block_card_layout_select = 0x7f04003f;

        public static final int block_card_list = 0x7f04003e;

        public static final int block_card_notice_error_image = 0x7f04003b;

        public static final int block_card_notice_error_text = 0x7f04003c;

        public static final int block_card_option_lost = 0x7f040042;

        public static final int block_card_option_stolen = 0x7f040043;

        public static final int block_card_radio_ls = 0x7f040041;

        public static final int bottom_bar = 0x7f0400bf;

        public static final int bundle_tab_icon = 0x7f040065;

        public static final int bundle_tab_text = 0x7f040066;

        public static final int bundles_tab = 0x7f040064;

        public static final int button_done = 0x7f040217;

        public static final int buy_airtime1_layout_main = 0x7f04004b;

        public static final int buy_airtime1_layout_notice_error = 0x7f040050;

        public static final int buy_airtime1_list_header = 0x7f040053;

        public static final int buy_airtime1_list_linear_layout = 0x7f040054;

        public static final int buy_airtime1_notice_error_image = 0x7f040051;

        public static final int buy_airtime1_notice_error_text = 0x7f040052;

        public static final int buy_airtime2_layout_main = 0x7f040056;

        public static final int buy_airtime2_layout_notice_error = 0x7f04005a;

        public static final int buy_airtime2_list_header = 0x7f04005d;

        public static final int buy_airtime2_notice_error_image = 0x7f04005b;

        public static final int buy_airtime2_notice_error_text = 0x7f04005c;

        public static final int buy_aitrime1_advert = 0x7f040055;

        public static final int choose_area_text = 0x7f0400bc;

        public static final int ci_button_call = 0x7f0400ae;

        public static final int ci_card_number = 0x7f0400a2;

        public static final int ci_label_step1 = 0x7f0400a6;

        public static final int ci_label_step2 = 0x7f0400a8;

        public static final int ci_label_step3 = 0x7f0400aa;

        public static final int ci_label_step4 = 0x7f0400ac;

        public static final int ci_layout_credit_increase = 0x7f0400a5;

        public static final int ci_logo = 0x7f0400a0;

        public static final int ci_name = 0x7f0400a1;

        public static final int ci_notice1 = 0x7f0400a3;

        public static final int ci_notice2 = 0x7f0400a4;

        public static final int ci_step1 = 0x7f0400a7;

        public static final int ci_step2 = 0x7f0400a9;

        public static final int ci_step3 = 0x7f0400ab;

        public static final int ci_step4 = 0x7f0400ad;

        public static final int cl_button_contact_you = 0x7f040096;

        public static final int cl_layout_departments = 0x7f040095;

        public static final int com_pref_heading = 0x7f040078;

        public static final int com_pref_heading2 = 0x7f04007b;

        public static final int com_pref_layout_all_brands = 0x7f04007a;

        public static final int com_pref_layout_content = 0x7f04007c;

        public static final int com_pref_layout_second_screen = 0x7f040079;

        public static final int content = 0x7f0400b0;

        public static final int cotp_button_cancel = 0x7f040085;

        public static final int cotp_button_go = 0x7f040086;

        public static final int cotp_field0 = 0x7f040082;

        public static final int cotp_field1 = 0x7f040083;

        public static final int cotp_field2 = 0x7f040084;

        public static final int cotp_layout_notice_error = 0x7f04007f;

        public static final int cotp_notice_bottom_text1 = 0x7f040087;

        public static final int cotp_notice_bottom_text2 = 0x7f040088;

        public static final int cotp_notice_bottom_text3 = 0x7f040089;

        public static final int cotp_notice_error_image = 0x7f040080;

        public static final int cotp_notice_error_text = 0x7f040081;

        public static final int cotp_notice_top_text1 = 0x7f04007d;

        public static final int cotp_notice_top_text2 = 0x7f04007e;

        public static final int cotpc_button_cancel = 0x7f040090;

        public static final int cotpc_button_go = 0x7f040091;

        public static final int cotpc_field0 = 0x7f04008f;

        public static final int cotpc_layout_notice_error = 0x7f04008c;

        public static final int cotpc_notice_bottom_text1 = 0x7f040092;

        public static final int cotpc_notice_bottom_text2 = 0x7f040093;

        public static final int cotpc_notice_bottom_text3 = 0x7f040094;

        public static final int cotpc_notice_error_image = 0x7f04008d;

        public static final int cotpc_notice_error_text = 0x7f04008e;

        public static final int cotpc_notice_top_text1 = 0x7f04008a;

        public static final int cotpc_notice_top_text2 = 0x7f04008b;

        public static final int cp_button_cancel = 0x7f040076;

        public static final int cp_button_go = 0x7f040077;

        public static final int cp_field0 = 0x7f040073;

        public static final int cp_field1 = 0x7f040074;

        public static final int cp_field2 = 0x7f040075;

        public static final int cp_layout_notice_error = 0x7f040070;

        public static final int cp_notice_error_image = 0x7f040071;

        public static final int cp_notice_error_text = 0x7f040072;

        public static final int cu_button_send = 0x7f04009f;

        public static final int cu_comment = 0x7f04009b;

        public static final int cu_layout_notice_error = 0x7f040097;

        public static final int cu_notice_error_image = 0x7f040098;

        public static final int cu_notice_error_text = 0x7f040099;

        public static final int cu_option_email = 0x7f04009d;

        public static final int cu_option_mobile = 0x7f04009e;

        public static final int cu_radio_em = 0x7f04009c;

        public static final int cu_spinner_query = 0x7f04009a;

        public static final int data_tab = 0x7f040061;

        public static final int data_tab_icon = 0x7f040062;

        public static final int data_tab_text = 0x7f040063;

        public static final int fb_layout_voucher2 = 0x7f04016c;

        public static final int find_store1_layout_main = 0x7f0400b4;

        public static final int find_store1_list_header = 0x7f0400b5;

        public static final int find_store1_list_linear_layout = 0x7f0400b6;

        public static final int find_store2_arrow_right1 = 0x7f0400ba;

        public static final int find_store2_arrow_right2 = 0x7f0400bd;

        public static final int find_store2_choose_area = 0x7f0400bb;

        public static final int find_store2_gps = 0x7f0400b9;

        public static final int find_store2_header = 0x7f0400b8;

        public static final int find_store2_layout_main = 0x7f0400b7;

        public static final int find_store3_search = 0x7f0400c1;

        public static final int find_store3_search_string = 0x7f0400c0;

        public static final int find_store4_item_address = 0x7f040151;

        public static final int find_store4_item_call = 0x7f040153;

        public static final int find_store4_item_divider = 0x7f04014f;

        public static final int find_store4_item_heading = 0x7f040150;

        public static final int find_store4_item_telephone = 0x7f040152;

        public static final int find_store4_item_view_map = 0x7f040156;

        public static final int find_store4_list_header = 0x7f0400c2;

        public static final int find_store4_list_linear_layout = 0x7f0400c3;

        public static final int find_store4_map_image = 0x7f040157;

        public static final int find_store4_phone_image = 0x7f040154;

        public static final int find_store4_phone_number = 0x7f040155;

        public static final int find_store4_search_again = 0x7f0400c4;

        public static final int grid_item_home_image = 0x7f0400c5;

        public static final int grid_item_home_text = 0x7f0400c6;

        public static final int header = 0x7f040219;

        public static final int heading_block_text = 0x7f040213;

        public static final int help1_call = 0x7f0400ca;

        public static final int help2_call = 0x7f0400ce;

        public static final int help2_topic_heading = 0x7f0400cc;

        public static final int help2_topic_sub_categories_linear_layout = 0x7f0400cd;

        public static final int help3_answer_text = 0x7f0400d1;

        public static final int help3_call = 0x7f0400d2;

        public static final int help3_topic_question_heading = 0x7f0400d0;

        public static final int help4_call = 0x7f0400d8;

        public static final int help4_no_search_results = 0x7f0400d7;

        public static final int help4_search = 0x7f0400d4;

        public static final int help4_search_results_linear_layout = 0x7f0400d6;

        public static final int help4_search_string = 0x7f0400d3;

        public static final int help4_show_results_for = 0x7f0400d5;

        public static final int help_search = 0x7f0400c8;

        public static final int help_search_string = 0x7f0400c7;

        public static final int help_topics_linear_layout = 0x7f0400c9;

        public static final int home_accounts_button = 0x7f0400d9;

        public static final int home_buy_airtime_button = 0x7f0400dc;

        public static final int home_find_a_store_button = 0x7f0400db;

        public static final int home_grid = 0x7f0400e3;

        public static final int home_insurance_button = 0x7f0400de;

        public static final int home_logout_button = 0x7f0400e2;

        public static final int home_magazines_button = 0x7f0400dd;

        public static final int home_settings_button = 0x7f0400df;

        public static final int home_settings_icon = 0x7f0400e0;

        public static final int home_settings_text = 0x7f0400e1;

        public static final int home_vouchers_button = 0x7f0400da;

        public static final int hybrid = 0x7f040004;

        public static final int ia_button_subscribe = 0x7f0400eb;

        public static final int ii_button_subscribe = 0x7f0400f4;

        public static final int imageView1 = 0x7f0400ec;

        public static final int image_network_provider = 0x7f040144;

        public static final int information_icon = 0x7f040215;

        public static final int informatiuon_text_view = 0x7f040216;

        public static final int inner_relative_layout = 0x7f040143;

        public static final int insurance_activate_account_spinner = 0x7f0400e6;

        public static final int insurance_activate_header = 0x7f0400e5;

        public static final int insurance_activate_terms_and_conditions_checkbox = 0x7f0400ea;

        public static final int insurance_activate_terms_and_conditions_label = 0x7f0400e8;

        public static final int insurance_activate_terms_and_conditions_link = 0x7f0400e9;

        public static final int insurance_activate_text_terms_and_conditions = 0x7f0400e7;

        public static final int insurance_arrow_right = 0x7f04013a;

        public static final int insurance_divider = 0x7f040137;

        public static final int insurance_info_header = 0x7f0400f0;

        public static final int insurance_info_image = 0x7f0400ee;

        public static final int insurance_info_image_subscribe = 0x7f0400ef;

        public static final int insurance_info_subscribe_status = 0x7f0400f1;

        public static final int insurance_info_terms_and_conditions_link = 0x7f0400f3;

        public static final int insurance_info_text = 0x7f0400f2;

        public static final int insurance_list_empty = 0x7f0400f7;

        public static final int insurance_list_list_header = 0x7f0400f5;

        public static final int insurance_list_list_linear_layout = 0x7f0400f6;

        public static final int insurance_subscription_status = 0x7f040138;

        public static final int insurance_title = 0x7f040139;

        public static final int item_account_amount_available = 0x7f04010f;

        public static final int item_account_available = 0x7f040106;

        public static final int item_account_icon = 0x7f040104;

        public static final int item_account_title = 0x7f040105;

        public static final int item_airtime_divider = 0x7f04010c;

        public static final int item_bc_card_number = 0x7f04010a;

        public static final int item_bc_customer_name = 0x7f04010b;

        public static final int item_bc_image = 0x7f040107;

        public static final int item_bc_name = 0x7f040109;

        public static final int item_bc_radio = 0x7f040108;

        public static final int item_contact_email = 0x7f040116;

        public static final int item_contact_email_icon = 0x7f040117;

        public static final int item_contact_email_text = 0x7f040118;

        public static final int item_contact_fax1 = 0x7f040119;

        public static final int item_contact_fax1_icon = 0x7f04011a;

        public static final int item_contact_fax1_text = 0x7f04011b;

        public static final int item_contact_fax2 = 0x7f04011c;

        public static final int item_contact_fax2_icon = 0x7f04011d;

        public static final int item_contact_fax2_text = 0x7f04011e;

        public static final int item_contact_fri = 0x7f040128;

        public static final int item_contact_fri_label = 0x7f040129;

        public static final int item_contact_fri_text = 0x7f04012a;

        public static final int item_contact_hol = 0x7f040131;

        public static final int item_contact_hol_label = 0x7f040132;

        public static final int item_contact_hol_text = 0x7f040133;

        public static final int item_contact_int = 0x7f040113;

        public static final int item_contact_int_icon = 0x7f040114;

        public static final int item_contact_int_text = 0x7f040115;

        public static final int item_contact_mon_fri = 0x7f040122;

        public static final int item_contact_mon_fri_label = 0x7f040123;

        public static final int item_contact_mon_fri_text = 0x7f040124;

        public static final int item_contact_mon_sat = 0x7f040125;

        public static final int item_contact_mon_sat_label = 0x7f040126;

        public static final int item_contact_mon_sat_text = 0x7f040127;

        public static final int item_contact_mon_thur = 0x7f04011f;

        public static final int item_contact_mon_thur_label = 0x7f040120;

        public static final int item_contact_mon_thur_text = 0x7f040121;

        public static final int item_contact_rsa = 0x7f040110;

        public static final int item_contact_rsa_icon = 0x7f040111;

        public static final int item_contact_rsa_text = 0x7f040112;

        public static final int item_contact_sat = 0x7f04012b;

        public static final int item_contact_sat_label = 0x7f04012c;

        public static final int item_contact_sat_text = 0x7f04012d;

        public static final int item_contact_sun = 0x7f04012e;

        public static final int item_contact_sun_label = 0x7f04012f;

        public static final int item_contact_sun_text = 0x7f040130;

        public static final int item_provider_divider = 0x7f040142;

        public static final int item_statement_amount = 0x7f040147;

        public static final int item_statement_date = 0x7f04014b;

        public static final int item_statement_layout_left = 0x7f040148;

        public static final int item_statement_place = 0x7f04014a;

        public static final int item_statement_type = 0x7f040149;

        public static final int item_voucher_offer_icon = 0x7f040158;

        public static final int item_voucher_offer_left = 0x7f04015a;

        public static final int item_voucher_offer_title = 0x7f040159;

        public static final int item_voucher_reward_icon = 0x7f04015b;

        public static final int item_voucher_reward_left = 0x7f04015d;

        public static final int item_voucher_reward_title = 0x7f04015c;

        public static final int lay = 0x7f0400cb;

        public static final int lc_button_link = 0x7f040103;

        public static final int lc_card_number = 0x7f040101;

        public static final int lc_help = 0x7f040102;

        public static final int lc_layout_notice_error = 0x7f0400fb;

        public static final int lc_notice_error_image = 0x7f0400fc;

        public static final int lc_notice_error_text = 0x7f0400fd;

        public static final int lc_text1 = 0x7f0400fe;

        public static final int lc_text2 = 0x7f0400ff;

        public static final int lc_text3 = 0x7f040100;

        public static final int legal_details_text = 0x7f0400f9;

        public static final int legal_details_title = 0x7f0400f8;

        public static final int legal_list_button_terms = 0x7f0400fa;

        public static final int list_item_help4_linear_layout = 0x7f040135;

        public static final int list_item_help4_topic_heading = 0x7f040134;

        public static final int list_item_help_question_text = 0x7f040136;

        public static final int login_button_login = 0x7f04016a;

        public static final int login_button_sign_up = 0x7f04016d;

        public static final int login_forgot_password = 0x7f04016b;

        public static final int login_layout_notice_bottom = 0x7f040162;

        public static final int login_layout_notice_double = 0x7f04015e;

        public static final int login_layout_notice_single = 0x7f040165;

        public static final int login_layout_notice_top = 0x7f04015f;

        public static final int login_notice_bottom_image = 0x7f040163;

        public static final int login_notice_bottom_text = 0x7f040164;

        public static final int login_notice_single_image = 0x7f040166;

        public static final int login_notice_single_text = 0x7f040167;

        public static final int login_notice_top_text1 = 0x7f040160;

        public static final int login_notice_top_text2 = 0x7f040161;

        public static final int login_password = 0x7f040169;

        public static final int login_username = 0x7f040168;

        public static final int m2_button_subscribe = 0x7f040177;

        public static final int m3_button_subscribe = 0x7f04017e;

        public static final int magazine2_image = 0x7f040171;

        public static final int magazine2_image_subscribe = 0x7f040172;

        public static final int magazine2_magazine_header = 0x7f040173;

        public static final int magazine2_subscribe_status = 0x7f040174;

        public static final int magazine2_terms_and_conditions_link = 0x7f040176;

        public static final int magazine2_text = 0x7f040175;

        public static final int magazine3_account_spinner = 0x7f040179;

        public static final int magazine3_magazine_header = 0x7f040178;

        public static final int magazine3_terms_and_conditions_checkbox = 0x7f04017d;

        public static final int magazine3_terms_and_conditions_label = 0x7f04017b;

        public static final int magazine3_terms_and_conditions_link = 0x7f04017c;

        public static final int magazine3_text_terms_and_conditions = 0x7f04017a;

        public static final int magazine_arrow_right = 0x7f04013e;

        public static final int magazine_divider = 0x7f04013b;

        public static final int magazine_list_empty = 0x7f040170;

        public static final int magazine_list_header = 0x7f04016e;

        public static final int magazine_list_linear_layout = 0x7f04016f;

        public static final int magazine_subscription_status = 0x7f04013c;

        public static final int magazine_title = 0x7f04013d;

        public static final int map = 0x7f0401da;

        public static final int message = 0x7f0400b1;

        public static final int message_content_layout = 0x7f040181;

        public static final int message_date = 0x7f040140;

        public static final int message_date_time = 0x7f040180;

        public static final int message_divider = 0x7f04013f;

        public static final int message_part = 0x7f040141;

        public static final int message_title = 0x7f04017f;

        public static final int messages_layout_main = 0x7f040182;

        public static final int messages_list_header = 0x7f040183;

        public static final int messages_list_linear_layout = 0x7f040184;

        public static final int msg = 0x7f040030;

        public static final int negativeButton = 0x7f0400b3;

        public static final int network_provider_name = 0x7f040145;

        public static final int network_provider_right_arrow = 0x7f040146;

        public static final int noacc = 0x7f040261;

        public static final int none = 0x7f040000;

        public static final int normal = 0x7f040001;

        public static final int pa_amount = 0x7f04018d;

        public static final int pa_button_cancel = 0x7f040192;

        public static final int pa_button_proceed = 0x7f040193;

        public static final int pa_card_number = 0x7f04018a;

        public static final int pa_checkbox_3dsecure = 0x7f040190;

        public static final int pa_checkbox_3dsecure_text = 0x7f040191;

        public static final int pa_layout_3dsecure = 0x7f04018f;

        public static final int pa_layout_notice_error = 0x7f040185;

        public static final int pa_logo = 0x7f040188;

        public static final int pa_name = 0x7f040189;

        public static final int pa_note = 0x7f04018e;

        public static final int pa_notice_error_image = 0x7f040186;

        public static final int pa_notice_error_text = 0x7f040187;

        public static final int pa_to_pay = 0x7f04018c;

        public static final int pa_what_i_owe = 0x7f04018b;

        public static final int personal_details_address_one = 0x7f0401a8;

        public static final int personal_details_address_one_label = 0x7f0401a7;

        public static final int personal_details_address_two = 0x7f0401aa;

        public static final int personal_details_address_two_label = 0x7f0401a9;

        public static final int personal_details_button_bottom = 0x7f0401c0;

        public static final int personal_details_button_top = 0x7f040194;

        public static final int personal_details_cell = 0x7f0401a1;

        public static final int personal_details_cell_label = 0x7f0401a0;

        public static final int personal_details_city = 0x7f0401ac;

        public static final int personal_details_city_label = 0x7f0401ab;

        public static final int personal_details_code = 0x7f0401b0;

        public static final int personal_details_code_label = 0x7f0401af;

        public static final int personal_details_contact_numbers_label = 0x7f04019f;

        public static final int personal_details_country = 0x7f0401b2;

        public static final int personal_details_country_label = 0x7f0401b1;

        public static final int personal_details_email = 0x7f04019e;

        public static final int personal_details_email_label = 0x7f04019d;

        public static final int personal_details_first_name = 0x7f040198;

        public static final int personal_details_first_name_label = 0x7f040197;

        public static final int personal_details_gender = 0x7f04019c;

        public static final int personal_details_gender_label = 0x7f04019b;

        public static final int personal_details_home_number = 0x7f0401a3;

        public static final int personal_details_home_number_label = 0x7f0401a2;

        public static final int personal_details_physical_address_label = 0x7f0401a6;

        public static final int personal_details_postal_address_label = 0x7f0401b3;

        public static final int personal_details_postal_address_one = 0x7f0401b5;

        public static final int personal_details_postal_address_one_label = 0x7f0401b4;

        public static final int personal_details_postal_address_two = 0x7f0401b7;

        public static final int personal_details_postal_address_two_label = 0x7f0401b6;

        public static final int personal_details_postal_city = 0x7f0401b9;

        public static final int personal_details_postal_city_label = 0x7f0401b8;

        public static final int personal_details_postal_code = 0x7f0401bd;

        public static final int personal_details_postal_code_label = 0x7f0401bc;

        public static final int personal_details_postal_country = 0x7f0401bf;

        public static final int personal_details_postal_country_label = 0x7f0401be;

        public static final int personal_details_postal_province = 0x7f0401bb;

        public static final int personal_details_postal_province_label = 0x7f0401ba;

        public static final int personal_details_province = 0x7f0401ae;

        public static final int personal_details_province_label = 0x7f0401ad;

        public static final int personal_details_surname = 0x7f04019a;

        public static final int personal_details_surname_label = 0x7f040199;

        public static final int personal_details_title = 0x7f040196;

        public static final int personal_details_title_label = 0x7f040195;

        public static final int personal_details_work_number = 0x7f0401a5;

        public static final int personal_details_work_number_label = 0x7f0401a4;

        public static final int positiveButton = 0x7f0400b2;

        public static final int property_list_layout_content = 0x7f040024;

        public static final int property_list_layout_main = 0x7f040023;

        public static final int property_list_layout_tabs = 0x7f040025;

        public static final int rel = 0x7f04010d;

        public static final int rp_button_login = 0x7f0401cf;

        public static final int rp_field0 = 0x7f0401cc;

        public static final int rp_field1 = 0x7f0401cd;

        public static final int rp_field2 = 0x7f0401ce;

        public static final int rp_layout_notice_bottom = 0x7f0401c7;

        public static final int rp_layout_notice_double = 0x7f0401c3;

        public static final int rp_layout_notice_error = 0x7f0401ca;

        public static final int rp_layout_notice_single = 0x7f0401c1;

        public static final int rp_layout_notice_top = 0x7f0401c4;

        public static final int rp_notice_bottom_image = 0x7f0401c8;

        public static final int rp_notice_bottom_text = 0x7f0401c9;

        public static final int rp_notice_error_image = 0x7f04000b;

        public static final int rp_notice_error_text = 0x7f0401cb;

        public static final int rp_notice_single_text = 0x7f0401c2;

        public static final int rp_notice_top_text1 = 0x7f0401c5;

        public static final int rp_notice_top_text2 = 0x7f0401c6;

        public static final int satellite = 0x7f040002;

        public static final int scrollView1 = 0x7f0400cf;

        public static final int select_reason_for_block = 0x7f040040;

        public static final int send_to_friend = 0x7f04006e;

        public static final int send_to_myself = 0x7f04006c;

        public static final int send_to_myself_number = 0x7f04006d;

        public static final int send_to_self = 0x7f04006b;

        public static final int settings_button_change_password = 0x7f0401d3;

        public static final int settings_button_communication = 0x7f0401d2;

        public static final int settings_button_contact_us = 0x7f0401d5;

        public static final int settings_button_help = 0x7f0401d6;

        public static final int settings_button_legal = 0x7f0401d7;

        public static final int settings_button_log_out = 0x7f0401d8;

        public static final int settings_button_personal_details = 0x7f0401d1;

        public static final int settings_icon_general = 0x7f0401d4;

        public static final int settings_icon_personal = 0x7f0401d0;

        public static final int show_map_root_view = 0x7f0401d9;

        public static final int signup1_button_next = 0x7f0401e4;

        public static final int signup1_card_number = 0x7f0401df;

        public static final int signup1_layout_main = 0x7f0400e4;

        public static final int signup1_layout_notice_error = 0x7f0401db;

        public static final int signup1_notice_error_image = 0x7f0401dc;

        public static final int signup1_notice_error_text = 0x7f0401dd;

        public static final int signup1_password = 0x7f0401e0;

        public static final int signup1_password_confirm = 0x7f0401e1;

        public static final int signup1_username = 0x7f0401de;

        public static final int signup2_button_next = 0x7f0401f3;

        public static final int signup2_forgot_password = 0x7f0401f4;

        public static final int signup2_layout_notice_bottom = 0x7f0401eb;

        public static final int signup2_layout_notice_double = 0x7f0401e7;

        public static final int signup2_layout_notice_error = 0x7f0401ee;

        public static final int signup2_layout_notice_single = 0x7f0401e5;

        public static final int signup2_layout_notice_top = 0x7f0401e8;

        public static final int signup2_notice_bottom_image = 0x7f0401ec;

        public static final int signup2_notice_bottom_text = 0x7f0401ed;

        public static final int signup2_notice_error_image = 0x7f0401ef;

        public static final int signup2_notice_error_text = 0x7f0401f0;

        public static final int signup2_notice_single_text = 0x7f0401e6;

        public static final int signup2_notice_top_text1 = 0x7f0401e9;

        public static final int signup2_notice_top_text2 = 0x7f0401ea;

        public static final int signup2_password = 0x7f0401f2;

        public static final int signup2_username = 0x7f0401f1;

        public static final int signup3_button_finish = 0x7f040212;

        public static final int signup3_checkbox_postal_same = 0x7f040209;

        public static final int signup3_checkbox_receive_email = 0x7f040210;

        public static final int signup3_checkbox_receive_sms = 0x7f040211;

        public static final int signup3_checkbox_terms = 0x7f0401e2;

        public static final int signup3_checkbox_terms_text = 0x7f0401e3;

        public static final int signup3_email = 0x7f0401ff;

        public static final int signup3_gender = 0x7f0401fe;

        public static final int signup3_layout_main = 0x7f0401f5;

        public static final int signup3_layout_notice_error = 0x7f0401f8;

        public static final int signup3_layout_notice_single = 0x7f0401f6;

        public static final int signup3_name = 0x7f0401fc;

        public static final int signup3_notice_error_image = 0x7f0401f9;

        public static final int signup3_notice_error_text = 0x7f0401fa;

        public static final int signup3_notice_single_text = 0x7f0401f7;

        public static final int signup3_number_cell = 0x7f040200;

        public static final int signup3_number_home = 0x7f040201;

        public static final int signup3_number_work = 0x7f040202;

        public static final int signup3_physical_address_1 = 0x7f040203;

        public static final int signup3_physical_address_2 = 0x7f040204;

        public static final int signup3_physical_country = 0x7f040207;

        public static final int signup3_physical_postal = 0x7f040206;

        public static final int signup3_physical_province = 0x7f040208;

        public static final int signup3_physical_town = 0x7f040205;

        public static final int signup3_postal_address_1 = 0x7f04020a;

        public static final int signup3_postal_address_2 = 0x7f04020b;

        public static final int signup3_postal_country = 0x7f04020e;

        public static final int signup3_postal_postal = 0x7f04020d;

        public static final int signup3_postal_province = 0x7f04020f;

        public static final int signup3_postal_town = 0x7f04020c;

        public static final int signup3_surname = 0x7f0401fd;

        public static final int signup3_title = 0x7f0401fb;

        public static final int store_arrow_right = 0x7f04014e;

        public static final int store_divider = 0x7f04014c;

        public static final int store_name = 0x7f04014d;

        public static final int succes_layout = 0x7f040214;

        public static final int tab_layout_buy = 0x7f040067;

        public static final int tandc_text = 0x7f040218;

        public static final int terrain = 0x7f040003;

        public static final int textView1 = 0x7f0400ed;

        public static final int title = 0x7f0400af;

        public static final int title_bar_home_logo_space = 0x7f04021b;

        public static final int title_bar_inbox_icon = 0x7f040220;

        public static final int title_bar_layout_icons = 0x7f04021e;

        public static final int title_bar_layout_message = 0x7f04021f;

        public static final int title_bar_logo = 0x7f04021a;

        public static final int title_bar_logo_image = 0x7f04021c;

        public static final int title_bar_message_number_indicator = 0x7f040221;

        public static final int title_bar_settings = 0x7f040222;

        public static final int title_bar_text = 0x7f04021d;

        public static final int type_select_spinner = 0x7f04006a;

        public static final int upd_button_call = 0x7f040241;

        public static final int update_button_cancel = 0x7f04023f;

        public static final int update_button_save = 0x7f040240;

        public static final int update_checkbox_postal_same = 0x7f040237;

        public static final int update_details_button_cell = 0x7f04022e;

        public static final int update_details_button_email = 0x7f04022c;

        public static final int update_details_cell_numbers = 0x7f04022d;

        public static final int update_details_email = 0x7f04022b;

        public static final int update_details_first_name = 0x7f040226;

        public static final int update_details_first_name_label = 0x7f040225;

        public static final int update_details_gender = 0x7f04022a;

        public static final int update_details_gender_label = 0x7f040229;

        public static final int update_details_home_numbers = 0x7f04022f;

        public static final int update_details_physical_country = 0x7f040236;

        public static final int update_details_physical_postal_code = 0x7f040235;

        public static final int update_details_physical_province = 0x7f040234;

        public static final int update_details_physical_street = 0x7f040231;

        public static final int update_details_physical_suburb = 0x7f040232;

        public static final int update_details_physical_town = 0x7f040233;

        public static final int update_details_postal_country = 0x7f04023e;

        public static final int update_details_postal_postal_code = 0x7f04023d;

        public static final int update_details_postal_province = 0x7f04023c;

        public static final int update_details_postal_street = 0x7f040239;

        public static final int update_details_postal_suburb = 0x7f04023a;

        public static final int update_details_postal_town = 0x7f04023b;

        public static final int update_details_surname = 0x7f040228;

        public static final int update_details_surname_label = 0x7f040227;

        public static final int update_details_title = 0x7f040224;

        public static final int update_details_title_label = 0x7f040223;

        public static final int update_details_work_numbers = 0x7f040230;

        public static final int update_postal_address_layout = 0x7f040238;

        public static final int vd_button_terms = 0x7f04024a;

        public static final int vd_logo = 0x7f040242;

        public static final int vd_name = 0x7f040243;

        public static final int vd_please_remember = 0x7f040249;

        public static final int vd_please_remember_divider = 0x7f040248;

        public static final int vd_voucher_branch = 0x7f040246;

        public static final int vd_voucher_code = 0x7f040244;

        public static final int vd_voucher_date = 0x7f040247;

        public static final int vd_voucher_notification = 0x7f040245;

        public static final int veu_layout_voucher_list = 0x7f04024e;

        public static final int veu_tab_expired = 0x7f04024c;

        public static final int veu_tab_used = 0x7f04024b;

        public static final int veu_voucher_list_empty = 0x7f04024d;

        public static final int voucher_list_button_activate_rewards = 0x7f04025a;

        public static final int voucher_list_button_activate_rewards_image = 0x7f04025b;

        public static final int voucher_list_button_activate_rewards_text = 0x7f04025c;

        public static final int voucher_list_button_new_account = 0x7f040264;

        public static final int voucher_list_button_new_account1 = 0x7f040253;

        public static final int voucher_list_button_new_account_image = 0x7f040254;

        public static final int voucher_list_button_new_account_text = 0x7f040265;

        public static final int voucher_list_button_new_account_text1 = 0x7f040255;

        public static final int voucher_list_button_view_used = 0x7f040269;

        public static final int voucher_list_button_view_used_image = 0x7f04026a;

        public static final int voucher_list_button_view_used_text = 0x7f04026b;

        public static final int voucher_list_layout_bottom = 0x7f04024f;

        public static final int voucher_list_layout_offer_error = 0x7f040262;

        public static final int voucher_list_layout_offer_error1 = 0x7f040251;

        public static final int voucher_list_layout_offer_list = 0x7f040257;

        public static final int voucher_list_layout_offer_purple = 0x7f040263;

        public static final int voucher_list_layout_offer_purple1 = 0x7f040252;

        public static final int voucher_list_layout_rewards_error = 0x7f040258;

        public static final int voucher_list_layout_rewards_list = 0x7f040260;

        public static final int voucher_list_layout_rewards_purple = 0x7f040259;

        public static final int voucher_list_offer_empty_text = 0x7f040266;

        public static final int voucher_list_offer_empty_text1 = 0x7f040256;

        public static final int voucher_list_rewards_empty_text = 0x7f04025f;

        public static final int voucher_list_rewards_text1 = 0x7f04025d;

        public static final int voucher_list_rewards_text2 = 0x7f04025e;

        public static final int voucher_list_saved_image = 0x7f040267;

        public static final int voucher_list_saved_text = 0x7f040268;
    }

    public static final class layout
    {

        public static final int account_details = 0x7f030000;

        public static final int account_list = 0x7f030001;

        public static final int activity_voucher_success = 0x7f030002;

        public static final int airtime_for_friend = 0x7f030003;

        public static final int block_card = 0x7f030004;

        public static final int buy_airtime1 = 0x7f030005;

        public static final int buy_airtime2 = 0x7f030006;

        public static final int buy_airtime_success_screen = 0x7f030007;

        public static final int change_password = 0x7f030008;

        public static final int com_pref = 0x7f030009;

        public static final int confirm_otp = 0x7f03000a;

        public static final int confirm_otp_card = 0x7f03000b;

        public static final int contact_list = 0x7f03000c;

        public static final int contact_us = 0x7f03000d;

        public static final int credit_increase = 0x7f03000e;

        public static final int custom_dialog = 0x7f03000f;

        public static final int find_store1 = 0x7f030010;

        public static final int find_store2 = 0x7f030011;

        public static final int find_store3 = 0x7f030012;

        public static final int find_store4 = 0x7f030013;

        public static final int grid_item_home = 0x7f030014;

        public static final int help1 = 0x7f030015;

        public static final int help2 = 0x7f030016;

        public static final int help3 = 0x7f030017;

        public static final int help4 = 0x7f030018;

        public static final int home = 0x7f030019;

        public static final int home_new = 0x7f03001a;

        public static final int insurance_activate = 0x7f03001b;

        public static final int insurance_info = 0x7f03001c;

        public static final int insurance_list = 0x7f03001d;

        public static final int insurance_success = 0x7f03001e;

        public static final int legal_detail = 0x7f03001f;

        public static final int legal_list = 0x7f030020;

        public static final int link_card = 0x7f030021;

        public static final int list_item_account = 0x7f030022;

        public static final int list_item_block_card = 0x7f030023;

        public static final int list_item_buy_airtime1 = 0x7f030024;

        public static final int list_item_contact = 0x7f030025;

        public static final int list_item_help4_topic_questions = 0x7f030026;

        public static final int list_item_help_question = 0x7f030027;

        public static final int list_item_insurance = 0x7f030028;

        public static final int list_item_magazine = 0x7f030029;

        public static final int list_item_messages = 0x7f03002a;

        public static final int list_item_network_provider = 0x7f03002b;

        public static final int list_item_statement = 0x7f03002c;

        public static final int list_item_store = 0x7f03002d;

        public static final int list_item_store4_results = 0x7f03002e;

        public static final int list_item_voucher_offer = 0x7f03002f;

        public static final int list_item_voucher_reward = 0x7f030030;

        public static final int login = 0x7f030031;

        public static final int magazine1 = 0x7f030032;

        public static final int magazine2 = 0x7f030033;

        public static final int magazine3 = 0x7f030034;

        public static final int magazine_success = 0x7f030035;

        public static final int main = 0x7f030036;

        public static final int message_info = 0x7f030037;

        public static final int messages_list = 0x7f030038;

        public static final int pay_account = 0x7f030039;

        public static final int personal_details = 0x7f03003a;

        public static final int reset_password = 0x7f03003b;

        public static final int settings = 0x7f03003c;

        public static final int show_map = 0x7f03003d;

        public static final int signup1 = 0x7f03003e;

        public static final int signup2 = 0x7f03003f;

        public static final int signup3 = 0x7f030040;

        public static final int success_full_block = 0x7f030041;

        public static final int tandc = 0x7f030042;

        public static final int title_bar = 0x7f030043;

        public static final int update_personal_details = 0x7f030044;

        public static final int voucher_details = 0x7f030045;

        public static final int voucher_expired_list = 0x7f030046;

        public static final int voucher_list = 0x7f030047;
    }

    public static final class menu
    {

        public static final int voucher_success = 0x7f090000;
    }

    public static final class string
    {

        public static final int accept_terms_and_conditions = 0x7f0500b3;

        public static final int account_offers = 0x7f050034;

        public static final int accounts = 0x7f05007e;

        public static final int action_settings = 0x7f0500e1;

        public static final int address_1 = 0x7f05002e;

        public static final int address_2 = 0x7f05002f;

        public static final int agree = 0x7f0500b5;

        public static final int airtime = 0x7f050086;

        public static final int airtime_credit_available = 0x7f0500a2;

        public static final int airtime_t_and_c = 0x7f0500ae;

        public static final int amount = 0x7f050061;

        public static final int app_name = 0x7f050011;

        public static final int auth_client_availability_notification_title = 0x7f05000e;

        public static final int auth_client_play_services_err_notification_msg = 0x7f05000f;

        public static final int auth_client_requested_by_msg = 0x7f050010;

        public static final int block = 0x7f05004a;

        public static final int block_card = 0x7f050044;

        public static final int bundles = 0x7f0500a5;

        public static final int buy_airtime = 0x7f0500d4;

        public static final int by_email = 0x7f050031;

        public static final int by_sms = 0x7f050032;

        public static final int cancel = 0x7f050049;

        public static final int cancel2 = 0x7f0500ad;

        public static final int cant_find_what_youre_looking_for = 0x7f050079;

        public static final int card_number = 0x7f050033;

        public static final int card_was_stolen = 0x7f050048;

        public static final int cell = 0x7f050023;

        public static final int cell_number = 0x7f050013;

        public static final int change_country = 0x7f050052;

        public static final int change_password = 0x7f05004e;

        public static final int choose_password = 0x7f05001c;

        public static final int choose_what_type_of_communication = 0x7f050063;

        public static final int click_here_to_read_full = 0x7f0500b4;

        public static final int club_magezines = 0x7f050085;

        public static final int common_google_play_services_enable_button = 0x7f050006;

        public static final int common_google_play_services_enable_text = 0x7f050005;

        public static final int common_google_play_services_enable_title = 0x7f050004;

        public static final int common_google_play_services_install_button = 0x7f050003;

        public static final int common_google_play_services_install_text_phone = 0x7f050001;

        public static final int common_google_play_services_install_text_tablet = 0x7f050002;

        public static final int common_google_play_services_install_title = 0x7f050000;

        public static final int common_google_play_services_unknown_issue = 0x7f050009;

        public static final int common_google_play_services_unsupported_text = 0x7f05000b;

        public static final int common_google_play_services_unsupported_title = 0x7f05000a;

        public static final int common_google_play_services_update_button = 0x7f05000c;

        public static final int common_google_play_services_update_text = 0x7f050008;

        public static final int common_google_play_services_update_title = 0x7f050007;

        public static final int common_signin_button_text_long = 0x7f05000d;

        public static final int communication_pref = 0x7f05004d;

        public static final int confirm_password = 0x7f05001d;

        public static final int confirm_subscription = 0x7f0500b1;

        public static final int contact_us = 0x7f050050;

        public static final int contact_us_number = 0x7f05005f;

        public static final int credit = 0x7f050080;

        public static final int current_password = 0x7f05001e;

        public static final int data = 0x7f0500a6;

        public static final int default_connection_busy = 0x7f050075;

        public static final int edit_personal_details = 0x7f050054;

        public static final int email = 0x7f050022;

        public static final int email2 = 0x7f0500d9;

        public static final int enter_friend_cell_number = 0x7f0500ab;

        public static final int expired = 0x7f050041;

        public static final int female = 0x7f050020;

        public static final int find_a_store = 0x7f0500d3;

        public static final int find_store1_heading = 0x7f0500ba;

        public static final int find_store2_choose_an_area = 0x7f0500bc;

        public static final int find_store2_use_gps_location = 0x7f0500bb;

        public static final int find_store3_search_hint = 0x7f0500bd;

        public static final int find_store4_search_again = 0x7f0500be;

        public static final int finish = 0x7f050029;

        public static final int forgot_password = 0x7f050016;

        public static final int gender = 0x7f050021;

        public static final int general = 0x7f05007d;

        public static final int general_settings = 0x7f05008a;

        public static final int generic_error = 0x7f0500de;

        public static final int go = 0x7f050058;

        public static final int goto_any_tfg = 0x7f050039;

        public static final int hello_world = 0x7f0500e2;

        public static final int help = 0x7f05004f;

        public static final int help_phone_call_center1 = 0x7f05007a;

        public static final int help_phone_call_center2 = 0x7f05007b;

        public static final int help_phone_call_center3 = 0x7f05007c;

        public static final int help_topics = 0x7f050078;

        public static final int home_number = 0x7f05002c;

        public static final int id_passport = 0x7f05001b;

        public static final int increase_credit_from = 0x7f050066;

        public static final int insurance = 0x7f050084;

        public static final int insurance11_heading = 0x7f0500b0;

        public static final int insurance2 = 0x7f0500d6;

        public static final int insurance_list_empty = 0x7f0500dd;

        public static final int label_address_one = 0x7f050093;

        public static final int label_address_two = 0x7f050094;

        public static final int label_cell = 0x7f050090;

        public static final int label_city = 0x7f050095;

        public static final int label_contact_me_by = 0x7f0500ce;

        public static final int label_contact_numbers = 0x7f050024;

        public static final int label_country = 0x7f050097;

        public static final int label_email = 0x7f05008f;

        public static final int label_first_name = 0x7f05008c;

        public static final int label_fri = 0x7f0500c9;

        public static final int label_from = 0x7f05006d;

        public static final int label_gender = 0x7f05008e;

        public static final int label_holiday = 0x7f0500c6;

        public static final int label_home = 0x7f050091;

        public static final int label_like_to_receive_coms = 0x7f050027;

        public static final int label_monfri = 0x7f0500c8;

        public static final int label_monsat = 0x7f0500c4;

        public static final int label_monthur = 0x7f0500c7;

        public static final int label_pay_now = 0x7f05006f;

        public static final int label_physical_address = 0x7f050025;

        public static final int label_postal_address = 0x7f050026;

        public static final int label_postal_code = 0x7f050098;

        public static final int label_province = 0x7f050096;

        public static final int label_question_or_comment = 0x7f0500cb;

        public static final int label_read_terms = 0x7f050028;

        public static final int label_sat = 0x7f0500ca;

        public static final int label_sun = 0x7f0500c5;

        public static final int label_surname = 0x7f05008d;

        public static final int label_title = 0x7f05008b;

        public static final int label_to = 0x7f05006e;

        public static final int label_work = 0x7f050092;

        public static final int legal = 0x7f050051;

        public static final int legal2 = 0x7f050087;

        public static final int legal_label = 0x7f050088;

        public static final int let_us_contact_you = 0x7f0500c1;

        public static final int let_us_contact_you2 = 0x7f0500c2;

        public static final int link_card = 0x7f050062;

        public static final int list_no_account = 0x7f050076;

        public static final int list_voucher_default_empty = 0x7f050042;

        public static final int list_voucher_offer_empty = 0x7f05003c;

        public static final int list_voucher_offer_empty1 = 0x7f05003a;

        public static final int list_voucher_rewards_empty = 0x7f05003d;

        public static final int list_voucher_rewards_empty1 = 0x7f05003b;

        public static final int login = 0x7f050015;

        public static final int logout = 0x7f050053;

        public static final int logout2 = 0x7f0500d8;

        public static final int lost_my_card = 0x7f050047;

        public static final int magazine1_heading = 0x7f0500af;

        public static final int magazine_list_empty = 0x7f0500dc;

        public static final int magazines = 0x7f0500d5;

        public static final int male = 0x7f05001f;

        public static final int marketing = 0x7f050083;

        public static final int messages_heading = 0x7f0500db;

        public static final int mobile = 0x7f0500cd;

        public static final int mobile2 = 0x7f0500da;

        public static final int my_accounts = 0x7f0500d1;

        public static final int my_app = 0x7f0500d7;

        public static final int my_rewards = 0x7f050035;

        public static final int my_statements = 0x7f050068;

        public static final int my_vouchers = 0x7f0500d2;

        public static final int name = 0x7f05002a;

        public static final int next = 0x7f05001a;

        public static final int next_payment_due = 0x7f050069;

        public static final int no = 0x7f0500b6;

        public static final int no_account_offers_available = 0x7f050037;

        public static final int not_registered = 0x7f050018;

        public static final int ok = 0x7f05004b;

        public static final int one_time_pintext = 0x7f050099;

        public static final int one_timepin_hint = 0x7f05009a;

        public static final int operating_hours = 0x7f0500c3;

        public static final int or = 0x7f0500a9;

        public static final int otp = 0x7f050043;

        public static final int our_departments = 0x7f0500c0;

        public static final int password = 0x7f050014;

        public static final int personal_details = 0x7f05004c;

        public static final int personal_settings = 0x7f050089;

        public static final int phone_our_callcenter = 0x7f05005e;

        public static final int placeholder = 0x7f050012;

        public static final int please_enter_otp = 0x7f050059;

        public static final int please_enter_otp_card_desc = 0x7f05005c;

        public static final int please_enter_otp_desc_email = 0x7f05005b;

        public static final int please_enter_otp_desc_mobi = 0x7f05005a;

        public static final int privacy = 0x7f050082;

        public static final int proceed = 0x7f050060;

        public static final int recent_transactions = 0x7f05006a;

        public static final int register_for_rewards_and_more = 0x7f050038;

        public static final int resend_email = 0x7f05009c;

        public static final int resend_otp = 0x7f05009b;

        public static final int reset_password = 0x7f050019;

        public static final int same_as_physical = 0x7f050030;

        public static final int save = 0x7f050056;

        public static final int search_hint = 0x7f050077;

        public static final int select_account = 0x7f05009d;

        public static final int select_airtime_account = 0x7f0500a0;

        public static final int select_airtime_account_cant = 0x7f0500a1;

        public static final int select_amount = 0x7f0500aa;

        public static final int select_card_to_block = 0x7f050045;

        public static final int select_country = 0x7f050071;

        public static final int select_dates = 0x7f05006b;

        public static final int select_network_provider = 0x7f0500a3;

        public static final int select_postal_code = 0x7f050074;

        public static final int select_provider = 0x7f05009e;

        public static final int select_province = 0x7f050072;

        public static final int select_reason_for_block = 0x7f050046;

        public static final int select_title = 0x7f050070;

        public static final int select_topic = 0x7f0500d0;

        public static final int select_town = 0x7f050073;

        public static final int select_type_and_amount = 0x7f0500a4;

        public static final int send = 0x7f0500ac;

        public static final int send2 = 0x7f0500cc;

        public static final int send_it = 0x7f05009f;

        public static final int send_it_to_a_friend = 0x7f0500a8;

        public static final int send_it_to_myself = 0x7f0500a7;

        public static final int sign_up = 0x7f050017;

        public static final int still_no_otp = 0x7f05005d;

        public static final int subscribe = 0x7f0500b2;

        public static final int succes_blocked_warning_message = 0x7f05006c;

        public static final int surname = 0x7f05002b;

        public static final int terms_and_conditions = 0x7f05003f;

        public static final int terms_and_conditions_signup_underlined = 0x7f0500df;

        public static final int terms_and_conditions_underlined = 0x7f0500b8;

        public static final int title = 0x7f050057;

        public static final int title_activity_voucher_success = 0x7f0500e0;

        public static final int to = 0x7f050067;

        public static final int to_edit_please_phone = 0x7f050055;

        public static final int used = 0x7f050040;

        public static final int user_profiles = 0x7f050081;

        public static final int view_on_map = 0x7f0500bf;

        public static final int voucher_please_remember = 0x7f05003e;

        public static final int vouchers = 0x7f05007f;

        public static final int we_respect_your_privacy = 0x7f0500cf;

        public static final int what_i_can_spend = 0x7f050064;

        public static final int what_i_owe = 0x7f050065;

        public static final int work_number = 0x7f05002d;

        public static final int yes = 0x7f0500b7;

        public static final int you_no_register_rewards = 0x7f050036;

        public static final int your_are_about_to_subscribe_to = 0x7f0500b9;
    }

    public static final class style
    {

        public static final int CustomTheme = 0x7f08000f;

        public static final int CustomTheme_TFG = 0x7f080010;

        public static final int CustomWindowTitleBackground = 0x7f08000c;

        public static final int Dialog = 0x7f080011;

        public static final int DialogText = 0x7f08000d;

        public static final int DialogText_Title = 0x7f08000e;

        public static final int TextGridItem = 0x7f080004;

        public static final int TextHeading = 0x7f080001;

        public static final int TextNormal = 0x7f080002;

        public static final int TextSmall = 0x7f080003;

        public static final int TextTitlebar = 0x7f080000;

        public static final int button_orange = 0x7f080005;

        public static final int checkbox_default = 0x7f080006;

        public static final int edittext_default = 0x7f080008;

        public static final int radio_yellow = 0x7f080007;

        public static final int spinner_default = 0x7f080009;

        public static final int spinner_item = 0x7f08000a;

        public static final int spinner_item_drop_down_item = 0x7f08000b;
    }

    public static final class styleable
    {

        public static final int MapAttrs_cameraBearing = 0x00000001;

        public static final int MapAttrs_cameraTargetLat = 0x00000002;

        public static final int MapAttrs_cameraTargetLng = 0x00000003;

        public static final int MapAttrs_cameraTilt = 0x00000004;

        public static final int MapAttrs_cameraZoom = 0x00000005;

        public static final int MapAttrs_mapType = 0x00000000;

        public static final int MapAttrs_uiCompass = 0x00000006;

        public static final int MapAttrs_uiRotateGestures = 0x00000007;

        public static final int MapAttrs_uiScrollGestures = 0x00000008;

        public static final int MapAttrs_uiTiltGestures = 0x00000009;

        public static final int MapAttrs_uiZoomControls = 0x0000000a;

        public static final int MapAttrs_uiZoomGestures = 0x0000000b;

        public static final int MapAttrs_useViewLifecycle = 0x0000000c;

        public static final int MapAttrs_zOrderOnTop = 0x0000000d;

        public static final int SimplePieChart_graphEndColor = 0x00000001;

        public static final int SimplePieChart_graphRotateDegrees = 0x00000003;

        public static final int SimplePieChart_graphStartColor = 0x00000000;

        public static final int SimplePieChart_graphSweepPerc = 0x00000002;

        public static final int MapAttrs[] = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d};

        public static final int SimplePieChart[] = {0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011};
    }

}

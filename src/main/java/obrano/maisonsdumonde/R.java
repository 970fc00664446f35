package obrano.maisonsdumonde;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int fade_in=0x7f040001;
        public static final int fade_in_infinite=0x7f040002;
        public static final int grow_from_top=0x7f040003;
        public static final int no_anim=0x7f040004;
        public static final int pump_top=0x7f040005;
        public static final int shrink_from_bottom=0x7f040006;
    }
    public static final class attr {
        public static final int allowSingleTap=0x7f010018;
        public static final int animateOnClick=0x7f010019;
        public static final int bottomOffset=0x7f010016;
        public static final int cameraBearing=0x7f010005;
        public static final int cameraTargetLat=0x7f010006;
        public static final int cameraTargetLng=0x7f010007;
        public static final int cameraTilt=0x7f010008;
        public static final int cameraZoom=0x7f010009;
        public static final int circleCrop=0x7f010003;
        public static final int content=0x7f010015;
        public static final int direction=0x7f010000;
        public static final int handle=0x7f010014;
        public static final int imageAspectRatio=0x7f010002;
        public static final int imageAspectRatioAdjust=0x7f010001;
        public static final int liteMode=0x7f01000a;
        public static final int mapType=0x7f010004;
        public static final int topOffset=0x7f010017;
        public static final int uiCompass=0x7f01000b;
        public static final int uiMapToolbar=0x7f010013;
        public static final int uiRotateGestures=0x7f01000c;
        public static final int uiScrollGestures=0x7f01000d;
        public static final int uiTiltGestures=0x7f01000e;
        public static final int uiZoomControls=0x7f01000f;
        public static final int uiZoomGestures=0x7f010010;
        public static final int useViewLifecycle=0x7f010011;
        public static final int zOrderOnTop=0x7f010012;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f070000;
        public static final int common_signin_btn_dark_text_default=0x7f070001;
        public static final int common_signin_btn_dark_text_disabled=0x7f070002;
        public static final int common_signin_btn_dark_text_focused=0x7f070003;
        public static final int common_signin_btn_dark_text_pressed=0x7f070004;
        public static final int common_signin_btn_default_background=0x7f070005;
        public static final int common_signin_btn_light_text_default=0x7f070006;
        public static final int common_signin_btn_light_text_disabled=0x7f070007;
        public static final int common_signin_btn_light_text_focused=0x7f070008;
        public static final int common_signin_btn_light_text_pressed=0x7f070009;
        public static final int firstload_bkg=0x7f07000a;
        public static final int gray=0x7f07000b;
        public static final int minversion_bkg=0x7f07000c;
        public static final int red=0x7f07000d;
        public static final int semitransparent_black=0x7f07000e;
        public static final int semitransparent_gray1=0x7f07000f;
        public static final int semitransparent_gray2=0x7f070010;
        public static final int semitransparent_white=0x7f070011;
        public static final int store_gray=0x7f070012;
        public static final int transparent=0x7f070013;
        public static final int common_signin_btn_text_dark=0x7f070014;
        public static final int common_signin_btn_text_light=0x7f070015;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f080000;
        public static final int bar_big_size=0x7f080001;
        public static final int bar_small_size=0x7f080002;
        public static final int buttons_margin=0x7f080003;
        public static final int firstload_margin_bottom=0x7f080004;
        public static final int header_height=0x7f080005;
        public static final int lang_select_width=0x7f080006;
        public static final int large_text_size=0x7f080007;
        public static final int logo_margin=0x7f080008;
        public static final int margin_option=0x7f080009;
        public static final int normal_button_height=0x7f08000a;
        public static final int normal_text_size=0x7f08000b;
        public static final int rate_alert_width=0x7f08000c;
        public static final int selection_categ_height=0x7f08000d;
        public static final int small_gap=0x7f08000e;
        public static final int small_gap_2=0x7f08000f;
        public static final int small_text_size=0x7f080010;
        public static final int store_detail_width=0x7f080011;
        public static final int store_list_width=0x7f080012;
        public static final int tend_image_height=0x7f080013;
        public static final int tend_image_width=0x7f080014;
        public static final int tendance_row_height=0x7f080015;
        public static final int tendances_list_height=0x7f080016;
        public static final int very_small_gap=0x7f080017;
        public static final int very_small_text_size=0x7f080018;
        public static final int xlarge_text_size=0x7f080019;
        public static final int xxlarge_text_size=0x7f08001a;
        public static final int xxxlarge_text_size=0x7f08001b;
        public static final int xxxxlarge_text_size=0x7f08001c;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int actionbar_background=0x7f020002;
        public static final int arrow_down=0x7f020003;
        public static final int arrow_up=0x7f020004;
        public static final int arrow_up_white=0x7f020005;
        public static final int btn_bkg=0x7f020006;
        public static final int catalog_contact=0x7f020007;
        public static final int checkbox=0x7f020008;
        public static final int common_full_open_on_phone=0x7f020009;
        public static final int common_ic_googleplayservices=0x7f02000a;
        public static final int common_signin_btn_icon_dark=0x7f02000b;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02000c;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02000d;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02000e;
        public static final int common_signin_btn_icon_disabled_light=0x7f02000f;
        public static final int common_signin_btn_icon_focus_dark=0x7f020010;
        public static final int common_signin_btn_icon_focus_light=0x7f020011;
        public static final int common_signin_btn_icon_light=0x7f020012;
        public static final int common_signin_btn_icon_normal_dark=0x7f020013;
        public static final int common_signin_btn_icon_normal_light=0x7f020014;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020015;
        public static final int common_signin_btn_icon_pressed_light=0x7f020016;
        public static final int common_signin_btn_text_dark=0x7f020017;
        public static final int common_signin_btn_text_disabled_dark=0x7f020018;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020019;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02001a;
        public static final int common_signin_btn_text_disabled_light=0x7f02001b;
        public static final int common_signin_btn_text_focus_dark=0x7f02001c;
        public static final int common_signin_btn_text_focus_light=0x7f02001d;
        public static final int common_signin_btn_text_light=0x7f02001e;
        public static final int common_signin_btn_text_normal_dark=0x7f02001f;
        public static final int common_signin_btn_text_normal_light=0x7f020020;
        public static final int common_signin_btn_text_pressed_dark=0x7f020021;
        public static final int common_signin_btn_text_pressed_light=0x7f020022;
        public static final int deco=0x7f020023;
        public static final int directions=0x7f020024;
        public static final int error=0x7f020025;
        public static final int favoris_off=0x7f020026;
        public static final int favoris_on=0x7f020027;
        public static final int help_image=0x7f020028;
        public static final int hotspot_diaporama=0x7f020029;
        public static final int hotspot_ldc=0x7f02002a;
        public static final int hotspot_task=0x7f02002b;
        public static final int hotspot_url=0x7f02002c;
        public static final int hotspot_video=0x7f02002d;
        public static final int ic_launcher=0x7f02002e;
        public static final int ic_menu_favoris=0x7f02002f;
        public static final int ic_menu_gallery=0x7f020030;
        public static final int ic_menu_help=0x7f020031;
        public static final int ic_menu_home=0x7f020032;
        public static final int ic_menu_next=0x7f020033;
        public static final int ic_menu_overview=0x7f020034;
        public static final int ic_menu_prev=0x7f020035;
        public static final int ic_menu_refresh=0x7f020036;
        public static final int ic_menu_search=0x7f020037;
        public static final int ic_menu_settings=0x7f020038;
        public static final int ic_menu_share=0x7f020039;
        public static final int ic_menu_store_list=0x7f02003a;
        public static final int ic_menu_summary=0x7f02003b;
        public static final int ic_menu_summary_disable=0x7f02003c;
        public static final int ic_menu_tendances=0x7f02003d;
        public static final int ic_plusone_medium_off_client=0x7f02003e;
        public static final int ic_plusone_small_off_client=0x7f02003f;
        public static final int ic_plusone_standard_off_client=0x7f020040;
        public static final int ic_plusone_tall_off_client=0x7f020041;
        public static final int ic_store_az=0x7f020042;
        public static final int ic_store_location=0x7f020043;
        public static final int ic_store_search=0x7f020044;
        public static final int img_campagne=0x7f020045;
        public static final int img_ethnique=0x7f020046;
        public static final int img_nordique=0x7f020047;
        public static final int img_seaside=0x7f020048;
        public static final int img_store_help=0x7f020049;
        public static final int img_twist=0x7f02004a;
        public static final int img_white=0x7f02004b;
        public static final int kta_1=0x7f02004c;
        public static final int kta_2=0x7f02004d;
        public static final int loading=0x7f02004e;
        public static final int loading_kta=0x7f02004f;
        public static final int loading_menu=0x7f020050;
        public static final int logo_app=0x7f020051;
        public static final int maps=0x7f020052;
        public static final int masquer=0x7f020053;
        public static final int menu_bkg=0x7f020054;
        public static final int meuble=0x7f020055;
        public static final int offline=0x7f020056;
        public static final int phone=0x7f020057;
        public static final int popup=0x7f020058;
        public static final int powered_by_google_dark=0x7f020059;
        public static final int powered_by_google_light=0x7f02005a;
        public static final int rideau=0x7f02005b;
        public static final int round_corners_background=0x7f02005c;
        public static final int round_corners_background_gray1=0x7f02005d;
        public static final int store_annotation=0x7f02005e;
        public static final int tendances_header=0x7f02005f;
        public static final int text_color_black=0x7f020063;
        public static final int text_color_white=0x7f020064;
        public static final int voir=0x7f020060;
        public static final int wheel_bg=0x7f020061;
        public static final int wheel_val=0x7f020062;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f0c003e;
        public static final int StoreAddress=0x7f0c0053;
        public static final int StoreDistance=0x7f0c0052;
        public static final int StoreName=0x7f0c0051;
        public static final int accept_push=0x7f0c0015;
        public static final int actionbar=0x7f0c0013;
        public static final int actionbar_rl=0x7f0c000c;
        public static final int adjust_height=0x7f0c0004;
        public static final int adjust_width=0x7f0c0005;
        public static final int arrow_up=0x7f0c0039;
        public static final int bkg=0x7f0c0080;
        public static final int bottomToTop=0x7f0c0000;
        public static final int button1=0x7f0c0044;
        public static final int button2=0x7f0c0045;
        public static final int cElement=0x7f0c001d;
        public static final int cList=0x7f0c002a;
        public static final int catalogLayout=0x7f0c001b;
        public static final int catalog_contact=0x7f0c001c;
        public static final int catalog_screen=0x7f0c0073;
        public static final int centerMap=0x7f0c0059;
        public static final int charging_video=0x7f0c0087;
        public static final int clear_cache=0x7f0c0018;
        public static final int container=0x7f0c004c;
        public static final int container_image=0x7f0c002f;
        public static final int content=0x7f0c0076;
        public static final int content_container=0x7f0c0078;
        public static final int divider0=0x7f0c0014;
        public static final int divider1=0x7f0c0017;
        public static final int divider2=0x7f0c0019;
        public static final int drawer=0x7f0c0075;
        public static final int firstload_bkg=0x7f0c0020;
        public static final int firstload_center=0x7f0c004b;
        public static final int firstload_progress=0x7f0c0021;
        public static final int firstload_version=0x7f0c0022;
        public static final int fl_video=0x7f0c0085;
        public static final int goHome=0x7f0c005a;
        public static final int handle=0x7f0c0077;
        public static final int help=0x7f0c000e;
        public static final int home=0x7f0c000d;
        public static final int homeview_bkg=0x7f0c0027;
        public static final int homeview_linear=0x7f0c0026;
        public static final int homeview_logo=0x7f0c0028;
        public static final int homeview_scroll=0x7f0c0025;
        public static final int homeview_settings=0x7f0c0029;
        public static final int horizontal_scroll=0x7f0c002e;
        public static final int hybrid=0x7f0c0007;
        public static final int icon=0x7f0c000b;
        public static final int image=0x7f0c004f;
        public static final int image_container=0x7f0c004e;
        public static final int layout=0x7f0c0024;
        public static final int leftToRight=0x7f0c0001;
        public static final int listResults=0x7f0c0046;
        public static final int listSelect=0x7f0c007f;
        public static final int list_images=0x7f0c007a;
        public static final int list_tendances=0x7f0c007e;
        public static final int list_tendances_header=0x7f0c007b;
        public static final int lists_tendances=0x7f0c007d;
        public static final int listsearch=0x7f0c004a;
        public static final int map_webview=0x7f0c002c;
        public static final int multi_title=0x7f0c003a;
        public static final int newLocation=0x7f0c002b;
        public static final int none=0x7f0c0006;
        public static final int normal=0x7f0c0008;
        public static final int notrecatalogue_bkg=0x7f0c0033;
        public static final int notrecatalogue_layout=0x7f0c0030;
        public static final int notrecatalogue_linear=0x7f0c0032;
        public static final int notrecatalogue_options=0x7f0c0034;
        public static final int notrecatalogue_reedite=0x7f0c0036;
        public static final int notrecatalogue_scroll=0x7f0c0031;
        public static final int notrecatalogue_tendances=0x7f0c0035;
        public static final int on_off=0x7f0c0016;
        public static final int option1=0x7f0c0082;
        public static final int option2=0x7f0c0083;
        public static final int option3=0x7f0c0084;
        public static final int options=0x7f0c0081;
        public static final int prod_image=0x7f0c003b;
        public static final int prod_price=0x7f0c003d;
        public static final int prod_title=0x7f0c003c;
        public static final int push_btn1=0x7f0c0041;
        public static final int push_btn2=0x7f0c0042;
        public static final int push_question=0x7f0c0040;
        public static final int push_title=0x7f0c003f;
        public static final int rate_appli=0x7f0c001a;
        public static final int rate_question=0x7f0c0043;
        public static final int refresh=0x7f0c0010;
        public static final int rightToLeft=0x7f0c0002;
        public static final int rl_firstload=0x7f0c001f;
        public static final int rl_image=0x7f0c0079;
        public static final int satellite=0x7f0c0009;
        public static final int scrollView=0x7f0c0037;
        public static final int searchBox=0x7f0c0048;
        public static final int set_screen=0x7f0c0011;
        public static final int settings_screen=0x7f0c0012;
        public static final int showStoreList=0x7f0c005b;
        public static final int startL=0x7f0c001e;
        public static final int storeAddressFields=0x7f0c0069;
        public static final int storeCallButton=0x7f0c006d;
        public static final int storeCurrentCity=0x7f0c005e;
        public static final int storeDetail=0x7f0c0065;
        public static final int storeDetailName=0x7f0c0068;
        public static final int storeDetailScroll=0x7f0c0067;
        public static final int storeDetailTitle=0x7f0c0066;
        public static final int storeDirectionsButton=0x7f0c006f;
        public static final int storeFilterText=0x7f0c005f;
        public static final int storeFindButton=0x7f0c0060;
        public static final int storeHelpButton=0x7f0c005c;
        public static final int storeHelpImage=0x7f0c0064;
        public static final int storeInfoText=0x7f0c0055;
        public static final int storeList=0x7f0c005d;
        public static final int storeListView=0x7f0c0063;
        public static final int storeLocImage=0x7f0c006c;
        public static final int storeLocateButton=0x7f0c006e;
        public static final int storeLocationButton=0x7f0c0062;
        public static final int storeMap=0x7f0c0057;
        public static final int storeMapActivity=0x7f0c0056;
        public static final int storeProField=0x7f0c006b;
        public static final int storeSortButton=0x7f0c0061;
        public static final int storeTelField=0x7f0c006a;
        public static final int storeTopBar=0x7f0c0054;
        public static final int storeTopText=0x7f0c0058;
        public static final int store_screen=0x7f0c0047;
        public static final int summary_page_icon=0x7f0c0070;
        public static final int summary_page_number=0x7f0c0072;
        public static final int summary_page_title=0x7f0c0071;
        public static final int swipe_view=0x7f0c0074;
        public static final int tendances_header_divider=0x7f0c007c;
        public static final int terrain=0x7f0c000a;
        public static final int text=0x7f0c0050;
        public static final int title=0x7f0c000f;
        public static final int topToBottom=0x7f0c0003;
        public static final int tracks=0x7f0c0038;
        public static final int tv_listHeader2=0x7f0c0049;
        public static final int vertical_scroll=0x7f0c002d;
        public static final int video_view=0x7f0c0086;
        public static final int wheel=0x7f0c004d;
        public static final int zoomimagenew=0x7f0c0023;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f090000;
        public static final int ga_sessionTimeout=0x7f090001;
        public static final int google_play_services_version=0x7f090002;
        public static final int map_factor=0x7f090003;
    }
    public static final class layout {
        public static final int action_item=0x7f030000;
        public static final int actionbar=0x7f030001;
        public static final int appli_settings=0x7f030002;
        public static final int catalog=0x7f030003;
        public static final int catalog_contact=0x7f030004;
        public static final int clist_item=0x7f030005;
        public static final int error_message=0x7f030006;
        public static final int firstload=0x7f030007;
        public static final int help_image=0x7f030008;
        public static final int homeview=0x7f030009;
        public static final int locations_list=0x7f03000a;
        public static final int map_web_view=0x7f03000b;
        public static final int murambiances=0x7f03000c;
        public static final int notrecatalogue=0x7f03000d;
        public static final int popup_multi=0x7f03000e;
        public static final int popup_multi_item=0x7f03000f;
        public static final int prod_hsv_item=0x7f030010;
        public static final int push_alert=0x7f030011;
        public static final int ratealert=0x7f030012;
        public static final int search_result_list=0x7f030013;
        public static final int search_screen=0x7f030014;
        public static final int secondload=0x7f030015;
        public static final int selection_categorie=0x7f030016;
        public static final int store_list=0x7f030017;
        public static final int storelistheader=0x7f030018;
        public static final int storemapactivity=0x7f030019;
        public static final int summary_item_with_page=0x7f03001a;
        public static final int swipeambiances=0x7f03001b;
        public static final int tendance_image_row=0x7f03001c;
        public static final int tendances_lists=0x7f03001d;
        public static final int tendances_row=0x7f03001e;
        public static final int tendances_select_row=0x7f03001f;
        public static final int tous_meuble_deco=0x7f030020;
        public static final int video_hotspot=0x7f030021;
        public static final int web_content=0x7f030022;
    }
    public static final class raw {
        public static final int tendances=0x7f050000;
    }
    public static final class string {
        public static final int activity_ambiances_title=0x7f0a0000;
        public static final int activity_deco_title=0x7f0a0001;
        public static final int activity_meuble_title=0x7f0a0002;
        public static final int activity_notrecatalogue_title=0x7f0a0003;
        public static final int activity_store_title=0x7f0a0004;
        public static final int activity_tendances_title=0x7f0a0005;
        public static final int all_products_xml=0x7f0a0006;
        public static final int already_registered=0x7f0a0007;
        public static final int ambiance_xml=0x7f0a0008;
        public static final int app_name=0x7f0a0009;
        public static final int catalog_email_chooser=0x7f0a000a;
        public static final int catalog_email_content=0x7f0a000b;
        public static final int catalog_email_subject=0x7f0a000c;
        public static final int charging_video=0x7f0a000d;
        public static final int clear_cache=0x7f0a000e;
        public static final int com_crashlytics_android_build_id=0x7f0a000f;
        public static final int common_android_wear_notification_needs_update_text=0x7f0a0010;
        public static final int common_android_wear_update_text=0x7f0a0011;
        public static final int common_android_wear_update_title=0x7f0a0012;
        public static final int common_google_play_services_enable_button=0x7f0a0013;
        public static final int common_google_play_services_enable_text=0x7f0a0014;
        public static final int common_google_play_services_enable_title=0x7f0a0015;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0a0016;
        public static final int common_google_play_services_install_button=0x7f0a0017;
        public static final int common_google_play_services_install_text_phone=0x7f0a0018;
        public static final int common_google_play_services_install_text_tablet=0x7f0a0019;
        public static final int common_google_play_services_install_title=0x7f0a001a;
        public static final int common_google_play_services_invalid_account_text=0x7f0a001b;
        public static final int common_google_play_services_invalid_account_title=0x7f0a001c;
        public static final int common_google_play_services_needs_enabling_title=0x7f0a001d;
        public static final int common_google_play_services_network_error_text=0x7f0a001e;
        public static final int common_google_play_services_network_error_title=0x7f0a001f;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f0a0020;
        public static final int common_google_play_services_notification_needs_update_title=0x7f0a0021;
        public static final int common_google_play_services_notification_ticker=0x7f0a0022;
        public static final int common_google_play_services_sign_in_failed_text=0x7f0a0023;
        public static final int common_google_play_services_sign_in_failed_title=0x7f0a0024;
        public static final int common_google_play_services_unknown_issue=0x7f0a0025;
        public static final int common_google_play_services_unsupported_text=0x7f0a0026;
        public static final int common_google_play_services_unsupported_title=0x7f0a0027;
        public static final int common_google_play_services_update_button=0x7f0a0028;
        public static final int common_google_play_services_update_text=0x7f0a0029;
        public static final int common_google_play_services_update_title=0x7f0a002a;
        public static final int common_open_on_phone=0x7f0a002b;
        public static final int common_signin_button_text=0x7f0a002c;
        public static final int common_signin_button_text_long=0x7f0a002d;
        public static final int commono_google_play_services_api_unavailable_text=0x7f0a002e;
        public static final int config_name=0x7f0a002f;
        public static final int countries_xml=0x7f0a0030;
        public static final int deco_option1=0x7f0a0031;
        public static final int deco_option2=0x7f0a0032;
        public static final int deco_option3=0x7f0a0033;
        public static final int error_config=0x7f0a0034;
        public static final int error_play_movie=0x7f0a0035;
        public static final int ga_trackingId=0x7f0a0036;
        public static final int gcm_error=0x7f0a0037;
        public static final int gcm_registered=0x7f0a0038;
        public static final int gcm_unregistered=0x7f0a0039;
        public static final int home_diapo_xml=0x7f0a003a;
        public static final int ktaNotDownloaded=0x7f0a003b;
        public static final int kta_offline=0x7f0a003c;
        public static final int link_config=0x7f0a003d;
        public static final int link_noter_appli=0x7f0a003e;
        public static final int load_during_navigation=0x7f0a003f;
        public static final int loading=0x7f0a0040;
        public static final int main_mobile_xml=0x7f0a0041;
        public static final int map_size=0x7f0a0042;
        public static final int meuble_option1=0x7f0a0043;
        public static final int meuble_option2=0x7f0a0044;
        public static final int meuble_option3=0x7f0a0045;
        public static final int no=0x7f0a0046;
        public static final int no_connexion=0x7f0a0047;
        public static final int no_favorites=0x7f0a0048;
        public static final int no_gps=0x7f0a0049;
        public static final int no_pdf_appli=0x7f0a004a;
        public static final int no_results=0x7f0a004b;
        public static final int no_server=0x7f0a004c;
        public static final int notif_tele_pdf_contenttext=0x7f0a004d;
        public static final int notif_tele_pdf_thicker=0x7f0a004e;
        public static final int notrecatalogue_diapo_xml=0x7f0a004f;
        public static final int number_interval=0x7f0a0050;
        public static final int ok=0x7f0a0051;
        public static final int page=0x7f0a0052;
        public static final int page_number=0x7f0a0053;
        public static final int page_separator=0x7f0a0054;
        public static final int pages=0x7f0a0055;
        public static final int obrano_maisonsdumonde_ambiance_SwipeAmbiances=0x7f0a0056;
        public static final int obrano_maisonsdumonde_catalog_CatalogActivity=0x7f0a0057;
        public static final int obrano_maisonsdumonde_catalogues_NotreCatalogue=0x7f0a0058;
        public static final int obrano_maisonsdumonde_start_FirstLoad=0x7f0a0059;
        public static final int obrano_maisonsdumonde_start_HomeView=0x7f0a005a;
        public static final int obrano_maisonsdumonde_storelocator_StoreMapActivity=0x7f0a005b;
        public static final int products_file_name=0x7f0a005c;
        public static final int program=0x7f0a005d;
        public static final int push_oui=0x7f0a005e;
        public static final int push_pas=0x7f0a005f;
        public static final int push_question=0x7f0a0060;
        public static final int push_sender_id=0x7f0a0061;
        public static final int push_title=0x7f0a0062;
        public static final int rate_noter=0x7f0a0063;
        public static final int rate_pas=0x7f0a0064;
        public static final int rate_question=0x7f0a0065;
        public static final int searchLabel=0x7f0a0066;
        public static final int searchNoResult=0x7f0a0067;
        public static final int searchOnlineHint=0x7f0a0068;
        public static final int search_all_xml=0x7f0a0069;
        public static final int search_default_value=0x7f0a006a;
        public static final int search_no_result=0x7f0a006b;
        public static final int server_register_error=0x7f0a006c;
        public static final int server_registered=0x7f0a006d;
        public static final int server_registering=0x7f0a006e;
        public static final int server_unregister_error=0x7f0a006f;
        public static final int server_unregistered=0x7f0a0070;
        public static final int setting_clear_cache=0x7f0a0071;
        public static final int settings_activity_title=0x7f0a0072;
        public static final int settings_noter_application=0x7f0a0073;
        public static final int settings_receive_push=0x7f0a0074;
        public static final int storeDetailTitle=0x7f0a0075;
        public static final int stores_name=0x7f0a0076;
        public static final int summary=0x7f0a0077;
        public static final int telephone=0x7f0a0078;
        public static final int tendances_file_name=0x7f0a0079;
        public static final int tendances_xml=0x7f0a007a;
        public static final int text_minversion=0x7f0a007b;
        public static final int url_section=0x7f0a007c;
        public static final int yes=0x7f0a007d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        public static final int CustomTheme=0x7f0b0002;
        public static final int CustomTheme_CatalogFrame=0x7f0b0003;
        public static final int PopDownMenu_Center=0x7f0b0004;
        public static final int PopDownMenu_Reflect=0x7f0b0005;
    }
    public static final class styleable {
        /** Attributes that can be used with a LoadingImageView.
        @see #LoadingImageView_circleCrop
        @see #LoadingImageView_imageAspectRatio
        @see #LoadingImageView_imageAspectRatioAdjust
        */
        public static final int[] LoadingImageView = {
            0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.
          */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.
          */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.
          */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /** Attributes that can be used with a MapAttrs.
        @see #MapAttrs_cameraBearing
        @see #MapAttrs_cameraTargetLat
        @see #MapAttrs_cameraTargetLng
        @see #MapAttrs_cameraTilt
        @see #MapAttrs_cameraZoom
        @see #MapAttrs_liteMode
        @see #MapAttrs_mapType
        @see #MapAttrs_uiCompass
        @see #MapAttrs_uiMapToolbar
        @see #MapAttrs_uiRotateGestures
        @see #MapAttrs_uiScrollGestures
        @see #MapAttrs_uiTiltGestures
        @see #MapAttrs_uiZoomControls
        @see #MapAttrs_uiZoomGestures
        @see #MapAttrs_useViewLifecycle
        @see #MapAttrs_zOrderOnTop
        */
        public static final int[] MapAttrs = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
        };
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#liteMode}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_liteMode = 6;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_uiCompass = 7;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#uiMapToolbar}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_uiMapToolbar = 15;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_uiRotateGestures = 8;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_uiScrollGestures = 9;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_uiTiltGestures = 10;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_uiZoomControls = 11;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_uiZoomGestures = 12;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_useViewLifecycle = 13;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          */
        public static final int MapAttrs_zOrderOnTop = 14;
        /** Attributes that can be used with a MultiDirectionSlidingDrawer.
        @see #MultiDirectionSlidingDrawer_allowSingleTap
        @see #MultiDirectionSlidingDrawer_animateOnClick
        @see #MultiDirectionSlidingDrawer_bottomOffset
        @see #MultiDirectionSlidingDrawer_content
        @see #MultiDirectionSlidingDrawer_direction
        @see #MultiDirectionSlidingDrawer_handle
        @see #MultiDirectionSlidingDrawer_topOffset
        */
        public static final int[] MultiDirectionSlidingDrawer = {
            0x7f010000, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019
        };
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#allowSingleTap}
          attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
        */
        public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#animateOnClick}
          attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
        */
        public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#bottomOffset}
          attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
        */
        public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#content}
          attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
          */
        public static final int MultiDirectionSlidingDrawer_content = 2;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#direction}
          attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
        */
        public static final int MultiDirectionSlidingDrawer_direction = 0;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#handle}
          attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
          */
        public static final int MultiDirectionSlidingDrawer_handle = 1;
        /**
          <p>This symbol is the offset where the {@link obrano.maisonsdumonde.R.attr#topOffset}
          attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
        */
        public static final int MultiDirectionSlidingDrawer_topOffset = 4;
    }
}

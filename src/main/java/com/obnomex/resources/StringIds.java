/*
 * Gives each text entry a Java name bound to a fixed int id, so callers can pass a name instead of
 * a bare number. Every field is public static final with a literal initializer, which makes each
 * one a compile-time constant. javac copies the number into any class that reads it, so a changed
 * value reaches those classes only once they are recompiled too. The class holds no methods and no
 * mutable state, and the initializer is the only place that ties a name to its number.
 */
package com.obnomex.resources;

/**
 * String resource ids.
 */
public final class StringIds {
	/**
	 * Java names are case-sensitive, so Cancel and OK here are separate constants from lowercase
	 * entries further down: OK is 2131099716 while ok is 2131100047, and either one selects a
	 * different entry.
	 */
	public static final int Cancel = 2131099700;
	public static final int MailFooter = 2131099701;
	public static final int NoEmail = 2131099973;
	public static final int OK = 2131099716;
	/**
	 * The abc_ entries sit together only because their names sort together; their values are not
	 * contiguous. abc_action_bar_home_description is 2131099648 but the next one,
	 * abc_action_bar_home_description_format, is 2131099974, so no id may be derived from a
	 * neighbour by adding an offset.
	 */
	public static final int abc_action_bar_home_description = 2131099648;
	public static final int abc_action_bar_home_description_format = 2131099974;
	public static final int abc_action_bar_home_subtitle_description_format = 2131099975;
	public static final int abc_action_bar_up_description = 2131099649;
	public static final int abc_action_menu_overflow_description = 2131099650;
	public static final int abc_action_mode_done = 2131099651;
	public static final int abc_activity_chooser_view_see_all = 2131099652;
	public static final int abc_activitychooserview_choose_application = 2131099653;
	public static final int abc_search_hint = 2131099976;
	public static final int abc_searchview_description_clear = 2131099654;
	public static final int abc_searchview_description_query = 2131099655;
	public static final int abc_searchview_description_search = 2131099656;
	public static final int abc_searchview_description_submit = 2131099657;
	public static final int abc_searchview_description_voice = 2131099658;
	public static final int abc_shareactionprovider_share_with = 2131099659;
	public static final int abc_shareactionprovider_share_with_application = 2131099660;
	public static final int abc_toolbar_collapse_description = 2131099977;
	/**
	 * A name's position in this list says nothing about the size of its value:
	 * aboProbeAboTaskProgress is 2131099728, yet abovRestoreTaskProgress ten lines later is
	 * 2131099739 and accept right after it is 2131099978.
	 */
	public static final int aboProbeAboTaskProgress = 2131099728;
	public static final int abo_datenschutz_button = 2131099729;
	public static final int abo_last_issue_date = 2131099730;
	public static final int abo_open_button = 2131099731;
	public static final int abo_preview_button = 2131099732;
	public static final int abo_processing_message = 2131099733;
	public static final int abo_processing_title = 2131099734;
	public static final int abo_restore_comlpeted = 2131099735;
	public static final int abo_restore_failed = 2131099736;
	public static final int abo_restore_progress_text = 2131099737;
	public static final int abovRestoreTaskProgress = 2131099739;
	public static final int accept = 2131099978;
	public static final int aktualisierte_ausgabe = 2131099741;
	public static final int all_time_spans = 2131099743;
	public static final int appInitTimeoutPopupExitOpt = 2131099980;
	public static final int appInitTimeoutPopupMsg = 2131099981;
	public static final int appInitTimeoutPopupWaitOpt = 2131099982;
	public static final int appLoadedFromCache = 2131099983;
	/**
	 * appLoadingError (2131099745) and app_loading (2131099746) look alike, but only the exact
	 * identifier picks the value, so the two are not interchangeable.
	 */
	public static final int appLoadingError = 2131099745;
	public static final int appLoadingErrorNoAmazonEnv = 2131099984;
	public static final int app_loading = 2131099746;
	public static final int app_name = 2131099747;
	public static final int archDeleteTaskRunning = 2131099748;
	public static final int archiveDeleteConfirmMsg = 2131099749;
	/**
	 * The name ends in _url, but the field holds only an int id, not text; callers get the text
	 * itself by resolving this id.
	 */
	public static final int article_content_url = 2131099985;
	public static final int back = 2131099750;
	public static final int bookmarkBtnText = 2131099986;
	public static final int bookmarks = 2131099987;
	public static final int browser_error = 2131099752;
	public static final int close = 2131099753;
	public static final int common_android_wear_notification_needs_update_text = 2131099661;
	public static final int common_android_wear_update_text = 2131099662;
	public static final int common_android_wear_update_title = 2131099663;
	public static final int common_google_play_services_enable_button = 2131099664;
	public static final int common_google_play_services_enable_text = 2131099665;
	public static final int common_google_play_services_enable_title = 2131099666;
	public static final int common_google_play_services_error_notification_requested_by_msg = 2131099667;
	public static final int common_google_play_services_install_button = 2131099668;
	public static final int common_google_play_services_install_text_phone = 2131099669;
	public static final int common_google_play_services_install_text_tablet = 2131099670;
	public static final int common_google_play_services_install_title = 2131099671;
	public static final int common_google_play_services_invalid_account_text = 2131099672;
	public static final int common_google_play_services_invalid_account_title = 2131099673;
	public static final int common_google_play_services_needs_enabling_title = 2131099674;
	public static final int common_google_play_services_network_error_text = 2131099675;
	public static final int common_google_play_services_network_error_title = 2131099676;
	public static final int common_google_play_services_notification_needs_installation_title = 2131099677;
	public static final int common_google_play_services_notification_needs_update_title = 2131099678;
	public static final int common_google_play_services_notification_ticker = 2131099679;
	public static final int common_google_play_services_unknown_issue = 2131099680;
	public static final int common_google_play_services_unsupported_text = 2131099681;
	public static final int common_google_play_services_unsupported_title = 2131099682;
	public static final int common_google_play_services_update_button = 2131099683;
	public static final int common_google_play_services_update_text = 2131099684;
	public static final int common_google_play_services_update_title = 2131099685;
	public static final int common_open_on_phone = 2131099686;
	public static final int common_signin_button_text = 2131099687;
	public static final int common_signin_button_text_long = 2131099688;
	public static final int couponInappMsgDateFormat = 2131099991;
	public static final int couponInappMsgFirstPdfPlaceFormat = 2131099992;
	public static final int couponInappMsgFirstSingleIssueFormat = 2131099993;
	public static final int couponInappMsgPdfPlaceFormat = 2131099994;
	public static final int couponInappMsgSingleIssueFormat = 2131099995;
	public static final int crashServerDefaultUrl = 2131099754;
	public static final int crash_dialog_ok_toast = 2131099755;
	public static final int crash_dialog_text = 2131099756;
	public static final int crash_dialog_title = 2131099757;
	public static final int create_calendar_message = 2131099996;
	public static final int create_calendar_title = 2131099997;
	public static final int decline = 2131099998;
	public static final int delete = 2131099999;
	public static final int deleteComfirmText = 2131100000;
	public static final int deleteProgressText = 2131100001;
	public static final int document_download_info = 2131100002;
	public static final int document_download_wifi_only = 2131100003;
	public static final int dossiers_channel_name = 2131100004;
	public static final int dossiers_channel_url = 2131100005;
	public static final int download = 2131100006;
	public static final int edit = 2131100007;
	/**
	 * eol_message and eol_messageShort are two distinct constants, 2131100008 and 2131100009, so
	 * the long and short variants are separate entries rather than one entry cut down in code.
	 */
	public static final int eol_message = 2131100008;
	public static final int eol_messageShort = 2131100009;
	public static final int errorConnectionFailed = 2131100010;
	public static final int errorLoadingAppNoNetwork = 2131099760;
	public static final int exit = 2131100011;
	public static final int failedConnectingWithStore = 2131099767;
	public static final int feedbackMailAppIdTemplate = 2131100012;
	public static final int feedbackMailBodyTemplate = 2131100013;
	public static final int feedbackMailSubject = 2131100014;
	public static final int feedback_choose_app = 2131099776;
	public static final int feedback_content_1 = 2131100015;
	public static final int feedback_content_2 = 2131099777;
	public static final int feedback_gutshein = 2131099779;
	public static final int feedback_itunes_abo = 2131099780;
	public static final int feedback_printabo = 2131099781;
	public static final int feedback_probe_abo = 2131099782;
	public static final int feedback_subject = 2131099783;
	public static final int galleries_channel_name = 2131100016;
	public static final int galleries_channel_url = 2131100017;
	public static final int gallery_content_url = 2131100018;
	public static final int gallery_title = 2131100019;
	public static final int generate_pin_processing = 2131099785;
	public static final int generate_pin_processing_message = 2131099786;
	public static final int gutschein_code = 2131099789;
	public static final int gutschein_code_completed = 2131099790;
	public static final int gutschein_code_failed = 2131099791;
	public static final int gutschein_code_failed_not_valid_yet = 2131100021;
	public static final int gutschein_code_failed_too_short = 2131099792;
	public static final int gutschein_code_info = 2131099793;
	public static final int hello_message = 2131099794;
	public static final int hello_messageShort = 2131100023;
	public static final int hello_message_settings_button = 2131099795;
	public static final int home = 2131100024;
	public static final int inAppMsgCancelTxt = 2131100025;
	public static final int inAppMsgEolTxt = 2131100026;
	public static final int inAppMsgHelloTxt = 2131100027;
	public static final int inAppMsgUpdateTxt = 2131100028;
	public static final int inapp_message_settings_button = 2131099797;
	public static final int index = 2131099798;
	public static final int info_datenschutz_button = 2131100029;
	public static final int info_faq_button = 2131100030;
	public static final int info_feedback_button = 2131100031;
	public static final int info_impressum_button = 2131100032;
	public static final int issueDateFormat = 2131099799;
	public static final int libraryIssueDateFormat = 2131099807;
	public static final int libraryIssueTextFormat = 2131099808;
	public static final int loading = 2131100038;
	public static final int more_news_on_website = 2131100039;
	public static final int more_news_website_url = 2131100040;
	public static final int networkError = 2131100041;
	public static final int networkErrorTryAgain = 2131099811;
	public static final int news_title_category = 2131100042;
	public static final int news_title_empty = 2131100043;
	public static final int no = 2131099826;
	/**
	 * noEmailAppFound (2131100044) and NoEmail at the top of the class (2131099973) are different
	 * constants, so switching from one name to the other changes which entry a lookup returns.
	 */
	public static final int noEmailAppFound = 2131100044;
	public static final int no_active_abo_info = 2131099827;
	public static final int no_images_gallery = 2131099830;
	public static final int no_internet_connection = 2131099831;
	public static final int no_items_gallery = 2131100045;
	public static final int no_items_news = 2131100046;
	public static final int ok = 2131100047;
	public static final int open = 2131100048;
	public static final int options = 2131100049;
	public static final int pdfLandscape50zoom = 2131100050;
	public static final int pdfLoading = 2131099834;
	public static final int pdfPortrait50zoom = 2131100051;
	public static final int pdfPreviewModeBuyOpt = 2131100052;
	public static final int pdfPreviewModeNoThanksOpt = 2131100053;
	public static final int pdfPreviewModePopupMsg = 2131100054;
	public static final int pdfPreviewModePopupTitle = 2131100055;
	public static final int pdf_bookmark_added = 2131100056;
	public static final int pdf_bookmark_adding = 2131100057;
	public static final int pdf_cutFinalClose = 2131100058;
	public static final int pdf_cutFinalCopyShareOpt = 2131100059;
	public static final int pdf_cutFinalToBookmarks = 2131100060;
	public static final int pdf_doublePageFormat = 2131100061;
	public static final int pdf_firstPage = 2131099842;
	public static final int pdf_generating_page_to_share = 2131100062;
	public static final int pdf_html5_browser_error = 2131100063;
	public static final int pdf_html5_unknown_browser_error = 2131100064;
	public static final int pdf_lastPage = 2131099843;
	public static final int pdf_pick_video_player = 2131099844;
	public static final int pdf_share_choose_app = 2131100065;
	public static final int pdf_share_document_cut_name = 2131100066;
	public static final int pdf_share_document_name = 2131100067;
	public static final int pdf_share_page_by_email = 2131100068;
	public static final int pdf_share_page_email_subject = 2131100069;
	public static final int pdf_singlePageFormat = 2131100070;
	public static final int pdf_text_search_item_scanning = 2131100071;
	public static final int pdf_text_search_scanning_completed = 2131100072;
	/**
	 * pin_page_format (2131099848) and pinboardAddedMsg (2131100073) share a stem but lie far
	 * apart in value, so grouping by prefix cannot be done by numeric range.
	 */
	public static final int pin_page_format = 2131099848;
	public static final int pinboardAddedMsg = 2131100073;
	public static final int pinboardDeleteConfirmMsg = 2131099849;
	public static final int pinboardDeleteTaskRunning = 2131099850;
	public static final int pinboardIssueDateFormat = 2131099851;
	public static final int pinboardIssueTextFormat = 2131099852;
	public static final int pinboardSetTask = 2131100074;
	public static final int printGeneratingPage = 2131100075;
	public static final int printabo_CH = 2131099862;
	public static final int printabo_DE = 2131099863;
	public static final int printabo_PLZ = 2131099864;
	public static final int printabo_completed = 2131099865;
	public static final int printabo_failed = 2131099866;
	public static final int printabo_failed_too_short = 2131099867;
	public static final int printabo_info = 2131099868;
	public static final int probeabo_failed = 2131099869;
	public static final int product_abo_month = 2131099870;
	public static final int product_abo_xdays = 2131099871;
	public static final int product_abo_xmonths = 2131099872;
	public static final int product_abo_year = 2131099873;
	public static final int product_probeabo_day = 2131099874;
	public static final int product_probeabo_days = 2131099875;
	public static final int product_singlepurchase = 2131099876;
	public static final int push_default_msg_new_issue_available = 2131099877;
	public static final int push_info = 2131099878;
	public static final int push_setting_info = 2131100076;
	public static final int push_title = 2131099879;
	public static final int ratePopupLater = 2131099880;
	public static final int ratePopupMsg = 2131099881;
	public static final int ratePopupNever = 2131099882;
	public static final int ratePopupRate = 2131099883;
	public static final int ratePopupTitle = 2131099884;
	public static final int saveAppIdMailBody = 2131100077;
	public static final int saveAppIdMailSubject = 2131100078;
	public static final int saveAppIdPopupMsg = 2131100079;
	public static final int saveAppIdPopupSaveBtn = 2131100080;
	public static final int saveAppIdPopupTitle = 2131100081;
	public static final int send_button = 2131099892;
	/**
	 * Even inside one prefix group the values do not form a gap-free run: the settAppId constants
	 * climb 2131099893, 2131099894, 2131099895 and then jump to 2131099897 before running on one
	 * by one to 2131099914, so a loop that counts through the range would reach a value with no
	 * name here.
	 */
	public static final int settAppIdAllDevicesUnregister = 2131099893;
	public static final int settAppIdDeviceRegister = 2131099894;
	public static final int settAppIdDeviceRegisterFailed = 2131099895;
	public static final int settAppIdDeviceRegisterSuccess = 2131099897;
	public static final int settAppIdDeviceUnregister = 2131099898;
	public static final int settAppIdEditHint = 2131099899;
	public static final int settAppIdEnterId = 2131099900;
	public static final int settAppIdEnterIdInvalid = 2131099901;
	public static final int settAppIdEnterIdTooShort = 2131099902;
	public static final int settAppIdForgotIdBtn = 2131099903;
	public static final int settAppIdOldIdVerifyBtn = 2131099904;
	public static final int settAppIdOpt = 2131099905;
	public static final int settAppIdSendByMail = 2131099906;
	public static final int settAppIdSendByMailBody = 2131099907;
	public static final int settAppIdSendByMailSubject = 2131099908;
	public static final int settAppIdSureUnregisterAllDevices = 2131099909;
	public static final int settAppIdSureUnregisterDevice = 2131099910;
	public static final int settAppIdUnregisterAllDevicesFailed = 2131099911;
	public static final int settAppIdUnregisterAllDevicesSuccess = 2131099912;
	public static final int settAppIdUnregisterDeviceFailed = 2131099913;
	public static final int settAppIdUnregisterDeviceSuccess = 2131099914;
	/**
	 * Values inside this group go up and down in list order: 2131100082, then 2131099916 for
	 * settings_allabos_button, then 2131100083, so sorting these fields by value would give a
	 * different order than sorting by name.
	 */
	public static final int settings_allabos_abo_code = 2131100082;
	public static final int settings_allabos_button = 2131099916;
	public static final int settings_allabos_gutschein_code = 2131100083;
	public static final int settings_allabos_itunes_abo = 2131100084;
	public static final int settings_allabos_probe_abo = 2131100085;
	public static final int settings_allabos_single_purchase = 2131100086;
	public static final int settings_allabos_vaild_to = 2131100087;
	public static final int settings_allabos_vaild_when = 2131100088;
	public static final int settings_download_button = 2131100089;
	public static final int settings_gutschein_button = 2131099918;
	public static final int settings_printabo_button = 2131099919;
	public static final int settings_push_button = 2131099920;
	public static final int settings_restore_button = 2131099921;
	public static final int share_mail_choose_app = 2131099927;
	public static final int share_mail_content = 2131099928;
	public static final int share_mail_error = 2131099929;
	public static final int share_mail_error_message = 2131099930;
	public static final int share_mail_processing = 2131099931;
	public static final int share_mail_processing_message = 2131099932;
	public static final int share_mail_subject = 2131099933;
	public static final int shared_gallery_subject = 2131100090;
	public static final int shared_gallery_text = 2131100091;
	public static final int shared_news_title = 2131100092;
	public static final int show_hello_msgs = 2131100093;
	public static final int show_inapp_msgs = 2131100094;
	public static final int status_bar_notification_info_overflow = 2131100095;
	public static final int store_picture_message = 2131100096;
	public static final int store_picture_title = 2131100097;
	public static final int tabbar_home_button = 2131100098;
	public static final int tabbar_info_button = 2131100099;
	public static final int tabbar_library_button = 2131100100;
	public static final int tabbar_pinboard_button = 2131100101;
	public static final int tabbar_settings_button = 2131100102;
	/**
	 * test_feedback_msg and test_feedback_subject are ordinary constants like the rest. Nothing in
	 * this class sets them apart or keeps them out of a build.
	 */
	public static final int test_feedback_msg = 2131100103;
	public static final int test_feedback_subject = 2131100104;
	public static final int time_range = 2131100105;
	public static final int title_activity_start = 2131100106;
	public static final int title_activity_start_simple = 2131100107;
	/**
	 * Each uiLibRefreshableListHeader name maps to its own value, 2131100108 to 2131100110. Code
	 * that wants one of these three entries must name it directly, since the class has no method
	 * for looking up an entry by name.
	 */
	public static final int uiLibRefreshableListHeaderLoadingTxt = 2131100108;
	public static final int uiLibRefreshableListHeaderReleaseTxt = 2131100109;
	public static final int uiLibRefreshableListHeaderTxt = 2131100110;
	public static final int unbookmarkBtnText = 2131100111;
	public static final int unknown_browser_error = 2131099940;
	public static final int updateIssuePopupMessage = 2131100112;
	/**
	 * update_message (2131099941) and update_messageShort (2131100113) differ by far more than the
	 * eol pair does, which is one more sign that variants of one name need not sit next to each
	 * other in value.
	 */
	public static final int update_message = 2131099941;
	public static final int update_messageShort = 2131100113;
	public static final int wallet_buy_button_place_holder = 2131099971;
	public static final int wemf_url = 2131099972;
	public static final int wiederholen = 2131099943;
	/**
	 * yes, like every field here, is a plain int, so the compiler accepts it, or a MenuIds value,
	 * anywhere an int id is expected. Only the name written at the call site keeps a string id
	 * from being mixed up with another kind of id.
	 */
	public static final int yes = 2131099944;
}

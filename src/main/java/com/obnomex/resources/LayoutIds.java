/*
 * Mirrors layout resource identifiers as same-named static int constants, each copied from the
 * R.layout field of this package's generated R class, so code can name a layout as LayoutIds.x
 * instead of R.layout.x. Each value identifies an XML layout and is handed to calls such as
 * LayoutInflater.inflate or Activity.setContentView, which build a fresh view tree from it on each
 * call; the fields themselves hold no views.
 */
package com.obnomex.resources;

/**
 * Field order carries no meaning because each field is bound by name. Renaming or deleting a
 * layout file renames or removes its R field, and the matching initializer here then stops
 * compiling until it is changed to match.
 */
public final class LayoutIds {
	public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
	public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
	public static final int abc_action_bar_view_list_nav_layout = R.layout.abc_action_bar_view_list_nav_layout;
	public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
	public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;
	public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;
	public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
	public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
	public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
	/**
	 * Inflating any of these layouts with a null parent drops the layout_ attributes on its root
	 * element, since no parent exists to create LayoutParams from. Passing the future parent with
	 * attachToRoot false keeps those attributes without attaching the view.
	 */
	public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
	public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;
	public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
	public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
	public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
	public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
	public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
	public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
	public static final int abc_screen_content_include = R.layout.abc_screen_content_include;
	public static final int abc_screen_simple = R.layout.abc_screen_simple;
	public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
	public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;
	public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
	public static final int abc_search_view = R.layout.abc_search_view;
	public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;
	public static final int abc_simple_dropdown_hint = R.layout.abc_simple_dropdown_hint;
	/**
	 * Calling setContentView with one of these identifiers replaces the activity's entire content
	 * view. A second call discards the earlier tree, and view references taken from it no longer
	 * refer to anything shown.
	 */
	public static final int act_inapp_browser = R.layout.act_inapp_browser;
	public static final int act_sso_inapp_browser = R.layout.act_sso_inapp_browser;
	public static final int back_and_title_top_bar_layout = R.layout.back_and_title_top_bar_layout;
	public static final int cloud_dialog = R.layout.cloud_dialog;
	public static final int cover = R.layout.cover;
	public static final int doc_overlay_main = R.layout.doc_overlay_main;
	public static final int file_opener_main = R.layout.file_opener_main;
	public static final int floating_cloud_dialog = R.layout.floating_cloud_dialog;
	public static final int get_string_dialog = R.layout.get_string_dialog;
	public static final int get_string_old_appid_dialog = R.layout.get_string_old_appid_dialog;
	public static final int gotopage = R.layout.gotopage;
	public static final int hello_message_dialog = R.layout.hello_message_dialog;
	public static final int hello_message_dialog1 = R.layout.hello_message_dialog1;
	public static final int hello_message_dialog2 = R.layout.hello_message_dialog2;
	public static final int hello_message_dialog_fullscreen = R.layout.hello_message_dialog_fullscreen;
	public static final int in_app_message_dialog = R.layout.in_app_message_dialog;
	public static final int in_app_message_dialog2 = R.layout.in_app_message_dialog2;
	public static final int in_app_message_dialog_fullscreen = R.layout.in_app_message_dialog_fullscreen;
	public static final int main = R.layout.main;
	/**
	 * A layout handed to RemoteViews, as notification content is, gets inflated in another process
	 * and may use only the view classes RemoteViews supports; a custom view class there makes the
	 * inflation fail.
	 */
	public static final int notification_media_action = R.layout.notification_media_action;
	public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
	public static final int notification_template_big_media = R.layout.notification_template_big_media;
	public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
	public static final int notification_template_lines = R.layout.notification_template_lines;
	public static final int notification_template_media = R.layout.notification_template_media;
	public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
	public static final int notification_template_part_time = R.layout.notification_template_part_time;
	public static final int pdf_article_activity = R.layout.pdf_article_activity;
	public static final int pdf_article_page_ctrl_item = R.layout.pdf_article_page_ctrl_item;
	public static final int pdf_cut_options = R.layout.pdf_cut_options;
	public static final int pdf_html5_activity = R.layout.pdf_html5_activity;
	public static final int pdf_index_item = R.layout.pdf_index_item;
	/**
	 * If a layout is inflated inside Fragment.onCreateView, pass the container with attachToRoot
	 * false. The fragment system adds the returned view itself, and attaching it as well makes
	 * that add fail with IllegalStateException because the view already has a parent.
	 */
	public static final int pdf_page_fragment = R.layout.pdf_page_fragment;
	public static final int pdf_page_thumb_item = R.layout.pdf_page_thumb_item;
	public static final int pdf_photo_description = R.layout.pdf_photo_description;
	public static final int pdf_reader_activate_overlay_btn = R.layout.pdf_reader_activate_overlay_btn;
	public static final int pdf_reader_activity = R.layout.pdf_reader_activity;
	public static final int pdf_reader_activity_overlay = R.layout.pdf_reader_activity_overlay;
	public static final int pdf_reader_index_activity = R.layout.pdf_reader_index_activity;
	public static final int pdf_reader_ppd_bar_layout = R.layout.pdf_reader_ppd_bar_layout;
	public static final int pdf_text_search_result_item = R.layout.pdf_text_search_result_item;
	public static final int pdftest_act_archive = R.layout.pdftest_act_archive;
	public static final int pdftest_act_bookmarks = R.layout.pdftest_act_bookmarks;
	public static final int pdftest_act_main = R.layout.pdftest_act_main;
	public static final int pdftest_arch_magitem = R.layout.pdftest_arch_magitem;
	public static final int pdftest_archgridview = R.layout.pdftest_archgridview;
	public static final int pdftest_bmarks_item = R.layout.pdftest_bmarks_item;
	public static final int sasfragment = R.layout.sasfragment;
	public static final int select_dialog_item_material = R.layout.select_dialog_item_material;
	public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
	public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
	public static final int show_opts_dialog = R.layout.show_opts_dialog;
	public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
	/**
	 * LayoutInflater.inflate throws InflateException when the XML names a view class that cannot
	 * be loaded or constructed. It throws Resources.NotFoundException when the identifier is
	 * missing from the loaded resources.
	 */
	public static final int uilib_refreshable_list_header = R.layout.uilib_refreshable_list_header;
}

/*
 * Copies view identifiers into same-named static int constants, each taken from the R.id field of
 * this package's generated R class, so lookups can be written against ViewIds. Each number is
 * matched against the android:id values of views that have already been inflated. The match is
 * done through View.findViewById or Activity.findViewById, which search one view tree and return
 * null when no view in it carries the number. No state is kept beyond these constants, which do
 * not change after the class is initialized.
 */
package com.obnomex.resources;

/**
 * An identifier names a slot, not one view: any number of layouts may assign it. Within one tree,
 * findViewById returns the first match of its depth-first search, so a lookup should start from
 * the nearest view that contains just the intended target.
 */
public final class ViewIds {
	/**
	 * A lookup made before the layout that assigns these identifiers has been inflated or set
	 * returns null, because findViewById searches only views that already exist.
	 */
	public static final int CloudDialog_ArrowImageView = R.id.CloudDialog_ArrowImageView;
	public static final int CloudDialog_ContentLayout = R.id.CloudDialog_ContentLayout;
	public static final int CloudDialog_MainLayout = R.id.CloudDialog_MainLayout;
	public static final int CloudDialog_ViewFlipper = R.id.CloudDialog_ViewFlipper;
	/**
	 * When several layouts assign the same identifiers, a lookup sees only the tree that was
	 * actually inflated. An identifier that layout lacks yields null and needs a null check before
	 * use.
	 */
	public static final int HelloMessageDialog_CloseButton = R.id.HelloMessageDialog_CloseButton;
	public static final int HelloMessageDialog_ContentLayout = R.id.HelloMessageDialog_ContentLayout;
	public static final int HelloMessageDialog_EOLButton = R.id.HelloMessageDialog_EOLButton;
	public static final int HelloMessageDialog_EOLWebView = R.id.HelloMessageDialog_EOLWebView;
	public static final int HelloMessageDialog_HelloButton = R.id.HelloMessageDialog_HelloButton;
	public static final int HelloMessageDialog_HelloWebView = R.id.HelloMessageDialog_HelloWebView;
	public static final int HelloMessageDialog_InnerLayout = R.id.HelloMessageDialog_InnerLayout;
	public static final int HelloMessageDialog_MainLayout = R.id.HelloMessageDialog_MainLayout;
	public static final int HelloMessageDialog_TopLayout = R.id.HelloMessageDialog_TopLayout;
	public static final int HelloMessageDialog_UpdateButton = R.id.HelloMessageDialog_UpdateButton;
	public static final int HelloMessageDialog_UpdateWebView = R.id.HelloMessageDialog_UpdateWebView;
	/**
	 * The cast applied to a findViewById result is checked at run time. If the inflated layout
	 * puts an identifier on a view of another class, the cast throws ClassCastException instead of
	 * returning null.
	 */
	public static final int InAppMsgToolbarBtnLeft = R.id.InAppMsgToolbarBtnLeft;
	public static final int InAppMsgToolbarBtnRight = R.id.InAppMsgToolbarBtnRight;
	public static final int InAppMsgToolbarCountTxt = R.id.InAppMsgToolbarCountTxt;
	public static final int InAppMsgToolbarLayout = R.id.InAppMsgToolbarLayout;
	/**
	 * Layout XML uses these same numbers too; for example, RelativeLayout rules such as
	 * layout_below name a sibling by id. Renaming an id in XML renames its R field, which breaks
	 * the initializer here, and the rename must also be applied to every rule that names it.
	 */
	public static final int RelativeLayout1 = R.id.RelativeLayout1;
	public static final int action0 = R.id.action0;
	public static final int action_bar = R.id.action_bar;
	public static final int action_bar_activity_content = R.id.action_bar_activity_content;
	public static final int action_bar_container = R.id.action_bar_container;
	public static final int action_bar_root = R.id.action_bar_root;
	public static final int action_bar_spinner = R.id.action_bar_spinner;
	public static final int action_bar_subtitle = R.id.action_bar_subtitle;
	public static final int action_bar_title = R.id.action_bar_title;
	public static final int action_context_bar = R.id.action_context_bar;
	public static final int action_divider = R.id.action_divider;
	public static final int action_menu_divider = R.id.action_menu_divider;
	public static final int action_menu_presenter = R.id.action_menu_presenter;
	public static final int action_mode_bar = R.id.action_mode_bar;
	public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
	public static final int action_mode_close_button = R.id.action_mode_close_button;
	public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
	/**
	 * A field exists here regardless of whether any layout assigns its identifier to a view. An
	 * identifier that no inflated layout assigns makes findViewById return null in every tree.
	 */
	public static final int adjust_height = R.id.adjust_height;
	public static final int adjust_width = R.id.adjust_width;
	public static final int alertTitle = R.id.alertTitle;
	public static final int always = R.id.always;
	/**
	 * Click handlers that switch on View.getId() need constant case labels. These fields qualify
	 * only when the R.id fields they copy are compile-time constants; otherwise such code has to
	 * compare with if-else.
	 */
	public static final int archEditBtn = R.id.archEditBtn;
	public static final int archEditCancelBtn = R.id.archEditCancelBtn;
	public static final int archEditConfirmBtn = R.id.archEditConfirmBtn;
	public static final int archGridFrame = R.id.archGridFrame;
	public static final int archGridView = R.id.archGridView;
	/**
	 * In rows that are recycled, as in a grid or list, look these identifiers up on the row's own
	 * view. An activity-wide search returns the first row holding the identifier, which may be a
	 * different row.
	 */
	public static final int archItemCoverImageView = R.id.archItemCoverImageView;
	public static final int archItemCoverSizeFrame = R.id.archItemCoverSizeFrame;
	public static final int archItemDelMarkImageView = R.id.archItemDelMarkImageView;
	public static final int archItemDetailsTextView = R.id.archItemDetailsTextView;
	public static final int archItemFrame = R.id.archItemFrame;
	public static final int archItemNewLabel = R.id.archItemNewLabel;
	public static final int archItemOverlay = R.id.archItemOverlay;
	public static final int archItemProgressBar = R.id.archItemProgressBar;
	public static final int archItemProgressText = R.id.archItemProgressText;
	public static final int archItemUpdateLabel = R.id.archItemUpdateLabel;
	public static final int archTopLogoLayout = R.id.archTopLogoLayout;
	public static final int batTopBarBackButton = R.id.batTopBarBackButton;
	public static final int batTopBarLayout = R.id.batTopBarLayout;
	public static final int batTopBarTitleTextView = R.id.batTopBarTitleTextView;
	public static final int beginning = R.id.beginning;
	public static final int bmarkItemIssueText = R.id.bmarkItemIssueText;
	public static final int bmarkPageText = R.id.bmarkPageText;
	public static final int book_now = R.id.book_now;
	public static final int bookmarks = R.id.bookmarks;
	public static final int bullet = R.id.bullet;
	public static final int buttonPanel = R.id.buttonPanel;
	public static final int buyButton = R.id.buyButton;
	public static final int buy_now = R.id.buy_now;
	public static final int buy_with_google = R.id.buy_with_google;
	public static final int cancel_action = R.id.cancel_action;
	public static final int checkbox = R.id.checkbox;
	public static final int chronometer = R.id.chronometer;
	public static final int classic = R.id.classic;
	public static final int collapseActionView = R.id.collapseActionView;
	public static final int contentPanel = R.id.contentPanel;
	public static final int coverContainer = R.id.coverContainer;
	public static final int covers = R.id.covers;
	public static final int custom = R.id.custom;
	public static final int customPanel = R.id.customPanel;
	public static final int decor_content_parent = R.id.decor_content_parent;
	public static final int default_activity_button = R.id.default_activity_button;
	public static final int dialog = R.id.dialog;
	public static final int disableHome = R.id.disableHome;
	public static final int donate_with_google = R.id.donate_with_google;
	public static final int dropdown = R.id.dropdown;
	public static final int edit_query = R.id.edit_query;
	public static final int end = R.id.end;
	public static final int end_padder = R.id.end_padder;
	public static final int expand_activities_button = R.id.expand_activities_button;
	public static final int expanded_menu = R.id.expanded_menu;
	public static final int feedback = R.id.feedback;
	public static final int filePathTextView = R.id.filePathTextView;
	public static final int forceUpdateCheckTest = R.id.forceUpdateCheckTest;
	/**
	 * Field order has no effect: each initializer is bound by name at compile time, so placement
	 * in the list changes nothing at run time.
	 */
	public static final int FrameLayout1 = R.id.FrameLayout1;
	public static final int goToButton = R.id.goToButton;
	public static final int grayscale = R.id.grayscale;
	public static final int gsdEditText = R.id.gsdEditText;
	public static final int gsdMessageText = R.id.gsdMessageText;
	public static final int hellomessages = R.id.hellomessages;
	public static final int holo_dark = R.id.holo_dark;
	public static final int holo_light = R.id.holo_light;
	/**
	 * This copies the home identifier of this package's R, a field distinct from the framework's
	 * android.R.id.home. Code checking a menu item's id must compare with whichever of the two the
	 * item actually reports.
	 */
	public static final int home = R.id.home;
	public static final int homeAsUp = R.id.homeAsUp;
	public static final int hybrid = R.id.hybrid;
	public static final int icon = R.id.icon;
	public static final int ifRoom = R.id.ifRoom;
	public static final int image = R.id.image;
	public static final int inAppMsgTxt = R.id.inAppMsgTxt;
	public static final int inappmessages = R.id.inappmessages;
	public static final int inclArchGrid = R.id.inclArchGrid;
	public static final int info = R.id.info;
	public static final int infoTextView = R.id.infoTextView;
	/**
	 * If an identifier is used as a key for View.setTag(int, Object), it must be an application
	 * resource id. Keys from the framework or from no package throw IllegalArgumentException.
	 */
	public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
	public static final int line1 = R.id.line1;
	public static final int line3 = R.id.line3;
	public static final int listMode = R.id.listMode;
	public static final int list_item = R.id.list_item;
	public static final int main_container = R.id.main_container;
	public static final int match_parent = R.id.match_parent;
	public static final int media_actions = R.id.media_actions;
	public static final int middle = R.id.middle;
	public static final int monochrome = R.id.monochrome;
	public static final int multiply = R.id.multiply;
	public static final int never = R.id.never;
	public static final int none = R.id.none;
	public static final int normal = R.id.normal;
	public static final int openButton = R.id.openButton;
	public static final int ovMainFrameLayout = R.id.ovMainFrameLayout;
	public static final int pageNumberTextEdit = R.id.pageNumberTextEdit;
	public static final int parentPanel = R.id.parentPanel;
	public static final int pdfArtSep1 = R.id.pdfArtSep1;
	public static final int pdfArtSep2 = R.id.pdfArtSep2;
	public static final int pdfArticleBackButton = R.id.pdfArticleBackButton;
	public static final int pdfArticleBulletsScroll = R.id.pdfArticleBulletsScroll;
	public static final int pdfArticleFontMax = R.id.pdfArticleFontMax;
	public static final int pdfArticleFontMin = R.id.pdfArticleFontMin;
	public static final int pdfArticleNavBar = R.id.pdfArticleNavBar;
	public static final int pdfArticlePageCtrlContainer = R.id.pdfArticlePageCtrlContainer;
	public static final int pdfArticlePageNoTextView = R.id.pdfArticlePageNoTextView;
	public static final int pdfArticleViewPager = R.id.pdfArticleViewPager;
	public static final int pdfBackButton = R.id.pdfBackButton;
	public static final int pdfBgWorkProgressIndicator = R.id.pdfBgWorkProgressIndicator;
	public static final int pdfBookmarkSetCloud = R.id.pdfBookmarkSetCloud;
	public static final int pdfBookmarkUnsetCloud = R.id.pdfBookmarkUnsetCloud;
	public static final int pdfCutFinalCloseBtn = R.id.pdfCutFinalCloseBtn;
	public static final int pdfCutFinalCopyShareBtn = R.id.pdfCutFinalCopyShareBtn;
	public static final int pdfCutFinalOptsContainer = R.id.pdfCutFinalOptsContainer;
	public static final int pdfCutFinalOptsScroll = R.id.pdfCutFinalOptsScroll;
	public static final int pdfCutFinalToBookmarksBtn = R.id.pdfCutFinalToBookmarksBtn;
	public static final int pdfCutOptionsCloud = R.id.pdfCutOptionsCloud;
	public static final int pdfFreeCutBtn = R.id.pdfFreeCutBtn;
	public static final int pdfHtml5CloseBtn = R.id.pdfHtml5CloseBtn;
	public static final int pdfIndexBackBtn = R.id.pdfIndexBackBtn;
	public static final int pdfIndexBookmarkMark = R.id.pdfIndexBookmarkMark;
	public static final int pdfIndexCoverContainer = R.id.pdfIndexCoverContainer;
	public static final int pdfIndexCoverImageView = R.id.pdfIndexCoverImageView;
	public static final int pdfIndexGrid = R.id.pdfIndexGrid;
	public static final int pdfIndexItemFrame = R.id.pdfIndexItemFrame;
	public static final int pdfIndexItemTitleText = R.id.pdfIndexItemTitleText;
	public static final int pdfIndexTitleTextView = R.id.pdfIndexTitleTextView;
	public static final int pdfIndexTopBarLayout = R.id.pdfIndexTopBarLayout;
	/**
	 * This and the next field differ only in letter case and are separate R.id entries. Each one
	 * matches only views whose layout spells the identifier exactly the same way.
	 */
	public static final int pdfLandscape50ZoomCheckBox = R.id.pdfLandscape50ZoomCheckBox;
	public static final int pdfLandscape50zoomCheckbox = R.id.pdfLandscape50zoomCheckbox;
	public static final int pdfOThumbBookmark = R.id.pdfOThumbBookmark;
	public static final int pdfOThumbCurrMarkLayout = R.id.pdfOThumbCurrMarkLayout;
	public static final int pdfOThumbDoublePageImage = R.id.pdfOThumbDoublePageImage;
	public static final int pdfOThumbPageNoTextView = R.id.pdfOThumbPageNoTextView;
	public static final int pdfOThumbSinglePageImage = R.id.pdfOThumbSinglePageImage;
	public static final int pdfOverlayBookmarkBtn = R.id.pdfOverlayBookmarkBtn;
	public static final int pdfOverlayCutOptionBtn = R.id.pdfOverlayCutOptionBtn;
	public static final int pdfOverlayOuterLayout = R.id.pdfOverlayOuterLayout;
	public static final int pdfOverlaySearchOptionBtn = R.id.pdfOverlaySearchOptionBtn;
	public static final int pdfOverlayShareBtn = R.id.pdfOverlayShareBtn;
	public static final int pdfOverlayThumbGridBtn = R.id.pdfOverlayThumbGridBtn;
	public static final int pdfOverlayThumbsListView = R.id.pdfOverlayThumbsListView;
	public static final int pdfOverlayToolbarLayout = R.id.pdfOverlayToolbarLayout;
	public static final int pdfOverlayTopBarLayout = R.id.pdfOverlayTopBarLayout;
	public static final int pdfOverlayTopBarTitleTextView = R.id.pdfOverlayTopBarTitleTextView;
	/**
	 * The same split by letter case applies to this pair: these are two distinct identifiers, not
	 * one.
	 */
	public static final int pdfPortrait50ZoomCheckBox = R.id.pdfPortrait50ZoomCheckBox;
	public static final int pdfPortrait50zoomCheckbox = R.id.pdfPortrait50zoomCheckbox;
	public static final int pdfReaderCutModeOverlay = R.id.pdfReaderCutModeOverlay;
	/**
	 * If an identifier sits on an include tag, it replaces the id of the included layout's root
	 * view. That root is then found by this identifier and no longer by its own.
	 */
	public static final int pdfReaderInclPPDBar = R.id.pdfReaderInclPPDBar;
	public static final int pdfReaderOverlayInclPPDBar = R.id.pdfReaderOverlayInclPPDBar;
	public static final int pdfReaderOverlayViewContainer = R.id.pdfReaderOverlayViewContainer;
	public static final int pdfRectCutBtn = R.id.pdfRectCutBtn;
	public static final int pdfSearchCloud = R.id.pdfSearchCloud;
	/**
	 * Framework views save and restore their state, such as entered text, only when they have an
	 * id. The state is keyed by that id in one SparseArray per window, so two views with the same
	 * id in one hierarchy overwrite each other's saved state.
	 */
	public static final int pdfSearchEditText = R.id.pdfSearchEditText;
	public static final int pdfSearchListView = R.id.pdfSearchListView;
	public static final int pdfSetBookmarkBtn = R.id.pdfSetBookmarkBtn;
	public static final int pdfShareOptionsCloud = R.id.pdfShareOptionsCloud;
	public static final int pdfSharePageByEmailBtn = R.id.pdfSharePageByEmailBtn;
	/**
	 * Keeping the views found by these identifiers per row, commonly in a holder object stored as
	 * the row view's tag, avoids repeating the tree search each time the row is rebound.
	 */
	public static final int pdfTextSearchResultDoubleThumbImg = R.id.pdfTextSearchResultDoubleThumbImg;
	public static final int pdfTextSearchResultText = R.id.pdfTextSearchResultText;
	public static final int pdfTextSearchResultThumbImg = R.id.pdfTextSearchResultThumbImg;
	public static final int pdfTextSearchResultTitle = R.id.pdfTextSearchResultTitle;
	public static final int pdfUnsetBookmarkBtn = R.id.pdfUnsetBookmarkBtn;
	public static final int pdfView = R.id.pdfView;
	public static final int pdfViewPager = R.id.pdfViewPager;
	/**
	 * Views found through any of these identifiers may be changed only on the thread that created
	 * their tree, normally the main thread. Updates from background work must be posted to that
	 * thread; otherwise the framework throws when the view is touched.
	 */
	public static final int ppdProgressBar = R.id.ppdProgressBar;
	public static final int ppdProgressTextView = R.id.ppdProgressTextView;
	public static final int production = R.id.production;
	public static final int progress_circular = R.id.progress_circular;
	public static final int progress_horizontal = R.id.progress_horizontal;
	public static final int ptHorizontialListView = R.id.ptHorizontialListView;
	public static final int radio = R.id.radio;
	public static final int refreshable_list_arrow = R.id.refreshable_list_arrow;
	public static final int refreshable_list_header = R.id.refreshable_list_header;
	public static final int refreshable_list_progress = R.id.refreshable_list_progress;
	public static final int refreshable_list_text = R.id.refreshable_list_text;
	public static final int sandbox = R.id.sandbox;
	public static final int sasBanner = R.id.sasBanner;
	public static final int sasFragmentFrame = R.id.sasFragmentFrame;
	public static final int satellite = R.id.satellite;
	public static final int saveThisPageButton = R.id.saveThisPageButton;
	public static final int screen = R.id.screen;
	public static final int scrollView = R.id.scrollView;
	public static final int scrollView1 = R.id.scrollView1;
	/**
	 * View.setId accepts these identifiers for views built in code, so a view created without XML
	 * can be found by the same lookups. When no shared name is needed, View.generateViewId gives
	 * ids that do not collide with those in R.
	 */
	public static final int search_badge = R.id.search_badge;
	public static final int search_bar = R.id.search_bar;
	public static final int search_button = R.id.search_button;
	public static final int search_close_btn = R.id.search_close_btn;
	public static final int search_edit_frame = R.id.search_edit_frame;
	public static final int search_go_btn = R.id.search_go_btn;
	public static final int search_mag_icon = R.id.search_mag_icon;
	public static final int search_plate = R.id.search_plate;
	public static final int search_src_text = R.id.search_src_text;
	public static final int search_voice_btn = R.id.search_voice_btn;
	public static final int select_dialog_listview = R.id.select_dialog_listview;
	public static final int selectionDetails = R.id.selectionDetails;
	public static final int shortcut = R.id.shortcut;
	public static final int showCustom = R.id.showCustom;
	public static final int showHome = R.id.showHome;
	public static final int showTitle = R.id.showTitle;
	public static final int split_action_bar = R.id.split_action_bar;
	public static final int src_atop = R.id.src_atop;
	public static final int src_in = R.id.src_in;
	public static final int src_over = R.id.src_over;
	public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
	public static final int strict_sandbox = R.id.strict_sandbox;
	public static final int submit_area = R.id.submit_area;
	public static final int tabMode = R.id.tabMode;
	public static final int terrain = R.id.terrain;
	public static final int text = R.id.text;
	/**
	 * Like home, this is this package's own field, separate from the framework's
	 * android.R.id.text2. A view inflated from a framework layout carries the framework's number,
	 * so a lookup with this constant will not find it.
	 */
	public static final int text2 = R.id.text2;
	public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
	public static final int textView = R.id.textView;
	public static final int textView2 = R.id.textView2;
	public static final int time = R.id.time;
	/**
	 * The same separation holds for title, icon, checkbox and other names that the framework's
	 * android.R.id also defines; the two sets are not interchangeable.
	 */
	public static final int title = R.id.title;
	public static final int title_template = R.id.title_template;
	public static final int topPanel = R.id.topPanel;
	public static final int up = R.id.up;
	public static final int useLogo = R.id.useLogo;
	/**
	 * Views found through these identifiers belong to one activity's tree. A reference kept in a
	 * static field or past onDestroy keeps that whole activity reachable.
	 */
	public static final int webView = R.id.webView;
	public static final int webViewBackButton = R.id.webViewBackButton;
	public static final int webViewContainerFrame = R.id.webViewContainerFrame;
	public static final int webViewProgressBar = R.id.webViewProgressBar;
	public static final int webViewTitleFrame = R.id.webViewTitleFrame;
	public static final int webViewTitleTextView = R.id.webViewTitleTextView;
	public static final int withText = R.id.withText;
	/**
	 * A new identifier declared in resources can be used as R.id right away, but through ViewIds
	 * only after a same-named field is added here.
	 */
	public static final int wrap_content = R.id.wrap_content;
}

/*
 * One activity renders one of several panels, chosen by the static subtype: an offer desk, an
 * event detail, a nearby-place search, or a category filter. The caller sets the statics subtype,
 * data and owner before the activity starts. onCreate copies data and owner into instance fields,
 * and loadPanel builds the matching panel from them. A single click listener, a touch listener, an
 * editor listener and a text watcher send user input to private handlers. The search and filter
 * lists are drawn by CustomListAdapter. Offer countdowns keep their state on the shared
 * OfferItemResult, and a Timer thread posts updates back through mHandler. Each logged action sets
 * WebServiceUrl's static ids, builds a request URL and runs a LogActionTask.
 */
package com.galnevo.application;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevo.core.ImageDownloader;
import com.galnevo.core.LocationPoint;
import com.galnevo.core.LogActionTask;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ActionOption;
import com.galnevo.database.ConvergeDatabase;
import com.galnevo.database.GeoCode;
import com.galnevo.servicecontracts.CategoryGroupResult;
import com.galnevo.servicecontracts.CategoryItemResult;
import com.galnevo.servicecontracts.CategoryResult;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.EventResult;
import com.galnevo.servicecontracts.LocationItemResult;
import com.galnevo.servicecontracts.LocationSearchItemResult;
import com.galnevo.servicecontracts.OfferItemResult;
import com.galnevo.ui.widget.LocationListWidget;
import com.galnevo.ui.widget.OfferListWidget;
import com.galnevo.ui.widget.SingleCalendarWidget;
import com.galnevo.ui.widget.WebViewWidget;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SubActivity extends DashboardActivity {

    /**
     * The offer desk and location detail use BehaviorOption.LoadOfferDeck and LoadLocationSlider as
     * subtypes.
     */
    public static final int SEARCH_NEAR = 100, CATEGORIES_FILTER = 101, EVENT_DETAIL = 102, WEB_DETAIL = 103;

    //Data Assigning for class member
    public static int subtype = 0;
    /**
     * The caller must set these before this activity starts, and onCreate reads them once. For the
     * offer desk, data is an Integer index into the owner's offers list. For event detail it is an
     * EventResult with a SingleCalendarWidget owner. For the category filter it is a
     * CategoryResult. For the location detail it is a LocationItemResult with a
     * LocationSearchItemResult owner.
     */
    public static Object data = null, data1 = null, owner = null;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that first loads
     * this class. Offer timer tasks post their clock and time-out updates through it from the
     * Timer's own thread.
     */
    static Handler mHandler = new Handler();
    /**
     * Set only by loadOfferDesk. It is the offer desk's root layout, which gets a white background
     * there.
     */
    LinearLayout container;

    String strTitle;
    /**
     * Created only when the offer has an image URL. onBackPressed cancels it if it exists.
     */
    imgDownloader downloader;
    /**
     * This is the id of every row's text view, and it is also the offset added to the row position
     * in that view's tag. For example, row 3 is tagged 1003.
     */
    final int TEXTVIEW_ID = 1000;
    final int IMAGEVIEW_ID = 1001;
    /**
     * One adapter type serves both the search and the filter panel. getCount and getView switch on
     * subtype to pick their source.
     */
    CustomListAdapter listAdapter;
    /**
     * Stays null unless the search panel was built, which is why hideKeyboard checks it first.
     */
    EditText edtSearch = null;
    /**
     * Opened only by loadSearchNear, at most once per instance, and closed in onDestroy.
     */
    ConvergeDatabase database = null;
    /**
     * The text watcher replaces this with the query result, or with null when the field is
     * emptied. getCount and getView check for null before using it.
     */
    ArrayList<GeoCode> searchResult = new ArrayList<GeoCode>();
    /**
     * The parent activity, from getParent(). It is used as the context for the list views,
     * dialogs, web view and logging tasks.
     */
    Context _context;
    /**
     * Snapshots of the statics data and owner, taken once in onCreate. Later writes to the statics
     * do not change what this instance shows.
     */
    Object privateData = null, dataOwner = null;
    /**
     * The CategoryID values of the selected categories, rebuilt by updateCatIdList. Null means
     * nothing is selected, and clickFilterDone passes it on as no category filter.
     */
    private Integer[] catIdList = null;
    /**
     * Base of the link used in shared messages. clickShare appends the application name and then
     * removes every space.
     */
    String downloadUrl = "http://www.sampleapp.example/App/";

    public static final String[] EVENT_PROJECTION = new String[] {
	    CalendarContract.Calendars._ID,                           // 0
	    CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
	    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
	    CalendarContract.Calendars.OWNER_ACCOUNT                  // 3
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// Set before super.onCreate so the flag is already in place while the base class's onCreate
	// runs.
	bSub = true;
	super.onCreate(savedInstanceState);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	//data is assigned for private
	this.privateData = data;
	this.dataOwner = owner;
	this._context = super.getParent();
	setSubActivity(true);
	//get Assigned view
	loadPanel();
    }

    /**
     * SEARCH_NEAR and CATEGORIES_FILTER return before the navigation bar is added, while the other
     * subtypes fall through to it. The location detail and WEB_DETAIL set no content here.
     */
    private void loadPanel() {
	switch (subtype) {
	case SEARCH_NEAR:
	    loadSearchNear();
	    return;
	case CATEGORIES_FILTER:
	    loadSearchFilter();
	    return;
	case Definitions.BehaviorOption.LoadOfferDeck:
	    this.loadOfferDesk();
	    break;
	case EVENT_DETAIL:
	    loadEventDetail();
	    break;
	case Definitions.BehaviorOption.LoadLocationSlider:
	    break;
	case WEB_DETAIL:
	    break;
	default:
	    // An unknown subtype starts the back handling, and the method still goes on to add the
	    // navigation bar afterwards.
	    onBackPressed();
	    break;
	}

	// Must follow the panel's setContentView, because it looks up R.id.navbar in the content just
	// set. strTitle is set only by loadOfferDesk, so the other panels get a null title.
	this.addNavigationBar();
    }

    /**
     * Shows the offer at index privateData in the owner OfferListWidget's offers list: its texts,
     * buttons, countdown state and logo. The layout is set before the null check, so a missing
     * index or owner leaves an empty, unbound offer desk.
     */
    private void loadOfferDesk() {
	setContentView(R.layout.offerdesk);
	// Get Offer id of privateData
	OfferListWidget widget = (OfferListWidget) this.dataOwner;
	if (privateData == null || widget == null)
	    return;
	// privateData is an Integer, unboxed here to a list index.
	final OfferItemResult offerItem = widget.offers
		.get((Integer) privateData);
	this.container = (LinearLayout) this.findViewById(R.id.offerdesk);
	this.container.setBackgroundColor(Color.WHITE);
	// Read by addNavigationBar, which loadPanel calls after this method returns.
	strTitle = offerItem.HookLine;
	/* hookline */
	TextView hookLine = (TextView) this.findViewById(R.id.hookline);
	hookLine.setText(offerItem.HookLine);
	hookLine.setTextColor(Color.BLACK);
	hookLine.setTextSize(15);
	/* HeaderText */
	TextView headertext = (TextView) this.findViewById(R.id.headertext);
	headertext.setText(offerItem.HeaderText);
	headertext.setTextColor(Color.BLACK);
	headertext.setTextSize(14);
	/* SubjectLine */
	TextView subjectLine = (TextView) this.findViewById(R.id.subjectline);
	subjectLine.setText(offerItem.SubjectLine);
	subjectLine.setTextColor(Color.BLACK);
	subjectLine.setTextSize(13);
	/* FooterText */
	TextView footertext = (TextView) this.findViewById(R.id.footertext);
	footertext.setText(offerItem.FooterText);
	footertext.setTextColor(Color.BLACK);
	footertext.setTextSize(12);
	// Buttons
	Button btnThumbsUpOffer = (Button) this
		.findViewById(R.id.btnThumbsUpOffer);
	btnThumbsUpOffer.setOnClickListener(mClickListener);
	// ReedemButton
	Button btnRedeem = (Button) this.findViewById(R.id.btnRedeem);
	btnRedeem.setOnClickListener(mClickListener);
	// Once activated, the offer cannot be redeemed again from this desk. clickRedeem is reachable
	// only while IsActivated is false.
	btnRedeem.setEnabled(!offerItem.IsActivated);
	// ActionButton
	Button btnActionOffer = (Button) this.findViewById(R.id.btnActionOffer);
	btnActionOffer.setOnClickListener(mClickListener);
	TextView thanksOffer = (TextView) this
		.findViewById(R.id.textThanksOffer);
	// The thanks text stays hidden until clickOfferLike shows it.
	thanksOffer.setVisibility(View.GONE);
	LinearLayout layoutCountdown = (LinearLayout) this
		.findViewById(R.id.linearOfferCountdown);
	ImageView imgCheckMark = (ImageView) this
		.findViewById(R.id.imgCheckMark);
	imgCheckMark.setVisibility(View.GONE);
	// Both status views start hidden, and the branch below shows the one that applies to the
	// offer's state.
	layoutCountdown.setVisibility(View.GONE);
	TextView remainTime = (TextView) this.findViewById(R.id.textRemainTime);
	remainTime.setText("");
	// The countdown writes through offerItem.textRemain, not through a field of this activity.
	// This lets a timer started by an earlier desk update this newly built view.
	offerItem.textRemain = remainTime;
	// GotItButton
	Button btnGotIt = (Button) this.findViewById(R.id.btnGotIt);
	btnGotIt.setOnClickListener(mClickListener);
	// An offer that is running but not yet received resumes its existing countdown, and one whose
	// countdown ran out shows the red X again. A received one shows the check mark and no timer.
	if (offerItem.IsActivated && !offerItem.IsReceived
		&& offerItem.myTask == null && offerItem.SecondsRemaining <= 0) {
	    timeoutRedeem(offerItem);
	} else if (offerItem.IsActivated && !offerItem.IsReceived) {
	    startTimer(offerItem);
	} else if (offerItem.IsReceived) {
	    imgCheckMark.setVisibility(View.VISIBLE);
	}

	ImageView img = (ImageView) this.findViewById(R.id.imagelogo);
	img.setScaleType(ImageView.ScaleType.FIT_CENTER);
	// With no image URL the logo view is removed. Otherwise the relative path is joined to the web
	// service host, as host plus path, and downloaded in the background.
	if (offerItem.ImageUrl.equalsIgnoreCase("")) {
	    img.setVisibility(View.GONE);
	} else {
	    ConvergeApplication application = (ConvergeApplication) getApplication();
	    String strImgFile = ImageDownloader
		    .getFileNamefromUrl(offerItem.ImageUrl);
	    String strImgUrl = String.format("%s%s", application
		    .getWebServiceHost(), offerItem.ImageUrl);
	    downloader = new imgDownloader(img, strImgUrl, strImgFile);
	    downloader.execute();
	}
	// OfferView is logged each time the offer desk is built.
	this.logOffer(ActionOption.OfferView);
    }

    /**
     * Builds the event detail: a like button, an add-to-calendar button and a WebViewWidget
     * showing the event's DetailUrl. The parameters given to the web view give it a weight of 1,
     * so it takes the space that layoutWeb leaves free.
     */
    private void loadEventDetail() {
	setContentView(R.layout.eventdetail);
	// Get Event id of privateData
	EventResult eventDetail = (EventResult) this.privateData;
	SingleCalendarWidget parent = (SingleCalendarWidget) this.dataOwner;
	Button btnThumbsUp = (Button) this.findViewById(R.id.btnThumbsUp);
	btnThumbsUp.setOnClickListener(mClickListener);
	Button btnAddCalendar = (Button) this.findViewById(R.id.btnAddCalendar);
	btnAddCalendar.setOnClickListener(mClickListener);
	TextView thanksEvent = (TextView) this
		.findViewById(R.id.textThanksEvent);
	thanksEvent.setVisibility(View.GONE);
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
	// Add WebView
	parent._result.WebViewUrl = eventDetail.DetailUrl;
	WebViewWidget webView = new WebViewWidget(this._context,
		parent._result, this, parent._dashboard);
	webView.setLayoutParams(layoutParams);
	LinearLayout layoutWeb = (LinearLayout) this
		.findViewById(R.id.layoutWeb);
	// Index 0 places the web view before any child already present in layoutWeb.
	layoutWeb.addView(webView, 0);
    }

    private void loadSearchNear() {
	setContentView(R.layout.searchnear);
	// Open database
	if (this.database == null) {
	    this.database = new ConvergeDatabase();
	    String path = String.format("%s/databases/%s",
		    getApplicationInfo().dataDir, "lat_longs.sqlite");
	    database.open(path);
	}
	Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
	btnCancel.setOnClickListener(mClickListener);
	edtSearch = (EditText) this.findViewById(R.id.editSearch);
	edtSearch.setOnEditorActionListener(mEditorActionListener);
	// Each edit runs a new database query through mTextWatcher, so the list follows the text as it
	// is typed.
	edtSearch.addTextChangedListener(mTextWatcher);
	edtSearch.setSingleLine();
	ListView listview = (ListView) this.findViewById(R.id.listView);
	// searchResult starts as an empty list, so the list shows no rows until text is entered.
	this.listAdapter = new CustomListAdapter(this._context);
	listview.setAdapter(this.listAdapter);
	this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the category filter: Cancel, Done and Clear All buttons, a label for the selection,
     * and a list of all categories with a gradient header row. Selection state is kept in the
     * bSelected flags of the CategoryResult passed in data.
     */
    private void loadSearchFilter() {
	setContentView(R.layout.searchfilter);
	Button btnCancel = (Button) this.findViewById(R.id.btnFilterCancel);
	btnCancel.setOnClickListener(mClickListener);
	Button btnDone = (Button) this.findViewById(R.id.btnFilterDone);
	btnDone.setOnClickListener(mClickListener);
	Button btnClearAll = (Button) this.findViewById(R.id.btnClearAll);
	btnClearAll.setOnClickListener(mClickListener);
	ListView listview = (ListView) this.findViewById(R.id.listCategories);
	TextView selectedLabel = (TextView) this.findViewById(R.id.textLabel);
	selectedLabel.setText("any attributes");
	selectedLabel.setEllipsize(TextUtils.TruncateAt.END);
	TextView headerText = new TextView(this._context);
	headerText.setText("Categories");
	headerText.setTextColor(Color.WHITE);
	int[] nColor = new int[] {
		Color.argb(255, 150, 150, 192),
		Color.argb(255, 210, 210, 230)
	};
	GradientDrawable color = new GradientDrawable(
		GradientDrawable.Orientation.TOP_BOTTOM, nColor);
	headerText.setBackgroundDrawable(color);
	headerText.setPadding(10, 5, 10, 5);
	headerText.setTextSize(16.0f);
	// The header is added before setAdapter, as ListView on older platforms requires. The
	// adapter's positions do not count the header, and the rows carry their own position in their
	// tag.
	listview.addHeaderView(headerText);
	this.listAdapter = new CustomListAdapter(this._context);
	listview.setAdapter(this.listAdapter);
	this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Works out catIdList and the label text from the bSelected flags. The first pass counts the
     * selected items and remembers the last one found. The second pass fills an array of exactly
     * that size. For example, if x is selected in group A and z in group B, nCount is 2, catIdList
     * is {x.CategoryID, z.CategoryID}, and the label reads "2 selected attributes".
     */
    private void updateCatIdList() {
	int nCount = 0;
	TextView selectedLabel = (TextView) this.findViewById(R.id.textLabel);
	CategoryItemResult founditem = null;

	CategoryResult _categories = (CategoryResult) this.privateData;
	if (_categories == null) {
	    selectedLabel.setText("any attributes");
	    return;
	}

	for (int i = 0; i < _categories.size(); i++) {
	    CategoryGroupResult group = _categories.get(i);
	    for (int j = 0; j < group.Categories.size(); j++) {
		CategoryItemResult item = group.Categories.get(j);
		if (item.bSelected) {
		    founditem = item;
		    nCount++;
		}
	    }
	}
	if ( nCount != 0 ){
	    this.catIdList = new Integer[nCount];
	    // The count restarts so it can serve as the write index. It ends at the same value as the
	    // first pass.
	    nCount = 0;
	    for (int i = 0; i < _categories.size(); i++) {
		CategoryGroupResult group = _categories.get(i);
		for (int j = 0; j < group.Categories.size(); j++) {
		    CategoryItemResult item = group.Categories.get(j);
		    if (item.bSelected) {
			this.catIdList[nCount++] = item.CategoryID;
		    }
		}
	    }
	}

	switch (nCount) {
	case 0:
	    selectedLabel.setText("any attributes");
	    // With nothing selected, the list from an earlier selection is dropped, so the filter
	    // falls back to no categories.
	    this.catIdList = null;
	    break;
	case 1:
	    // With exactly one selection, founditem is that item, so its name is shown.
	    selectedLabel.setText(founditem.Name);
	    Log.v("Converge", " selected label = "
		    + selectedLabel.getText());
	    break;
	default:
	    selectedLabel.setText(nCount
		    + " selected attributes");
	    break;
	}
    }

    /**
     * Inflates the navbar layout into R.id.navbar. The back button is labelled with the MenuText
     * of the last dashboard under the application's current menu id, and the title is strTitle. If
     * that dashboard list is empty, no bar is added.
     */
    private void addNavigationBar() {
	ConvergeApplication application = (ConvergeApplication) getApplication();
	ArrayList<DashboardResult> arrDashboard = application.mapMenuDashBoards
		.get(application.nCurMenuId);
	if (arrDashboard.size() >= 1) {
	    String strBack = arrDashboard.get(arrDashboard.size() - 1).MenuText;
	    LayoutInflater inflater = LayoutInflater
		    .from(this);
	    LinearLayout navbar = (LinearLayout) inflater.inflate(
		    R.layout.navbar, null);
	    Button btnBack = (Button) navbar.findViewById(R.id.back);
	    btnBack.setText(strBack);
	    btnBack.setOnClickListener(mClickListener);
	    TextView txtTitle = (TextView) navbar.findViewById(R.id.title);
	    txtTitle.setText(strTitle);
	    txtTitle.setSingleLine();
	    Button btnAction = (Button) navbar.findViewById(R.id.action);
	    // The action button is hidden, and its branch in mClickListener does nothing.
	    btnAction.setVisibility(View.GONE);
	    btnAction.setOnClickListener(mClickListener);
	    LinearLayout nav = (LinearLayout) this.findViewById(R.id.navbar);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    navbar.setLayoutParams(params);
	    nav.addView(navbar);
	}
    }

    private void showDirections() {
	// bForeground is set to true before each launch of an outside activity in this class: maps,
	// phone, email chooser and Facebook.
	ConvergeApplication.bForeground = true;
	LocationItemResult locationItem = (LocationItemResult) this.privateData;
	// The GetDirections action is logged before the intent starts, using privateData and dataOwner
	// as the location pair.
	logLocation(ActionOption.GetDirections);
	String address = locationItem.Address1;
	address = address + " " + locationItem.City;
	// Newlines in the street address become commas. For example, "12 Main St\nSuite 4" with city
	// "Springfield" gives "12 Main St, Suite 4 Springfield".
	address = address.replace("\n", ", ");

	LocationPoint location = ConvergeApplication.gInstance
		.getLastKnownLocation();

	// %f prints six decimal places for each coordinate, with a point in any locale; the address is
	// encoded.
	String url = String.format(Locale.US,
		"http://maps.google.com/maps?saddr=%f,%f&daddr=%s",
		location.Latitude, location.Longitude, Uri.encode(address));
	Uri uri = Uri.parse(url);
	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
	startActivity(intent);
    }

    /**
     * Logs one location action. The three static ids on WebServiceUrl must be set before
     * buildAction reads them, and they stay shared with every other logger in the app. If either
     * the location or its owner is missing, nothing is sent.
     */
    private void logLocation(int type) {
	LocationItemResult locationItem = (LocationItemResult) this.privateData;
	LocationSearchItemResult locationSearchItem = (LocationSearchItemResult) this.dataOwner;
	if (locationItem == null || locationSearchItem == null)
	    return;
	ConvergeApplication application = (ConvergeApplication) getApplication();
	WebServiceUrl.setLocationId(locationSearchItem.LocationID);
	WebServiceUrl.setOrganizationId(String
		.valueOf(locationSearchItem.ContentOrganizationID));
	WebServiceUrl.setAppOrganizationId(String.valueOf(application
		.getOrganizationId()));
	String requestUrl = WebServiceUrl.buildAction(type);
	Log.v("Converge", requestUrl);
	LogActionTask task = new LogActionTask(this._context, requestUrl);
	task.execute();
    }

    private void clickDial() {
	ConvergeApplication.bForeground = true;
	LocationItemResult locationItem = (LocationItemResult) this.privateData;
	String strUri = String.format("%s%s", "tel:", locationItem.Phone);
	Uri uri = Uri.parse(strUri);
	Intent i = new Intent(Intent.ACTION_DIAL, uri);
	startActivity(i);
    }

    /**
     * ACTION_CALL places the call at once, without the dialer's confirm step, and the app needs
     * the CALL_PHONE permission for it. OutboundCall is logged first.
     */
    private void clickCall() {
	ConvergeApplication.bForeground = true;
	LocationItemResult locationItem = (LocationItemResult) this.privateData;
	logLocation(ActionOption.OutboundCall);
	String strUri = String.format("%s%s", "tel:", locationItem.Phone);
	Uri uri = Uri.parse(strUri);
	Intent i = new Intent(Intent.ACTION_CALL, uri);
	startActivity(i);
    }

    /**
     * Asks the user to confirm activation. The message states ExpirationHours; for example, 24
     * produces "You will have 24 hours to redeem the offer."
     */
    private void clickRedeem() {
	OfferListWidget widget = (OfferListWidget) this.dataOwner;
	if (privateData == null || widget == null)
	    return;
	final OfferItemResult offerItem = widget.offers
		.get((Integer) privateData);

	AlertDialog.Builder dialog = new AlertDialog.Builder(this._context);
	String message = String
		.format(
			"Tap Activate to start the timer. You will have %d hours to redeem the offer.",
			offerItem.ExpirationHours);
	dialog.setMessage(message);
	// Cancel is registered as the positive button and Activate as the negative one. Only the
	// Activate handler logs OfferActivate and starts the timer.
	dialog.setPositiveButton("Cancel",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		    }
		});
	dialog.setNegativeButton("Activate",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			logOffer(ActionOption.OfferActivate);
			startTimer(offerItem);
			dialog.cancel();
		    }
		});
	dialog.show();
    }

    /**
     * Shows the thanks text and disables the button, so the like can be sent once per build of
     * this event view.
     */
    private void clickEventLike() {
	TextView thanksEvent = (TextView) this
		.findViewById(R.id.textThanksEvent);
	thanksEvent.setVisibility(View.VISIBLE);
	Button btnThumbsUp = (Button) this.findViewById(R.id.btnThumbsUp);
	btnThumbsUp.setEnabled(false);
	logEventLike();
    }

    /**
     * Sends a CalendarEventLike action for the event, using the owner widget's OrganizationID and
     * the application's organization id.
     */
    private void logEventLike() {
	EventResult eventDetail = (EventResult) this.privateData;
	SingleCalendarWidget widget = (SingleCalendarWidget) this.dataOwner;
	if (eventDetail == null || widget == null)
	    return;
	ConvergeApplication application = (ConvergeApplication) getApplication();
	WebServiceUrl.setCalendarId(eventDetail.EventID);
	WebServiceUrl.setOrganizationId(String
		.valueOf(widget._result.OrganizationID));
	WebServiceUrl.setAppOrganizationId(String.valueOf(application
		.getOrganizationId()));
	String requestUrl = WebServiceUrl
		.buildAction(ActionOption.CalendarEventLike);
	Log.v("Converge", requestUrl);
	LogActionTask task = new LogActionTask(this._context, requestUrl);
	task.execute();
    }

    /**
     * Shows the thanks text, disables the button for the rest of this desk's life, and sends an
     * OfferLike action.
     */
    private void clickOfferLike() {
	TextView thanksOffer = (TextView) this
		.findViewById(R.id.textThanksOffer);
	thanksOffer.setVisibility(View.VISIBLE);
	Button btnThumbsUpOffer = (Button) this
		.findViewById(R.id.btnThumbsUpOffer);
	btnThumbsUpOffer.setEnabled(false);
	logOffer(ActionOption.OfferLike);
    }

    /**
     * Builds and sends one offer action for the offer at index privateData. It returns without
     * sending anything if the index or the owner is missing.
     */
    private void logOffer(int type) {
	OfferListWidget widget = (OfferListWidget) this.dataOwner;
	if (privateData == null || widget == null)
	    return;
	OfferItemResult offerItemResult = widget.offers.get((Integer) this.privateData);
	ConvergeApplication application = (ConvergeApplication) getApplication();
	WebServiceUrl.setOfferId(offerItemResult.OfferID);
	WebServiceUrl.setOrganizationId(String
		.valueOf(widget._result.OrganizationID));
	WebServiceUrl.setAppOrganizationId(String.valueOf(application.getOrganizationId()));
	String requestUrl = WebServiceUrl.buildAction(type);
	Log.v("Converge", requestUrl);
	LogActionTask task = new LogActionTask(this._context, requestUrl);
	task.execute();
    }

    private void startTimer(final OfferItemResult offerItem) {
	// The task lives on the offer, not on this activity, so reopening an activated offer only
	// shows its countdown again and never restarts it. clickCheckOut and timeoutRedeem null the
	// field; loadOfferDesk does not call this again for an offer that is received or ran out.
	if (offerItem.myTask == null) {
	    // Each activation gets its own Timer, and the Timer runs its tasks on a thread of its own.
	    final Timer timer = new Timer();
	    offerItem.myTask = new TimerTask() {
		// Cancelling the countdown also ends its timer's thread.
		public boolean cancel() {
		    timer.cancel();
		    return super.cancel();
		}

		public void run() {
		    // Once the count reaches zero, the time-out is posted instead of another decrement.
		    // timeoutRedeem then cancels the task and its Timer.
		    if (offerItem.SecondsRemaining <= 0) {
			// Views change only on the main thread, so the time-out goes through mHandler too.
			SubActivity.mHandler.post(new Runnable() {
			    public void run() {
				SubActivity.this.timeoutRedeem(offerItem);
			    }
			});
		    } else {
			offerItem.SecondsRemaining--;
			if (SubActivity.mHandler != null) {
			    Log.v("Converge", "timer event");
			    SubActivity.mHandler.post(new Runnable() {
				public void run() {
				    SubActivity.this.updateClock(offerItem);
				}
			    });
			}
		    }
		}
	    };
	    // The count is set before schedule is called, so the first run sees the full time. For
	    // example, 2 hours gives 7200 seconds.
	    offerItem.IsActivated = true;
	    offerItem.SecondsRemaining = (offerItem.ExpirationHours * 60 * 60);
	    // A delay of 0 and a period of 1000 ms make the first tick run at once. That tick
	    // decrements the count, so for 2 hours the first clock shown is 01:59:59.
	    timer.schedule(offerItem.myTask, 0, 1000);
	}
	LinearLayout layout = (LinearLayout) this
		.findViewById(R.id.linearOfferCountdown);
	// The countdown row is shown whether the timer is new or resumed.
	layout.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the remaining seconds into h:m:s. For example, 3725 gives 1 hour, with 125 left over,
     * which is 2 minutes and 5 seconds, so "01:02:05". Hours are not capped, so 100 hours or more
     * prints three digits.
     */
    private void updateClock(OfferItemResult offerItem) {
	int hours = offerItem.SecondsRemaining / 3600;
	int seconds = offerItem.SecondsRemaining % 3600;
	int minutes = seconds / 60;
	seconds = seconds % 60;
	String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
	if (offerItem.textRemain != null) {
	    ((TextView) offerItem.textRemain).setText(text);
	}
    }

    /**
     * Marks the offer as received. It stops the countdown and clears myTask, so loadOfferDesk
     * later shows only the check mark. It then swaps the countdown for the check mark and logs
     * OfferReceived.
     */
    private void clickCheckOut() {
	OfferListWidget widget = (OfferListWidget) this.dataOwner;
	if (privateData == null || widget == null)
	    return;
	OfferItemResult offerItem = widget.offers
		.get((Integer) privateData);
	if (offerItem.myTask != null) {
	    offerItem.myTask.cancel();
	    offerItem.myTask = null;
	}
	offerItem.IsReceived = true;
	LinearLayout layout = (LinearLayout) this
		.findViewById(R.id.linearOfferCountdown);
	ImageView imgCheckMark = (ImageView) this
		.findViewById(R.id.imgCheckMark);
	layout.setVisibility(View.GONE);
	imgCheckMark.setVisibility(View.VISIBLE);
	logOffer(ActionOption.OfferReceived);
    }

    private void timeoutRedeem(OfferItemResult offerItem) {
	// Cancelling runs the task's override, which also stops the Timer thread.
	if (offerItem.myTask != null) {
	    offerItem.myTask.cancel();
	}
	offerItem.myTask = null;
	// Dropping textRemain means any update still queued on mHandler finds no view to write to.
	offerItem.textRemain = null;
	LinearLayout layout = (LinearLayout) this
		.findViewById(R.id.linearOfferCountdown);
	ImageView imgCheckMark = (ImageView) this
		.findViewById(R.id.imgCheckMark);
	layout.setVisibility(View.GONE);
	// The check mark view is reused as the expired marker by giving it the red X background.
	imgCheckMark.setBackgroundResource(R.drawable.red_x);
	imgCheckMark.setVisibility(View.VISIBLE);
    }

    private void clickShare() {
	// Create array of Strings
	String[] strItems = {
		"Email This", "Post on Facebook"
	};
	AlertDialog.Builder dialog = new AlertDialog.Builder(this._context);
	dialog.setTitle("Please choose");
	dialog.setItems(strItems, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		// The app link is downloadUrl plus the application name, with every space then removed.
		// For example, "My App" gives ".../App/MyApp".
		String strAppLink = downloadUrl;
		strAppLink += ConvergeApplication.gInstance.getApplicationName();
		strAppLink = strAppLink.replace(" ", "");
		// which is the index into strItems: 0 is email and 1 is Facebook.
		switch (which) {
		case 0:
		    // Email
		    if (SubActivity.this.privateData == null)
			return;
		    // The location detail shares a location and the offer desk an offer. Any other subtype
		    // closes the dialog without sharing.
		    if (SubActivity.subtype == Definitions.BehaviorOption.LoadLocationSlider) {
			// Location detail
			LocationItemResult locationItem = (LocationItemResult) SubActivity.this.privateData;
			String strSubject = String.format(
				"I found this in the %s app",
				ConvergeApplication.gInstance
					.getApplicationName());
			String strMessage = String
				.format(
					"FYI, I found this place in a cool app called %s. It's free in the Google Android Market. You should check it out.(%s).\n\n\n%s\n%s\n%s\n\nJust thought you'd be interested.",
					ConvergeApplication.gInstance
						.getApplicationName(),
					strAppLink, locationItem.Name,
					locationItem.Address1,
					locationItem.Phone);
			SubActivity.this.shareViaEmail(strSubject, strMessage,
				ActionOption.EmailedLocation);
		    } else if (SubActivity.subtype == Definitions.BehaviorOption.LoadOfferDeck) {
			// Offer activity
			OfferListWidget widget = (OfferListWidget) SubActivity.this.dataOwner;
			if (SubActivity.this.privateData == null
				|| widget == null)
			    return;
			OfferItemResult offerItem = widget.offers
				.get((Integer) SubActivity.this.privateData);
			String strSubject = String
				.format("I found a great offer in the %s app",
					ConvergeApplication.gInstance
						.getApplicationName());
			String strMessage = String
				.format(
					"I found a great offer in the %s app. Check it out!.(%s).\n\n"
						+ "%s\n\n%s\n\n"
						+ "Powered by: Sample App (www.sampleapp.example)",
					ConvergeApplication.gInstance
						.getApplicationName(),
					strAppLink, offerItem.HookLine,
					offerItem.HeaderText);
			SubActivity.this.shareViaEmail(strSubject, strMessage,
				ActionOption.OfferEmailShare);
		    }
		    break;
		case 1:
		    // Facebook
		    if (SubActivity.this.privateData == null)
			return;
		    if (SubActivity.subtype == Definitions.BehaviorOption.LoadLocationSlider) {
			// Location detail
			LocationItemResult locationItem = (LocationItemResult) SubActivity.this.privateData;
			String strMessage = String
				.format(
					"FYI, I found this place in a cool app called %s. It's free in the Google Android Market. You should check it out.(%s).\n\n\n%s\n%s\n%s\n\n"
						+ "Just thought you'd be interested.\n\n",
					ConvergeApplication.gInstance
						.getApplicationName(),
					strAppLink, locationItem.Name,
					locationItem.Address1,
					locationItem.Phone);
			// FacebookLocation is logged only after a fresh Facebook login. When a session already
			// exists, the post goes out without logging.
			SubActivity.this.postToFacebook(strMessage,
				ActionOption.FacebookLocation);
		    } else if (SubActivity.subtype == Definitions.BehaviorOption.LoadOfferDeck) {
			// Offer activity
			OfferListWidget widget = (OfferListWidget) SubActivity.this.dataOwner;
			if (SubActivity.this.privateData == null
				|| widget == null)
			    return;
			OfferItemResult offerItem = widget.offers
				.get((Integer) SubActivity.this.privateData);
			String strMessage = String
				.format(
					"I found a great offer in the %s app. Check it out!.(%s).\n\n"
						+ "%s\n\n%s\n\n",
					ConvergeApplication.gInstance
						.getApplicationName(),
					strAppLink, offerItem.HookLine,
					offerItem.HeaderText);
			SubActivity.this.postToFacebook(strMessage,
				ActionOption.OfferFacebookShare);
		    }
		    break;
		default:
		}
	    }
	});
	dialog.setPositiveButton("Cancel",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		    }
		});
	dialog.show();
    }

    /**
     * The action code doubles as the request code, so onActivityResult can tell which share
     * finished and log it.
     */
    private void shareViaEmail(final String subject, final String message,
	    int type) {
	ConvergeApplication.bForeground = true;
	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	intent.putExtra(Intent.EXTRA_TEXT, message);
	intent.setType("text/plain");

	// The chooser lets the user pick any app that handles text/plain ACTION_SEND.
	startActivityForResult(Intent.createChooser(intent, "Choose Email Client"), type);
        }
	    
    
    /**
     * Request codes double as action codes: EmailedLocation is logged for the location and
     * OfferEmailShare for the offer, and only when the result is RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode , Intent data){
	if (resultCode == RESULT_OK){
	    switch (requestCode){
	    case ActionOption.EmailedLocation:
		logLocation(ActionOption.EmailedLocation);
		break;
	    case ActionOption.OfferEmailShare:
		logOffer(ActionOption.OfferEmailShare);
		break;
	    }
	}
    }
	    
    /**
     * Posts the message right away if the application already has a Facebook session. Otherwise it
     * first runs Facebook authorization on the parent activity, then posts once authorization
     * completes.
     */
    private void postToFacebook(final String message, final int type) {
	ConvergeApplication.bForeground = true;
	final ConvergeApplication application = ConvergeApplication.gInstance;
	if (application.isSession()) {
	    // If already logged-in to facebook
	    application.postMsgToFacebook(this._context, message);
	} else {
	    try {
		// login to facebook
		application.facebook.authorize(this.getParent(),
			new String[] {
			"publish_stream", "read_stream", "offline_access"
		}, -1, new Facebook.DialogListener() {

		    // Cancelling the login drops the post silently, and onError does the same.
		    public void onCancel() {
			return;
		    }

		    // Stores the new token and its expiry in the application, logs the share type, and
		    // then posts the message.
		    public void onComplete(Bundle values) {
			String token = application.facebook.getAccessToken();
			long token_expires = application.facebook
				.getAccessExpires();
			application.setSession(token, token_expires);
			logFacebookPoster( type );
			application.postMsgToFacebook(
				SubActivity.this._context, message);
		    }

		    public void onError(DialogError e) {
			return;
		    }

		    // A Facebook-side error shows an alert, and the message is not posted.
		    public void onFacebookError(FacebookError e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
				SubActivity.this._context);
			dialog.setMessage("Facebook Error occurred.");
			dialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
				    public void onClick(
					    DialogInterface dialog, int id) {
					dialog.cancel();
				    }
				});
			dialog.show();
		    }
		});
	    } catch (Exception e) {
		e.printStackTrace();
		AlertDialog.Builder dialog = new AlertDialog.Builder(
			this._context);
		dialog.setMessage("Other Error occurred.");
		dialog.setPositiveButton("Ok",
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int id) {
				dialog.cancel();
			    }
			});
		dialog.show();
	    }
	}
    }

    /**
     * Maps a Facebook share type to the matching logger. Types other than these two log nothing.
     */
    private void logFacebookPoster( int type){
	switch( type ){
	case ActionOption.FacebookLocation:
	    logLocation( ActionOption.FacebookLocation );
	    break;
	case ActionOption.OfferFacebookShare:
	    logOffer( ActionOption.OfferFacebookShare );
	    break;
	}
    }

    /**
     * Applies the filter to the shared LocationListWidget instance and closes the panel. It clears
     * the current list, sets catIdList (null when nothing is selected), resets nSearchCount to 0
     * and reloads the search. onBackPressed runs first, and the instance fields are still readable
     * after it.
     */
    private void clickFilterDone() {
	onBackPressed();
	if( LocationListWidget.locationlist._locationList != null )
	    LocationListWidget.locationlist._locationList.clear();
	if ( this.catIdList == null || this.catIdList.length == 0){
	    LocationListWidget.locationlist.catIdList = null;
	    LocationListWidget.locationlist.nSearchCount = 0;
	    LocationListWidget.locationlist.loadLocationSearch();
	}else{
	    LocationListWidget.locationlist.catIdList = this.catIdList;
	    LocationListWidget.locationlist.nSearchCount = 0;
	    LocationListWidget.locationlist.loadLocationSearch();
	}
    }

    /**
     * Clears every bSelected flag on the shared CategoryResult and redraws the list. Rows built
     * after that call updateCatIdList from getView, which resets catIdList to null.
     */
    private void clickClearAll() {
	CategoryResult _categories = (CategoryResult) this.privateData;
	if (_categories == null) {
	    return;
	} else {
	    for (int i = 0; i < _categories.size(); i++) {
		CategoryGroupResult group = _categories.get(i);
		for (int j = 0; j < group.Categories.size(); j++) {
		    CategoryItemResult item = group.Categories.get(j);
		    item.bSelected = false;
		}
	    }
	    this.listAdapter.notifyDataSetChanged();
	    TextView selectedLabel = (TextView) this
		    .findViewById(R.id.textLabel);
	    selectedLabel.setText("any attributes");
	}
    }

    private void addToCalendar() {
	EventResult eventDetail = (EventResult) this.privateData;
	if (eventDetail == null)
	    return;
	Uri uri = null;
	// The calendar provider differs by version. SDK 7 and below use the legacy calendar authority,
	// 8 to 13 use the com.android.calendar authority, and CalendarContract comes with 14.
	if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 ) {
	    String CALENDARS = "content://calendar/calendars";
	    uri = Uri.parse(CALENDARS);
	}else if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2){
	    String CALENDARS = "content://com.android.calendar/calendars";
	    uri = Uri.parse(CALENDARS);
	}		
	else {
	    uri = CalendarContract.Calendars.CONTENT_URI;
	}
	// Takes the first calendar row's _id as the calendar for the new event. If the query fails or
	// returns no rows, a toast is shown instead.
	Cursor c = this.getContentResolver().query(uri,
		new String[]{ "_id" }, null, null, null);
	if( c != null && c.moveToFirst() ) {
	    int id = c.getInt(c.getColumnIndex("_id"));
	    // The cursor is closed as soon as the id is read, before any inserts.
	    c.close();
            // Creates a new event
	    String eventDateTime = eventDetail.EventDate + " " + eventDetail.EventTime;
	    String endDateTime = eventDetail.EndDate + " " + eventDetail.EndTime;
	    // Dates are read in US format in the device's time zone. For example, EventDate
	    // "03/14/2012" with EventTime "07:30 PM" parses to that local time. A parse failure
	    // returns without any message to the user.
	    DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
	    df.setTimeZone(TimeZone.getDefault());
	    Date eventdate = null;
	    Date enddate = null;
	    try{
		eventdate = df.parse(eventDateTime);
		enddate = df.parse(endDateTime);
	    }catch(ParseException e){
		e.printStackTrace();
		return;
	    }
	    // Reminder: minutes before the event
	    int before = 60;
	    ContentValues cv = new ContentValues();
	    // Plain column-name strings are used so the same values work with the legacy and the
	    // com.android.calendar providers.
	    cv.put( "calendar_id", id );
	    cv.put( "title", eventDetail.Name );
	    cv.put( "allDay", (eventDetail.AllDayFlag)? 1:0 );
	    cv.put( "dtstart", eventdate.getTime() );
	    cv.put( "dtend", enddate.getTime() );
	    // The event's time zone is the device default, the same zone used to parse the dates.
	    cv.put( "eventTimezone", TimeZone.getDefault().getID() );

	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
		String EVENTS = "content://calendar/events";
	        uri = Uri.parse( EVENTS );
	    }else if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2){
		String EVENTS = "content://com.android.calendar/events";
		uri = Uri.parse( EVENTS );
	    }else{
		uri = CalendarContract.Events.CONTENT_URI;
	    }
	    Uri newevent = this.getContentResolver().insert(uri, cv);
	    // The new event's id is the last path segment of the returned URI. For example,
	    // ".../events/57" gives "57".
	    String eventid = newevent.getPathSegments().get( newevent.getPathSegments().size()-1);
	    // Set reminder
	    cv.clear();
	    cv.put( "event_id", eventid );
	    cv.put( "minutes", before );
	    if( Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1){
		String REMINDER = "content://calendar/reminders";
		uri = Uri.parse( REMINDER );
	    }else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2){
		String REMINDER = "content://com.android.calendar/reminders";
		uri = Uri.parse( REMINDER );
	    }
	    else{
		uri = CalendarContract.Reminders.CONTENT_URI;
	    }
	    // The reminder fires the number of minutes in before ahead of the event start, here 60.
	    this.getContentResolver().insert(uri, cv);
	    AlertDialog.Builder dialog = new AlertDialog.Builder( this._context );
	    dialog.setMessage( "This event has been added to your calendar");
	    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		    dialog.cancel();
		} } );
	    dialog.show();
	}else{
	    if (c != null)
		c.close();
	    Toast.makeText(this._context, "Invalid Calendar id", Toast.LENGTH_SHORT).show();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// For the offer desk, textRemain is detached so a timer that keeps running after this activity
	// ends does not write into its views.
	switch (subtype) {
	case CATEGORIES_FILTER:
	    break;
	case Definitions.BehaviorOption.LoadOfferDeck:
	    OfferListWidget widget = (OfferListWidget) this.dataOwner;
	    if (privateData == null || widget == null)
		return;
	    OfferItemResult item = widget.offers.get((Integer) this.privateData);
	    item.textRemain = null;
	    break;
	}
	// Closes the place database opened by loadSearchNear, if one was opened.
	if (this.database != null)
	    this.database.close();
    }

    @Override
    public void onBackPressed() {
	// Stops any logo download started by loadOfferDesk before the activity leaves.
	if (downloader != null)
	    downloader.cancel(true);
	// The search and filter panels are closed through the base class's destroySlideBottom instead
	// of the default back handling.
	if (subtype == SEARCH_NEAR || subtype == CATEGORIES_FILTER) {
	    super.destroySlideBottom();
	} else {
	    super.onBackPressed();
	}
    }

    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    // event can be null when the IME sends an action instead of a key, so it is checked before
	    // use.
	    if (actionId == EditorInfo.IME_ACTION_DONE
		    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		hideKeyboard();
	    }
	    // Event is not consumed
	    return false;
	}
    };

    /**
     * Gives the search and filter rows their pressed colours and handles the tap on release. It
     * reads the row position back from the text view's tag: tag 1003 minus TEXTVIEW_ID is row 3.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
	public boolean onTouch(View v, MotionEvent event) {
	    LinearLayout layout = (LinearLayout) v;
	    TextView tv = (TextView) layout
		    .findViewById(SubActivity.this.TEXTVIEW_ID);
	    int pos = ((Integer) tv.getTag())
		    - SubActivity.this.TEXTVIEW_ID;
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
		v.setBackgroundColor(Color.argb(255, 40, 50, 170));
		tv.setTextColor(Color.WHITE);
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {
		v.setBackgroundColor(Color.WHITE);
		tv.setTextColor(Color.BLACK);
		switch (SubActivity.subtype) {
		case SEARCH_NEAR:
		    GeoCode item = SubActivity.this.searchResult.get(pos);
		    // The chosen place becomes the shared location list's manual location. The list
		    // restarts its search from count 0 before this panel closes.
		    LocationListWidget.locationlist.manualLocation = item;
		    LocationListWidget.locationlist.nSearchCount = 0;
		    LocationListWidget.locationlist.loadLocationSearch();
		    SubActivity.this.onBackPressed();
		    SubActivity.this.hideKeyboard();
		    break;
		case CATEGORIES_FILTER:
		    CategoryItemResult item1 = null;

		    CategoryResult _categories = (CategoryResult) SubActivity.this.privateData;
		    if (_categories == null)
			return true;

		    int nCount = 0;
		    boolean bFound = false;
		    // Walks the groups in order, counting items, to map the flat row position to an item,
		    // just as getView does. For example, with groups of 2 and 3 items, position 3 is the
		    // second item of the second group.
		    for (int i = 0; i < _categories.size() && !bFound; i++) {
			CategoryGroupResult group = _categories.get(i);
			for (int j = 0; j < group.Categories.size(); j++) {
			    if (pos == nCount) {
				item1 = group.Categories.get(j);
				bFound = true;
				break;
			    }
			    nCount++;
			}
		    }
		    if (bFound) {
			ImageView imgView = (ImageView) layout
				.findViewById(SubActivity.this.IMAGEVIEW_ID);
			if (imgView != null) {
			    // Toggles the shared item's flag and its icon in place, without a list refresh.
			    // updateCatIdList then brings the label and catIdList up to date.
			    item1.bSelected = !item1.bSelected;
			    if (item1.bSelected) {
				imgView.setBackgroundResource(R.drawable.green_check);
			    } else {
				imgView.setBackgroundColor(Color.TRANSPARENT);
			    }
			}
			SubActivity.this.updateCatIdList();
		    }
		    break;
		}
	    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		v.setBackgroundColor(Color.WHITE);
		tv.setTextColor(Color.BLACK);
	    }

	    // Every touch is consumed, so the row handles its own pressed state and no click listener
	    // on it would fire.
	    return true;
	}
    };
    TextWatcher mTextWatcher = new TextWatcher() {

	public void afterTextChanged(Editable s) {
	    String text = s.toString();
	    boolean bCitySearch = true;
	    if (text.equals("")) {
		// Clearing the field empties the list by setting the result to null, which getCount treats
		// as zero rows.
		SubActivity.this.searchResult = null;
		if (SubActivity.this.listAdapter != null)
		    SubActivity.this.listAdapter.notifyDataSetChanged();
	    } else {
		// Numeric input is searched as a zip code
		try {
		    // Text that parses as a long is searched as a zip code, such as "90210". Anything else
		    // is searched as a city, including a digit string too long for a long.
		    Long.parseLong(text);
		    bCitySearch = false;
		} catch (NumberFormatException e) {
		}
		SubActivity.this.searchResult = SubActivity.this.database
			.queryCity(text, bCitySearch);
		if (SubActivity.this.listAdapter != null)
		    SubActivity.this.listAdapter.notifyDataSetChanged();
	    }
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before,
		int count) {
	}
    };

    private void hideKeyboard() {
	// Hides the soft keyboard for the search field, and does nothing when no search field was
	// built.
	InputMethodManager mgr = (InputMethodManager) this
		.getSystemService(INPUT_METHOD_SERVICE);
	if(edtSearch != null )
	    mgr.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
    }

    /**
     * One listener serves every panel's buttons and dispatches on the view id. It is registered on
     * the offer, event, search, filter and navbar buttons.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
	public void onClick(View v) {
	    int viewId = v.getId();
	    if (viewId == R.id.back) {
		onBackPressed();
	    }else if( viewId == R.id.action ){
	    }else if ( viewId == R.id.call ){
		clickCall();
	    }else if (viewId == R.id.map){
		showDirections();
	    }else if (viewId == R.id.share || viewId == R.id.btnActionOffer) {
		clickShare();
	    }
	    else if (viewId == R.id.btnFilterDone) {
		clickFilterDone();
	    }else if (viewId == R.id.btnClearAll ){
		clickClearAll();
	    }else if (viewId == R.id.btnCancel){
		// The keyboard is hidden before the search panel closes.
		hideKeyboard();
		onBackPressed();
	    }
	    else if (viewId == R.id.btnFilterCancel){
		onBackPressed();
	    }
	    else if( viewId == R.id.btnThumbsUp){
		clickEventLike();
	    }else if (viewId == R.id.btnAddCalendar){
		addToCalendar();
	    }
	    else if( viewId == R.id.btnThumbsUpOffer){
		clickOfferLike();
	    }else if (viewId == R.id.btnRedeem){
		clickRedeem();
	    }else if (viewId == R.id.btnGotIt){
		clickCheckOut();
	    }
	}

    };

    /**
     * Serves the search and filter lists from the activity's state rather than from data of its
     * own. The constructor keeps nothing.
     */
    private class CustomListAdapter extends BaseAdapter {
	public CustomListAdapter(Context context) {
	}

	/**
	 * For the filter, the count is the total number of items across all groups, which is the flat
	 * position space used by getView and the touch listener.
	 */
	public int getCount() {
	    int nCount = 0;
	    switch (SubActivity.subtype) {
	    case SEARCH_NEAR:
		if (SubActivity.this.searchResult != null)
		    nCount = SubActivity.this.searchResult.size();
		break;
	    case CATEGORIES_FILTER:
		CategoryResult _categories = (CategoryResult) SubActivity.this.privateData;
		if (_categories != null) {
		    for (int i = 0; i < _categories.size(); i++) {
			CategoryGroupResult group = _categories.get(i);
			for (int j = 0; j < group.Categories.size(); j++) {
			    nCount++;
			}
		    }
		}
		break;
	    }
	    return nCount;
	}

	public Object getItem(int position) {
	    return null;
	}

	public long getItemId(int position) {
	    return 0;
	}

	/**
	 * Rows are built anew on every call and convertView is not reused. Row state lives only in the
	 * tag and in the shared result objects.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    String strText = null;
	    ImageView imgView = null;
	    switch (SubActivity.subtype) {
	    case SEARCH_NEAR:
		if (SubActivity.this.searchResult == null)
		    return null;
		GeoCode item = SubActivity.this.searchResult.get(position);
		strText = item.text;
		break;
	    case CATEGORIES_FILTER:
		CategoryItemResult item1 = null;
		CategoryResult _categories = (CategoryResult) SubActivity.this.privateData;
		if (_categories == null) {
		    return null;
		}
		int nCount = 0;
		boolean bFound = false;
		for (int i = 0; i < _categories.size() && !bFound; i++) {
		    CategoryGroupResult group = _categories.get(i);
		    for (int j = 0; j < group.Categories.size(); j++) {
			if (position == nCount) {
			    item1 = group.Categories.get(j);
			    strText = item1.Name;
			    bFound = true;
			    break;
			}
			nCount++;
		    }
		}
		if (bFound) {
		    // Recomputes the selection on every filter row that is built, which keeps the label
		    // current after a list refresh.
		    SubActivity.this.updateCatIdList();
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			    40, 40, 0.0f);
		    layoutParams.setMargins(0, 10, 20, 10);
		    imgView = new ImageView(SubActivity.this._context);
		    imgView.setLayoutParams(layoutParams);
		    imgView.setId(SubActivity.this.IMAGEVIEW_ID);
		    if (item1.bSelected) {
			imgView.setBackgroundResource(R.drawable.green_check);
		    } else {
			imgView.setBackgroundColor(Color.TRANSPARENT);
		    }
		}
		break;
	    default:
	    }

	    AbsListView.LayoutParams lstParams = new AbsListView.LayoutParams(
		    AbsListView.LayoutParams.FILL_PARENT,
		    AbsListView.LayoutParams.FILL_PARENT,
		    Gravity.NO_GRAVITY);
	    LinearLayout layout = new LinearLayout( SubActivity.this._context );
	    layout.setOrientation(LinearLayout.HORIZONTAL);
	    layout.setGravity(Gravity.CENTER_VERTICAL);
	    layout.setLayoutParams( lstParams );

	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	    layoutParams.setMargins(20, 10, 20, 10);
	    TextView text = new TextView( SubActivity.this._context );
	    text.setId(SubActivity.this.TEXTVIEW_ID);
	    text.setTextSize(15.0f);
	    text.setEllipsize(TextUtils.TruncateAt.END);
	    text.setLayoutParams(layoutParams);
	    text.setSingleLine();
	    layout.addView(text);
	    if( imgView != null )
		layout.addView(imgView);
	    // Tag holds the row position offset by the text view id
	    text.setTag(position + SubActivity.this.TEXTVIEW_ID);
	    if (strText != null)
		text.setText(strText);
	    text.setTextColor(Color.BLACK);
	    // Each new row gets the shared touch listener, which reads back the position stored in the
	    // tag above.
	    layout.setOnTouchListener(SubActivity.this.mTouchListener);
	    return layout;
	}
    }

    /**
     * Passes the target image view, URL and file name to ImageDownloader unchanged. loadOfferDesk
     * uses it for the offer logo.
     */
    class imgDownloader extends ImageDownloader<String> {

	public imgDownloader(ImageView imgView, String reqUrl, String saveFile) {
	    super(imgView, reqUrl, saveFile);
	}

    }

    private class dashboardDownloader extends ImageDownloader<String> {
	public dashboardDownloader(String reqUrl, String saveFile) {
	    super(reqUrl, saveFile);
	}

	@Override
	protected void onProgressUpdate(Drawable... drawable) {
	    super.onProgressUpdate(drawable);
	    if (drawable != null)
		SubActivity.this.container.setBackgroundDrawable(drawable[0]);
	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	}
    }

}

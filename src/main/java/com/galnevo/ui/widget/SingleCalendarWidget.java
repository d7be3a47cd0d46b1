/*
 * Builds a vertical widget that downloads one calendar's events and shows them as a scrolling list
 * under a pinned date header. Construction pushes the dashboard item's ids into WebServiceUrl
 * through static setters, builds the request URL and starts an asynchronous fetch. The task's
 * progress callback either passes the parsed CalendarResult to showDashboard or shows a network
 * error whose retry button repeats the load. showDashboard stores the result in calendar, which
 * the list adapter, the scroll listener and the row touch listener all read. Touching a row writes
 * that event into SubActivity's static fields and then asks the activity to open the detail view.
 */
package com.galnevo.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnevo.application.ConvergeApplication;
import com.galnevo.application.DashboardActivity;
import com.galnevo.application.SubActivity;
import com.galnevo.core.AsyncHttpTask;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ServiceType;
import com.galnevo.servicecontracts.CalendarResult;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.EventResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements OnScrollListener itself, so showDashboard can register this widget as the list's
 * scroll listener that keeps the pinned header in step with the top row.
 */
public class SingleCalendarWidget extends LinearLayout implements AbsListView.OnScrollListener {
    /**
     * Used to create every child view, the alert dialog and the network error message.
     */
    Context _context = null;
    /**
     * Receives goSubView when a row is released.
     */
    DashboardActivity _activity = null;

    /**
     * Supplies every color used here. Alpha is a fraction scaled by 255, so 0.5 becomes 127 after
     * the int cast; Red, Green and Blue go to Color.argb unchanged.
     */
    public DashboardResult _dashboard;
    /**
     * Supplies the location, dashboard, calendar and organization ids that loadSingleCalendar
     * sends with the request.
     */
    public DashboardItemResult _result;

    private ListView itemListView;
    /**
     * Stays null until the first load reports a result, and is replaced on each later load;
     * getCount, getView, onScroll and the touch listener all read it.
     */
    CalendarResult calendar;

    /**
     * Both header labels are created in showDashboard, so they are null before the first result
     * arrives.
     */
    private TextView headerWeekText;
    private TextView headerMonthText;

    /**
     * Starts loading immediately, so the widget has no children until the task reports back.
     */
    public SingleCalendarWidget(Context context, DashboardItemResult result, DashboardActivity activity, DashboardResult dashboard) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        _context = context;
        _activity = activity;
        _result = result;
        _dashboard = dashboard;

        // Instance field initializers, including the null for mInstance below, run right after
        // super(context), so this assignment is not overwritten.
        mInstance = this;

        loadSingleCalendar();
    }

    /**
     * Every WebServiceUrl setter is called before buildUrl so the URL is built from this widget's
     * ids; the organization id is passed as a string.
     */
    private void loadSingleCalendar() {
        WebServiceUrl.setLocationId(_result.LocationID);
        WebServiceUrl.setDashboardId(_result.DashboardID);
        WebServiceUrl.setCalendarId(_result.CalendarID);
        WebServiceUrl.setOrganizationId(String.valueOf(_result.OrganizationID));
        // Passes null for the category id list rather than leaving the earlier value in place.
        WebServiceUrl.setCategoryIdList(null);

        // A location of exactly 0.0, 0.0 counts as no fix, and then the latitude and longitude
        // setters are not called at all.
        double latitude = ConvergeApplication.gInstance.getLastKnownLocation().Latitude;
        double longitude = ConvergeApplication.gInstance.getLastKnownLocation().Longitude;
        // capture location if needed
        if (latitude != 0.0 || longitude != 0.0) {
            WebServiceUrl.setLatitude(latitude);
            WebServiceUrl.setLongitude(longitude);
        }
        String requestUrl = WebServiceUrl.buildUrl(ServiceType.LoadCalendar);
        Log.v("Converge", requestUrl);

        // Each call creates a new task, so a retry runs a fresh request rather than reusing a
        // finished one.
        LoadCalendarTask task = new LoadCalendarTask(_context, requestUrl);
        task.execute();
    }

    SingleCalendarWidget mInstance = null;
    /**
     * A retry goes through loadSingleCalendar again, which resets every request id before starting
     * a new task.
     */
    DialogInterface.OnClickListener retryLoadCalendarClicker = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            loadSingleCalendar();
        }
    };

    /**
     * Builds the widget from onProgressUpdate rather than from onPostExecute, which only defers to
     * the base class.
     */
    private class LoadCalendarTask extends AsyncHttpTask<CalendarResult> {

        public LoadCalendarTask(Context context, String requestUrl) {
            super(context, requestUrl, CalendarResult.class);
        }

        protected void onProgressUpdate(Object... progress) {
            super.onProgressUpdate(progress);

            // A null first progress value is taken as a failed load and brings up the network
            // error message with the retry listener.
            CalendarResult result = (CalendarResult)progress[0];
            if (result != null)
                showDashboard(result);
            else {
                UIUtils.NetworkErrorMessage(SingleCalendarWidget.this._context, true, retryLoadCalendarClicker);
            }
        }

        protected void onPostExecute(CalendarResult result) {
            super.onPostExecute(result);
        }
    }

    /**
     * removeAllViews runs first, so a reload replaces the list and header instead of stacking a
     * second copy under the first. The RelativeLayout holds the list and the header, both aligned
     * to its top.
     */
    private void showDashboard(CalendarResult result) {
        calendar = result;
        removeAllViews();

        RelativeLayout grouplist = new RelativeLayout(_context);
        // A height of 0 with weight 1 makes the container take all vertical space this
        // LinearLayout has left over.
        LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                0,
                1.0f);
        lytParams.setMargins(0, 1, 0, 0);
        grouplist.setLayoutParams(lytParams);
        addView(grouplist);

        itemListView = new ListView(_context);
        itemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The same divider drawable is also set as the header background further down, before the
        // gradient replaces it.
        ColorDrawable color = new ColorDrawable(Color.argb((int)(_dashboard.WidgetDividerColor.Alpha*255),
                                                            _dashboard.WidgetDividerColor.Red,
                                                            _dashboard.WidgetDividerColor.Green,
                                                            _dashboard.WidgetDividerColor.Blue));
        itemListView.setDivider(color);
        itemListView.setDividerHeight(1);
        itemListView.setHeaderDividersEnabled(true);
        itemListView.setFooterDividersEnabled(true);

        itemListView.setBackgroundColor(Color.argb((int)(_dashboard.WidgetBackgroundColor.Alpha*255),
                                                    _dashboard.WidgetBackgroundColor.Red,
                                                    _dashboard.WidgetBackgroundColor.Green,
                                                    _dashboard.WidgetBackgroundColor.Blue));

        // A transparent cache color hint keeps the configured background visible while the list
        // scrolls.
        itemListView.setCacheColorHint(Color.TRANSPARENT);
        // setOverscrollFooter is called only on API level GINGERBREAD_MR1 or later; passing null
        // removes the footer drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            itemListView.setOverscrollFooter(null);
        }
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        grouplist.addView(itemListView, layout);

        LinearLayout header = new LinearLayout(_context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(3, 1, 3, 1);
        header.setBackgroundDrawable(color);
        // Both header labels share these params: width 0 with weight 1 gives each half of the
        // header width.
        LinearLayout.LayoutParams headerlayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        headerWeekText = new TextView(_context);
        headerWeekText.setTextColor(Color.WHITE);
        headerWeekText.setTextSize(15);
        headerWeekText.setLayoutParams(headerlayout);
        // Both labels start empty and are filled on the first onScroll call.
        headerWeekText.setText("");
        header.addView(headerWeekText);

        headerMonthText = new TextView(_context);
        headerMonthText.setTextColor(Color.WHITE);
        headerMonthText.setTextSize(15);
        headerMonthText.setLayoutParams(headerlayout);
        headerMonthText.setGravity(Gravity.RIGHT);
        headerMonthText.setText("");
        header.addView(headerMonthText);

        // The gradient runs from WidgetHeaderColor at the top to WidgetHeaderGradientColor at the
        // bottom; getView builds the same stops for each day sub-header.
        final int[] stops = new int[] {
                Color.argb((int)(_dashboard.WidgetHeaderColor.Alpha*255),
                        _dashboard.WidgetHeaderColor.Red,
                        _dashboard.WidgetHeaderColor.Green,
                        _dashboard.WidgetHeaderColor.Blue),
                Color.argb((int)(_dashboard.WidgetHeaderGradientColor.Alpha *255),
                        _dashboard.WidgetHeaderGradientColor.Red,
                        _dashboard.WidgetHeaderGradientColor.Green,
                        _dashboard.WidgetHeaderGradientColor.Blue)
        };
        GradientDrawable gradientColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, stops);
        header.setBackgroundDrawable(gradientColor);
        RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The header is added after the list with the same top rule, so it draws over the list's
        // first rows as a pinned header.
        layout1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        grouplist.addView(header, layout1);

        CustomListAdapter listAdapter = new CustomListAdapter(_context);
        itemListView.setAdapter(listAdapter);
        itemListView.setVisibility(VISIBLE);
        itemListView.setOnScrollListener(this);

        // With no events, or a null result, the header shows "No events!" in light red, and a
        // one-button dialog explains the empty list; the adapter then reports a count of 0.
        if (calendar == null || calendar.Events == null || calendar.Events.size() == 0) {
            headerWeekText.setTextColor(0xffff7f7f);
            headerWeekText.setText("No events!");

            AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
            dialog.setMessage("No events listed at this time, check back soon!");
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    /**
     * Shows the weekday and date of the event at firstVisibleItem in the pinned header. When that
     * event falls on today, the text turns blue; otherwise it is white.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        final int[] stops = new int[] {
                Color.argb((int)(_dashboard.WidgetHeaderColor.Alpha*255),
                        _dashboard.WidgetHeaderColor.Red,
                        _dashboard.WidgetHeaderColor.Green,
                        _dashboard.WidgetHeaderColor.Blue),
                Color.argb((int)(_dashboard.WidgetHeaderGradientColor.Alpha *255),
                        _dashboard.WidgetHeaderGradientColor.Red,
                        _dashboard.WidgetHeaderGradientColor.Green,
                        _dashboard.WidgetHeaderGradientColor.Blue)
        };
        GradientDrawable gradientColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, stops);

        if (calendar != null && calendar.Events != null && calendar.Events.size() != 0) {
            EventResult item = calendar.Events.get(firstVisibleItem);
            if (item != null) {
                // EventDate and EventTime are joined with a space and parsed as MM/dd/yyyy hh:mm
                // a. If parsing fails, weekday and monthday stay empty, so the header is blanked
                // and eventdate stays null.
                String eventDate = item.EventDate + " " + item.EventTime;

                String weekday = "";
                String monthday = "";
                Date eventdate = null;
                // The US locale is used for parsing so the AM/PM marker matches; the output
                // formats below use the device's default locale.
                DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                df.setTimeZone(TimeZone.getDefault());
                try {
                    eventdate = df.parse(eventDate);

                    DateFormat format1 = new SimpleDateFormat("EEE");
                    weekday = format1.format(eventdate);
                    format1 = new SimpleDateFormat("MMM d, yyyy");
                    monthday = format1.format(eventdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (headerWeekText != null)
                    headerWeekText.setText(weekday);
                if (headerMonthText != null)
                    headerMonthText.setText(monthday);

                // Today is matched on year, month and day of month using Date's default time zone
                // getters. A null eventdate from a failed parse falls through to white text.
                Date curdate = new Date(System.currentTimeMillis());
                if (eventdate != null && eventdate.getYear() == curdate.getYear() && eventdate.getMonth() == curdate.getMonth() && eventdate.getDate() == curdate.getDate()) {
                    headerWeekText.setTextColor(0xff1010ef);
                    headerMonthText.setTextColor(0xff1010ef);
                } else {
                    headerWeekText.setTextColor(Color.WHITE);
                    headerMonthText.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Builds every row from scratch and ignores convertView. The day sub-header appears only on
     * some positions, so each row's layout depends on its place in the list.
     */
    private class CustomListAdapter extends BaseAdapter {
        /**
         * These ids are set on the row's child views. NAME_ID also serves as the offset for the
         * position tag on the name label: position 3 is stored as 2003, and the touch listener
         * subtracts NAME_ID to get 3 back.
         */
        final int ALLDAY_ID = 1000;
        final int NAME_ID = 2000;
        final int INFO_ID = 2000;
        final int IMAGE_LAYOUT_ID = 50;


        /**
         * Keeps no state of its own; every method reads the enclosing widget's calendar and
         * _dashboard.
         */
        public CustomListAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Returns 0 until a result with an event list has been stored.
            if (calendar == null || calendar.Events == null)
                return 0;
            return calendar.Events.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout item = new LinearLayout(_context);
            AbsListView.LayoutParams lstParams1 = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(lstParams1);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setOnTouchListener(mTouchListener);

            EventResult event = calendar.Events.get(position);

            String eventDate;
            LinearLayout subHeader = null;
            // A sub-header is drawn at position 0 and wherever EventDate differs from the previous
            // event's. Dates A, A, B therefore get sub-headers at positions 0 and 2, which relies
            // on events of one day being adjacent in the list.
            if (position == 0) {
                subHeader = new LinearLayout(_context);
            } else {
                EventResult prevEvent = calendar.Events.get(position - 1);
                if (!prevEvent.EventDate.equals(event.EventDate))
                    subHeader = new LinearLayout(_context);
            }
            if (subHeader != null) {
                String weekday = "";
                String monthday = "";

                LinearLayout.LayoutParams lstParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                subHeader.setLayoutParams(lstParams);
                subHeader.setOrientation(LinearLayout.HORIZONTAL);
                subHeader.setGravity(Gravity.CENTER_VERTICAL);
                // The sub-header carries no tag, so the shared touch listener consumes its touches
                // without opening anything.
                subHeader.setOnTouchListener(mTouchListener);

                final int[] stops = new int[] {
                        Color.argb((int)(_dashboard.WidgetHeaderColor.Alpha*255),
                                    _dashboard.WidgetHeaderColor.Red,
                                    _dashboard.WidgetHeaderColor.Green,
                                    _dashboard.WidgetHeaderColor.Blue),
                        Color.argb((int)(_dashboard.WidgetHeaderGradientColor.Alpha *255),
                                _dashboard.WidgetHeaderGradientColor.Red,
                                _dashboard.WidgetHeaderGradientColor.Green,
                                _dashboard.WidgetHeaderGradientColor.Blue)
                };
                GradientDrawable color = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, stops);

                subHeader.setPadding(3, 1, 3, 1);
                subHeader.setBackgroundDrawable(color);

                // Parsed the same way as in onScroll; on failure both labels are empty and the
                // text stays white.
                eventDate = event.EventDate + " " + event.EventTime;
                Date eventdate = null;
                DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                df.setTimeZone(TimeZone.getDefault());
                try {
                    eventdate = df.parse(eventDate);

                    DateFormat format1 = new SimpleDateFormat("EEE");
                    weekday = format1.format(eventdate);
                    format1 = new SimpleDateFormat("MMM d, yyyy");
                    monthday = format1.format(eventdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                TextView weekTextView = new TextView(_context);
                weekTextView.setTextColor(Color.WHITE);
                weekTextView.setTextSize(15);
                weekTextView.setText(weekday);
                // The same params object is given to both labels, so each takes half the
                // sub-header width.
                LinearLayout.LayoutParams lstParams2 = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                weekTextView.setLayoutParams(lstParams2);
                subHeader.addView(weekTextView);

                TextView monthTextView = new TextView(_context);
                monthTextView.setTextColor(Color.WHITE);
                monthTextView.setTextSize(15);
                monthTextView.setGravity(Gravity.RIGHT);
                monthTextView.setText(monthday);
                monthTextView.setLayoutParams(lstParams2);
                subHeader.addView(monthTextView);

                Date curdate = new Date(System.currentTimeMillis());
                // Today's sub-header is drawn in blue, matching the pinned header's highlight in
                // onScroll.
                if (eventdate != null && eventdate.getYear() == curdate.getYear() && eventdate.getMonth() == curdate.getMonth() && eventdate.getDate() == curdate.getDate()) {
                    weekTextView.setTextColor(0xff1010ef);
                    monthTextView.setTextColor(0xff1010ef);
                } else {
                    weekTextView.setTextColor(Color.WHITE);
                    monthTextView.setTextColor(Color.WHITE);
                }

                item.addView(subHeader);
            }

            LinearLayout.LayoutParams lstParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout row = new LinearLayout(_context);
            row.setLayoutParams(lstParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Left padding 10, right padding 20, and 5 above and below, in pixels.
            row.setPadding(10, 5, 20, 5);
            row.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout lay1 = new LinearLayout(_context);
            lay1.setLayoutParams(layoutParams1);
            lay1.setOrientation(LinearLayout.VERTICAL);
            lay1.setId(IMAGE_LAYOUT_ID);

            // The time column is a fixed 80 pixels wide, so names line up whatever the time text
            // is.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            TextView allday = new TextView(_context);
            allday.setLayoutParams(layoutParams);
            allday.setId(ALLDAY_ID);
            // All-day events show "all-day" at size 13; other events show their EventTime at size
            // 12.
            if (event.AllDayFlag) {
                allday.setTextSize(13);
                allday.setText("all-day");
            } else {
                allday.setTextSize(12);
                allday.setText(event.EventTime);
            }
            lay1.addView(allday);
            row.addView(lay1);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout lay2 = new LinearLayout(_context);
            lay2.setLayoutParams(layoutParams2);
            lay2.setOrientation(LinearLayout.VERTICAL);
            lay2.setPadding(10, 0, 10, 0);

            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView name = new TextView(_context);
            name.setId(NAME_ID);
            name.setTextSize(15);
            name.setLayoutParams(layoutParams3);
            name.setPadding(0, 0, 0, 10);
            lay2.addView(name);

            TextView additionInfo = new TextView(_context);
            additionInfo.setId(INFO_ID);
            additionInfo.setTextSize(12);
            additionInfo.setLayoutParams(layoutParams3);
            lay2.addView(additionInfo);
            row.addView(lay2);

            // Only the name label carries the row's position, which the touch listener reads back
            // to find the event.
            name.setTag(NAME_ID + position);

            name.setText(event.Name);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setSingleLine();
            name.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha*255),
                                           _dashboard.WidgetTextColor.Red,
                                           _dashboard.WidgetTextColor.Green,
                                           _dashboard.WidgetTextColor.Blue));
            additionInfo.setText(event.AdditionalInfo);
            additionInfo.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha*255),
                                                     _dashboard.WidgetTextColor.Red,
                                                     _dashboard.WidgetTextColor.Green,
                                           _dashboard.WidgetTextColor.Blue));
            additionInfo.setSingleLine();
            additionInfo.setEllipsize(TextUtils.TruncateAt.END);

            // When the end date and time parse and lie after now, the name is set to size 12,
            // otherwise 15. A parse failure keeps the size 15 set when the label was created.
            String endDate = event.EndDate + " " + event.EndTime;
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
            df.setTimeZone(TimeZone.getDefault());
            try {
                Date eventEnddate = df.parse(endDate);
                Date curdate = new Date(System.currentTimeMillis());
                if (eventEnddate.after(curdate)) {
                    name.setTextSize(12);
                } else {
                    name.setTextSize(15);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            row.setOnTouchListener(mTouchListener);
            // The "item" tag marks this row as the only view the touch listener responds to.
            row.setTag("item");
            item.addView(row);

            return item;
        }
        /**
         * The same listener is shared by the outer item, the sub-header and the row; it returns
         * false only for a null view. Views without the "item" tag have their touches consumed and
         * ignored. It returns true, so the row keeps receiving the whole down, up and cancel
         * sequence.
         */
        View.OnTouchListener mTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                LinearLayout layout = (LinearLayout)v;
                if (layout == null)
                    return false;
                if (layout.getTag() == null)
                    return true;
                if (!layout.getTag().equals("item"))
                    return true;
                TextView tv = (TextView)layout.findViewById(NAME_ID);
                // The tag set in getView, minus NAME_ID, gives the row's index into
                // calendar.Events.
                int pos = (Integer)tv.getTag() - NAME_ID;
                EventResult item = calendar.Events.get(pos);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Press gives a half-transparent blue highlight; up and cancel set the
                    // background back to fully transparent.
                    v.setBackgroundColor(Color.argb(128, 40, 50, 170));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.argb(0,
                            _dashboard.WidgetBackgroundColor.Red,
                            _dashboard.WidgetBackgroundColor.Green,
                            _dashboard.WidgetBackgroundColor.Blue));
                    // The event, the subtype and this widget are stored in SubActivity's static
                    // fields before goSubView is called.
                    SubActivity.subtype = SubActivity.EVENT_DETAIL;
                    SubActivity.data = item;
                    SubActivity.owner = mInstance;
                    _activity.goSubView();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(Color.argb(0,
                            _dashboard.WidgetBackgroundColor.Red,
                            _dashboard.WidgetBackgroundColor.Green,
                            _dashboard.WidgetBackgroundColor.Blue));
                }
                return true;
            }
        };
    }
}

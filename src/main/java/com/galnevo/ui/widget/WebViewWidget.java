/*
 * Shows one dashboard item's web page in a LinearLayout that holds a single WebView, and decides
 * which links stay in the view and which go to other apps or to a new dashboard. The constructor
 * configures the WebView and installs a touch listener, a WebViewClient and a WebChromeClient. It
 * then rewrites the item's WebViewUrl through checkUrl and loads it. The touch listener sets the
 * shared bTouch flag, which shouldOverrideUrlLoading reads to tell user-tapped navigation from
 * loads the page starts on its own. Tapped http and https links go to openNewWebView, which builds
 * a one-item dashboard and hands it to the activity.
 */
package com.galnevo.ui.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnevo.application.ConvergeApplication;
import com.galnevo.application.DashboardActivity;
import com.galnevo.core.Definitions.BehaviorOption;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;

import java.util.ArrayList;

public  class WebViewWidget  extends LinearLayout  {
    
    WebView webView;
    DashboardActivity _activity = null;
    DashboardResult _dashboard = null;
    DashboardItemResult _dashboardItem = null;
    /**
     * Starts false and becomes true on the first press or release in the WebView. Nothing in this
     * class resets it, so after the first touch every later http or https navigation opens a new
     * dashboard.
     */
    boolean bTouch = false;
    /**
     * Both onPageFinished and onReceivedError dismiss and clear this dialog, and every use checks
     * it for null first.
     */
    private ProgressDialog progressDialog;
    public WebViewWidget(final Context context, DashboardItemResult dashboardItem, DashboardActivity activity, DashboardResult dashboard) {
        super(context);
        
        _activity = activity;
        _dashboard = dashboard;
        _dashboardItem = dashboardItem;
        bTouch = false;
        webView = new WebView(context);
        // Clearing history, form data and the cache (true also removes disk files) starts each
        // widget without anything left from an earlier load.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new View.OnTouchListener() {


            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // follows links. The listener only records the touch and moves focus to the view if it
            // lacks it.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    bTouch = true;
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
       
        WebSettings webSettings = webView.getSettings();
        
        // JavaScript, geolocation and DOM storage are on; location requests are answered by the
        // WebChromeClient installed below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setPluginsEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        // A fixed mobile browser user agent string replaces the WebView's default, so servers see
        // that agent rather than the device's own.
        String userAgent = "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3";
        webSettings.setUserAgentString(userAgent);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // This final copy lets the anonymous clients below use the context for the toast and the
        // location dialog.
        final Context _context = context;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // Returning true tells the WebView the URL was handled here and must not load in
            // place; false lets the WebView load it. Branches are tested in order, so a
            // youtube.com URL ending in .pdf takes the video branch. tel and mailto match only as
            // prefixes, while youtube.com and .pdf match anywhere in the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean bOpenExternalApp = true;
                Log.v("ConvergeWebView2", url);
                
                if (url.startsWith("tel:")) {
                    // Each branch that starts another app first sets
                    // ConvergeApplication.bForeground to true.
                    ConvergeApplication.bForeground = true;
                    Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    _activity.startActivity(myIntent);

                } else if (url.startsWith("mailto:")) {

                    ConvergeApplication.bForeground = true;
                    // The recipient list from newEmailIntent starts empty and is replaced only
                    // when the parsed mailto URI has a To part.
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(_activity.getParent(),mt.getBody(),mt.getSubject());
                    if (mt.getTo() != null)
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
                    _activity.startActivity(i);
                    view.reload();
                } else if (url.indexOf("youtube.com") > -1) {
                    ConvergeApplication.bForeground = true;
                    
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(myIntent);

                    // After starting the viewer, the page is reloaded and the activity's
                    // onBackPressed is called.
                    view.reload();
                    
                    _activity.onBackPressed();
                }else if ((url.contains(".pdf"))||(url.contains(".PDF"))) {
                    ConvergeApplication.bForeground = true;
                    // PDFs are shown through the Google Docs viewer
                    String pdf = "http://docs.google.com/gview?embedded=true&url=" + url;
                    
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdf));
                    _activity.startActivity(myIntent);
                     view.reload();
                }
                else    {
                    // Only links the user tapped open in a new dashboard; other loads stay in this view
                    if (bTouch == false) {
                        bOpenExternalApp = false;
                    } else {
                        // Schemes other than http and https are left for the WebView to load, even
                        // after a touch.
                        if ((url.startsWith("http:") || (url.startsWith("https:")))) {
                            // bOpenExternalApp stays true here, so the WebView keeps its current
                            // page while the new dashboard opens.
                            openNewWebView(url);
                        } else {
                            bOpenExternalApp = false;
                        }
                    }
                }
                return bOpenExternalApp;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismissing the dialog and setting it to null turns a second finish or error
                // callback into a no-op.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
            // The error path closes the same dialog and shows a short toast; the failed page is
            // not retried.
            @Override
            public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
                 
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                Toast.makeText(_context, "Loading failed", Toast.LENGTH_SHORT).show();

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // The third invoke argument is always false, so the choice is not remembered and the
            // prompt returns on the next request. Cancelling the dialog counts as a refusal.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(_context)
                        .setMessage(origin + " wants to use your location")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
        String url = _dashboardItem.WebViewUrl;
        
        // The organization ID is handed to WebServiceUrl first; only then does checkUrl reach
        // WebServiceUrl.getWebUrlParams.
        WebServiceUrl.setOrganizationId(String.valueOf(_dashboardItem.OrganizationID));
        url = checkUrl(url);
        Log.v("ConvergeWebView1", url);

        webView.loadUrl(url);
        // The WebView fills this layout, and WidgetFactory.GetWidget sets the layout's own size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        this.addView(webView, params);
    }
    /**
     * Builds an ACTION_SEND intent with the given body and subject and an empty recipient array.
     * Callers add recipients afterwards, as the mailto branch does.
     */
    public static Intent newEmailIntent(Context context, String body, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] toAddress = new String[] {};
        intent.putExtra(Intent.EXTRA_EMAIL, toAddress);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("rfc2368/html");
        return intent;
    }

/**
 * URLs containing facebook.com, youtube.com or twitter.com anywhere are returned untouched. Any
 * other URL gets a trailing ? if it has none, so one ending in /page becomes /page? before
 * WebServiceUrl.getWebUrlParams builds the result. A URL that already holds ?a=1 goes on
 * unchanged. A null url throws at the first indexOf.
 */
private String checkUrl(String url) {
        if ((url.indexOf("facebook.com") > -1)
                || (url.indexOf("youtube.com") > -1)  
                || (url.indexOf("twitter.com") > -1)) {
            return url;
        }
        if (!url.contains("?")) {
            url += "?";
        }
            
        return WebServiceUrl.getWebUrlParams(url);
        
        
    }
/**
 * Copies the current dashboard's ID and colour fields into a new DashboardResult that holds one
 * item. That item gets the current item's IDs, image, text and PDF URL, with newUrl as its
 * WebViewUrl. The new dashboard then goes to the activity's goNextDashboard. Height 400 puts the
 * item in WidgetFactory's fixed-height branch, sized by UIUtils.getPixel(context, 400).
 */
private void openNewWebView(String newUrl) {
    DashboardResult newDashboard = new DashboardResult();
    newDashboard.BackgroundUrl = _dashboard.BackgroundUrl;
    newDashboard.DashboardID = _dashboard.DashboardID;
    newDashboard.IconUrl =_dashboard.IconUrl;
    newDashboard.MenuText = _dashboard.MenuText;
    newDashboard.NavBarBackgroundColor = _dashboard.NavBarBackgroundColor;
    newDashboard.OrganizationID = _dashboard.OrganizationID;
    newDashboard.WidgetBackgroundColor = _dashboard.WidgetBackgroundColor;
    newDashboard.WidgetDividerColor = _dashboard.WidgetDividerColor;
    newDashboard.WidgetFooterColor = _dashboard.WidgetFooterColor;
    newDashboard.WidgetFooterGradientColor = _dashboard.WidgetFooterGradientColor;
    newDashboard.WidgetHeaderColor = _dashboard.WidgetHeaderColor;
    newDashboard.WidgetHeaderGradientColor = _dashboard.WidgetHeaderGradientColor;
    newDashboard.WidgetTextColor = _dashboard.WidgetTextColor;
    newDashboard.DashboardItems = new ArrayList<DashboardItemResult>();
    DashboardItemResult dashboardItem = new DashboardItemResult();
    
    // LoadWebView makes WidgetFactory build another WebViewWidget, which runs newUrl through
    // checkUrl again.
    dashboardItem.BehaviorID = BehaviorOption.LoadWebView;
    dashboardItem.DashboardID = _dashboardItem.DashboardID;
    dashboardItem.CalendarID=_dashboardItem.CalendarID;
    dashboardItem.DashboardItemID = _dashboardItem.DashboardItemID;
    dashboardItem.ImageUrl = _dashboardItem.ImageUrl;
    
    dashboardItem.LoadMenuID = _dashboardItem.LoadMenuID;
    dashboardItem.LocationID = _dashboardItem.LocationID;
    dashboardItem.MenuDisplayID = _dashboardItem.MenuDisplayID;
    dashboardItem.OrganizationID = _dashboardItem.OrganizationID;
    dashboardItem.PDFUrl = _dashboardItem.PDFUrl;
    dashboardItem.ParentDashboardID = _dashboardItem.ParentDashboardID;
    
    dashboardItem.Text = _dashboardItem.Text;
    dashboardItem.WebViewUrl = newUrl;
    dashboardItem.Height = 400;
    
    newDashboard.DashboardItems.add(dashboardItem);
    _activity.goNextDashboard(newDashboard);
}
}

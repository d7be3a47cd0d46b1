/*
 * Turns one dashboard item into a view by choosing a widget class from its BehaviorID and then
 * giving that view LinearLayout parameters. GetWidget is static and does both steps in one call.
 * The switch creates the view and sets the fill or wrap flags, and the block after it picks full
 * size, wrapped height, a weighted share, or a fixed pixel height.
 */
package com.galnevo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevo.application.DashboardActivity;
import com.galnevo.core.Definitions.BehaviorOption;
import com.galnevo.core.UIUtils;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;

public class WidgetFactory {
    final static int Linear_Layout = 1;

	public WidgetFactory() {
	}
	
	
	/**
	 * Builds the view for one dashboard item from its BehaviorID and sets its LinearLayout params.
	 * Returns null for LoadRSSReader.
	 */
	public static View GetWidget(DashboardItemResult dashboardItem, Context context, DashboardActivity activity, DashboardResult dashboard) {
		View widget = null;
		boolean bFillParent = false;
		boolean bWrapHeight = false;
		switch (dashboardItem.BehaviorID) {
            case BehaviorOption.LoadMenu:
                // Menu items whose MenuDisplayID is above 1 take their content's height; a display
                // ID of 1 or lower falls through to the Height rules below.
                if (dashboardItem.MenuDisplayID > 1)
                    bWrapHeight = true;
                widget = new MenuWidget(context, dashboardItem, activity, dashboard);
                break;
            case BehaviorOption.LoadLocationList:
                widget = new LocationListWidget(context, dashboardItem, activity, dashboard);
                break;
            case BehaviorOption.LoadWebView:
                widget = new WebViewWidget(context, dashboardItem, activity, dashboard);    
                break;
            case BehaviorOption.LoadCalendarList:
                widget = new CalendarListWidget(context, dashboardItem, activity, dashboard);
                break;
            case BehaviorOption.LoadPlexList:
                widget = new PlexWidget(context, dashboardItem, activity, dashboard);
                break;
            case BehaviorOption.LoadOfferList:
                widget = new OfferListWidget(context, dashboardItem, activity, dashboard);
                break;
            case BehaviorOption.LoadSingleCalendar:
                widget = new SingleCalendarWidget(context, dashboardItem, activity, dashboard);
                break;
            case BehaviorOption.LoadLocationSlider:
                // A location slider fills width and height whatever its Height is.
                bFillParent = true;
                widget = new LocationWidget(context, dashboardItem, activity, dashboard);
                break;
            // widget stays null here, so the layout block below is skipped as well.
            case BehaviorOption.LoadRSSReader:
                break;
            case BehaviorOption.LoadDebugScreen:
                widget = new DebugScreen(context, dashboardItem, activity, dashboard);
                break;
            default:
                    // An unknown ID gets a red-on-white label instead of a failure; for example,
                    // an ID of 42 shows "not resolved behavior id = 42".
                    TextView tv = new TextView(context);
                    tv.setText(String.format("not resolved behavior id = %d", dashboardItem.BehaviorID));
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.RED);
                    widget = tv;
                
                break;
                
        }

		// bFillParent is tested before bWrapHeight, though no case sets both.
		if (widget != null) {
		    ViewGroup.LayoutParams params = null;
		    
		    if (bFillParent) {
			    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			    widget.setLayoutParams(params);
			} else if (bWrapHeight) {
			    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                widget.setLayoutParams(params);
			} else {
			    if (dashboardItem.Height == 0) {
			        // Height 0 gives a 0 px height with weight 1.0, so the view shares leftover
			        // vertical space with its weighted siblings in proportion to weight.
			        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
			        widget.setLayoutParams(params);
			    } else {
			        // A positive Height, such as the 400 set by openNewWebView, is converted by
			        // UIUtils.getPixel. A negative Height sets no params here, so the view keeps
			        // whatever it already has.
			        if (dashboardItem.Height > 0) {
			            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, UIUtils.getPixel(context, dashboardItem.Height));
		                widget.setLayoutParams(params);
			        }
			    }
			}
			
		}
		return widget;
	}
}

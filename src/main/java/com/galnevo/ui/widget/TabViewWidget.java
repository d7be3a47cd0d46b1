/*
 * Builds a vertical LinearLayout whose only child is a TextView showing the given text, centered
 * horizontally.
 */
package com.galnevo.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabViewWidget extends LinearLayout {

    public TabViewWidget(Context context, String text) {
        super(context);

        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL); // text alignment
        setOrientation(VERTICAL);
        addView(tv);
    }
}

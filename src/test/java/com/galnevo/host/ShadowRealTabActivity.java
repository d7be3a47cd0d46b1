package com.galnevo.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host: the real TabActivity runs, so each tab shows its activity.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup
{
}

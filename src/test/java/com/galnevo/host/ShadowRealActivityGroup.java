package com.galnevo.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host: the real ActivityGroup runs, starting its children through LocalActivityManager.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowParentActivity
{
}

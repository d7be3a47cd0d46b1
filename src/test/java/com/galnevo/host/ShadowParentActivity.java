/*
 * A Robolectric shadow of every Activity whose getParent reads the private mParent field by
 * reflection, so it returns whatever the framework stored there. The ActivityGroup and TabActivity
 * shadows extend it.
 */
package com.galnevo.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host: getParent answers the activity's real parent, the one LocalActivityManager hands in, so
 * activities embedded in a tab or an activity group see their group.
 */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity
{
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent()
	{
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}

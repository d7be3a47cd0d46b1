package com.galnevo.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host: the real TabHost runs.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup
{
	/**
	 * Host: the real TabHost.TabSpec runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec
	{
	}
}

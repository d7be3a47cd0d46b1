/*
 * A Robolectric shadow of the hidden ApplicationPackageManager, hence isInAndroidSdk false; its
 * one method always answers the same sandbox package name.
 */
package com.galnevo.host;

import android.app.ApplicationPackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Host: SDK 35 asks for the SDK sandbox's package name when an activity group starts a child.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSandboxPackageManager extends ShadowApplicationPackageManager
{
	@Implementation
	protected String getSdkSandboxPackageName()
	{
		return "com.android.sdksandbox";
	}
}

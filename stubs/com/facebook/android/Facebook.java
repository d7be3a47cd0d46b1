// Stand-in for the Facebook SDK for Android (com.facebook.android), a sign-in service that can't
// be had here. It keeps the access token and its expiry; request sends nothing, and authorize
// signs in at once with a new token that expires an hour later and tells the listener through
// onComplete.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String accessToken = null;
	private long accessExpires = 0;

	/**
	 * The app id is ignored here; the Facebook SDK refuses a null one with an
	 * IllegalArgumentException.
	 */
	public Facebook(String appId)
	{
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	/**
	 * A token without an expiry (0) never expires.
	 */
	public boolean isSessionValid()
	{
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + 3600000;
		listener.onComplete(new Bundle());
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException
	{
		return "";
	}
}

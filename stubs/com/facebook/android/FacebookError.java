// Stand-in for the Facebook SDK for Android (com.facebook.android): an error reported by the
// service.
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}

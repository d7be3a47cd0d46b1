/*
 * Passes the url and LogActionResult as the reply type to AsyncHttpTask, then clears bShowProgress
 * after the super constructor has run.
 */
package com.galnevo.core;

import android.content.Context;

import com.galnevo.servicecontracts.LogActionResult;

/**
 * Sends one LogAction request in the background, without a progress dialog.
 */
public class LogActionTask extends AsyncHttpTask<LogActionResult>
{
	public LogActionTask(Context context, String reqUrl)
	{
		super(context, reqUrl, LogActionResult.class);
		bShowProgress = false;
	}
}

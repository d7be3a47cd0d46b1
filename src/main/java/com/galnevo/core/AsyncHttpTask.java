/*
 * Fetches a URL off the UI thread and returns the body as a String or as a JSON-deserialized
 * object of the requested class. A modal progress dialog shows between pre- and post-execute
 * unless bShowProgress is cleared before execute().
 */
package com.galnevo.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class AsyncHttpTask <T> extends AsyncTask<Void, Object, T>{

	private ProgressDialog dialog;
	Context _context;
	
	String requestUrl;
	Class<T> resultType;
	public boolean bShowProgress = true;
	
	public AsyncHttpTask(Context context, String reqUrl, Class<T> responseType)
	{
		_context = context;
		requestUrl = reqUrl;
		resultType = responseType;
	}
	
	@Override
	public void onPreExecute()
	{
		try {
			// Waits 50 ms on the UI thread before showing the dialog; an interrupt is only
			// printed.
			Thread.sleep(50);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		if(bShowProgress)
		{
			// Drops any dialog this instance still holds before opening a new one.
			if(dialog != null) dialog.dismiss();
		
			dialog = ProgressDialog.show(_context, "", "Loading...",true);
		}
	}
	
	@Override
	protected T doInBackground(Void... params) {
		
		T result = null;

		try
		{

			Log.v("Converge",requestUrl);
			String content = Http.Request(requestUrl);
			Log.v("Converge",content);
			// plain string responses are returned as-is, anything else is parsed as JSON
			if(resultType == String.class)
			{
				result = (T)content;
			}
			else
			{
				result = (T)Json.Deserialize(content, resultType);
			}
		}
		catch(Exception ex)
		{	
			ex.printStackTrace();
		}
		
		// The result is also published as progress, but onProgressUpdate does nothing with it.
		publishProgress(result);
		return result;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
	}

	@Override
	protected void onPostExecute(T result) {

		// Errors from dismissing the dialog are swallowed.
		try {
			if(bShowProgress)
			{
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
		}
	}
}

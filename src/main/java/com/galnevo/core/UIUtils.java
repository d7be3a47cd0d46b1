/*
 * Stateless static helpers. Each call builds a new Animation or dialog, so a caller can set
 * durations and listeners on one without affecting any other.
 */
package com.galnevo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Screen transitions, density conversion and the network error dialog shared by the screens.
 */
public class UIUtils
{
	/**
	 * The values are fractions of the parent's size: 1.0 starts a full parent width or height
	 * away, and 0.0 is the view's own place.
	 */
	private static Animation slide(float fromX, float toX, float fromY, float toY)
	{
		return new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
	}

	public static Animation inFromRightAnimation()
	{
		return slide(1.0f, 0.0f, 0.0f, 0.0f);
	}

	public static Animation outToLeftAnimation()
	{
		return slide(0.0f, -1.0f, 0.0f, 0.0f);
	}

	public static Animation inFromLeftAnimation()
	{
		return slide(-1.0f, 0.0f, 0.0f, 0.0f);
	}

	public static Animation outToRightAnimation()
	{
		return slide(0.0f, 1.0f, 0.0f, 0.0f);
	}

	public static Animation inFromBottomAnimation()
	{
		return slide(0.0f, 0.0f, 1.0f, 0.0f);
	}

	public static Animation outToBottomAnimation()
	{
		return slide(0.0f, 0.0f, 0.0f, 1.0f);
	}

	public static Animation FadeAnimation(float fromAlpha, float toAlpha)
	{
		return new AlphaAnimation(fromAlpha, toAlpha);
	}

	public static float getDisplayMetricsDensity(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// Density is read from the activity's default display here, while getPixel reads it from
		// the context's resources.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/**
	 * Converts density-independent pixels to pixels, e.g. 100 dp at density 1.5 gives 150.
	 */
	public static int getPixel(Context context, int dp)
	{
		// The 0.5 makes the truncating cast round to the nearest pixel, for example 7 dp at 1.5
		// gives 10.5 + 0.5 = 11 rather than 10.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Tells the user that the network request failed. With bRetry the dialog offers a Retry button
	 * that calls retryListener; Cancel only closes it.
	 */
	public static void NetworkErrorMessage(Context context, boolean bRetry, DialogInterface.OnClickListener retryListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// AppHost.networkError recognises this dialog by this exact title, so the two strings must
		// stay equal.
		builder.setTitle("Network Error");
		builder.setMessage("The network request failed. Please check your connection.");
		if (bRetry)
			builder.setPositiveButton("Retry", retryListener);
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
}

// Stand-in for Google's Maps add-on for Android (com.google.android.maps). There are no map tiles:
// the view draws a plain background (darker for satellite), the overlays at a linear projection of
// the controller's centre and span, and its children at their MapView.LayoutParams points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup
{
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment)
		{
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean satellite = false;
	private boolean traffic = false;

	public MapView(Context context, String apiKey)
	{
		// The apiKey argument is ignored in this stub, whereas the real MapView needs a valid key
		// before it loads any map tiles.
		super(context);
	}

	public MapController getController()
	{
		return controller;
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public void setSatellite(boolean on)
	{
		satellite = on;
		invalidate();
	}

	public void setTraffic(boolean on)
	{
		traffic = on;
		invalidate();
	}

	/**
	 * The span fills the view with a tenth of it to spare on each side.
	 */
	Point toPixels(GeoPoint point)
	{
		double x = getWidth() / 2.0 + (point.getLongitudeE6() - controller.center.getLongitudeE6())
				* getWidth() / (controller.lonSpanE6 * 1.2);
		double y = getHeight() / 2.0 - (point.getLatitudeE6() - controller.center.getLatitudeE6())
				* getHeight() / (controller.latSpanE6 * 1.2);
		return new Point((int) x, (int) y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams)
			{
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				if (params.point != null)
				{
					Point p = toPixels(params.point);
					// Every child is anchored bottom-centre on its point, whatever its alignment
					// says, unlike the real MapView, which places children by their LayoutParams
					// alignment.
					x = p.x - width / 2;
					y = p.y - height;
				}
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		canvas.drawColor(satellite ? Color.rgb(40, 70, 40) : traffic ? Color.rgb(236, 230, 214) : Color.rgb(222, 226, 214));
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only a finger lifting is passed to the overlays as a tap; the real MapView also pans and
		// zooms on touch, which this stub never does.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			for (int i = overlays.size() - 1; i >= 0; i--)
			{
				if (overlays.get(i).onTap(event.getX(), event.getY(), this))
					break;
			}
		}
		return true;
	}
}

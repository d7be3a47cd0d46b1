// Stand-in for Google's Maps add-on for Android (com.google.android.maps): draws a marker for each
// item and focuses the item whose marker is tapped.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	public interface OnFocusChangeListener
	{
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private Item focus = null;
	private OnFocusChangeListener focusListener = null;

	public ItemizedOverlay(Drawable defaultMarker)
	{
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate()
	{
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected static Drawable boundCenterBottom(Drawable marker)
	{
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener)
	{
		focusListener = listener;
	}

	private Drawable markerOf(Item item)
	{
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		if (marker.getBounds().isEmpty())
			boundCenterBottom(marker);
		return marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// The shadow pass draws nothing here, while the Maps ItemizedOverlay draws the markers'
		// shadows in it.
		if (shadow)
			return;
		for (Item item : items)
		{
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean onTap(float x, float y, MapView mapView)
	{
		// The item drawn last lies on top, so it is tried first.
		for (int i = items.size() - 1; i >= 0; i--)
		{
			Item item = items.get(i);
			Point p = mapView.toPixels(item.getPoint());
			Rect bounds = new Rect(markerOf(item).getBounds());
			bounds.offset(p.x, p.y);
			if (bounds.contains((int) x, (int) y))
			{
				// A tap only moves the focus and tells the listener; the Maps class also calls its
				// onTap(int) hook, which this stub lacks.
				if (item != focus)
				{
					focus = item;
					if (focusListener != null)
						focusListener.onFocusChanged(this, item);
				}
				return true;
			}
		}
		return false;
	}
}

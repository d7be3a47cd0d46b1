/*
 * Every data change and every drag step ends in requestLayout, and onLayout rebuilds the whole row
 * from the adapter at the current nOffset, so scrolling is done by laying the row out again rather
 * than with scrollTo. Touches pass through onInterceptTouchEvent first, which records the down
 * position and takes the gesture once it passes the slop. onTouchEvent then turns finger movement
 * into an offset clamped by the nContentWidth from the last layout. The down position is shared
 * between the two methods, so the first intercepted move scrolls from where the finger went down.
 */
package com.galnevo.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out every view of its adapter in one row, left to right. When the row is wider than the
 * view it scrolls sideways with a drag; a tap goes to the child under the finger.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;
	/**
	 * How far, in pixels, the row's left edge sits to the left of the view's; a drag keeps it
	 * between 0 and nContentWidth minus the view width.
	 */
	private int nOffset = 0;
	/**
	 * Sum of the measured child widths from the last layout; it is 0 until the first layout, so a
	 * drag before then cannot scroll.
	 */
	private int nContentWidth = 0;
	private float fLastX;
	private float fDownX;
	private final int nTouchSlop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		// Reset because layout uses nOffset unclamped, and only a drag clamps it, so a shorter new
		// row could otherwise be drawn shifted past its end.
		nOffset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// The children are handed back to the adapter as convert views, so each cell keeps its view.
		View[] oldViews = new View[getChildCount()];
		for (int i = 0; i < oldViews.length; i++)
			oldViews[i] = getChildAt(i);
		removeAllViewsInLayout();
		if (mAdapter == null)
			return;

		int width = right - left;
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			// Position i reuses whichever view sat at index i in the last layout, or gets null
			// once the row has grown past the old child count.
			View child = mAdapter.getView(i, i < oldViews.length ? oldViews[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null)
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// The true argument adds the child without another layout request, which would
			// otherwise be issued from inside onLayout.
			addViewInLayout(child, -1, params, true);
			// Both specs come from the view's own size, so WRAP_CONTENT gives a child at most the
			// view's width and MATCH_PARENT the full height.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, params.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
			// For example, with nOffset 50 a first child 120 wide spans -50 to 70, and the next
			// child starts at 70.
			child.layout(x - nOffset, 0, x - nOffset + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		nContentWidth = x;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// A drag wider than the touch slop is taken from the child and scrolls the row.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			fDownX = fLastX = event.getX();
			return false;
		}
		// Any other action, such as UP after a tap, returns false so the child receives it. Only a
		// move more than nTouchSlop pixels from the down point hands the rest of the gesture to
		// onTouchEvent.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - fDownX) > nTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			fDownX = fLastX = event.getX();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// For example, a row 800 wide in a 480 view gives nMax 320; a finger moving 30 px left
			// adds 30 to nOffset, clamped to 0..320. A row narrower than the view gives 0 and
			// never scrolls.
			int nMax = Math.max(0, nContentWidth - getWidth());
			nOffset = Math.min(nMax, Math.max(0, nOffset + (int) (fLastX - event.getX())));
			fLastX = event.getX();
			requestLayout();
		}
		// Every event is consumed, so move events keep arriving after a down that no child took.
		return true;
	}
}

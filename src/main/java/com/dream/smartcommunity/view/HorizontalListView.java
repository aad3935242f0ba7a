/*
 * Lays every adapter item out as a child in one row and moves the items sideways by shifting their
 * left edges, not by scrolling the view. The data observer and setAdapter only mark the children
 * stale. The next measure pass rebuilds them, and layout then works out how far the row can
 * scroll. Drags, flings and the Scroller all go through scrollToX, which clamps the offset and
 * repositions the children. Touches reach the children first and the gesture detector after, so
 * items keep their own clicks while the row still scrolls.
 */
package com.dream.smartcommunity.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in a row and scrolls them sideways (drag and fling). A tap on an
 * item goes to the OnItemClickListener. Every item of the adapter is kept as a child, which suits
 * the short lists it shows.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	// The children no longer match the adapter
	private boolean mItemsChanged = true;
	// How far the row is scrolled, 0 to mMaxX
	private int mCurrentX;
	/**
	 * How much wider the items together are than the space inside the padding, set in onLayout; 0
	 * when they fit, so the row then cannot scroll.
	 */
	private int mMaxX;
	/**
	 * Drives flings; computeScroll reads its position on each frame while a fling runs.
	 */
	private Scroller mScroller;
	private GestureDetector mGestureDetector;

	/**
	 * A change in the adapter's data only marks the children stale and asks for a new measure and
	 * layout; fillChildren does the rebuild then, so several changes in a row cost one rebuild.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mItemsChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mItemsChanged = true;
			requestLayout();
			invalidate();
		}
	};

	private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling at once, and returning true lets the detector go on to
			// report scroll, fling and tap for this gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getParent() != null) {
				// Once the finger drags, the parent is asked not to take over the rest of the
				// gesture, so a vertical scroller around the row does not steal it.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the old position minus the new one, so a finger moving left gives a
			// positive distance and scrolls further into the row; e.g. at mCurrentX 40 a drag of
			// 15 px left moves to 55.
			scrollToX(mCurrentX + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated so a finger moving right brings the row back toward 0; the
			// fling is bounded to 0..mMaxX horizontally and kept at 0 vertically.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			// The redraw calls computeScroll, which plays the fling frame by frame.
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Children are in adapter order, so the index of the child hit is also its adapter
			// position.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop()
						&& e.getY() < child.getBottom()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			// A tap between or beyond the items is not consumed.
			return false;
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mGestureDetector = new GestureDetector(getContext(), mOnGesture);
		// With long press off, holding a finger on an item never turns into a long press, and
		// lifting it still counts as a tap.
		mGestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter's observer is removed so its later changes no longer reach this
			// view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the row's left end with no fling left running.
		mScroller.forceFinished(true);
		mCurrentX = 0;
		// Old children are dropped here rather than reused, so views made by one adapter are never
		// handed to another as convert views.
		removeAllViewsInLayout();
		mItemsChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Rebuilds the children from the adapter, handing the old ones back as convert views.
	 */
	private void fillChildren() {
		// Runs on every measure but rebuilds only after a change was marked.
		if (!mItemsChanged) {
			return;
		}
		mItemsChanged = false;
		List<View> oldViews = new ArrayList<View>();
		// Old children are kept by index, so item i is offered the view that showed item i before.
		for (int i = 0; i < getChildCount(); i++) {
			oldViews.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		// A null adapter leaves the row empty.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = i < oldViews.size() ? oldViews.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// An item without layout params gets its own width and the row's full height.
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Appends the child without requesting another layout, since this runs during measure.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children must exist before they can be measured, so the rebuild happens here.
		fillChildren();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int paddingV = getPaddingTop() + getPaddingBottom();
		// The height left for items inside the padding, never negative; e.g. a spec of 100 with 8
		// + 8 padding leaves 84.
		int availableHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - paddingV);
		int totalWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Widths are never limited by the row: a fixed width is used as is, and anything else
			// is measured unspecified so each item takes the width it wants.
			int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			// A fixed height is exact; with no height limit items choose their own; a match-parent
			// item in a row of exact height fills the inner space; every other case gets at most
			// that space.
			if (params.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The summed width is kept where the parent allows it; e.g. items of 60, 80 and 70 px with
		// no padding want 210, which an AT_MOST 180 spec cuts to 180, leaving the rest to
		// scrolling.
		int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + paddingV, heightMeasureSpec);
		setMeasuredDimension(width, height);

		// Items that fill the height get the row's final height
		int childHeight = height - paddingV;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Needed when the row's height came from its tallest item: a match-parent item that
			// measured 40 beside a 64 px item is measured again at 64, with its width kept.
			if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT
					&& child.getMeasuredHeight() != childHeight) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// The overflow of the items past the inner width; e.g. items totalling 210 px in a 180 px
		// row with no padding give 30, while a row wider than its items gives 0.
		mMaxX = Math.max(0, totalWidth - (right - left - getPaddingLeft() - getPaddingRight()));
		// The offset is clamped again because the items or the row may have shrunk since it was
		// set.
		mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
		positionChildren();
	}

	private void positionChildren() {
		// Items start at the left padding, moved left by the scroll offset, and are laid edge to
		// edge with no gap; those outside the view are placed beyond its edges.
		int childLeft = getPaddingLeft() - mCurrentX;
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(childLeft, childTop, childLeft + width, childTop + child.getMeasuredHeight());
			childLeft += width;
		}
	}

	private void scrollToX(int x) {
		// Every scroll path goes through this clamp to 0..mMaxX, and the children are repositioned
		// only when the offset really changes.
		int newX = Math.max(0, Math.min(x, mMaxX));
		if (newX != mCurrentX) {
			mCurrentX = newX;
			positionChildren();
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// While the fling runs, each frame moves the row to the Scroller's position and asks for
		// another frame; once it ends, nothing more is posted.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every touch, also those an item handles itself
		boolean handled = super.dispatchTouchEvent(ev);
		// The compound assignment, unlike a short-circuit or, calls the detector even when a child
		// has already handled the event.
		handled |= mGestureDetector.onTouchEvent(ev);
		return handled;
	}
}

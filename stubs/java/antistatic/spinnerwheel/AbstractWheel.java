// Replacement (own code) for the antistatic.spinnerwheel wheel library: the wheel's state (adapter, current
// item, visible rows, listeners) and touch scrolling (drag, fling, snapping back to an item).
// Item views from the adapter are the wheel's children; the subclass measures and places them.
package antistatic.spinnerwheel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractWheel extends ViewGroup {
	private static final int FRAME_DELAY = 16;
	private static final int JUSTIFY_DURATION = 200;

	protected AbstractWheelTextAdapter mAdapter;
	protected int mCurrentItem = 0;
	protected int mVisibleItems = 5;
	/** Adapter index of the first child view. */
	protected int mFirstItem = 0;
	/** Pixels the strip is moved from the rest position of mCurrentItem (positive: towards the previous items). */
	protected int mOffset = 0;
	protected boolean mItemsDirty = true;

	private List<OnWheelChangedListener> mListChangingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> mListScrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<View> mListRecycled = new ArrayList<View>();

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private Handler mHandler = new Handler();
	private int mTouchSlop, mMinFlingVelocity;
	private int mDownPos, mLastPos, mLastScrollerPos;
	private boolean mDragging, mJustifying, mScrollingPerformed;

	private Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int pos = mScroller.getCurrY();
			int delta = pos - mLastScrollerPos;
			mLastScrollerPos = pos;
			if (delta != 0 && doScroll(delta)) {
				// the strip hit its first or last item
				mScroller.forceFinished(true);
				more = false;
			}
			if (more && !mScroller.isFinished())
				mHandler.postDelayed(this, FRAME_DELAY);
			else if (!mJustifying && mOffset != 0)
				justify();
			else {
				mJustifying = false;
				finishScrolling();
			}
		}
	};

	/**
	 * Wheel attributes in attrs are not read here, unlike the library's AbstractWheel, which takes
	 * its visible item count and cyclic flag from them.
	 */
	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/** Height (vertical wheel) of one item row in pixels. */
	protected abstract int getItemDimension();

	protected abstract int getMotionPosition(MotionEvent event);

	protected abstract float getMotionVelocity(VelocityTracker velocityTracker);

	/** Places the children for mFirstItem, mCurrentItem and mOffset; measures them first if asked. */
	protected abstract void layoutItems(boolean measure);

	/**
	 * Accepts only this text adapter class, while the library's setViewAdapter takes its
	 * WheelViewAdapter interface.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		mListRecycled.clear();
		removeAllViewsInLayout();
		int count = getItemsCount();
		if (mCurrentItem >= count)
			mCurrentItem = Math.max(0, count - 1);
		mOffset = 0;
		mItemsDirty = true;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		mItemsDirty = true;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Moves to index at once (no animation); an index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount())
			return;
		mHandler.removeCallbacks(mAnimation);
		mScroller.forceFinished(true);
		mJustifying = false;
		mOffset = 0;
		changeCurrentItem(index);
		refresh();
		finishScrolling();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mListScrollingListeners.add(listener);
	}

	protected int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index == mCurrentItem)
			return;
		int old = mCurrentItem;
		mCurrentItem = index;
		mItemsDirty = true;
		for (OnWheelChangedListener listener : mListChangingListeners)
			listener.onChanged(this, old, index);
	}

	/** Re-creates the children: the current item and the rows around it that can be seen while scrolling. */
	protected void rebuildItems() {
		for (int i = 0; i < getChildCount(); i++)
			mListRecycled.add(getChildAt(i));
		removeAllViewsInLayout();
		mItemsDirty = false;
		int count = getItemsCount();
		if (count == 0)
			return;
		int half = mVisibleItems / 2 + 1;
		mFirstItem = Math.max(0, mCurrentItem - half);
		int last = Math.min(count - 1, mCurrentItem + half);
		for (int i = mFirstItem; i <= last; i++) {
			View cached = mListRecycled.isEmpty() ? null : mListRecycled.remove(mListRecycled.size() - 1);
			View view = mAdapter.getItem(i, cached, this);
			if (view == null)
				view = new View(getContext());
			LayoutParams params = view.getLayoutParams();
			if (params == null)
				params = generateDefaultLayoutParams();
			view.setSelected(i == mCurrentItem);
			view.setAlpha(i == mCurrentItem ? 1f : 0.5f);
			addViewInLayout(view, -1, params, true);
		}
	}

	/** Brings the children in line with the state now, or leaves it to the next layout pass. */
	private void refresh() {
		if (getWidth() == 0 || isLayoutRequested()) {
			requestLayout();
			return;
		}
		boolean measure = mItemsDirty;
		if (mItemsDirty)
			rebuildItems();
		layoutItems(measure);
		invalidate();
	}

	/** Moves the strip by delta pixels, stepping the current item; returns true when stopped at an end. */
	private boolean doScroll(int delta) {
		int itemSize = getItemDimension();
		if (itemSize <= 0)
			return true;
		mOffset += delta;
		int count = getItemsCount();
		int index = mCurrentItem;
		while (mOffset > itemSize / 2 && index > 0) {
			index--;
			mOffset -= itemSize;
		}
		while (mOffset < -itemSize / 2 && index < count - 1) {
			index++;
			mOffset += itemSize;
		}
		boolean atEnd = false;
		if (mOffset > itemSize / 2) {
			mOffset = itemSize / 2;
			atEnd = true;
		} else if (mOffset < -itemSize / 2) {
			mOffset = -itemSize / 2;
			atEnd = true;
		}
		changeCurrentItem(index);
		refresh();
		return atEnd;
	}

	private void startScrolling() {
		if (!mScrollingPerformed) {
			mScrollingPerformed = true;
			for (OnWheelScrollListener listener : mListScrollingListeners)
				listener.onScrollingStarted(this);
		}
	}

	private void finishScrolling() {
		if (mScrollingPerformed) {
			mScrollingPerformed = false;
			for (OnWheelScrollListener listener : mListScrollingListeners)
				listener.onScrollingFinished(this);
		}
	}

	/** Animates the strip back so the current item sits in the middle. */
	private void justify() {
		mHandler.removeCallbacks(mAnimation);
		if (mOffset == 0) {
			mJustifying = false;
			finishScrolling();
			return;
		}
		mJustifying = true;
		mLastScrollerPos = 0;
		mScroller.startScroll(0, 0, 0, -mOffset, JUSTIFY_DURATION);
		mHandler.postDelayed(mAnimation, FRAME_DELAY);
	}

	private void fling(float velocity) {
		mHandler.removeCallbacks(mAnimation);
		mJustifying = false;
		mLastScrollerPos = 0;
		mScroller.fling(0, 0, 0, (int) velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		mHandler.postDelayed(mAnimation, FRAME_DELAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		int pos = getMotionPosition(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mAnimation);
			mScroller.forceFinished(true);
			mDownPos = pos;
			mLastPos = pos;
			mDragging = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(pos - mDownPos) > mTouchSlop) {
				mDragging = true;
				startScrolling();
			}
			if (mDragging) {
				doScroll(pos - mLastPos);
				mLastPos = pos;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = getMotionVelocity(mVelocityTracker);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mDragging && Math.abs(velocity) > mMinFlingVelocity)
				fling(velocity);
			else if (mScrollingPerformed)
				justify();
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}

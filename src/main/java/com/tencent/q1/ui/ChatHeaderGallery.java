/*
 * A horizontally scrolling, wrapping row of header views built from an Adapter, with one selected
 * child tracked as an index among the current children. Touch events pass through a
 * GestureDetector into onScroll and onFling, which move the row directly or through FlingRunnable
 * frames via trackMotionScroll. trackMotionScroll shifts the children, drops those that left the
 * padded area, and refills the other edge, wrapping adapter positions modulo the item count. On
 * finger up, or when a fling ends, AdjustForSelection snaps the row to an edge child, and
 * checkSelectionChanged then applies the pending selection. Every move and selection step is
 * reported to the ChatGalleryObserver, so it must be set before any layout, scroll or selection
 * runs.
 */
package com.tencent.q1.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.Scroller;

import com.tencent.q1.UICore;

public class ChatHeaderGallery extends ViewGroup implements GestureDetector.OnGestureListener {
	/**
	 * Delay in milliseconds after the first scroll event of a gesture before
	 * mDisableSuppressSelectionChangedRunnable runs.
	 */
	private static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;
	private static final String TAG = "Android QQ2010 Gallery";
	private static final String LOGNAME = ChatHeaderGallery.class.getSimpleName();
	int mFirstPosition = 0;// first visible position
	int mLastPosition = 0;// last visible position
	/**
	 * This is an index into the children, not an adapter position; getSelectionPos converts it,
	 * e.g. first position 4, offset 3 and 6 items give position (4+3)%6 = 1.
	 */
	int mSelectedOffset = 0;// offset of selected item
	int mNextSelectedOffset = 0;// offset of item that will be selected
	public static final int INVALID_POSITION = -1;
	int mItemCount;
	/**
	 * Count seen at the previous data change, compared with the new count in
	 * AdapterDataSetObserver.onChanged.
	 */
	int mOldItemCount;
	boolean mDataChanged;
	boolean mSelectedChanged;
	boolean mInLayout = false;
	/**
	 * Recomputed by setScrollable on every layout, and only true when there are more items than
	 * visible slots and mForcedScrollEnabled allows it.
	 */
	boolean mScrollEnabled = false;
	boolean mForcedScrollEnabled = true;
	/**
	 * Saved by onMeasure and reused by setUpChild to measure each child as it is added.
	 */
	int mWidthMeasureSpec;
	int mHeightMeasureSpec;
	int mSpacing = 0;
	private int mAnimationDuration = 400;
	public static final int MAX_MULTIHEADERS = 6;
	int mMaxItems = MAX_MULTIHEADERS;
	/**
	 * Left at 0, it matches no case in calculateTop, so children are placed at top 0.
	 */
	int mGravity;
	Adapter mAdapter;
	/**
	 * Caches child views by adapter position; layout empties it at the start of every pass.
	 */
	RecycleBin mRecycler = new RecycleBin();

	private View mSelectedView;
	private GestureDetector mGestureDetector;
	private View mDownTouchView;
	/**
	 * Child index under the finger, or INVALID_POSITION; FlingRunnable.run overwrites it on each
	 * frame.
	 */
	private int mDownTouchOffset;
	private int mAdjustPosDelta = 0;
	/**
	 * Set by onDown and cleared after the first onScroll, so the suppression runnable is posted
	 * only once per gesture.
	 */
	private boolean mIsFirstScroll;
	private Rect mTouchFrame;
	private boolean mShouldStopFling;
	private boolean mSuppressSelectionChanged = false;
	private boolean mShouldCallbackDuringFling = false;
	private FlingRunnable mFlingRunnable = new FlingRunnable();
	/**
	 * Posted by the first onScroll of a gesture and removed again by onFling. When it does run, it
	 * applies any pending selection and reports the end of the scroll.
	 */
	private Runnable mDisableSuppressSelectionChangedRunnable = new Runnable() {
		public void run() {
			mSuppressSelectionChanged = false;
			checkSelectionChanged();
			mSelectionObserver.onScrollFinished();
		}
	};
	ChatGalleryObserver mSelectionObserver = null;

	/**
	 * Shared instance returned by generateDefaultLayoutParams.
	 */
	LayoutParams mLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			mDataChanged = true;
			mItemCount = getAdapter().getCount();

			// Example: the count drops from 6 to 4 with first position 3 and selected offset 2; 5
			// > 4, so the first position becomes 2. The second check catches a first position past
			// the end. Each check steps back by one at most.
			if ((mOldItemCount > mItemCount)
					&& ((mFirstPosition + mSelectedOffset) > mItemCount)) {
				mFirstPosition--;
			}

			if (mFirstPosition >= mItemCount) {
				mFirstPosition--;
			}
			

			mOldItemCount = mItemCount;

			// Leads to onLayout, which rebuilds every child from the adapter.
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mOldItemCount = mItemCount;
			// A zero count makes the next layout fill no children.
			mItemCount = 0;
			requestLayout();
		}
	}

	private DataSetObserver mDataSetObserver;

	public ChatHeaderGallery(Context context) {
		super(context);
		initHeaderGallery(context);
	}

	
	public ChatHeaderGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeaderGallery(context);
	}


	public ChatHeaderGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initHeaderGallery(Context context) {
		// The gallery itself receives the gesture callbacks (onDown, onScroll, onFling and so on).
		mGestureDetector = new GestureDetector(context, this);
		// focusable so that keypad events can also be handled
		setFocusable(true);
		setWillNotDraw(false);

		// dp to pixel
		density = getResources().getDisplayMetrics().density;
	}

	/**
	 * Returns a child index, not an adapter position. The scan goes from the last child so that
	 * the later child wins where hit rectangles overlap. mTouchFrame is reused across calls.
	 */
	public int pointToPosition(int x, int y) {
		Rect frame = mTouchFrame;
		if (frame == null) {
			mTouchFrame = new Rect();
			frame = mTouchFrame;
		}

		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return i;
				}
			}
		}
		return INVALID_POSITION;
	}

	public boolean onDown(MotionEvent e) {
		// Passing false stops the fling without snapping, so a touch can catch the row mid-fling.
		mFlingRunnable.stop(false);
		mDownTouchOffset = pointToPosition((int) e.getX(), (int) e.getY());
		if (mDownTouchOffset >= 0) {
			mDownTouchView = getChildAt(mDownTouchOffset);
			mDownTouchView.setPressed(true);
		}

		if (mDownTouchOffset >= 0) {
			// The touched child becomes the pending selection; it is applied by
			// checkSelectionChanged, e.g. from AdjustForSelection on finger up.
			mNextSelectedOffset = mDownTouchOffset;
		}

		mIsFirstScroll = true;
		// Returning true lets the detector deliver the rest of the gesture.
		return true;
	}

	/**
	 * Moves the pending selection one child right when bincrease is true, otherwise one child
	 * left. Needs at least one child, because both getVisibleCount and the scroll width read child
	 * 0.
	 */
	public void changegalleryItem(boolean bincrease) {
		if(bincrease){
			//touch only increase one item
			if(mItemCount > getVisibleCount())
			{
				// Example: 5 visible slots and offset 4 becomes 5, which is at least 5, so it is
				// pinned and the row shifts one child width plus spacing. trackMotionScroll then
				// resets mNextSelectedOffset through setSelectionOffset.
				if(++mNextSelectedOffset >= getVisibleCount())
				{
					mNextSelectedOffset = getVisibleCount();
					trackMotionScroll(getChildAt(0).getWidth()+mSpacing);
				}
			}
			else
			{
				// When every item fits, the offset just stops at the last item without scrolling.
				mNextSelectedOffset =  (++mNextSelectedOffset) >= mItemCount ? (mItemCount-1) : mNextSelectedOffset;
			}
		} else{
			if(--mNextSelectedOffset < 0)
			{
				mNextSelectedOffset = 0;
				if(mItemCount > getVisibleCount())
				{
					// A negative delta moves the children left, by one child width plus spacing.
					trackMotionScroll(-1*(getChildAt(0).getWidth()+mSpacing));
				}
			}
		}

		checkSelectionChanged();
	}

	/**
	 * Both offsets must be valid child indices, because their left edges are read for the
	 * observer's animation. mSelectedChanged may already be true from clamping in
	 * setSelectionOffset, in which case selectionChanged runs even when the offsets match.
	 */
	private void checkSelectionChanged() {
		boolean isClickChanged = false;
		if ((mNextSelectedOffset != mSelectedOffset) ) {
			mSelectedChanged = true;
			isClickChanged = true;
		}

		if (isClickChanged) {
			int start = getChildAt(mSelectedOffset).getLeft();
			int end = getChildAt(mNextSelectedOffset).getLeft();
			mSelectionObserver.onMovebyPos(start, end);
		}

		if (mSelectedChanged) {
			selectionChanged();
			mSelectedChanged = false;
		}

		// After selectionChanged, mSelectedOffset equals mNextSelectedOffset, so this caches the
		// newly selected child.
		mSelectedView = getChildAt(mSelectedOffset);
	}

	/**
	 * Moves pressed, selected and focusable state from the old child to the child at
	 * mNextSelectedOffset. The observer is notified even when no child exists at that index.
	 */
	private void selectionChanged() {
		View view = getChildAt(mNextSelectedOffset);
		View oldSelectedView = mSelectedView;
		mSelectedOffset = mNextSelectedOffset;

		if (view != null) {
			if (oldSelectedView != null) {
				oldSelectedView.setPressed(false);
				oldSelectedView.setSelected(false);
				oldSelectedView.setFocusable(false);
			}
			mSelectedView = view;
			view.setPressed(true);
			view.setFocusable(true);
			view.setSelected(true);

			// Focus moves into the child only when the gallery already has focus.
			if (hasFocus()) {
				view.requestFocus();
			}
		}

		mSelectionObserver.onSelectedChanged();

	}

	/**
	 * Snaps the row toward the side of the last significant move. Moving left, it aligns the first
	 * child with the left padding, or aligns the second child if the first is partly hidden.
	 * Example: padding 0, 60 px children, no spacing, child 0 at left -20: child 1 is at 40, so
	 * the offset is -40 and the row slides 40 px left. Moving right, it mirrors this with the last
	 * or second-to-last child's right edge, so at least two children are needed.
	 */
	private void AdjustForSelection() {
		if (getChildCount() == 0 || mSelectedView == null) {
			return;
		}

		int left = getPaddingLeft();
		int right = getRight() - getPaddingRight();
		int scrollOffset;
		View view = getChildAt(0);
		if(lastToLeft){
			if(getChildAt(0).getLeft() >= left){
				scrollOffset = -(view.getLeft() - left);
			}else{
				scrollOffset = left - getChildAt(1).getLeft();
			}
			mIsDrawnback = true;
		}else{
			if(getChildAt(getChildCount()-1).getRight() <= right){
				scrollOffset = right - getChildAt(getChildCount()-1).getRight();
			}else{
				scrollOffset = right - getChildAt(getChildCount()-2).getRight();
			}
			
			mIsDrawnback = true;
		}
		
		// mIsDrawnback stays true while the snap animation runs, so each onMovebyOffset reports
		// drawnBack. The next AdjustForSelection, called from endFling once the row is aligned,
		// clears it and applies the selection.
		if (mScrollEnabled && scrollOffset != 0) {
			mFlingRunnable.startUsingDistance(scrollOffset);
		}
		else{
			checkSelectionChanged();//force the show selected header
			mIsDrawnback = false;
		}

	}

	/**
	 * A negative deltaX moves content left. Children are offset, those that left the padded area
	 * are removed, the opposite edge is refilled, and the selected index is corrected for the
	 * removal.
	 */
	void trackMotionScroll(int deltaX) {
		if (getChildCount() == 0) {
			return;
		}
		
		final boolean toLeft = deltaX < 0;

		//the last offset larger than some number
		if(0 != deltaX && Math.abs(deltaX)>3)
		{
			lastToLeft = toLeft;
		}
		offsetChildrenLeftAndRight(deltaX);

		// Detaching first means the fill methods measure from the children that remain.
		final int offScreenChildren = detachOffScreenChildren(toLeft);

		if (toLeft) {
			fillToGalleryRight();
		} else {
			fillToGalleryLeft();
		}
		setSelectionOffset(toLeft, offScreenChildren);

		invalidate();
		mSelectionObserver.onMovebyOffset(mIsDrawnback, deltaX);//here will update the contactheaderlayer list scroll
	}

	private void offsetChildrenLeftAndRight(int offset) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(offset);
		}
	}

	/**
	 * Counts and removes children lying fully outside the padded area on the side being scrolled
	 * toward. To the left, these are leading children whose right edge is left of the padding;
	 * mFirstPosition then advances with wrap, e.g. 6 items, first 5, two removed gives (5+2)%6 =
	 * 1. To the right, these are trailing children whose left edge is past the right padding;
	 * removing from the end leaves mFirstPosition unchanged. mItemCount must be nonzero for the
	 * modulo.
	 */
	private int detachOffScreenChildren(boolean toLeft) {
		
		int numChildren = getChildCount();
	
		int firstPosition = 0;
		int start;
		int end;
		int offscreenPixels;
		int count;

		if (toLeft) {
			final int galleryLeft = getPaddingLeft();
			final int limit = 0;
			for (start = 0, count = 0; start < numChildren; start++, count++) {
				final View child = getChildAt(start);
				offscreenPixels = child.getRight() - galleryLeft;

				if (offscreenPixels >= limit) {
					break;
				}
			}

			end = 0;
		} else {
			final int galleryRight = getRight() - getPaddingRight();
			firstPosition = numChildren - 1;
			for (start = firstPosition, count = 0; start >= 0; start--, count++) {
				final View child = getChildAt(start);
				offscreenPixels = child.getLeft() - galleryRight;

				if (offscreenPixels <= 0) {
					break;
				}
			}

			start = firstPosition + 1;
			end = start - count;
		}

		removeViewsInLayout(end, count);
		if (toLeft) {
			mFirstPosition = (mFirstPosition + count) % mItemCount;
		}

		return count;
	}

	/**
	 * Keeps the selection on the same child after leading children were removed. The other
	 * direction adds the removed count. Either way the result is clamped into range, and clamping
	 * flags a selection change.
	 */
	private void setSelectionOffset(boolean toLeft, int offScreenChildren) {
		if (toLeft) {
			mSelectedOffset -= offScreenChildren;
			if (mSelectedOffset < 0) {
				mSelectedOffset = 0;
				mSelectedChanged = true;
			}
		} else {
			int childOffset = getChildCount();
			mSelectedOffset += offScreenChildren;
			if (mSelectedOffset >= childOffset) {
				mSelectedOffset = childOffset - 1;
				mSelectedChanged = true;
			}
		}
		// mSelectedOffset and mNextSelectedOffset are kept in sync here
		mNextSelectedOffset = mSelectedOffset;
	}

	/**
	 * Only acts when scrolling is enabled. The sign flip turns finger direction into content
	 * direction for startUsingVelocity. Removing the pending runnable means this gesture's
	 * scroll-finished callback does not come from it.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (mScrollEnabled) {
			if (!mShouldCallbackDuringFling) {
				// We want to suppress selection changes

				// Remove any future code to set mSuppressSelectionChanged =
				// false
				removeCallbacks(mDisableSuppressSelectionChangedRunnable);

				// This will get reset once we scroll into slots
				if (!mSuppressSelectionChanged) {
					mSuppressSelectionChanged = true;
				}
			}
			mSelectionObserver.onFlinging();
			// The cast to int happens after the negation, so the fractional velocity is dropped.
			mFlingRunnable.startUsingVelocity((int) -(velocityX * 1.0));
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * distanceX is the previous X minus the current X. Negating it makes a finger moving left give
	 * a negative delta, which moves the content left.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (mScrollEnabled) {
			if (mIsFirstScroll) {
				/* for the fling scroll stop */
				if (!mSuppressSelectionChanged) {
					mSuppressSelectionChanged = true;
				}
				postDelayed(mDisableSuppressSelectionChangedRunnable,
						SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT);
			}

			mSelectionObserver.onScrolling();
			// The cast binds before the multiplication, so fractional pixels are dropped on each
			// event.
			trackMotionScroll(((int) distanceX * -1));
			mIsFirstScroll = false;
		}

		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; up and cancel are then handled whatever it
		// returned.
		boolean retValue = mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			UICore.hapticFeedback(null);
			onUp();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			onCancel();
		}

		return retValue;
	}

	void onUp() {
		// While a fling is still running, no snap happens here; endFling snaps when the fling
		// finishes.
		if (mFlingRunnable.mScroller.isFinished()) {
			AdjustForSelection();
		}
		dispatchUnpress();
	}

	void onCancel() {
		onUp();
	}

	
	/**
	 * True while a snap animation from AdjustForSelection is moving the row; it is passed to
	 * onMovebyOffset.
	 */
	private boolean mIsDrawnback = false;

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
	}

	private float density = 1.0f; // raw dp

	private void dispatchUnpress() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).setPressed(false);
		}

		setPressed(false);
	}
	/**
	 * Drives a Scroller and reposts itself each frame, turning the change in the scroller's X into
	 * a trackMotionScroll call.
	 */
	private class FlingRunnable implements Runnable {
		/**
		 * Tracks the decay of a fling scroll
		 */
		private Scroller mScroller;

		/**
		 * X value reported by mScroller on the previous fling
		 */
		private int mLastFlingX;
		private int mLastDeltaX = Integer.MAX_VALUE; 

		public FlingRunnable() {
			mScroller = new Scroller(getContext());
		}

		private void startCommon() {
			// Remove any pending flings
			removeCallbacks(this);
		}

		/**
		 * A negative velocity starts X at Integer.MAX_VALUE so that X can fall within the fling
		 * bounds of 0 to MAX_VALUE; a positive one starts at 0. The velocity is scaled to 35%.
		 * Example: velocityX 1000 gives -1000, then v = -350, X falls, and delta = last - current
		 * stays positive, so content moves right with the finger.
		 */
		public void startUsingVelocity(int initialVelocity) {
			if (initialVelocity == 0)
				return;

			startCommon();
			int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
			mLastFlingX = initialX;
			int v = (int) (initialVelocity * 0.35);
			mScroller.fling(initialX, 0, v, 0, 0, Integer.MAX_VALUE, 0,
					Integer.MAX_VALUE);
			post(this);
		}

		/**
		 * The scroller runs from 0 to -distance over mAnimationDuration, and delta = last -
		 * current sums back to +distance. Example: -40 gives X going 0 to 40 and a total move of
		 * -40, so the row goes 40 px left.
		 */
		public void startUsingDistance(int distance) {
			if (distance == 0)
				return;

			startCommon();

			mLastFlingX = 0;
			mScroller.startScroll(0, 0, -distance, 0, mAnimationDuration);
			post(this);
		}

		public void stop(boolean scrollIntoSlots) {
			removeCallbacks(this);
			endFling(scrollIntoSlots);
		}

		/**
		 * With scrollIntoSlots, the snap in AdjustForSelection may start a distance scroll. A
		 * fling can therefore chain into a snap animation that ends here again.
		 */
		private void endFling(boolean scrollIntoSlots) {
			/*
			 * Force the scroller's status to finished (without setting its
			 * position to the end)
			 */
			mScroller.forceFinished(true);

			mLastDeltaX = Integer.MAX_VALUE;

			if (scrollIntoSlots) {
				AdjustForSelection();
				mSelectionObserver.onFlingFinished();
			}

		}

		public void run() {
			// With no items, nothing can be laid out, so the fling is ended and snapped at once.
			if (mItemCount == 0) {
				endFling(true);
				return;
			}

			mShouldStopFling = false;

			final Scroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			final int x = scroller.getCurrX();

			// Flip sign to convert finger direction to list items direction
			// (e.g. finger moving down means list is moving towards the top)
			int delta = mLastFlingX - x;

			// Pretend that each frame of a fling scroll is a touch scroll
			if (delta > 0) {
				// Moving towards the left. Use first view as mDownTouchOffset
				mDownTouchOffset = 0;
				// Caps one frame's move at the inner width minus one, e.g. 299 px for a 300 px
				// gallery with no padding.
				delta = Math.min(getWidth() - getPaddingLeft()
						- getPaddingRight() - 1, delta);
			} else {
				// Moving towards the right. Use last view as mDownTouchOffset
				final int offsetToLast = getChildCount() - 1;
				mDownTouchOffset = offsetToLast;
				delta = Math.max(-(getWidth() - getPaddingRight()
						- getPaddingLeft() - 1), delta);
			}

			trackMotionScroll(delta);


			// Keeps posting while the scroller has more to do; the last frame finishes through
			// endFling(true).
			if (more && !mShouldStopFling) {
				mLastFlingX = x;
				post(this);
			} else {
				endFling(true);
			}
		}
	}

	/**
	 * Child positions come from the gallery's own padding and children, not from the l, t, r, b
	 * arguments.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		mInLayout = true;
		layout();
		mInLayout = false;
	}

	/**
	 * Rebuilds the row on every pass. It recounts items, drops cached and attached views, and
	 * fills rightward from mFirstPosition at the left padding. It then applies the pending
	 * selection. Needs a non-null adapter with a nonzero count, because the fill takes a modulo by
	 * the count.
	 */
	void layout() {

		mItemCount = mAdapter.getCount();
		// Emptying the cache makes makeAndAddView request fresh views from the adapter.
		mRecycler.clear();
		removeAllViewsInLayout();

		int childrenLeft = getLeft() + getPaddingLeft();

		// we just need right children, the left will fill when scroll changes
		fillToGalleryRight();

		setScrollable();
		selectionChanged();
		invalidate();

		mDataChanged = false;
		mSelectedChanged = false;

	}

	
	/**
	 * Counts full slots plus one partial slot. Example: inner width 300, child width 60, spacing
	 * 10: the loop runs at 300, 230, 160 and 90, leaving 20, and 20 > 0 adds one more, giving 5.
	 * Requires child 0 to exist.
	 */
	private int getVisibleCount(){
		int childwidth = getChildAt(0).getWidth();
		int gallerywidth = getWidth() - getPaddingLeft()
		- getPaddingRight();
		int visiblecount = 0;
		
		while(gallerywidth > childwidth)
		{
			visiblecount ++;
			gallerywidth -= childwidth + mSpacing;
		}
		
		if(gallerywidth > 0)
		{
			visiblecount ++;
		}
			
		return visiblecount;
	}
	
	public void setForcedScrollable(boolean aIsForcedScrollable) {
		mForcedScrollEnabled = aIsForcedScrollable;

		// This can only switch scrolling off now; switching it back on waits for the next
		// setScrollable call during layout.
		mScrollEnabled = mScrollEnabled && mForcedScrollEnabled;
	}

	private void setScrollable() {
		int galleryWidth = getVisibleCount();

		if (mItemCount <= galleryWidth) {
			mScrollEnabled = false;
		} else {
			mScrollEnabled = mForcedScrollEnabled;
		}
	}

	/**
	 * Starts from the adapter position after the last child, wrapping with modulo. It appends
	 * children until the right padding is reached, or until the next position wraps back to
	 * mFirstPosition. Example: 3 items from empty gives 0, 1, 2, then stops.
	 */
	private void fillToGalleryRight() {
		int curRightEdge;
		final int galleryRight = getRight() - getPaddingRight();
		final int numChildren = getChildCount();
		int curPosition = (mFirstPosition + numChildren) % mItemCount;

		if (numChildren == 0) {
			curRightEdge = getPaddingLeft();
		} else {
			curRightEdge = getChildAt(getChildCount() - 1).getRight() + mSpacing;
		}

		while (curRightEdge < galleryRight) {
			curRightEdge = makeAndAddView(true, curPosition, curRightEdge);
			curRightEdge += mSpacing;
			curPosition++;

			if (curPosition > (mItemCount - 1)) {
				curPosition = 0;
			}

			if (curPosition == mFirstPosition) {
				break;
			}
		}
	}

	/**
	 * Prepends the positions before mFirstPosition, moving mFirstPosition back each time. It stops
	 * at the left padding or on reaching the position after the last child. Example: 6 items,
	 * first 2, 3 children: it adds 1 and then 0, and stops when the next position is 5.
	 */
	private void fillToGalleryLeft() {
		int curLeftEdge;
		final int galleryLeft = getPaddingLeft();
		final int numChildren = getChildCount();
		int lastPosition = (mFirstPosition + numChildren) % mItemCount;
		int curPosition = (mFirstPosition + mItemCount - 1) % mItemCount;

		if (numChildren == 0) {
			curLeftEdge = getRight() - getPaddingRight();
		} else {
			curLeftEdge = getChildAt(0).getLeft() - mSpacing;
		}

		while (curLeftEdge > galleryLeft) {
			curLeftEdge = makeAndAddView(false, curPosition, curLeftEdge);
			curLeftEdge -= mSpacing;
			mFirstPosition = curPosition;

			curPosition--;

			if (curPosition < 0) {
				curPosition = mItemCount - 1;
			}

			if (curPosition == lastPosition) {
				break;
			}
		}
	}

	/**
	 * Views are cached by adapter position. peek leaves them in the cache, so a position is reused
	 * until the next layout clears it. New views get fixed 60 by 60 pixel layout params. Returns
	 * the new outer edge.
	 */
	private int makeAndAddView(boolean toRight, int curPosition,
			int curRightEdge) {
		int mSpacing = this.mSpacing;

		//Try to get the screen size of the phone
		WindowManager WM = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = WM.getDefaultDisplay();
		display.getWidth();
		display.getHeight();
		//the gallery header size
		int size = 60;
		
		// try to reuse the recycle bin
		View child = mRecycler.peek(curPosition);
		if (child == null) {
			child = mAdapter.getView(curPosition, null, this);
 		    child.setLayoutParams(new LayoutParams(size,size));
 		    
			mRecycler.put(curPosition, child);
		}

		// add view the the group
		return setUpChild(toRight, child, curRightEdge);
	}

	/**
	 * The child's layout params must be this class's LayoutParams because of the cast. A child
	 * added to the right gets its left edge at curEdge; a child added to the left gets its right
	 * edge at curEdge.
	 */
	private int setUpChild(boolean toRight, View child, int curEdge) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		if (lp == null) {
			lp = (LayoutParams) generateDefaultLayoutParams();
		}

		addViewInLayout(child, toRight ? -1 : 0, lp);

		int childHeightSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
				getPaddingTop() + getPaddingBottom(), lp.height);
		int childWidthSpec = ViewGroup.getChildMeasureSpec(mWidthMeasureSpec,
				getPaddingLeft() + getPaddingRight(), lp.width);

		child.measure(childWidthSpec, childHeightSpec);

		// Position vertically based on gravity setting
		int childLeft;
		int childRight;
		int childTop = calculateTop(child, true);
		int childBottom = childTop + child.getMeasuredHeight();

		int width = child.getMeasuredWidth();
		if (toRight) {
			childLeft = curEdge;
			childRight = childLeft + width;
		} else {
			childLeft = curEdge - width;
			childRight = childLeft + width;
		}

		child.layout(childLeft, childTop, childRight, childBottom);

		return toRight ? childRight : childLeft;
	}

	/**
	 * Example for centering: height 70, padding 2 and 2, child 60 leaves 6 px, so the top is 2 + 3
	 * = 5.
	 */
	private int calculateTop(View child, boolean duringLayout) {
		int myHeight = duringLayout ? getMeasuredHeight() : getHeight();
		int childHeight = duringLayout ? child.getMeasuredHeight() : child
				.getHeight();

		int childTop = 0;

		switch (mGravity) {
		case Gravity.TOP:
			childTop = getPaddingTop();
			break;
		case Gravity.CENTER_VERTICAL:
			int availableSpace = myHeight - getPaddingBottom()
					- getPaddingTop() - childHeight;
			childTop = getPaddingTop() + (availableSpace / 2);
			break;
		case Gravity.BOTTOM:
			childTop = myHeight - getPaddingBottom() - childHeight;
			break;
		}
		return childTop;
	}

	public int getCount() {
		return mItemCount;
	}

	public int getSelectionPos() {
		// mItemCount must be nonzero for the modulo.
		return (mFirstPosition + mSelectedOffset) % mItemCount;
	}

	public int getFirstPosition() {
		return mFirstPosition;
	}

	public void setSelectionPos(int aPos, boolean aRefreshNow) {
		// Converts an adapter position to a child offset, e.g. 6 items, first 4, position 1 gives
		// (6+1-4)%6 = 3. It only sets the pending offset, which checkSelectionChanged or the next
		// layout applies.
		mNextSelectedOffset = (mItemCount + aPos - mFirstPosition) % mItemCount;
	}

	public void setItemSpace(int aSpace) {
		// Takes effect for children placed afterwards.
		mSpacing = aSpace;
	}

	public void setSelectionObserver(ChatGalleryObserver aObserver) {
		mSelectionObserver = aObserver;
	}

	/**
	 * Detaches from the old adapter and resets positions before registering on the new one; the
	 * requested layout rebuilds the children.
	 */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mDataSetObserver = null;
			resetList();
		}

		mAdapter = adapter;

		if (mAdapter != null) {
			mItemCount = mAdapter.getCount();
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}

		requestLayout();
	}

	private void resetList() {
		removeAllViews();
		mFirstPosition = 0;
		mSelectedOffset = 0;
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Returns a new, unattached view from the adapter on each call; only negative positions are
	 * rejected.
	 */
	public View getViewAtPosition(int position) {
		final Adapter adapter = getAdapter();
		if (adapter != null && position >= 0) {
			return getAdapter().getView(position, null, this);
		}

		return null;
	}

	/**
	 * Measures every adapter item with specs built from item 0's params, and keeps the largest
	 * width and height, capped at 200 and 66 px. The desired size is one item plus padding;
	 * resolveSize then lets the parent's spec override it. Example: largest item 60 by 60 with
	 * padding 5 on each side gives 70 by 70, which becomes 480 wide under an exact width of 480.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if(mAdapter != null){
			// Try get max height/width item view size  
			View view = mAdapter.getView(0, null, this);  //layout params of the first item
			int h = 0;
			int w = 0;
			int childW = 0;
			int childH = 0;
			h = Math.max(h, getSuggestedMinimumHeight());
			w = Math.max(w, getSuggestedMinimumWidth());
			LayoutParams lp = null;
			if (view != null) {
				lp = (LayoutParams) view.getLayoutParams();
			}
			if (lp == null) {
				lp = (LayoutParams) generateDefaultLayoutParams();
			}
	
			int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), lp.height);
			int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
					getPaddingLeft() + getPaddingRight(), lp.width);
			
			//measure the max Item  h and w
			View tmp = null;
			for(int i=0; i<mAdapter.getCount();i++){
				tmp = mAdapter.getView(i, null, this);
				tmp.measure(childWidthSpec, childHeightSpec);
				if(getChildWidth(tmp) >= childW){
					childW =getChildWidth(tmp);
				}
				
				if(getChildHeight(tmp) >= childH){
					childH = getChildHeight(tmp);
				}
			}
			
			//Limit the max size
			if(childW>200){
				childW=200;
			}
			
			if(childH>66){
				childH=66;
			}
			
			
			//Not limit by the parent group measure spec,measure by the child actual width
			h =  getPaddingTop()
		            + getPaddingBottom() + childH;
			w =  getPaddingLeft()
		            + childW + getPaddingRight();
		   
			
			int heightSize = resolveSize(h, heightMeasureSpec);
			int widthSize = resolveSize(w, widthMeasureSpec);
	
			setMeasuredDimension(widthSize, heightSize);
		
			mHeightMeasureSpec = heightMeasureSpec;
			mWidthMeasureSpec = widthMeasureSpec;
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		
	}

	int getChildHeight(View child) {
		return child.getMeasuredHeight();
	}

	int getChildWidth(View child) {
		return child.getMeasuredWidth();
	}

	/**
	 * Returns the same shared instance on every call, so children given it share one object.
	 */
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return mLayoutParams;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/**
	 * Keyed by adapter position. get removes the entry it returns; peek leaves it in place. clear
	 * calls removeDetachedView on each cached view, and layout removes the attached children
	 * before that.
	 */
	class RecycleBin {
		private SparseArray<View> mScrapHeap = new SparseArray<View>();

		public void put(int position, View v) {
			mScrapHeap.put(position, v);
		}

		View get(int position) {
			View result = mScrapHeap.get(position);
			if (result != null) {
				mScrapHeap.delete(position);
			}
			return result;
		}

		View peek(int position) {
			return mScrapHeap.get(position);
		}

		void clear() {
			final SparseArray<View> scrap = mScrapHeap;
			final int count = scrap.size();
			for (int i = 0; i < count; i++) {
				final View view = scrap.valueAt(i);
				if (view != null) {
					removeDetachedView(view, false);
				}
			}
			scrap.clear();
		}
	}

	interface ChatGalleryObserver {
		/* users touch events to switch galleryheader, not by scroll */
		public void onSelectedChanged();

		/*
		 * the contactheaderlayer scroll event,just for the contactheaderlayer
		 * update
		 */
		public void onMovebyOffset(boolean drawnBack, int offset);

		/*
		 * users touch events to switch galleryheader, not by scroll, just for
		 * the contactheaderlayer call
		 */
		public void onMovebyPos(int start, int end);

		/**
		 * Called from onFling just before the fling starts.
		 */
		public void onFlinging();

		/**
		 * Called from endFling after the snap step.
		 */
		public void onFlingFinished();

		/**
		 * Called before each scroll step of a drag.
		 */
		public void onScrolling();

		/**
		 * Called from the delayed runnable posted on the first scroll of a gesture.
		 */
		public void onScrollFinished();
	}
	/**
	 * Direction of the last move larger than 3 px; AdjustForSelection snaps toward the left edge
	 * when it is true and the right edge otherwise.
	 */
	private boolean lastToLeft = false;

}

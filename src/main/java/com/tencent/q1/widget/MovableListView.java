package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A drag starts when a row is pressed on its
 * handle view (setMoveItemRid) and the BeforeDragListener agrees; while it moves, the row under
 * the finger is shown expanded; on release the DropListener gets the old and new positions.
 */
public class MovableListView extends ListView {
	private DropListener mDropListener;
	private BeforeDragListener mBeforeDragListener;
	private BeforeItemExpansionListener mExpansionListener;
	private int mMoveItemRid = View.NO_ID;
	private int mDragPos = INVALID_POSITION;
	private int mTargetPos = INVALID_POSITION;
	private final Rect mRect = new Rect();

	public MovableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setBeforeDragListener(BeforeDragListener l) {
		mBeforeDragListener = l;
	}

	public void setBeforeItemExpansion(BeforeItemExpansionListener l) {
		mExpansionListener = l;
	}

	/** The id of the view inside a row that works as the drag handle. */
	public void setMoveItemRid(int viewId) {
		mMoveItemRid = viewId;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
			int x = (int) ev.getX(), y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				View item = getChildAt(pos - getFirstVisiblePosition());
				View handle = item.findViewById(mMoveItemRid);
				if (handle != null) {
					handle.getHitRect(mRect);
					offsetDescendantRectToMyCoords((View) handle.getParent(), mRect);
				}
				if (handle != null && mRect.contains(x, y)
						&& (mBeforeDragListener == null || mBeforeDragListener.beforeDrag(item))) {
					mDragPos = pos;
					mTargetPos = pos;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (pos != INVALID_POSITION && pos != mTargetPos) {
				mTargetPos = pos;
				expand(pos);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = mDragPos;
			mDragPos = INVALID_POSITION;
			expand(INVALID_POSITION);
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				mDropListener.drop(from, mTargetPos);
			}
			break;
		}
		return true;
	}

	/** Shows the row at pos expanded (the drop place) and every other visible row normal. */
	private void expand(int pos) {
		if (mExpansionListener == null) {
			return;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (first + i == pos) {
				mExpansionListener.beforeExpansionSelect(getChildAt(i));
			} else {
				mExpansionListener.beforeExpansionNormal(getChildAt(i));
			}
		}
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface BeforeDragListener {
		boolean beforeDrag(View item);
	}

	public interface BeforeItemExpansionListener {
		void beforeExpansionSelect(View item);

		void beforeExpansionNormal(View item);
	}
}

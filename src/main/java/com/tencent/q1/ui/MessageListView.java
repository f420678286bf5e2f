/*
 * A ListView that reports size changes to one optional observer and refreshes its chat adapter
 * when the user drags upward while the list already sits at its last item. onTouchEvent records
 * the Y of each press and, on move or release, compares the new Y with it before passing the event
 * on to ListView.
 */
package com.tencent.q1.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.q1.data.ChatMsgListAdapter;

public class MessageListView extends ListView {

    private ChatListViewObserver mObserver = null;
    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListView(Context context) {
        super(context);
    }
    
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        if(mObserver != null)
            mObserver.onSizeChanged(w, h, oldw, oldh);
        
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setObserver(ChatListViewObserver aObserver)
    {        
        mObserver = aObserver;
    }   
    
    public interface ChatListViewObserver
    {
        void onSizeChanged (int w, int h, int oldw, int oldh);
    }

    public boolean nowInvalidate() 
    {
        // True only when there is a child and the last child's bottom does not pass the list's
        // bottom minus its bottom padding.
        int num = getChildCount();
        if (num > 0) {
            View lastview = getChildAt(num - 1);
            int bottom = lastview.getBottom();
            int lvbottom = getBottom() - getPaddingBottom();
            if (bottom <= lvbottom) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean nowInvalidateScroll()
    {
        int itemcount = getCount();
        int lastitem = getLastVisiblePosition();
        int num = getChildCount();
        // Requires the adapter's last item to be visible and its bottom to match that line
        // exactly; one pixel past it returns false.
        if (itemcount > 0 && itemcount - 1 == lastitem) {
            View lastview = getChildAt(num - 1);
            int bottom = lastview.getBottom();
            int lvbottom = getBottom() - getPaddingBottom();
            if (bottom == lvbottom) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Static, so every instance shares the last touch Y.
     */
    static int lasty = 0;

    public boolean onTouchEvent(android.view.MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lasty = (int) (ev.getY());
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) {
            int y = (int) ev.getY();
            if (y < lasty && nowInvalidateScroll()) {
                // The adapter must be a ChatMsgListAdapter or null; for example a move from y 500
                // to 480 with the list at its end triggers the refresh.
                ChatMsgListAdapter ba = (ChatMsgListAdapter) getAdapter();
                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            }
            lasty = y;
        }

        return super.onTouchEvent(ev);
    }
}

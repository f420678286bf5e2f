/*
 * Extends an expandable list with a floating copy of the current group's row that stays pinned at
 * the top while that group's children scroll under it. After the first draw, onScroll builds this
 * bar once: a FrameLayout holding an adapter group view plus an indicator image, added to the
 * list's FrameLayout parent. iphoneLogic runs on every draw and touch. It maps the first visible
 * row and the row after it to packed group or child types, then shows, hides, rebinds or slides
 * the bar. Scroll events are then forwarded to the listener given through setOnScrollListener.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.qphone.base.util.QLog;

public class IphoneTreeView extends ExpandableListView
	implements AbsListView.OnScrollListener, View.OnClickListener
{
	/**
	 * Set when the row at adjusted position 0 has packed type 2. While set, the header decrement
	 * in iphoneLogic is undone, and it keeps its value until position 0 is seen again.
	 */
	private boolean basnoheader = false;
	/**
	 * When true, the next child-after-child pass rebinds the floating node from the adapter.
	 */
	private boolean bgroup;
	private boolean bShowFrameLayout = true;

	/**
	 * Group of the first visible item, recorded by onScroll and used by onClick. It is -1 when
	 * that item is in no group.
	 */
	private int group;
	private FrameLayout frameLayout;
	private FrameLayout layout;
	private View fixedNode;
	private AbsListView.OnScrollListener scrollListener;
	private Drawable groupIndicator;
	private boolean isInit;
	private int lastgroupposition = 0;

	public IphoneTreeView(Context context)
	{
		super(context);
		super.setOnScrollListener(this);
	}

	public IphoneTreeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void showFloatingBar(boolean isBShow) {
		bShowFrameLayout = isBShow;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (!bShowFrameLayout) {
			return;
		}
		this.isInit = true;
		iphoneLogic();
	}

	@Override
	public void scrollTo(int x, int y)
	{
		this.frameLayout.scrollTo(x, y);
		super.scrollTo(x, y);
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}

	public void setFrameVisibility(int visibility) {
		if (this.frameLayout != null) {
			this.frameLayout.setVisibility(visibility);
		}
	}

	public int getFrameVisibility() {
		return this.frameLayout != null ? this.frameLayout
				.getVisibility() : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		iphoneLogic();
		return super.onTouchEvent(ev);
	}

	public void iphoneLogic()
	{
		int top = 0;
		boolean needvisible = false;
		int first = getFirstVisiblePosition();
		int childcount = getChildCount();
		int headerscount = getHeaderViewsCount();
		View firstview = null;
		View nextview = null;
		int index = 0;
		int firsttype;
		int nexttype;
		// find the first child that is at least partly visible
		for (; index < childcount; ++index)
		{
			firstview = getChildAt(index);
			top = firstview.getTop();
			int bottom = firstview.getBottom();
			int height = firstview.getHeight();
			// Takes the first row with nonzero height whose top is greater than 0, or whose bottom
			// lies between 0 and its height. Example: top -30, bottom 50, height 80 gives 50 <=
			// 80, so that row is taken.
			if (height > 0)
			{
				if (top > 0) {
					break;
				}
				if ((bottom > 0) && (bottom <= height)) {
					break;
				}
			}
		}
		// A following row is needed to compare types, and nothing happens until onScroll has built
		// the bar.
		if ((index >= childcount - 1) || (this.frameLayout == null))
			return;
		nextview = getChildAt(index + 1);
		first = first + index;
		if (headerscount > 0)
		{
			View headerview = firstview.findViewById(R.id.LinearLayoutRefresh);
			if (headerview != null)
			{
				this.frameLayout.setVisibility(4);
				return;
			}
			// The decrement removes the header row from the adapter position. At exactly 0, the
			// packed type sets basnoheader for this call and later ones.
			if(--first == 0) {
				long p = getExpandableListPosition(first);
				firsttype = getPackedPositionType(p);
				if(firsttype == 2)
					this.basnoheader = true;
				else
					this.basnoheader = false; 
			}
			if(this.basnoheader)
				first++;
		}

		long lp = getExpandableListPosition(first);
		firsttype = getPackedPositionType(lp);
		int groupposition = getPackedPositionGroup(lp);
		if (groupposition == -1)
		{
			this.frameLayout.setVisibility(4);
			return;
		}
		if (groupposition != lastgroupposition) {
			lastgroupposition = groupposition;
			bgroup = true;
		}

		long nlp = getExpandableListPosition(first + 1);
		nexttype = getPackedPositionType(nlp);

		// This case is a group row followed by a child row, and the bar mirrors that group row.
		if ((firsttype == 0) && (nexttype == 1))
		{
			QLog.d("Test", "pos 1");
			// While the bar's bottom edge falls inside the real group row, that row already sits
			// where the bar would be, so the bar is hidden.
			if ((this.frameLayout.getBottom() > firstview.getTop()) && (this.frameLayout.getBottom() <= firstview.getBottom()))
			{
				this.frameLayout.setVisibility(4);
				bgroup = true;
				return;
			}
			TextView tn = (TextView)this.fixedNode.findViewById(R.id.name);
			TextView gtvn = (TextView)firstview.findViewById(R.id.name);
			TextView tc = (TextView)this.fixedNode.findViewById(R.id.count);
			TextView gtvc = (TextView)firstview.findViewById(R.id.count);
			if ((gtvn != null) && (!tn.getText().toString().equals(gtvn.getText()
					.toString())))
			{
				tn.setText(gtvn.getText());
				QLog.d("Test", "gtvn.getText()" + gtvn.getText());
				needvisible = true;
			}
			if ((gtvc != null) && (!tc.getText().toString()
					.equals(gtvc.getText().toString())))
			{
				tc.setText(gtvc.getText());
				QLog.d("Test", "gtvc.getText()" + gtvc.getText());
				needvisible = true;
			}
			if ((needvisible) || (this.frameLayout.getVisibility() == 4))
			{
				top = firstview.getTop();
				// The bar's content is offset by the row's top, or by 0 once the top is at or
				// above the edge.
				this.frameLayout.scrollTo(0, top > 0 ? top : 0);
				this.frameLayout.setVisibility(0);
			}
			this.bgroup = true;
			return;
		}
		// With two child rows, the bar rebinds to the current group. fixedNode is passed so the
		// adapter can reuse it.
		if ((firsttype == 1) && (nexttype == 1))
		{
			if ((this.bgroup) || (this.frameLayout.getVisibility() == 4))
			{
				QLog.d("Test", "pos 2");
				this.fixedNode = getExpandableListAdapter().getGroupView(
						groupposition, true, this.fixedNode, null);
				this.frameLayout.scrollTo(0, 0);
				this.frameLayout.setVisibility(0);
				this.bgroup = false;
			}

		}
		else if ((firsttype == 1) && (nexttype == 0))
		{
			// This case is a child row followed by the next group's row, and the bar slides away
			// as that row arrives.
			QLog.d("Test", "pos 3");

			TextView tn = (TextView)this.fixedNode.findViewById(R.id.name);
			TextView gtvn = (TextView)nextview.findViewById(R.id.name);
			// If the bar already shows the next group's name, it is rebound to the current group.
			if ((gtvn != null) && (tn.getText().toString().equals(gtvn
					.getText().toString())))
			{
				this.fixedNode = getExpandableListAdapter().getGroupView(
						groupposition, true, this.fixedNode, null);
			}
			int bottom = firstview.getBottom();
			int frameheight = this.frameLayout.getHeight();
			// Example: with a 60 px bar and the first row ending at 20 px, the content scrolls by
			// 40 and only its lower 20 px stay in view.
			if (bottom < frameheight)
			{
				this.frameLayout.scrollTo(0, frameheight - bottom);
			}
			else {
				this.frameLayout.scrollTo(0, 0);
			}
			if (this.frameLayout.getVisibility() == 4)
				this.frameLayout.setVisibility(0);
			this.bgroup = true;
		}
		else if (this.frameLayout.getVisibility() != 4)
		{
			this.frameLayout.setVisibility(4);
			QLog.d("Test", "pos 4");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Runs only after the first draw and only under a FrameLayout parent, because the bar is
		// added to that parent.
		if ((this.isInit) && ((getParent() instanceof FrameLayout)))
		{
			FrameLayout parent = (FrameLayout)getParent();
			if (this.layout != parent)
			{
				this.layout = parent;
				this.frameLayout = null;
				this.fixedNode = null;
			}
			long p = getExpandableListPosition(firstVisibleItem);
			this.group = getPackedPositionGroup(p);
			if (this.group != -1)
			{
				// The bar is created once and stays hidden until iphoneLogic shows it.
				if (this.group < getExpandableListAdapter().getGroupCount())
					if (this.frameLayout == null)
					{
						this.fixedNode = getExpandableListAdapter().getGroupView(this.group, true, this.fixedNode, null);
						this.frameLayout = new FrameLayout(getContext());
						this.frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
						this.fixedNode.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
						this.fixedNode.setOnClickListener(this);
						this.frameLayout.addView(this.fixedNode);
						ImageView indicatorView = new ImageView(getContext());
						// groupIndicator is read here, so setGroupIndicator must run before the
						// bar is built for it to appear.
						indicatorView.setImageDrawable(this.groupIndicator);
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-2, -2);
						param.gravity = 16;
						param.leftMargin = 2;
						indicatorView.setLayoutParams(param);
						this.frameLayout.addView(indicatorView);
						this.layout.addView(this.frameLayout);
						this.frameLayout.setVisibility(4);
					}
			}
		}
		if (this.scrollListener != null)
			this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (this.scrollListener != null)
		{
			this.scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onClick(View v)
	{
		UICore.hapticFeedback(v);
		// Clicking the bar collapses the group recorded by the last onScroll and selects it.
		if ((this.group != -1) && (this.group < getExpandableListAdapter().getGroupCount()))
		{
			collapseGroup(this.group);
			setSelectedGroup(this.group);
		}
	}

	public void setGroupIndicator(Drawable groupIndicator, Drawable selectedGroupIndicator)
	{
		super.setGroupIndicator(groupIndicator);
		if (selectedGroupIndicator != null)
		{
			// This state is applied so that getCurrent() returns the matching drawable, which the
			// bar's indicator then shows.
			selectedGroupIndicator.setState(new int[] { 16842920 });
			this.groupIndicator = selectedGroupIndicator.getCurrent();
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l)
	{
		this.scrollListener = l;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter)
	{
		super.setAdapter(adapter);
		// The old bar is removed and cleared, so the next onScroll builds one from the new
		// adapter.
		if (this.layout != null)
			this.layout.removeView(this.frameLayout);
		this.fixedNode = null;
		this.frameLayout = null;
	}
}

/*
 * Replaces the platform options menu with a dialog at the bottom of the screen that shows the
 * menu's titled items as a four-column grid of icons and styled labels. Subclasses set two flags.
 * mNeedAddDefaultMenu makes the next menu creation build the dialog and inflate the default
 * entries. mNeedCreateMenu lets the platform menu open while no dialog exists. On each open,
 * titled items are copied into a shared list that the adapter and click listener both index by
 * position. A tap is passed to onOptionsItemSelected, and the built-in actions in
 * onDefaultItemSelected run when that returns false or the item is disabled.
 */
package com.tencent.q1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

public class QqMenuActivity extends SkinActivity
{
	
	/**
	 * Rebuilt on every menu open; grid position N maps to element N here.
	 */
	private Vector<MyMenuItem> mMenuItem=new Vector<MyMenuItem>();
	/**
	 * Built only by onCreateOptionsMenu while mNeedAddDefaultMenu is set, and reset to null by
	 * onMenuOpened when no titled items are found.
	 */
	private MenuDialog menudialog=null;
	private boolean mNeedCreateMenu=false;
	private boolean mNeedAddDefaultMenu=false;
	private Context mSkinContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so getView can look up the skin's menuTextStyle each time a cell is drawn.
		mSkinContext=getSkinContext();
	}
	
	public void SetIsNeedCreateMenu(boolean NeedCreateMenu)
	{
		mNeedCreateMenu=NeedCreateMenu;
	}
	public boolean GetIsNeedCreateMenu()
	{
		return mNeedCreateMenu;
	}

	public void SetIsNeedAddDefaultMenu(boolean NeedAddDefaultMenu)
	{
		mNeedAddDefaultMenu=NeedAddDefaultMenu;
	}
	/**
	 * 创建菜单菜单对话框
	 */
	private void CreateMenuDlg()
	{
		menudialog=new MenuDialog(this);
		// The menu key closes the open dialog; returning false still lets the dialog process the
		// key itself.
		menudialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_MENU)
				{
					dialog.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * 创建默认菜单
	 */
	private void InsertDefaultMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.defaultmenu, menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true keeps the menu enabled even when no dialog is built.
		if(menudialog==null && mNeedAddDefaultMenu) CreateMenuDlg();
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(mNeedAddDefaultMenu) InsertDefaultMenu(menu);
		// Cleared after the first inflation so later prepares do not add the default entries
		// again.
		mNeedAddDefaultMenu=false;
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A visible dialog is dismissed and shown again so its window is set up for the new
		// configuration.
		if(menudialog!=null && menudialog.isShowing())
		{
			menudialog.dismiss();
			menudialog.show();
		}
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// Returning true lets the platform open its own menu instead of the dialog.
		if(mNeedCreateMenu && menudialog==null)
		{
			return true;
		}else
		{
			mMenuItem.clear();
			for(int i=0;i<menu.size();i++){
				// Untitled items are skipped because getMenuTitle calls toString on the title.
				if(menu.getItem(i).getTitle()!=null)
					mMenuItem.add(new MyMenuItem(menu.getItem(i)));
			}
			// With nothing to show, the dialog is dropped and the platform menu is used; while
			// mNeedCreateMenu is set, later opens take the first branch.
			if(mMenuItem.size()==0)
			{
				menudialog=null;
				return true;
			}
			// show runs first because the dialog's onCreate creates menuGrid and madpter, and
			// setAdapter needs both; returning false stops the platform menu.
			showQqMenuDlg();	
			menudialog.setAdapter();
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private void showQqMenuDlg()
	{
		if(menudialog!=null)
		menudialog.show();
	}
		
	/**
	 * Dialog holding the grid, anchored bottom-center, that closes on outside touches, on the menu
	 * key, and on a tap on an item.
	 */
	public class MenuDialog extends AlertDialog{
		GridView menuGrid;
		private GridAdapter madpter=null;
		private Context mContext=null;
		
		protected MenuDialog(Context context) {
			super(context);
			mContext=context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        LayoutInflater inflater = LayoutInflater.from(QqMenuActivity.this);
	        View layout = inflater.inflate(R.layout.gridview_menu,null);
	        menuGrid=(GridView)layout.findViewById(R.id.grid);
	        getWindow().setContentView(layout);
	        WindowManager.LayoutParams WinLayout = getWindow().getAttributes();
	        WinLayout.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	        getWindow().setAttributes(WinLayout);
	        // The attributes object returned by getAttributes is changed in place, after
	        // setAttributes has already run.
	        getWindow().getAttributes().windowAnimations = R.style.qqmenudialog;
	        setCanceledOnTouchOutside(true);
	        madpter=new GridAdapter();
	        menuGrid.setFocusable(true);
	        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	        	@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	        	{
					// position indexes mMenuItem directly, as the adapter's
					// count is mMenuItem.size().
					cancel();
					// Stays true for a disabled item, so onDefaultItemSelected handles it without
					// calling onOptionsItemSelected.
					boolean needToOther=true;
					if(mMenuItem.get(position).getMenuItem().isEnabled())
					{
						needToOther=!QqMenuActivity.this.onOptionsItemSelected(mMenuItem.get(position).getMenuItem());
					}
					if(needToOther)
					onDefaultItemSelected(mMenuItem.get(position).getMenuItem());
				}
            });
	        menuGrid.setNumColumns(4);
			menuGrid.setSelector(R.drawable.menu_selectitem);	
		}
		/**
		 * Item ids that are not in the switch are ignored.
		 */
		private void onDefaultItemSelected(MenuItem item)
		{
			switch(item.getItemId())
			{
			case R.id.logout:
				UICore.getInstance().exitApp();
				break;
			case R.id.system_opt:
			{
				Intent sysOptIntent=new Intent(mContext, SettingManagerActivity.class);
				startActivity(sysOptIntent);
				break;
			}
			case R.id.help:
			{
				Intent helpIntent=new Intent(mContext, HelpActivity.class);
				startActivity(helpIntent);
				break;
			}
			case R.id.switch_accout:
				UICore.getInstance().switchAccout();
				break;
			}
		}
		
		public void setAdapter() {
			menuGrid.setAdapter(madpter);
		}
		
		
		/**
		 * Only an ACTION_DOWN outside the window cancels the dialog and reports the event as
		 * consumed.
		 */
		@Override
		public boolean onTouchEvent(android.view.MotionEvent event)
		{
			boolean cancel=false;
			if(event.getAction()==MotionEvent.ACTION_DOWN) 
			{
				if(isOutOfBounds(event)){
					cancel=true;
					cancel();
				}
			}
			return cancel;
		}
		private boolean isOutOfBounds(MotionEvent event){
			final int x=(int)event.getX();
			final int y=(int)event.getY();
			final View decor=getWindow().getDecorView();
			decor.invalidate();
			// For a decor 600 wide, x = -1 or x = 601 counts as outside, while x = 600 counts as
			// inside.
			return (x<0) || (y<0) || (x>decor.getWidth()+0) || y>decor.getHeight()+0;
		}

		
		private class GridAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// Reads the shared list, so the count follows the most recent onMenuOpened.
				return mMenuItem.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if(convertView==null){
					view=QqMenuActivity.this.getLayoutInflater().inflate(R.layout.item_menu, null);
				}else{
					view=convertView;
				}
				((ImageView)view.findViewById(R.id.item_image)).setImageDrawable(mMenuItem.get(position).getImgRes());
				// Looked up by name in the skin package, so each skin can style menu labels
				// differently.
				int menuStyle=mSkinContext.getResources().getIdentifier(
						"menuTextStyle",
						"style",
						mSkinContext.getPackageName());
				SpannableString ss = new SpannableString(mMenuItem.get(position).getMenuTitle());
				ss.setSpan(new TextAppearanceSpan(mSkinContext,menuStyle),
						0,
						mMenuItem.get(position).getMenuTitle().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)view.findViewById(R.id.item_text)).setText(ss);
				// 77 of 255 renders a disabled item's icon at about 30% opacity.
				if(!mMenuItem.get(position).getMenuItem().isEnabled()){
					((ImageView)view.findViewById(R.id.item_image)).setAlpha(77);
				}

				return view;
		 	}
			
		}
	}

	/**
	 * 封装MenuItem
	 *
	 */
	private class MyMenuItem
	{
		/**
		 * Wraps a platform MenuItem so the grid can read its title, icon and enabled state.
		 */
		private MenuItem mMenuItem;
		public MyMenuItem(MenuItem MenuItem)
		{
			mMenuItem=MenuItem;
		}
		public String getMenuTitle()
		{
			return mMenuItem.getTitle().toString();
		}
		public int getMenuId()
		{
			return mMenuItem.getItemId();
		}
		public Drawable getImgRes()
		{
			return mMenuItem.getIcon();
		}
		public MenuItem getMenuItem()
		{
			return mMenuItem;
		}
	}
}

/*
 * Drives a four-slot home-screen widget that shows the user's own name and status plus up to four
 * chosen buddies, and turns taps on it into activity launches. All state lives in static fields
 * shared with WidgetActivity: getInfo fills them from the running core and the preferences written
 * there, zeroInfo clears them, and onUpdate renders whatever they hold into one RemoteViews.
 * onReceive reads an integer "widget" extra to pick a command. It returns early for the tap
 * commands and otherwise falls through to dispatch the standard widget actions itself. Every tap
 * target is a broadcast back to this receiver carrying one of those codes.
 */
package com.tencent.q1;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.QQ;

import java.util.Vector;

public class Widget extends AppWidgetProvider{

	/**
	 * Cap on shown buddies; it sizes the four view-id arrays in onUpdate and the number of
	 * preference keys read by getSomeBuddies, so raising it needs matching layout ids.
	 */
	public final static int most = 4;
	
	/**
	 * Buddy records shown in the widget, in slot order; WidgetActivity edits this same Vector
	 * directly, and null means nothing is loaded.
	 */
	public static Vector buddy = null;
	public static long myuin = 0;
	public static int mystatus = 0;
	public static String myname = null;
	
	/**
	 * Set once onEnabled has run; command 3 refreshes data only after that.
	 */
	public static boolean enabled = false;
	
	/**
	 * Set by command 7 and cleared by a successful getInfo; while true, every head and the
	 * own-status icon are drawn in the grey/away form.
	 */
	public static boolean qqexited = false;
	
	public void onReceive(Context context, Intent intent) {
		// Command code chosen by the sender, 0 when absent. The extra is removed so the intent
		// handled below carries only the standard widget extras.
		final int broadCastToWidget = intent.getIntExtra("widget", 0);
		intent.removeExtra("widget");
		if(broadCastToWidget == 1){
			getInfo(context);//init info, including myuin
		}else if(broadCastToWidget == 2){
			// Commands 2, 5 and 6 come from the PendingIntents built in onUpdate; each opens a
			// screen when the core exists and is not offline, otherwise WidgetDialog, and returns
			// without redrawing.
			QQ qq = UICore.getCoreForWidget();
			// 20: offline
			if(qq !=null && qq.getSelfOnlineState() != 20){
				// The row's buddy uin, put in by onUpdate, is forwarded as the chat target.
				long uin = intent.getLongExtra("id", 0);
				Intent i = new Intent("android.intent.qq.action.send");
        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		i.putExtra("id", uin);
        		i.putExtra("type", 1);
        		context.startActivity(i);
			}else{
				Intent intent1 = new Intent(context,WidgetDialog.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent1);
			}
			return;
		}else if(broadCastToWidget == 3){
			if(!enabled)
				return;
			getInfo(context);
		}else if(broadCastToWidget == 4){
			
		}else if(broadCastToWidget == 5){
			QQ qq = UICore.getCoreForWidget();
			if(qq !=null && qq.getSelfOnlineState() != 20){
				Intent i = new Intent("android.intent.qq.action.send");
        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		// Id 0 here, unlike command 2, names no particular buddy.
        		i.putExtra("id", 0l);
        		i.putExtra("type", 1);
        		context.startActivity(i);
			}else{
				Intent intent1 = new Intent(context,WidgetDialog.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent1);
			}
			return;
		}else if(broadCastToWidget == 6){
			QQ qq = UICore.getCoreForWidget();
			if(qq !=null && qq.getSelfOnlineState() != 20){
				Intent i = new Intent(context,WidgetActivity.class);
        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		context.startActivity(i);
			}else{
				Intent intent1 = new Intent(context,WidgetDialog.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent1);
			}
			return;
		}else if(broadCastToWidget == 7){
			// No return here, so when this intent's action is the update action the widget is
			// redrawn below with the grey icons.
			qqexited = true;
		}
		
		// Commands 1, 3, 4 and 7 and plain system broadcasts reach here. Command 4, sent by
		// WidgetActivity after a selection change, does nothing above because that screen already
		// edited the static buddy list; this dispatch just redraws it.
		final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    // With explicit ids only those widget instances are updated; otherwise
                    // onUpdate gets nulls and updates every instance through the component name,
                    // which is where the id-less broadcasts from this app end up.
                    this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                }else{
                	this.onUpdate(context, null, null);
                }
            }else{
            	this.onUpdate(context, null, null);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                // Any deleted instance clears the shared state, even if other instances remain.
                this.onDeleted(context, new int[] { appWidgetId });
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            this.onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)){
            this.onDisabled(context);
        }
	}
	
	/**
	 * Copies self uin, status and name from the core and reloads the chosen buddies; if the core
	 * is null, every static keeps its previous value and qqexited is left as it was.
	 */
	public void getInfo(Context context){
		QQ qq = UICore.getCoreForWidget();
		if(qq != null){
			myuin = QQ.getSelfUin();
			mystatus = qq.getSelfOnlineState();
			myname = qq.getSelfName();
			buddy = getSomeBuddies(context,myuin);
			qqexited = false;
		}
	}
	
	public void zeroInfo(){
		myuin = 0;
		mystatus = 0;
		myname = null;
		buddy =null;
	}
	
	public void onEnabled(Context context){
		super.onEnabled(context);
		// Data is loaded here because command 3 is ignored until enabled is set.
		getInfo(context);
		enabled = true;
	}
	
	public void onDeleted(Context context, int[] appWidgetIds){
		super.onDeleted(context, appWidgetIds);
		zeroInfo();
	}
	
	public void onDisabled(Context context){
		super.onDisabled(context);
	}
	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int buddynum = buddy==null?0:buddy.size();
		
		RemoteViews updateViews = null;
        
        updateViews=new RemoteViews(context.getPackageName(), R.layout.widget_word_4);
        
		// Clamped to 0..most, so a longer list shows its first four; for example, 6 buddies give
		// num 4 and fill slots 0-3.
		int num = buddynum;
		if(num>=most)
			num = most;
		else if(num<0)
			num = 0;
		final int[] icon = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
		final int[] word = {R.id.word1, R.id.word2, R.id.word3, R.id.word4};
		final int[] newm = {R.id.newmessage1, R.id.newmessage2, R.id.newmessage3, R.id.newmessage4};
		final int[] word_2 = {R.id.word1_2, R.id.word2_2, R.id.word3_2, R.id.word4_2};
		
		
		final int[] item = {R.id.n1, R.id.n2, R.id.n3, R.id.n4};
		// Slot 0 has no divider; the 0 entry is never read because both loops test the index > 0
		// first.
		final int[] divide = {0, R.id.d2, R.id.d3, R.id.d4};
		
		final Bitmap bmpnewmessage = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_newmessage);
		final Bitmap bmptransparent = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_transparent);
		
		if(num>0){
			for(int i=0;i<num;i++){
				updateViews.setViewVisibility(item[i], View.VISIBLE);
				if(i>0)
					updateViews.setViewVisibility(divide[i], View.VISIBLE);
				
				// Element i is cast directly, so the list must hold BuddyRecord objects in slot
				// order. The head image index is getFace()/3+1, for example face 7 gives 7/3+1 =
				// 3, and the boolean passed is false in the grey states below.
				final BuddyRecord br = (BuddyRecord)buddy.elementAt(i);
				
				// 30 and 20: states shown with a grey head
				if(qqexited || br.getOnlineStatus() == 30 ||br.getOnlineStatus() == 20 || 
					mystatus == 30 || mystatus == 20)
					updateViews.setImageViewBitmap(icon[i], ResProvider.getHeadById(br.getFace()/3+1, false, br.getUin()));
				else
					updateViews.setImageViewBitmap(icon[i], ResProvider.getHeadById(br.getFace()/3+1, true, br.getUin()));
				
				updateViews.setTextViewText(word[i], br.getNickname());
				updateViews.setTextViewText(word_2[i], String.valueOf(br.getUin()));
				
				// Rows with unread messages get the new-message badge; others get a transparent
				// bitmap, so a badge from an earlier render is replaced.
				if(br.getUnreadMsgNum()>0)
					updateViews.setImageViewBitmap(newm[i], bmpnewmessage);
				else
					updateViews.setImageViewBitmap(newm[i], bmptransparent);
				
				Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent.setClassName("com.tencent.q1", "com.tencent.q1.Widget");
				intent.putExtra("widget", 2);
	        	intent.putExtra("id", br.getUin());
	        	intent.putExtra("type", 1);
	         	// Request code i keeps the four row PendingIntents distinct, since intents that
	         	// differ only in extras would otherwise match. FLAG_CANCEL_CURRENT replaces any
	         	// old one so the row carries the current uin. A tap comes back here as command 2.
	         	PendingIntent pchatintent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	         	updateViews.setOnClickPendingIntent(item[i], pchatintent);
			}
		}
		
		// Hides unused slots, for example num 1 hides slots 1-3 with their dividers, so buddies
		// removed since the last render disappear.
		for(int j=num;j<most; j++){
			updateViews.setViewVisibility(item[j], View.INVISIBLE);
			if(j>0)
				updateViews.setViewVisibility(divide[j],View.INVISIBLE);
		}
		// own status
		if(!qqexited && mystatus != 30 && mystatus != 20){
			// Status 10 and 40 pick the online and invisible icons; any other status outside 20
			// and 30 sets no icon and leaves the layout's own image.
			if(mystatus == 10)
				updateViews.setImageViewBitmap(R.id.my_status, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_online));
			else if(mystatus == 40)
				updateViews.setImageViewBitmap(R.id.my_status, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_invisible));
		}else
			updateViews.setImageViewBitmap(R.id.my_status, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_away));
		
		// A null name leaves the layout's text.
		if(myname!=null)
			updateViews.setTextViewText(R.id.my_name, myname);
		
		
        Intent buddyintent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        buddyintent.setClassName("com.tencent.q1", "com.tencent.q1.Widget");
        buddyintent.putExtra("widget", 5);
        // Fixed request codes 5 and 6 do not clash with the row codes 0-3.
        final PendingIntent pintent = PendingIntent.getBroadcast(context, 5, buddyintent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.my_qq, pintent);
		
		Intent myintent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        myintent.setClassName("com.tencent.q1", "com.tencent.q1.Widget");
        myintent.putExtra("widget", 6);
        final PendingIntent myint = PendingIntent.getBroadcast(context, 6, myintent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.my_add_delete, myint);
		
		// Non-null ids come with a non-null manager, since onReceive passes them together.
		if(appWidgetIds!=null){
			for(int i=0;i<appWidgetIds.length;i++)
				appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		}else if(appWidgetIds==null){
			final ComponentName thisWidget = new ComponentName(context, Widget.class);
			final AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, updateViews);
		}
	}
	
	public static Vector getSomeBuddies(Context c, long selfuin) {
		final Vector qqv = new Vector();
		final SharedPreferences pref = c.getSharedPreferences("qq"+String.valueOf(selfuin), Context.MODE_PRIVATE);
		// Counts every entry in the per-user file qq<uin>, which saveToBuddyAndPref writes as keys
		// "0", "1", ... holding uins; for example, 3 entries read keys 0-2, and 6 entries are
		// capped to keys 0-3.
		int size = pref.getAll().size();
		if(size>0){
			if(size>most)
				size = most;
			final long[] uins = new long[size];
			for(int i=0;i<size;i++)
				uins[i] = pref.getLong(String.valueOf(i), 0);
			final QQ qq = UICore.getCoreForWidget();
			// With no core the result is empty even when preferences exist; whatever
			// getBuddyRecordUseUin returns is added as it is.
			if(qq!=null){
				for(int j=0;j<size;j++)
					qqv.addElement(qq.getBuddyRecordUseUin(uins[j]));
			}
		}
		return qqv;
	}
	
	public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        Bitmap bitmap = null;
        // A null drawable falls back to the h001 resource; otherwise the drawable is rendered at
        // its intrinsic size onto a new ARGB_8888 bitmap.
        if(drawable==null)
        	return BitmapFactory.decodeResource(context.getResources(), R.drawable.h001);
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();
        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }
	
	public static boolean inBuddy(long longExtra) {
		boolean l = false;
		// Uin 0 or an unloaded list never matches. Otherwise a linear scan compares uins, so a
		// buddy counts as present even when it is a different record object.
		if(longExtra==0 || buddy==null)
			return l;
		
		final int size = buddy.size();
		for(int i=0;i<size;i++){
			final BuddyRecord bud = (BuddyRecord)buddy.elementAt(i);
			if(bud.getUin()==longExtra){
				l = true;
				break;
			}
		}
		
		return l;
	}

}

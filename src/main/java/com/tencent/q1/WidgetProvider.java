/*
 * Drives a home-screen app widget that shows the user's head image and online status, with text
 * and camera buttons that open QZonePublishMoodActivity. onUpdate builds one RemoteViews. It uses
 * the live core from UICore when there is one; otherwise it falls back to the stored default
 * account's face shown offline, and failing that to the app icon. The head launches
 * SplashActivity. The two buttons broadcast back to this provider with a "widget" extra of 20 or
 * 10. onReceive opens the mood activity directly when a core exists or a saved password is stored
 * for the default account, and otherwise starts login. Extra value 40 refreshes this widget and
 * the buddy Widget.
 */
package com.tencent.q1;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.tencent.gqq2010.core.im.GlobalData;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.UserData;
import com.tencent.qzone.QZonePublishMoodActivity;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Returns true when UICore's current context is a LoginActivity, HelpActivity or
     * LoginProcessActivity; a null context fails every instanceof test and gives false.
     */
    private boolean loginInterface() {
        Activity act = (Activity)UICore.getInstance().getCurContext();
        if(act instanceof LoginActivity || act instanceof HelpActivity || act instanceof LoginProcessActivity) {
            return true;
        }

        return false;
    }

    /**
     * Starting an activity from a receiver's non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
     * and RESET_TASK_IF_NEEDED makes it behave like a launcher tap that resumes an existing task.
     */
    private void startLogin(Context context) {
        Intent qqintent = new Intent(Intent.ACTION_MAIN);
        // app name: com.tencent.q1
        // app path: com.tencent.q1.SplashActivity
        qqintent.setClassName("com.tencent.q1", SplashActivity.class.getName());
        qqintent.addCategory(Intent.CATEGORY_LAUNCHER);
        qqintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        context.startActivity(qqintent);
    }

    /**
     * Reads the stored face for an account when no core is running, e.g. stored face 6 gives head
     * id 6/3+1 = 3. ResProvider is created with the resources before the lookup and its cache is
     * cleared afterwards; null means no stored info.
     */
    private Bitmap getSelfInfoFace(Context context, long uin) {
        Bitmap face = null;

        UserData.SelfInfo info = UserData.getUserFaceForWidget(context, uin);
        if(info != null) {
            ResProvider.createInstance(context.getResources());
            face = ResProvider.getHeadById(info.getFaceForWidget()/3 + 1, true, uin);

            ResProvider.cleanCache();
        }

        return face;
    }

    /**
     * Returns the stored password only when the account's save flag is set, otherwise null;
     * callers treat null or empty as "must log in".
     */
    private String getSelfInfoPwd(Context context, long uin) {
        String password = null;

        UserData.SelfInfo info = UserData.getUserFaceForWidget(context, uin);
        if(info != null && info.getSaveFlagForWidget()) {
            password = info.getPForWidget();
        }

        return password;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which reaches super.onReceive; the extra is removed first so
        // the intent handed to super no longer carries it.
        long widget = intent.getLongExtra("widget", 0);
        intent.removeExtra("widget");
        // Text button, whose broadcast is built in onUpdate with extra 20.
        if(widget == 20) {
        	// With a live core the activity is opened with CLEAR_TOP and tagged 200.
        	if(UICore.getCoreForWidget() != null) {
        		Intent photointent = new Intent(context, QZonePublishMoodActivity.class);
	        	photointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	photointent.putExtra("widget",200L);
	            context.startActivity(photointent);
        	} else {
        		// Without a core, the default account can go straight to the activity (tagged 201)
        		// only if a saved password exists; any other case falls through to startLogin.
        		long number = GlobalData.getDefaultUinForWidget(context);
        		if(number > 0) {
        			String pp = getSelfInfoPwd(context, number);
    	            if(pp != null && pp.length() > 0) {
    	            	Intent photointent = new Intent(context, QZonePublishMoodActivity.class);
    	            	photointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	            	photointent.putExtra("widget",201L);
    	            	context.startActivity(photointent);
        	            Log.v("wxw", "pp");
        	            return;
    	            }
        		}

    	        startLogin(context);
        	}
        } else if(widget == 10) {
        	if (UICore.getCoreForWidget() != null) {
        	    Intent photointent = new Intent(context, QZonePublishMoodActivity.class);
        	    photointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    photointent.putExtra("widget",100L);
        	    context.startActivity(photointent);
        	} else {
        		long number = GlobalData.getDefaultUinForWidget(context);
        		if(number > 0) {
        			String pp = getSelfInfoPwd(context, number);
    	            if(pp != null && pp.length() > 0) {
    	            	Intent photointent = new Intent(context, QZonePublishMoodActivity.class);
    	            	photointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            	photointent.putExtra("widget",101L);
    	            	context.startActivity(photointent);
        	            Log.v("wxw", "pp");
        	            return;
    	            }
        		}

    	        startLogin(context);
        	}
        } else if(widget == 40) {
                // update by click; the buddy widget takes the same updates, with a new snapshot
                onUpdate(context, null, null);
                // Null widget ids make each onUpdate push its views to all instances through a
                // ComponentName.
                Widget buddies = new Widget();
                buddies.getInfo(context);
                buddies.onUpdate(context, null, null);
        } else {
                // Broadcasts without a recognised extra, including the system's own update
                // broadcast, go to AppWidgetProvider, which dispatches them to onUpdate and the
                // other callbacks.
                super.onReceive(context, intent);
        }
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	// Stays true until some head bitmap has been placed, and then selects the app icon and offline
	// status as the fallback.
	boolean usesysface = true;
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        QQ qq = UICore.getCoreForWidget();
        long number = QQ.getSelfUin();
        if(qq != null && number > 0) {
            // Head id is face/3+1, e.g. getSelfFace() 0 gives head 1.
            Bitmap facebm = ResProvider.getHeadById(qq.getSelfFace()/3 + 1, true, number);
            updateViews.setImageViewBitmap(R.id.widget_head, facebm);

            // States 10, 30 and 40 get their own drawables; every other state shows offline.
            switch(qq.getSelfOnlineState()) {
            case 10:
                updateViews.setImageViewResource(R.id.widget_status, R.drawable.status_online);
                break;
            case 30:
                updateViews.setImageViewResource(R.id.widget_status, R.drawable.status_away);
                break;
            case 40:
                updateViews.setImageViewResource(R.id.widget_status, R.drawable.status_invisible);
                break;
            default:
                updateViews.setImageViewResource(R.id.widget_status, R.drawable.status_offline);
                break;
            }

            usesysface = false;
        } else if(qq == null) {
            number = GlobalData.getDefaultUinForWidget(context);
            if(number > 0) {
                Bitmap facebm = getSelfInfoFace(context, number);
                if (facebm != null) {
                    updateViews.setImageViewBitmap(R.id.widget_head, facebm);
                    // A stored account without a running core is not logged in, so it is always
                    // shown offline.
                    updateViews.setImageViewResource(R.id.widget_status, R.drawable.status_offline);
                    usesysface = false;
                }
            }
        }

        if(usesysface) {
            updateViews.setImageViewResource(R.id.widget_head, R.drawable.icon);
            updateViews.setImageViewResource(R.id.widget_status, R.drawable.status_offline);
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.tencent.q1", SplashActivity.class.getName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0);
        updateViews.setOnClickPendingIntent(R.id.widget_head, pendingintent);

        Intent textIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        textIntent.setClassName("com.tencent.q1", "com.tencent.q1.WidgetProvider");
        textIntent.putExtra("widget", 20L);
        // Distinct request codes 20 and 10 keep the two broadcasts as separate PendingIntents,
        // because intents that differ only in extras would otherwise match; FLAG_UPDATE_CURRENT
        // keeps the extra current.
        pendingintent = PendingIntent.getBroadcast(context, 20, textIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.widget_text, pendingintent);

        Intent cameraIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        cameraIntent.setClassName("com.tencent.q1", "com.tencent.q1.WidgetProvider");
        cameraIntent.putExtra("widget", 10L);
        pendingintent = PendingIntent.getBroadcast(context, 10, cameraIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.widget_camera, pendingintent);

        // Tell the AppWidgetManager to perform an update on the current app widget
        if(appWidgetIds != null){
	    for (int i = 0; i<appWidgetIds.length; i++) {
                appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
	    }
	} else if(appWidgetIds == null) {
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, updateViews);
	}
    }
}

/*
 * Builds the bottom button bars for QZone screens by pairing an array of icon resources with an
 * array of click listeners and passing both to ViewBarCreator.createBtnBar. Most buttons just post
 * a message code to the caller's Handler, so the screen that owns the handler decides what
 * happens. It also turns photo URLs between their large and small forms by swapping one letter
 * after the '?'. It shows an alert with up to two buttons and formats a reply count with a
 * localized suffix. All methods are static and keep no state.
 */
package com.tencent.qzone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.q1.R;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.QZoneTempData;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.util.ViewBarCreator;

public class QZoneUIUtil {

	/**
	 * Three buttons: back, reply and menu. Back runs the caller's listener, the reply slot gets an
	 * empty listener, and menu posts message 300 to the handler.
	 */
	public static ViewGroupBarFacade createBackBottom(Context context, final Handler handler,
			OnClickListener back) {
		// The icon order matches the listener array built below: back, reply, menu.
		int[] icons = { R.drawable.d_back, R.drawable.d_reply, R.drawable.d_menu };
		View.OnClickListener menu = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage takes a pooled Message bound to this handler. Sending it has the
				// same effect as sendEmptyMessage(300).
				Message m = handler.obtainMessage(300);
				handler.sendMessage(m);
			}
		};
		View.OnClickListener bottomListeners[] = { back, new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}, menu };
		ViewGroupBarFacade vf = ViewBarCreator.createBtnBar(context, R.drawable.bottom,
				icons, bottomListeners, Gravity.CENTER);
		return vf;
	}

	/**
	 * Same three icons as createBackBottom. Here back posts message 102, reply opens the given
	 * ReplyDialog and menu posts 300, so replyDialog must be non-null by the time reply is
	 * clicked.
	 */
	public static ViewGroupBarFacade createReplyBottom(Context context, final Handler handler,
			final ReplyDialog replyDialog) {
		int[] icons = { R.drawable.d_back, R.drawable.d_reply, R.drawable.d_menu };
		View.OnClickListener back = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = handler.obtainMessage(102);
				handler.sendMessage(m);
			}
		};
		View.OnClickListener menu = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = handler.obtainMessage(300);
				handler.sendMessage(m);
			}
		};
		View.OnClickListener replay= new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyDialog.show();
			}
		};
		View.OnClickListener bottomListeners[] = { back, replay, menu };
		ViewGroupBarFacade vf = ViewBarCreator.createBtnBar(context, R.drawable.bottom,
				icons, bottomListeners, Gravity.CENTER);
		return vf;
	}

	/**
	 * A single left-aligned back button that finishes the activity. The bar's views get the
	 * application context, while the listener keeps a reference to the activity.
	 */
	public static ViewGroupBarFacade CreateBackBtotom(final Activity aAct) {
		int[] icons = { R.drawable.d_back };
		View.OnClickListener back = new OnClickListener() {
			@Override
			public void onClick(View v) {
				aAct.finish();
			}
		};
		View.OnClickListener bottomListeners[] = { back };
		ViewGroupBarFacade vf = ViewBarCreator.createBtnBar(aAct.getApplicationContext(),
				R.drawable.bottom, icons, bottomListeners, Gravity.LEFT);
		return vf;
	}

	/**
	 * A two-button bar, back then menu, laid out with NO_GRAVITY. Back uses the caller's listener
	 * and menu posts 300.
	 */
	public static ViewGroupBarFacade CreateBackBtotom(Context context, final Handler handler,
			OnClickListener back) {
		int[] icons = { R.drawable.d_back, R.drawable.d_menu };

		View.OnClickListener bottomListeners[] = { back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = handler.obtainMessage(300);
				handler.sendMessage(m);
			}
		} };
		ViewGroupBarFacade vf = ViewBarCreator.createBtnBar(context, R.drawable.bottom, icons,
				bottomListeners, Gravity.NO_GRAVITY);
		return vf;
	}

	/**
	 * Icons are user center, homepage and menu. Before the bar is built, the four-slot listener
	 * array has only slot 3 filled. The user-center and app-center handlers are attached
	 * afterwards, directly on elements 0 and 2 through vf.getView.
	 */
	public static ViewGroupBarFacade createBottom(Context context, final Handler handler) {
		int[] icons = { R.drawable.d_usercenter, R.drawable.d_homepage, R.drawable.d_menu };
		View.OnClickListener menu = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = handler.obtainMessage(300);
				handler.sendMessage(m);
			}
		};
		View.OnClickListener bottomListeners[] = new View.OnClickListener[4];
		{
			bottomListeners[3] = menu;
		}
		ViewGroupBarFacade vf = ViewBarCreator.createBtnBar(context, R.drawable.bottom, icons,
				bottomListeners, Gravity.CENTER);

		View.OnClickListener personCenter = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the view-shift command for the feed list view on this handler, then resets
				// QZoneTempData.curFrame to 0.
				QZoneShiftViewCMD cmd = new QZoneShiftViewCMD(
						QZoneContant.QZONE_FEED_LIST_VIEW, handler);
				cmd.excute();
				QZoneTempData.curFrame = 0;
			}
		};
		View.OnClickListener appCenter = new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(QZoneContant.SHIFT_APPCENTER);
			}
		};
		vf.getView(0).getView().setOnClickListener(personCenter);
		vf.getView(2).getView().setOnClickListener(appCenter);
		return vf;

	}

	/**
	 * Splits at the first '?', keeps the part before it unchanged, and replaces the first 's' from
	 * the '?' onward with 'b'. For example, "pic?t=s&x=1" becomes "pic?t=b&x=1". Returns null when
	 * thumb is null or has no '?'.
	 */
	public static String getPhotoRealUrl(String thumb) {

		int index;
		String temp = null;
		if (thumb != null && (index = thumb.indexOf('?')) != -1) {

			StringBuffer targetUrl = new StringBuffer();
			targetUrl.append(thumb.substring(0, index));
			temp = thumb.substring(index, thumb.length()).replaceFirst("s", "b");
			targetUrl.append(temp);

			return targetUrl.toString();
		}
		return null;
	}

	/**
	 * The reverse of getPhotoRealUrl: only the first 'b' from the '?' onward becomes 's'. For
	 * example, "pic?t=b" becomes "pic?t=s", but "pic?bg=1&t=b" becomes "pic?sg=1&t=b".
	 */
	public static String getSmallPhotoUrl(String thumb) {

		int index;
		String temp = null;
		if (thumb != null && (index = thumb.indexOf('?')) != -1) {

			StringBuffer targetUrl = new StringBuffer();
			targetUrl.append(thumb.substring(0, index));
			temp = thumb.substring(index, thumb.length()).replaceFirst("b", "s");
			targetUrl.append(temp);

			return targetUrl.toString();
		}
		return null;
	}

	/**
	 * Builds the dialog, shows it at once and returns it already showing. buitton[0] goes on the
	 * positive button and buitton[1] on the negative one. Any further entries are ignored, an
	 * empty array gives no buttons, and a null array throws NullPointerException at length.
	 */
	public static AlertDialog showAlertDialog(Context context, String adTitle, String adMsg,
			int icon, DialogInterface.OnClickListener[] buitton) {

		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		builder = new AlertDialog.Builder(context);

		builder.setTitle(adTitle);
		builder.setMessage(adMsg);
		builder.setIcon(icon);

		int num = buitton.length;
		if (num > 0)
			builder.setPositiveButton(R.string.dialog_button_positive, buitton[0]);
		if (num > 1)

			builder.setNegativeButton(R.string.dialog_button_negative, buitton[1]);

		alertDialog = builder.create();

		alertDialog.show();

		return alertDialog;

	}
	
	/**
	 * Puts the number before the localized reply_number text, so 5 becomes "5" followed by that
	 * text.
	 */
	public static String getReplyString(Context context,int number) {
		return new StringBuilder().append(number).append((String) context.getResources().getText(R.string.reply_number)).toString();
	}

}

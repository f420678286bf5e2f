/*
 * Shows a list of app skins, with the built-in skin first and then one row per entry in the shared
 * skin list, and lets the user apply, install or download each one. Each row's state is worked out
 * again every time the row is drawn, from the installed package version and from the downloaded
 * APK file on external storage. A one-second self-reposting handler keeps the rows fresh, so an
 * install done outside the app shows up without any other trigger. Downloads go from a confirm
 * dialog to a background URL probe, then to a progress dialog, and end in an install prompt.
 * Static fields carry the chosen index, file path and size between these steps.
 */
package com.tencent.q1;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.q1.skindownload.DownloadHandler;
import com.tencent.q1.skindownload.DownloadProcessor;
import com.tencent.q1.skindownload.SkinDownLoad;
import com.tencent.q1.skindownload.SkinlistItem;
import com.tencent.q1.widget.QqDialog;
import com.tencent.q1.widget.QqProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ThemeSettingActivity extends QqActivity {

	public static final String TAG = ThemeSettingActivity.class
			.getSimpleName();

	/**
	 * Shared skin list that every step reads. List position p > 0 maps to index p - 1 here,
	 * because position 0 is the built-in skin.
	 */
	public static ArrayList<SkinlistItem> mySkinlistItems = null;

	/**
	 * Static, so the check for a stale skin config runs at most once per process, not once per
	 * activity instance.
	 */
	private static boolean isFirstStart = true;

	/**
	 * Row states. checkSkinState computes them, getView caches them in skinStates, and the click
	 * handler picks an action from them.
	 */
	private final static int SKIN_NEED_DOWNLOAD = 0;

	private final static int SKIN_NEED_INSTALL = 1;

	private final static int SKIN_INSTALLED = 2;

	private final static int SKIN_NEED_UP = 3;

	/**
	 * 判定两次检测皮肤列表的最小时间间隔,10天
	 */
	private final static long UPDATE_INTERVAL = 864000000;
	private static final String SKINTIMESTAMP = "skintimestamp";
	/**
	 * Static hand-off values for the download flow: target file path, display name, list index and
	 * size in KB. They are set before the progress dialog opens and read after it finishes.
	 */
	public static String dlFilePath = null;
	public static String dlAliasName = null;
	public static int dlIndex = -1;
	public static int dlSize = 0;

	private View.OnClickListener backLis = null;

	private final String downloadFilePath = Environment
			.getExternalStorageDirectory().getPath()
			+ "/Tencent/QQ/download";
	private ListAdapter madpter = null;

	private List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Indexed by list position - 1. An entry is filled only when getView draws that row, so a
	 * click reads the state from the row's last render.
	 */
	private int[] skinStates;

	private QqProgressDialog iDlDialog = null;

	/**
	 * Any message posted here, passed to the progress dialog in downloadApk, ends the download
	 * flow.
	 */
	private Handler iDlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ThemeSettingActivity.this.httpCmdFinished();
		}
	};

	/**
	 * Reads dlIndex again when OK is clicked, so the install uses whatever index is current at
	 * click time.
	 */
	public void httpCmdFinished() {
		if (iDlDialog != null) {
			iDlDialog.dismiss();
		}

		String dialogMessage_ = getString(
				R.string.confirm_install_skin_text,
				new Object[] { "\""
						+ mySkinlistItems.get(dlIndex).getAliasName() + "\"" });
		QqDialog installSkinDialog = new QqDialog(this,
				R.string.confirm_skin_install_title, 0,
				dialogMessage_,
				getResources().getText(R.string.install_skin_now).toString(),
				getResources().getText(R.string.install_skin_later).toString());
		installSkinDialog.show();
		installSkinDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InstallApk(dlIndex);
			}
		});
	}

	/**
	 * Reposts itself every 1000 ms, so the adapter is refreshed each second and checkSkinState
	 * runs again for visible rows. onDestroy removes what is pending to stop the cycle.
	 */
	Handler loop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loop.sendMessageDelayed(loop.obtainMessage(0), 1000);
			madpter.notifyDataSetChanged();
		}
	};

	/**
	 * With no skin list yet, this asks SkinDownLoad for it. Otherwise it rebuilds rows from the
	 * list it already has. A second getSkin(false, ...) call follows only on the process's first
	 * start and only when the config is stale.
	 */
	Handler hUpdateUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mySkinlistItems == null)
				SkinDownLoad.getInstance().getSkin(true, mHandler,
						ThemeSettingActivity.this);
			else
				addNewitemtoAdapter();
			if (isFirstStart && isNeedDownloadConfig()) {
				SkinDownLoad.getInstance().getSkin(false, mHandler,
						ThemeSettingActivity.this);
				isFirstStart = false;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loop.sendEmptyMessage(0);

		ListView body = new ListView(this);
		body.setCacheColorHint(0);

		// Makes sure the APK download folder exists before any state check or download looks for
		// files in it.
		File dir = new File(downloadFilePath + File.separator);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		madpter = new ListAdapter();
		body.setAdapter(madpter);
		body.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				UICore.hapticFeedback(view);

				String packgeName = getpackagename(position);

				// A click on the skin already in use does nothing. Position 0 is always installed,
				// so only the name check matters there.
				if (packgeName.equals(ThemeSettingActivity.this.getSkinName())
						&& (position == 0 || skinStates[position - 1] == SKIN_INSTALLED)) {
					// skin is already in use, nothing to do
				} else if (position == 0) {
					ThemeSettingActivity.this.setTheme(packgeName);
				} else {

					int i = position - 1; // position 0 is the built-in skin

					int state = skinStates[i];
					if (state == SKIN_INSTALLED) {
						ThemeSettingActivity.this.setTheme(packgeName);
					} else if (state == SKIN_NEED_INSTALL) {
						InstallApk(i);
					} else {
						performDownLoadSkin(i);
					}
				}
			}
		});

		// 1 is ListView.CHOICE_MODE_SINGLE, so one row shows as selected at a time.
		body.setChoiceMode(1);
		body.setItemsCanFocus(false);
		backLis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				ThemeSettingActivity.this.finish();
			}
		};

		View view = generateQqAppContent(-1,
				generateQqView_Title("皮肤设置"),
				-1, body,
				-1,
				generateQqView_BackBar(backLis));

		setContentView(view);

		hUpdateUI.sendEmptyMessage(0);
	}

	/**
	 * True when skinconfig.xml is missing from the app files dir, when no timestamp was ever saved
	 * (0), or when at least UPDATE_INTERVAL has passed since the saved time.
	 */
	private boolean isNeedDownloadConfig() {

		File configfile = new File(getFilesDir(), "skinconfig.xml");
		if (!configfile.exists())
			return true;

		long timestamp = getTimeStamp();
		long timepnow = System.currentTimeMillis();

		if ((timestamp == 0L) || (timepnow - timestamp >= UPDATE_INTERVAL)) {
			return true;
		}

		return false;
	}

	/**
	 * Saves the current time as the last config check. mHandler calls it after a list result when
	 * DownloadProcessor asks for it.
	 */
	public void setTimeStamp() {
		SharedPreferences localSharedPreferences = getSharedPreferences(
				"QQSharePrefs", 0);
		SharedPreferences.Editor editor = localSharedPreferences.edit();
		long timestamp = System.currentTimeMillis();
		editor.putLong(SKINTIMESTAMP, timestamp);
		editor.commit();
		return;
	}

	public long getTimeStamp() {
		SharedPreferences localSharedPreferences = getSharedPreferences(
				"QQSharePrefs", 0);
		return localSharedPreferences.getLong(SKINTIMESTAMP, 0L);
	}

	/**
	 * Adds row 0, the built-in skin, from this app's own resources. A resource lookup failure is
	 * swallowed and no row is added.
	 */
	private void initInstalledSkin() {
		try {
			addItem(
					getPackageManager()
							.getResourcesForApplication(getPackageName())
							.getDrawable(R.drawable.default_theme),
					"default",
					"深海之城",
					"default".equals(this.getSkinName()),
					R.drawable.themeinstall);

		} catch (PackageManager.NameNotFoundException nnfe) {
		} catch (Resources.NotFoundException nfe) {
		}
	}

	private String getpackagename(int index) {
		HashMap<String, Object> data = myData.get(index);
		return (String) data.get("name");
	}

	/**
	 * Takes a list position, not a skin list index. An installed package with versionCode 4 or
	 * higher counts as installed. A lower version counts as needing install if a matching APK is
	 * on disk, and as needing an update if not. A package that isn't installed at all is either
	 * ready to install or needs a download.
	 */
	private int checkSkinState(int index) {

		if (index == 0)
			return SKIN_INSTALLED;

		String packagename = getpackagename(index);

		PackageInfo packInfo = null;
		try {
			packInfo = this.getPackageManager().getPackageInfo(packagename, 0);

			if (packInfo != null) {
				if (4 <= packInfo.versionCode) {
					return SKIN_INSTALLED;
				} else if (checkApkDownLoaded(index - 1)) {
					return SKIN_NEED_INSTALL;
				} else {
					return SKIN_NEED_UP;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			if (checkApkDownLoaded(index - 1)) {
				return SKIN_NEED_INSTALL;
			} else {
				return SKIN_NEED_DOWNLOAD;
			}
		}

		if (checkApkDownLoaded(index - 1)) {
			return SKIN_NEED_INSTALL;
		}

		return SKIN_NEED_DOWNLOAD;
	}

	/**
	 * Takes a skin list index. It compares the file named by the last '/' segment of getFileName,
	 * for example "skins/blue.apk" becomes "blue.apk", against the item's size string parsed as a
	 * long. It also sets dlAliasName as a side effect.
	 */
	private boolean checkApkDownLoaded(int index) {
		if (mySkinlistItems == null) {
			return false;
		}

		if (index >= mySkinlistItems.size()) {
			return false;
		}

		dlAliasName = mySkinlistItems.get(index).getAliasName();

		String[] apkname = mySkinlistItems.get(index).getFileName().split("/");
		File apkfile = new File(downloadFilePath, apkname[apkname.length - 1]);
		return (apkfile.exists() && (apkfile.length() == Long.valueOf(
				mySkinlistItems.get(index).getSize()).longValue()));
	}

	/**
	 * Returns true when the file is already absent or when delete throws. Like checkApkDownLoaded,
	 * it also sets dlAliasName and dlFilePath.
	 */
	@Deprecated
	private boolean deleteDonwloadFile(int index) {
		if ((mySkinlistItems == null) || (index >= mySkinlistItems.size())) {
			return false;
		}
		String[] apkname = mySkinlistItems.get(index).getFileName().split("/");

		dlAliasName = mySkinlistItems.get(index).getAliasName();
		dlFilePath = downloadFilePath + File.separator
				+ apkname[apkname.length - 1];
		File apkfile = new File(downloadFilePath, apkname[apkname.length - 1]);
		if (!apkfile.exists()) {
			return true;
		} else {
			try {
				return apkfile.delete();
			} catch (Exception e) {
				return true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		madpter.notifyDataSetChanged();
	}

	/**
	 * Takes a skin list index. The URL probe runs on a new thread so network I/O stays off the UI
	 * thread. downloadApk is then posted back with runOnUiThread because it builds a dialog. A
	 * null URL, meaning every source failed, ends the flow without a message.
	 */
	private void performDownLoadSkin(final int index) {
		String dialogMessage_ = getString(R.string.confirm_skindownload_text,
				new Object[] { "\""
						+ mySkinlistItems.get(index).getAliasName() + "\"" });

		QqDialog DownLoadSkinDialog = new QqDialog(this,
				R.string.confirm_skindownload_title, 0,
				dialogMessage_,
				getResources().getText(R.string.confirm_skindownload_ok)
						.toString(),
				getResources().getText(R.string.cancel).toString());
		DownLoadSkinDialog.show();
		DownLoadSkinDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				// The download target sits on external storage, so without mounted media only an
				// info dialog is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String[] apkname = mySkinlistItems.get(index).getFileName()
							.split("/");
					dlIndex = index;
					dlFilePath = downloadFilePath + File.separator
							+ apkname[apkname.length - 1];
					new Thread() {
						@Override
						public void run() {
							final String urlstr = getAvailableApk(index);
							if (urlstr != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										downloadApk(urlstr);
									}
								});
							}
						}
					}.start();
				} else {
					Dialog infoDialog = (Dialog) new QqDialog(
							ThemeSettingActivity.this,
							R.string.dialog_info,
							2,
							getResources().getString(R.string.no_sdcard_tip),
							getString(R.string.button_ok), null);
					infoDialog.show();
				}
			}
		});
	}

	/**
	 * The retry button asks SkinDownLoad for the skin list again. It does not retry the single APK
	 * download.
	 */
	private void performDownloadSkinError() {
		QqDialog DownLoadSkinDialog = new QqDialog(this,
				R.string.confirm_skindownloaderror_title,
				2, getResources().getText(
						R.string.confirm_skindownloaderror_text).toString(),
				getResources().getText(
						R.string.confirm_skindownloaderror_try).toString(),
				getResources().getText(R.string.cancel).toString());
		DownLoadSkinDialog.show();
		DownLoadSkinDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				SkinDownLoad.getInstance().getSkin(false, mHandler,
						ThemeSettingActivity.this);
			}
		});
	}

	/**
	 * The progress dialog gets the URL and iDlHandler; once it posts to iDlHandler,
	 * httpCmdFinished runs. Cancel only sets the static QqProgressDialog.iIsCanceled flag.
	 */
	private void downloadApk(String apkpath) {

		String body = "正在下载" + "\"" + dlAliasName + "\"" + "皮肤" + "\n";

		iDlDialog = new QqProgressDialog(this, apkpath, iDlHandler,
				R.layout.qq_dialog_progress_content,
				R.string.confirm_skindownload_title, 0,
				body, "取消", null);

		iDlDialog.show();
		iDlDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 中止下载
				QqProgressDialog.iIsCanceled = true;
			}
		});
	}

	/**
	 * Hands the downloaded file to the system package installer through ACTION_VIEW with the APK
	 * MIME type. If the file is missing it does nothing.
	 */
	private void InstallApk(int index) {
		String[] apkname = mySkinlistItems.get(index).getFileName().split("/");
		File apkfile = new File(downloadFilePath, apkname[apkname.length - 1]);

		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			this.startActivity(i);
		}
	}

	/**
	 * Routes the request through the system default HTTP proxy only on a mobile network and only
	 * when both host and port are set. When no network is active, it is treated as mobile.
	 */
	private HttpURLConnection getConnect(String url) throws IOException {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) UICore
				.getInstance().getCurContext()
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo localNetworkInfo = localConnectivityManager
				.getActiveNetworkInfo();

		int networkType = ConnectivityManager.TYPE_MOBILE;
		if (localNetworkInfo != null) {
			networkType = localNetworkInfo.getType();
		} else {
			networkType = ConnectivityManager.TYPE_MOBILE;
		}

		String apn = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();

		HttpURLConnection conn = null;
		if (apn != null && port != -1
				&& networkType == ConnectivityManager.TYPE_MOBILE) {
			java.net.Proxy p = new java.net.Proxy(
					java.net.Proxy.Type.HTTP,
					new InetSocketAddress(apn, port)
					);
			conn = (HttpURLConnection) new URL(url).openConnection(p);
		} else {
			URL hostUrl = new URL(url);
			conn = (HttpURLConnection) hostUrl.openConnection();
		}
		return conn;
	}

	/**
	 * getFileURL holds base URLs separated by ';', and each one is tried in turn with the file
	 * name added. The first that doesn't throw wins, even if the response isn't 200. An exception
	 * sets the result to null and moves on, so if all fail the result is null. On a 200 response
	 * the content length is saved in KB for the progress dialog, for example 2,560,000 bytes gives
	 * 2500. The item's size is updated too, which makes checkApkDownLoaded compare against it.
	 */
	private String getAvailableApk(int index) {

		String apkUrl = "";
		if ((mySkinlistItems == null) || (index > mySkinlistItems.size())) {
			return apkUrl;
		}
		SkinlistItem skinitem = mySkinlistItems.get(index);
		String[] urls = skinitem.getFileURL().split(";");
		for (String url : urls) {
			try {

				apkUrl = url + skinitem.getFileName();

				HttpURLConnection ucon = getConnect(apkUrl);

				ucon.setConnectTimeout(15000);
				ucon.setRequestMethod("GET");
				ucon.setDoInput(true);

				if (ucon.getResponseCode() == 200) {
					int size = ucon.getContentLength();
					dlSize = size / 1024;
					DlHttpCmd.maxSize = dlSize;
					if (size > 0) {
						skinitem.setSize(size + "");
					}
				}

				ucon.connect();
				ucon.disconnect();
				break;
			} catch (Exception e) {
				apkUrl = null;
				continue;
			}

		}
		return apkUrl;

	}

	/**
	 * Rebuilds every row under the myData lock: row 0 first, then each list item in order. This
	 * order keeps the position - 1 mapping used by clicks and getView.
	 */
	private void addNewitemtoAdapter() {
		synchronized (myData) {
			myData.clear();
			initInstalledSkin();
			if (mySkinlistItems != null) {
				for (int i = 0; i < mySkinlistItems.size(); ++i) {
					addItem(
							new BitmapDrawable(mySkinlistItems.get(i)
									.getIconBitmap()),
							mySkinlistItems.get(i).getPackageName(),
							mySkinlistItems.get(i).getAliasName(),
							mySkinlistItems.get(i).getPackageName()
									.equals(this.getSkinName()),
							R.drawable.themedownload);
				}
			}
		}
		madpter.notifyDataSetChanged();
	}

	/**
	 * getView reads "img" and "skin", and getpackagename reads "name". The "isChecked" and
	 * "imageview" values are stored but getView doesn't read them.
	 */
	private void addItem(Drawable imgDrawable, String name, String skin,
			boolean isChecked, int imgbuttonResID) {
		HashMap<String, Object> entries = new HashMap<String, Object>();
		entries.put("img", imgDrawable);
		entries.put("name", name);
		entries.put("isChecked", isChecked);
		entries.put("skin", skin);
		entries.put("imageview", imgbuttonResID);
		myData.add(entries);
	}

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return myData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled, so both the radio button and the status icon are set visible first,
		 * and then hidden again per state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.qq_option_list_item_4, null);
			}

			ImageView imageView = (ImageView) v.findViewById(R.id.ImageView01);
			imageView
					.setImageDrawable((Drawable) myData.get(position).get("img"));
			// With the night skin in use, icons are drawn at half opacity (127 of 255).
			if ("qq.skin.night".equals(ThemeSettingActivity.this.getSkinName()))
				imageView.setAlpha(127);
			TextView nameView = (TextView) v.findViewById(R.id.TextView01);
			nameView.setText(myData.get(position).get("skin").toString());

			RadioButton radio = (RadioButton) v
					.findViewById(R.id.RadioButton01);

			ImageView img = (ImageView) v.findViewById(R.id.ImageView02);
			radio.setVisibility(View.VISIBLE);
			img.setVisibility(View.VISIBLE);

			radio.setButtonDrawable(R.drawable.qq_btn_radio);

			if (position == 0) {
				radio.setChecked(getSkinName().equals("default"));
				img.setVisibility(View.GONE);
			} else {
				int state = checkSkinState(position);
				switch (state) {
				case SKIN_NEED_DOWNLOAD:
					img.setImageResource(R.drawable.themedownload);
					radio.setVisibility(View.GONE);
					break;
				case SKIN_NEED_INSTALL:
					img.setImageResource(R.drawable.themeinstall);
					radio.setVisibility(View.GONE);
					break;
				case SKIN_INSTALLED:
					radio.setChecked(getSkinName().equals(
							mySkinlistItems.get(position - 1).getPackageName()));
					img.setVisibility(View.GONE);
					break;
				case SKIN_NEED_UP:
					img.setImageResource(R.drawable.themeup);
					radio.setVisibility(View.GONE);
					break;
				}
				// Allocates skinStates, or grows it with Arrays.copyOf, when the skin list is
				// larger than the array. Cached states are kept.
				if (skinStates == null) {
					skinStates = new int[mySkinlistItems.size()];
				} else if (skinStates.length < mySkinlistItems.size()) {
					skinStates = Arrays.copyOf(skinStates, mySkinlistItems.size());
				}
				skinStates[position - 1] = state;
			}
			return v;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loop.removeMessages(0);
	}

	/**
	 * What 2 does is rebuild the rows, first saving the timestamp if
	 * DownloadProcessor.needupdateTimeStamp is set. Both 3 and 5 show the error dialog with retry.
	 * 0 and 1 are ignored, and every other code goes to DownloadHandler.
	 */
	private final DownloadHandler mHandler = new DownloadHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (DownloadProcessor.needupdateTimeStamp) {
					setTimeStamp();
				}
				addNewitemtoAdapter();
				break;
			case 3:
				performDownloadSkinError();
				break;
			case 5:
				performDownloadSkinError();
				break;
			case 0:
			case 1:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
}

package com.tencent.q1;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.tencent.gqq2010.core.im.QQ;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class ResProvider {
	private static ResProvider ins;
	private static Resources res;
	private static Bitmap mGroupHead = null;
	private static Bitmap mScaledGroupHead = null;
	private static Bitmap mSysHead = null;
	private static Bitmap mScaledSysHead = null;

	private HashMap<Integer, Bitmap> headBitmap;
	private HashMap<Integer, Bitmap> headOfflineBitmap;
	private HashMap<Long, Bitmap> headCustomedBitmap;
	private HashMap<Long, Bitmap> headCustomedOfflineBitmap;
	private HashMap<String, android.graphics.drawable.BitmapDrawable> emoDrawable;
	boolean headInited;
	private StringBuffer headSb;

	public static final String customFaceDir = Environment
			.getExternalStorageDirectory().getPath() + "/.QQ/head/";

	public void freeBmpMap(HashMap<?, ?> map) {
		map.clear();
	}

	private void free() {
		freeBmpMap(headBitmap);
		freeBmpMap(headOfflineBitmap);
		headInited = false;
		freeBmpMap(headCustomedBitmap);
		freeBmpMap(headCustomedOfflineBitmap);
	}

	private static void freeStaticValues() {
		if (mGroupHead != null) {
			mGroupHead = null;
		}
		if (mScaledGroupHead != null) {
			mScaledGroupHead = null;
		}
		if (mSysHead != null) {
			mSysHead = null;
		}
		if (mScaledSysHead != null) {
			mScaledSysHead = null;
		}
	}

	public static void freeActivities() {
		Vector<SkinActivity> activites = SkinActivity.getActivities();
		if (activites != null) {
			for (SkinActivity act : activites) {
				synchronized (act) {
					if (act != null && !act.isAlive()) {
						act.free();
					}
				}
			}
		}
	}

	private ResProvider(Resources res) {
		this.headBitmap = new HashMap<Integer, Bitmap>();
		this.headOfflineBitmap = new HashMap<Integer, Bitmap>();
		this.headCustomedBitmap = new HashMap<Long, Bitmap>();
		this.headCustomedOfflineBitmap = new HashMap<Long, Bitmap>();
		this.emoDrawable = new HashMap<String, BitmapDrawable>();
		ResProvider.res = res;

		this.init();
	}

	public static void createInstance(Resources res) {
		if (ins == null) {
			ins = new ResProvider(res);
		}
	}

	public void init() {
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
				colorMatrix);
		paintForGray.setColorFilter(colorMatrixFilter);

		initHead();
		initOtherImg();
	}

	public static final Bitmap getHeadById(int ind, boolean online, long uin) {
		createInstance(res);
		if (uin > 0L) {
			if (online) {
				if (getIns().headCustomedBitmap.containsKey(uin))
					return getIns().headCustomedBitmap.get(uin);
			} else {
				if (getIns().headCustomedOfflineBitmap.containsKey(uin)) {
					return getIns().headCustomedOfflineBitmap.get(uin);
				}
			}
			String customFile = String.format("%s%d.png", customFaceDir, uin);
			Bitmap result = BitmapFactory.decodeFile(customFile);
			if (result != null) {
				HashMap<Long, Bitmap> bmpmap = online ? getIns().headCustomedBitmap
						: getIns().headCustomedOfflineBitmap;
				if (bmpmap.size() > 5) {
					bmpmap.clear();
				}
				bmpmap.put(uin, online ? result : getOfflineHead(result));
				return bmpmap.get(uin);
			}
		}
		if (!getIns().headInited) {
			getIns().initHead();
		}
		HashMap<Integer, Bitmap> headBitmap = online ? getIns().headBitmap
				: getIns().headOfflineBitmap;

		if ((ind < 0) || (ind > 138)) {
			ind = 0;
		}
		if (!headBitmap.containsKey(ind)) {
			// head drawables have consecutive resource ids, starting at the first head
			Bitmap temp = BitmapFactory.decodeResource(res, 2130837888
					+ ind - 1);
			if (!online)
				temp = getOfflineHead(temp);

			headBitmap.put(ind, temp);
		}
		return headBitmap.get(ind);
	}

	public static final Bitmap getGroupHead() {
		if (mGroupHead == null) {
			getIns();
			Bitmap result = BitmapFactory.decodeResource(res, R.drawable.group_head);
			mGroupHead = result;
		}
		return mGroupHead;
	}

	public static final Bitmap getScaledGroupHead() {
		if (mScaledGroupHead == null) {
			mScaledGroupHead = Bitmap.createScaledBitmap(getGroupHead(), 30, 30,
					false);
		}
		return mScaledGroupHead;
	}

	public static final Bitmap getSysHead() {
		if (mSysHead == null) {
			getIns();
			mSysHead = BitmapFactory.decodeResource(res, R.drawable.sysmsg);
		}
		return mSysHead;
	}

	public static final Bitmap getScaledSysHead() {
		if (mScaledSysHead == null) {
			mScaledSysHead = Bitmap.createScaledBitmap(getSysHead(), 30, 30,
					false);
		}
		return mScaledSysHead;
	}

	public static Bitmap getCommonBmp(int resId) {
		getIns();
		return BitmapFactory.decodeResource(res, resId);
	}

	private String formatHeadID(int id) {
		headSb.setLength(0);
		headSb.append("h");

		if ((id > 0) && (id <= 138)) {
			headSb.append(String.format("%03d", new Object[] { Integer.valueOf(id) }));
		} else
			headSb.append("001");

		return headSb.toString();
	}

	public static Bitmap getOfflineHead_old(Bitmap temp1) {
		Bitmap temp = temp1.copy(Bitmap.Config.ARGB_8888, true);

		int stride = temp.getWidth();
		int[] data = new int[stride];
		for (int i = 0; i < temp.getHeight(); i++) {
			temp.getPixels(data, 0, stride, 0, i, stride, 1);
			for (int j = 0; j < stride; j++) {
				int a = data[j] & 0xFF000000;
				int r = (data[j] >> 16) & 0xFF;
				int g = (data[j] >> 8) & 0xFF;
				int b = data[j] & 0xFF;
				byte gray = (byte) ((r * 38 + g * 75 + b * 15) >> 7);

				data[j] = 65793 * gray | a;
			}
			temp.setPixels(data, 0, stride, 0, i, stride, 1);
		}
		return temp;
	}

	static Paint paintForGray = new Paint();

	public static Bitmap getOfflineHead(Bitmap temp1) {
		Bitmap bitmap = temp1.copy(Bitmap.Config.ARGB_8888, true);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap grayImg = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(grayImg);
			canvas.drawBitmap(bitmap, 0, 0, paintForGray);
		} catch (Exception e) {
		}

		return grayImg;
	}
	private void initHead() {
		headInited = true;
		Bitmap temp = BitmapFactory.decodeResource(res, R.drawable.h001);
		headBitmap.put(Integer.valueOf(0), temp);

		headOfflineBitmap.put(Integer.valueOf(0), getOfflineHead(temp));
	}

	private void initOtherImg() {
	}

	private static ResProvider getIns() {
		if (ins == null) {
			createInstance(QQ.getContext().getResources());
		}
		return ins;
	}

	public static void cleanCache() {
		freeStaticValues();
		if (ins != null) {
			ins.free();
		}
		ins = null;
		freeActivities();
		System.gc();
	}
	
	public static void deleteHeadByuin(long uin, boolean deleteFile) {
		getIns().headCustomedBitmap.remove(uin);
		getIns().headCustomedOfflineBitmap.remove(uin);
		if (deleteFile) {
			String customFile = String.format("%s%d.png", customFaceDir, uin);
			File file = new File(customFile);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public static boolean isContainsHead(int ind, long uin) {
		createInstance(res);
		if (!getIns().headInited)
			getIns().initHead();
		boolean b = false;
		if ((getIns().headBitmap.containsKey(ind)) || (getIns().headOfflineBitmap.containsKey(ind))) {
			b = true;
		} else if ((getIns().headCustomedBitmap.containsKey(uin)) || (getIns().headCustomedOfflineBitmap.containsKey(uin))) {
			b = true;
		} else {
			String customFile = String.format("%s%d.png",
					new Object[] { customFaceDir, Long.valueOf(uin) });
			Bitmap result = BitmapFactory.decodeFile(customFile);
			if (result != null) {
				getIns().headCustomedBitmap.put(Long.valueOf(uin), result);
				getIns().headCustomedOfflineBitmap.put(
						Long.valueOf(uin), getOfflineHead(result));
				b = true;
			}
		}
		return b;
	}
}

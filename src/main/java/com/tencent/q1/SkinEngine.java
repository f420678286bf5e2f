/*
 * Skin manager for one activity, holding the skin package name read from shared preferences when
 * it is built. startEngine creates a Resources subclass that looks up each drawable by file name
 * in the installed skin package and falls back to the app's own resources. It also sets the window
 * background, cropping the skin's background image to the screen and caching it as a JPEG per skin
 * and orientation. Finally it registers a receiver that removes those cached files and resets the
 * preference when a package is uninstalled. All contact with the host goes through SkinListener.
 * Call order is constructor, startEngine, and then unRegisterSkinReceiver when the host is torn
 * down.
 */
package com.tencent.q1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;

import com.tencent.graphics.GIFDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 
 * 皮肤设置管理引擎。
 * 
 */
public class SkinEngine
{
    public static final String SKIN_DEFAULT = "default";
    private static final String KEY_SKIN = "skin";

    /**
     * Callbacks the engine needs from its host activity.
     */
    public interface SkinListener
    {
        public void setInflaterFactory(LayoutInflater.Factory factory);

        public Activity getActivity();

        public void restartActivity();

        public void performWindowBg(Drawable drawable);

        public boolean isSetBg();

        public void registerSkinReceiver(BroadcastReceiver skinReceiver, IntentFilter filter);

        public void unRegisterSkinReceiver(BroadcastReceiver skinReceiver);
    }

    /**
     * Forwards to a weakly held listener. Once the referent is collected, each call does nothing,
     * and getActivity and isSetBg return null and false.
     */
    public static class WeakSkinListener implements SkinListener
    {
        private Reference<SkinListener> ref;

        public WeakSkinListener(SkinListener l)
        {
            this.ref = new WeakReference<SkinEngine.SkinListener>(l);
        }

        public Activity getActivity()
        {
            if (ref == null)
                return null;
            SkinListener l = ref.get();
            return l == null ? null : l.getActivity();
        }

        public boolean isSetBg()
        {
            if (ref == null)
                return false;
            SkinListener l = ref.get();
            return l == null ? false : l.isSetBg();
        }

        public void performWindowBg(Drawable drawable)
        {
            if (ref == null)
                return;
            SkinListener l = ref.get();
            if (l != null)
                l.performWindowBg(drawable);
        }

        public void restartActivity()
        {
            if (ref == null)
                return;
            SkinListener l = ref.get();
            if (l != null)
                l.restartActivity();
        }

        public void setInflaterFactory(LayoutInflater.Factory factory)
        {
            if (ref == null)
                return;
            SkinListener l = ref.get();
            if (l != null)
                l.setInflaterFactory(factory);
        }

        protected void finalize() throws Throwable
        {
            super.finalize();

        };

        public void registerSkinReceiver(BroadcastReceiver skinReceiver, IntentFilter filter)
        {
            if (ref == null)
                return;
            SkinListener l = ref.get();
            if (l != null)
                l.registerSkinReceiver(skinReceiver, filter);
        };

        public void unRegisterSkinReceiver(BroadcastReceiver skinReceiver)
        {
            if (ref == null)
                return;
            SkinListener l = ref.get();
            if (l != null)
                l.unRegisterSkinReceiver(skinReceiver);
        }
    }

    private SkinResource skinRes;
    private WeakSkinListener listener;
    private String currentSkin;
    private SkinPackageDetectReceiver receiver;

    /**
     * 
     * @param listener
     *            弱引用监听器
     */
    public SkinEngine(WeakSkinListener listener)
    {
        this.listener = listener;
        // The skin is fixed for this engine's lifetime; later preference changes are picked up
        // only through checkCurrentSkin and a restart.
        this.currentSkin = listener.getActivity().getSharedPreferences("QQSharePrefs", 0).getString(KEY_SKIN, SKIN_DEFAULT);

    }

    /**
     * 
     * 启动皮肤引擎。针对每个Activity都应调用。
     */
    public void startEngine()
    {
        // For the default skin no remote resources are attached, so SkinResource.getDrawable skips
        // the skin lookup.
        skinRes = new SkinResource();
        if (!currentSkin.equals(SKIN_DEFAULT)){
            try
            {
                // If the skin package is not installed, this throws before the inflater factory is
                // set, and the preference and currentSkin fall back to the default.
                skinRes.setRemoteResource(listener.getActivity().getPackageManager().getResourcesForApplication(currentSkin));
                listener.setInflaterFactory(new SkinFactory(currentSkin));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                restoreDefaultSkin();
            }
            if (null == skinRes)
            {
                SharedPreferences settings = listener.getActivity().getSharedPreferences("QQSharePrefs", 0);
                SharedPreferences.Editor e = settings.edit();
                e.putString(KEY_SKIN, SKIN_DEFAULT);
                e.commit();
            }
        }
        // Runs after the remote resources are attached, so a skinned background can come from the
        // skin package.
        resetWindowBg();
        receiver = new SkinPackageDetectReceiver();
        IntentFilter filter = new IntentFilter();
        // Removal broadcasts carry a package: URI, and the filter needs the matching data scheme
        // to receive them.
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        listener.registerSkinReceiver(receiver, filter);
    }

    /**
     * 解除内部包接收。要调用
     */
    public void unRegisterSkinReceiver()
    {
        // Unregisters the receiver created in startEngine, so it must come after that call.
        listener.unRegisterSkinReceiver(receiver);
    }

    /**
     * 获取窗口背景
     */
    public Drawable getWindowBg()
    {
        Drawable drawable;

        // For the default skin there are no remote resources, so the background comes straight
        // from the app's resources.
        if (isDefaultSkin())
            drawable = (isHdpiScreen() ? listener.getActivity().getResources().getDrawable(R.drawable.default_bg_hdpi) : listener.getActivity().getResources().getDrawable(R.drawable.default_bg));
        else
        {
        	// Cache name example: skin a.b.skin in landscape gives a_b_skin_v.jpg in the files
        	// directory, and portrait gives a_b_skin.jpg; the removal receiver deletes files by
        	// this same dotted-to-underscore prefix.
        	String x=(getOrientation() == Configuration.ORIENTATION_PORTRAIT ? ""
                : "_v");
            final String bgFileName = currentSkin.replace(".", "_") + x
                    + ".jpg";
            final String bgFilePath = listener.getActivity().getFilesDir().getAbsolutePath() + File.separatorChar + bgFileName;
            final File bgFile = new File(bgFilePath);
            if (bgFile.exists())
            {
                drawable = Drawable.createFromPath(bgFilePath);
            }
            else
            {
                // Resolved through SkinResource, so the skin's own default_bg is used when the
                // skin package has one.
                Drawable dw = getSkinResource().getDrawable(R.drawable.default_bg);
                if (dw == null)
                    return null;
                Bitmap b=((BitmapDrawable) dw).getBitmap();
                // The cropped copy is written to bgFilePath and then read back, so later calls for
                // the same skin and orientation take the fast branch above.
                cuteImage(b,bgFilePath);
                drawable = new BitmapDrawable(bgFilePath);
            }
        }

        return drawable;
    }
    /**
     * Crops the source to the screen size measured at the display density, then scales it by
     * 160/density. Example: density 240 on a 480x800 screen gives a 720x1200 crop, each side
     * clamped to the bitmap, scaled back to 480x800. I/O errors are printed rather than thrown.
     */
    private void cuteImage(Bitmap src,String filePath){
    	
    	DisplayMetrics dm = new DisplayMetrics();
    	listener.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int density=getDensity(dm);
    	Log.d("SkinEngine","density:"+density);
    	int screenWidth=dm.widthPixels;
    	int screenHeight=dm.heightPixels;
    	int width=src.getWidth();
    	int height=src.getHeight();
    	float xContent=(float)160/(float)density;
    	float yContent=(float)160/(float)density;
    	Matrix matrix = new Matrix(); 
    	matrix.postScale(xContent,yContent);
    	// The crop is anchored to the right edge; when the image is narrower than the crop width
    	// it starts at zero.
    	int xStart=(width-(screenWidth*density/160));
    	if(xStart<0){
    		xStart=0;
    	}
    	int xWidth=(screenWidth*density/160);
    	if(xWidth>width){
    		xWidth=width;
    	}
    	int xHeight=(screenHeight*density/160);
    	if(xHeight>height){
    		xHeight=height;
    	}
    	//组装一个bitmap
    	 Bitmap newBitmap = Bitmap.createBitmap(src,xStart,0,xWidth,
    	 xHeight,matrix,true);
    	 try {
    		 	File file=new File(filePath);
    		 	if(!file.exists()){
    		 		file.createNewFile();
    		 	}
    		    OutputStream os = new FileOutputStream(filePath);
    		    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);   // 将Bitmap压缩成JPEG编码，质量为100%存储  
    		    os.flush();
    		    os.close();
    		    // The scaled copy is recycled once it is written; the caller loads the background
    		    // from the file.
    		    newBitmap.recycle();
    		    
    	 } catch (FileNotFoundException e) {
    		    e.printStackTrace();
    	 } catch (IOException e) {
    		    e.printStackTrace();
    	 }  
    }

    protected boolean isDefaultSkin()
    {
        return SKIN_DEFAULT.equals(getCurrentSkin());
    }

    /**
     * Static, so the display size is measured once and shared by every engine.
     */
    private static int cachedHeight = -1;
    private static int cachedWidth = -1;

    protected boolean isHdpiScreen()
    {
        if (cachedHeight < 0 || cachedWidth < 0)
        {
            Display diaplay = listener.getActivity().getWindowManager().getDefaultDisplay();
            cachedHeight = diaplay.getHeight();
            cachedWidth = diaplay.getWidth();
        }
        // Example: a 480x800 display counts as hdpi because one side exceeds 500, while 320x480
        // does not.
        return cachedHeight > 500 || cachedWidth > 500;
    }

    public int getOrientation()
    {
        return listener.getActivity().getResources().getConfiguration().orientation;
    }

    public void resetWindowBg()
    {
        try
        {
            if (listener.isSetBg())
            {
                Drawable backGround = getWindowBg();
                listener.performWindowBg(backGround);
                if (null != backGround)
                {
                    backGround.setCallback(null);
                }
            }
            else
                listener.performWindowBg(null);
        } catch (Error e){
        	
        }
    }

    public String getCurrentSkin()
    {
        return currentSkin;
    }

    /**
     * 获取皮肤上下文
     */
    public Context getSkinContext()
    {
        Context ctx;
        try
        {
            // Reads the preference again instead of using currentSkin, so after setTheme this can
            // already name the new skin before the restart. If no package with that name is
            // installed, the activity itself is returned.
            String skin = listener.getActivity().getSharedPreferences("QQSharePrefs", 0).getString("skin", "default");
            ctx = listener.getActivity().createPackageContext(skin, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ctx = listener.getActivity();
        }
        return ctx;
    }

    /**
     * 设置主题
     */
    public void setTheme(String packageName)
    {
        SharedPreferences settings = listener.getActivity().getSharedPreferences("QQSharePrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        // The skin_changed flag is set together with the new name, and the restarted activity's
        // engine reads that name in its constructor.
        editor.putString(KEY_SKIN, packageName);
        editor.putBoolean("skin_changed", true);
        editor.commit();
        listener.restartActivity();
    }

    /**
     * 检查皮肤是否一致
     */
    public void checkCurrentSkin()
    {
        String skin = listener.getActivity().getSharedPreferences("QQSharePrefs", 0).getString(KEY_SKIN, SKIN_DEFAULT);
        // A mismatch means another screen changed the skin while this one was in the background,
        // so this one restarts to match.
        if (!skin.equals(getCurrentSkin()))
        {
            listener.restartActivity();
        }
    }

    private void restoreDefaultSkin()
    {
        SharedPreferences settings = listener.getActivity().getSharedPreferences("QQSharePrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_SKIN, SKIN_DEFAULT);
        editor.commit();

        // Also resets the in-memory name so isDefaultSkin and later lookups treat this engine as
        // default.
        currentSkin = SKIN_DEFAULT;
    }

    public Resources getSkinResource()
    {
        return skinRes;
    }

    /************************************* 内部类，皮肤包卸载接收 ****************************************/
    /**
     * 皮肤包删除接收
     * 
     * 
     */
    private class SkinPackageDetectReceiver extends BroadcastReceiver
    {
        static final String PREFIX_SKIN_NAME = "qq.skin";

        /**
         * Every removal deletes cached background files whose names start with the removed package
         * name with its dots turned into underscores. Only when that package carries the skin
         * prefix and is the stored skin are the preference reset and the tip screen shown.
         */
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
            {
                Uri data = intent.getData();
                String ssp = data.getEncodedSchemeSpecificPart();
                // 匹配文件
                final String prefix = ssp.replace(".", "_");
                final String FilePath = listener.getActivity().getFilesDir().getAbsolutePath();
                File dir = new File(FilePath);
                File[] files = dir.listFiles();
                for (File f : files)
                {
                    if (f.getName().startsWith(prefix))
                        f.delete();
                }
                // 如果卸载皮肤通知
                if (ssp.startsWith(PREFIX_SKIN_NAME))
                {
                    SharedPreferences settings = context.getSharedPreferences("QQSharePrefs", 0);
                    String currentSkin = settings.getString(KEY_SKIN, SKIN_DEFAULT);
                    // The comparison ignores case, so the stored name matches regardless of letter
                    // case.
                    if (currentSkin.equalsIgnoreCase(ssp))
                    {
                        settings.edit().putBoolean("skin_changed", true).putString(KEY_SKIN, SKIN_DEFAULT).commit();
                            Intent transparentIntent = new Intent(context, UsingSkinUninstallTipActivity.class);
                            context.startActivity(transparentIntent);
                    }
                }
            }
        }
    }

    /************************************* 内部类，皮肤资源包封装类 *************************************/
    /**
     * 皮肤合并资源包
     * 
     */
    private class SkinResource extends Resources
    {
        /**
         * Stays null for the default skin; getDrawable reaches it only when the skin is not the
         * default.
         */
        private Resources remoteRes;
        private final Resources baseRes;
        /**
         * Keyed by resource id, local or remote, and holds the GIFs weakly, so one still in use is
         * shared and an unused one can be collected.
         */
        private final HashMap<Integer, WeakReference<GIFDrawable>> gifCache = new HashMap<Integer, WeakReference<GIFDrawable>>();

        public SkinResource()
        {
            // Built from the base context's assets, metrics and configuration so that local
            // lookups through super behave like the app's own resources.
            super(listener.getActivity().getBaseContext().getResources().getAssets(), listener.getActivity().getBaseContext().getResources().getDisplayMetrics(), listener
                    .getActivity().getBaseContext().getResources().getConfiguration());
            
            baseRes = listener.getActivity().getBaseContext().getResources();
        }

        public void setRemoteResource(Resources remote)
        {
            this.remoteRes = remote;
        }

        @Override
        public Drawable getDrawable(int id) throws NotFoundException
        {
        	Drawable drawable;

            if (gifCache.containsKey(id))
            {
                GIFDrawable gif = gifCache.get(id).get();
                if (null != gif)
                {
                    return gif;
                }
            }
            if (!isDefaultSkin())
            {
                try
                {
                    // Example: a local path such as res/drawable-hdpi/icon.9.png gives icon.9,
                    // which becomes icon after the .9 is stripped, and that name is then looked up
                    // as a drawable in the skin package. A path with no slash past the first
                    // character is skipped.
                    String file = baseRes.getString(id);
                    int start = file.lastIndexOf('/');
                    int end = file.lastIndexOf('.');
                    if (end > start && start > 0)
                    {
                        String drawableName = file.substring(start + 1, end);
                        // 9.png的名字过滤
                        drawableName = drawableName.endsWith(".9") ? drawableName.substring(0, drawableName.length() - 2) : drawableName;
                        // getIdentifier returns 0 when the skin lacks the drawable, which falls
                        // through to the local resource.
                        int remotId = remoteRes.getIdentifier(drawableName, "drawable", currentSkin);
                        if (remotId > 0)
                        {
                            if (gifCache.containsKey(remotId))
                            {
                                GIFDrawable gif = gifCache.get(remotId).get();
                                if (null != gif)
                                {
                                    return gif;
                                }
                            }
                            // The GIF test uses the local file name, so the skin's replacement is
                            // decoded as a GIF whenever the app's original is one.
                            if (file.endsWith(".gif"))
                            {
                                GIFDrawable gif = new GIFDrawable(remoteRes.openRawResource(remotId));
                                gifCache.put(remotId, new WeakReference<GIFDrawable>(gif));
                                return gif;
                            }
                            return remoteRes.getDrawable(remotId);
                        }
                    }
                }catch (Exception e){
                
                }
            }
            // Local path: GIFs are decoded and cached the same way, and anything else comes from
            // super, with any Throwable producing null.
            if(getString(id).endsWith(".gif")){
             	GIFDrawable gif = new GIFDrawable(openRawResource(id));
                gifCache.put(id, new WeakReference<GIFDrawable>(gif));
                drawable = gif;
            }
            else
            {
            	drawable = null;
    			try {
    				drawable = super.getDrawable(id);
    			} catch (Throwable e) {
    			}
            }

            return drawable;
        }

    }

    /**
     * Refreshes the metrics from the display and reads densityDpi by reflection. If the field is
     * missing or unreadable, the default of 160 is returned, which makes the crop scale in
     * cuteImage exactly 1.
     */
    private int getDensity(DisplayMetrics dm)
    {
        int result = DisplayMetrics.DENSITY_DEFAULT; //160
        try
        {
        	 listener.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Field fld = Class.forName(DisplayMetrics.class.getName()).getField("densityDpi");
            Object obj = fld.get(dm);
            if (obj != null)
            {
                result = ((Integer) obj).intValue();
            }
        }
        catch (ClassNotFoundException e)
        {
        }
        catch (SecurityException e)
        {
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        return result;
    }
    protected void finalize() throws Throwable
    {
        super.finalize();

    };
}

/*
 * Restyles views as a layout is inflated, drawing replacement drawables, colours and sizes from a
 * separately installed skin package. onCreateView creates each view itself. It lazily loads the
 * skin package's Resources and, when needed, parses its styles XML into the static styles cache.
 * It then applies default-theme styles by widget type (injectSystemStyle), followed by the
 * layout's own style and drawable attributes (injectXMLStyle), both ending in findStyleToInject or
 * getNewDrawable. If the skin package cannot be found, every call returns null, so the inflater
 * builds views normally and nothing is restyled.
 */
package com.tencent.q1;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.q1.ui.MessageListView;
import com.tencent.q1.widget.IphoneTreeView;
import com.tencent.q1.widget.WidgetUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 换肤
 * 
 * 由于这里是用了Factory机制，所以本身不需要经过context的Resource，而是需要拿到context后，
 * 灵活的使用自己需要的Resource。目前在OnCreate中是与context无关的
 */
public class SkinFactory implements LayoutInflater.Factory {
	
	// style缓存
	private static HashMap<String, HashMap<String, Object>> styles;   
	
	// 资源
	private Resources remoteRes;
	
	// 环境
	private Context context;
	
	// 皮肤的包名
	private final String currentSkin;
	
	/**
	 * Key of the style map whose items map "android:xxxStyle" keys and local style names to skin
	 * style names.
	 */
	private static final String DEFAULT_THEME = "QQThemeDefault";
	
	/**
	 * Packages tried, in order, for unqualified tag names; also used to strip package names and to
	 * recognise a platform superclass of a custom view.
	 */
	private static final String[] sClassPrefixList = {
        "android.widget.",
        "android.webkit.",
        "android.view."
	};
	
	/**
	 * packetName is the skin's package name, used both to load its Resources and to resolve
	 * identifiers inside it.
	 */
	public SkinFactory(String packetName) {
		this.currentSkin = packetName;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Skin resources load once per factory instance, on the first inflated view. The static
		// styles cache is rebuilt only when empty or when the "skin_changed" preference is set,
		// and the flag is then cleared so later factories reuse the cache.
		if (remoteRes == null) {
			try {
				remoteRes = context.getPackageManager()
						.getResourcesForApplication(currentSkin);
				SharedPreferences settings = context.getSharedPreferences("QQSharePrefs", Context.MODE_PRIVATE );
				boolean isSkinChanged = settings.getBoolean("skin_changed", false);
				if (styles == null || isSkinChanged) {
					parser(currentSkin); 
					settings.edit().putBoolean("skin_changed", false).commit();
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		
		View view = null;
		// 这里默认是QQThemeDefault，即如果找不到qq_menu的样式，则使用系统该默认的样式
		if (remoteRes != null) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // A dotted name is a full class name and is created as is; a plain tag such as
	        // "Button" falls through to the prefix loop.
	        if (-1 != name.indexOf('.')) {
	        	try {
		            view = inflater.createView(name, null, attrs);
		        }  catch (InflateException e) {
		        } catch (ClassNotFoundException e) {

				}
	        }
	        
        	// Reached for plain tags and for dotted names whose creation failed.
        	if (view == null) {
        		try {
					view = onCreateView(inflater, name, attrs);
				} catch (ClassNotFoundException e) {
				}
            }
        	
        	// System styles go first, so attributes written in the layout are applied later and
        	// win where both set the same property.
        	if(view != null) {
        		injectSystemStyle(view);
        		injectXMLStyle(view, attrs);
        	}
		}
		// Returning null lets the inflater create the view by its own means.
		return view;
	}
	
	
	View onCreateView(LayoutInflater inflater, String name, AttributeSet attrs)
			throws ClassNotFoundException {
		// Returns the view from the first prefix under which the class exists, e.g. "ImageView"
		// becomes "android.widget.ImageView"; null if no prefix matches.
		for (String prefix : sClassPrefixList) {
			try {
				 View view = inflater.createView(name, prefix, attrs);
                 if (view != null) {
                     return view;
                 }
			} catch (ClassNotFoundException e) {
				
			}
		}
        return null;
	}
	
	
	/**
	 * 获取新的Drawable，即远程的图片
	 * 
	 * @param rid
	 * @return
	 */
	private Drawable getNewDrawable(int rid) {
		try {
			// For a file-based drawable id, the string value is the resource's path, e.g.
			// "res/drawable-hdpi/bg_main.png".
			String file = context.getResources().getString(rid);
			String[] dirPrefixes = new String[]{"drawable/", "drawable-hdpi/"};
			
			for (String dirPrefix: dirPrefixes) {
				// Takes the name between the folder prefix and the first '.', e.g.
				// "res/drawable-hdpi/bg_main.png" gives "bg_main", then looks up a drawable of
				// that name in the skin package. "drawable/" does not occur in "drawable-hdpi/"
				// paths.
				int start = file.indexOf(dirPrefix);
				if (start != -1) {
					int end = file.indexOf('.');
					if (end != -1) {
						String drawableName = file.substring(start + dirPrefix.length(), end);
						int identifier = remoteRes.getIdentifier(drawableName,
						"drawable", currentSkin);
						
						// getIdentifier returns 0 when the skin has no such drawable; the next
						// prefix is then tried, and null means the original drawable stays.
						if (identifier > 0) {
							return remoteRes.getDrawable(identifier);		
						}
					}
				}
			}
		
		} catch (Resources.NotFoundException ex) {
			// do nothing:) 
		}
		
		return null;
	}
	
	
	/**
	 * 首先将系统自带的View进行换肤
	 * @param view
	 */
	private void injectSystemStyle(View view) {
		HashMap<String, Object> style = styles.get(DEFAULT_THEME);
		// Strips the widget and webkit package prefixes, so "android.widget.Button" becomes
		// "Button"; a name still holding a dot is a custom view.
		String viewName = view.getClass().getName().replaceFirst(sClassPrefixList[0], "").replace(sClassPrefixList[1], "");
		// 自定义的component，需要拿到他的父类的名字
		if (viewName.indexOf('.') != -1) {
			Class clazz = view.getClass();
			// Walks up the superclasses until one sits directly in a prefix package and uses its
			// simple name; if none does, the full custom name is kept.
			while (true) {
				clazz = clazz.getSuperclass();
				if (clazz == null) {
					break;
				}
				boolean flag = false;
				for (String wanted : sClassPrefixList) {
					if (wanted.equals(clazz.getPackage().getName() + '.')) {
						flag = true;
						break;
					}
				}
				if (flag) {
					viewName = clazz.getSimpleName();
					break;
				}
			}
		}
		char firstChar = viewName.charAt(0);
		// Lower-cases the first letter by the ASCII offset and wraps the name, e.g. "TextView"
		// becomes "android:textViewStyle", the key looked up in the default theme map.
		viewName = "android:" + viewName.replace(firstChar, (char)(firstChar + 32)) + "Style";
		
		String styleName = (String) style.get(viewName);
		if (styleName != null) {
			findStyleToInject(styleName, view);
		}
	}
	
	/**
	 * 设置layout中的换肤
	 * @param view
	 */
	private void injectXMLStyle(View view, AttributeSet attrs) {
		String name;
		String value;

		// In a compiled layout each value is a literal, "@<id>" for a resource reference or
		// "?<id>" for a theme attribute. Only the last two are handled; literals and empty values
		// are skipped.
		for (int a = 0; a < attrs.getAttributeCount(); a++) {
			name = attrs.getAttributeName(a);
			value = attrs.getAttributeValue(a);

			if (value.length() > 0) {
				int rid = 0;
				switch (value.charAt(0)) {
				// 如果是style，说明能够在remote中找到这个style定义
				case '?':
					
					// A style given as a theme attribute is renamed through the default theme map,
					// from local entry name to skin style name, and the generic handling below is
					// skipped.
					if ("style".equals(name)) {
						String styleName = context.getResources().getResourceEntryName(Integer.parseInt(value.substring(1)));
						String themeStyleName =  (String) styles.get(DEFAULT_THEME).get(styleName);
						
						findStyleToInject(themeStyleName, view);
						continue;
					}
					rid = Integer.parseInt(value.substring(1));
					TypedValue outValue = new TypedValue();
					// Resolves the theme attribute to the resource it points to, following
					// references, and continues into the drawable handling with that id.
					context.getTheme().resolveAttribute(rid, outValue, true);
					rid = outValue.resourceId;
					break;
				// 这里，我们假定全部的@per或者@drawable字段都和skin有关
				case '@':
					break;
				default:
					continue;
				}

				// A direct "@" style reference uses the local entry name unchanged as the skin
				// style name.
				if ("style".equals(name)) {
					String styleName = context.getResources().getResourceEntryName(Integer.parseInt(value.substring(1)));
					findStyleToInject(styleName, view);
				} else {
					// rid is still 0 only in the "@" case, where the number after '@' is the
					// resource id itself.
					if (rid == 0) {
						rid = Integer.parseInt(value.substring(1));
					}
					Drawable newDrawable = getNewDrawable(rid);
					if (newDrawable != null) {
						// Each supported attribute name maps to one setter on the view type that
						// carries it; other names are ignored.
						if ("background".equals(name)) {
							setBackground(view, newDrawable);	
						} else if ("divider".equals(name)) {
							if (view instanceof MessageListView) {
								((MessageListView)view).setDivider(newDrawable);
							}
						} else if ("groupIndicator".equals(name)) {
							if (view instanceof IphoneTreeView) {
								((IphoneTreeView) view).setGroupIndicator(newDrawable, getNewDrawable(rid));
							} else {
								((ExpandableListView) view).setGroupIndicator(newDrawable);
							}
						} else if ("childDivider".equals(name)) {
							((ExpandableListView)view).setChildDivider(newDrawable);
						} else if ("src".equals(name) && view instanceof ImageView) {
							((ImageView)view).setImageDrawable(newDrawable);
						} else if ("progressDrawable".equals(name)) {
							newDrawable = WidgetUtil.tileify(newDrawable, false, null);
							((ProgressBar)view).setProgressDrawable(newDrawable);
						} else if ("listSelector".equals(name)) {
							((AbsListView)view).setSelector(newDrawable);
						} else if ("drawableRight".equals(name)) {
							// getCompoundDrawables returns left, top, right and bottom, so only
							// the right drawable is replaced and the other three are kept.
							Drawable[] drawables = ((TextView)view).getCompoundDrawables();
							((TextView)view).setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], newDrawable, drawables[3]);
						}  
					}
				}
			}
		}
	}
	
	/**
	 * A style item's drawable id, or null where parser() kept the value as a string, such as a
	 * colour.
	 */
	private static Integer styleDrawableId(HashMap<String, Object> style, String name) {
		Object value = style.get(name);
		return value instanceof Integer ? (Integer) value : null;
	}

	/**
	 * 找到这些样式，并设置到view
	 * @param styleName
	 * @param view
	 */
	private void findStyleToInject(String styleName, View view) {
		
		// A name not in the cache, including null, leaves the view untouched.
		HashMap<String, Object> style = styles.get(styleName);
		
		try {
			if (style != null) {
	
				// 获取background
				Integer backgroundId = styleDrawableId(style, "android:background");
				// Ids come from parser(), where 0 marks a "@drawable/" name missing from the skin,
				// so both null and 0 are skipped.
				if (backgroundId != null && backgroundId > 0) {
					Drawable newDrawable = remoteRes
							.getDrawable(backgroundId);
					if (newDrawable != null) {
						setBackground(view, newDrawable);
					}
				}
	
				// 设置字体颜色等
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					String colorString = (String) style.get("android:textColor");
					// Only "#..." colour strings are applied; values such as "@color/x" stay plain
					// strings in the cache and are ignored here.
					if (colorString != null && colorString.startsWith("#")) {
						tv.setTextColor(Color.parseColor(colorString));
					}
					
					colorString = (String) style.get("android:textSize");
					if (colorString != null) {
						// Only "sp" or "dp" sizes are handled; for example, "14sp"
						// sets 14 scaled pixels. Any other unit is ignored.
						if (colorString.indexOf("sp") != -1) {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(colorString.replace("sp", "")));
						} else if (colorString.indexOf("dp") != -1) {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(colorString.replace("dp", "")));
						}
					}
					
					colorString = (String) style.get("android:textColorHighlight");
					if (colorString != null && colorString.startsWith("#")) {
						tv.setHighlightColor(Color.parseColor(colorString));
					}
				}
	
				// CompoundButton extends TextView, so check boxes and radio buttons get both the
				// text settings above and a button drawable.
				if (view instanceof CompoundButton) {
					Integer drawableId = styleDrawableId(style, "android:button");
					if (drawableId != null && drawableId > 0) {
						Drawable newDrawable = remoteRes.getDrawable(drawableId);
						if (newDrawable != null) {
							((CompoundButton) view).setButtonDrawable(newDrawable);
						}
					}
				} else if (view instanceof EditText || view instanceof CompoundButton || view instanceof Button) {
					
				} else if (view instanceof ListView) {
					// A ListView takes its divider and selector from the style, each skipped when
					// absent or 0.
					Integer drawableId = styleDrawableId(style, "android:divider");
					if (drawableId != null && drawableId > 0) {
						Drawable newDrawable = remoteRes.getDrawable(drawableId);
						if (newDrawable != null) {
							((ListView) view).setDivider(newDrawable);
						}
					}
	
					drawableId = styleDrawableId(style, "android:listSelector");
					if (drawableId != null && drawableId > 0) {
						Drawable newDrawable = remoteRes.getDrawable(drawableId);
						if (newDrawable != null) {
							((ListView) view).setSelector(newDrawable);
						}
					}
				}
			}
		} catch (Resources.NotFoundException ex) {
			// do nothing
		}
	}
	
	/**
	 * 设置Background
	 * @param view
	 * @param background
	 */
	private void setBackground(View view, Drawable background) {
		// Setting a background drawable can replace the view's padding with the drawable's own, so
		// the padding is saved first and restored afterwards.
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
        view.setBackgroundDrawable(background);
        view.setPadding(left, top, right, bottom);
	}

	
	/**
	 * 解析style.xml，并缓存到styles
	 * @param packetName
	 */
	@SuppressWarnings("unchecked")
	private void parser(String packetName) {	
		// Reads res/xml/styles.xml from the skin package. The whole cache is replaced, and a parse
		// error leaves it holding whatever was read up to that point.
		int rid = remoteRes.getIdentifier("styles", "xml", packetName);
		XmlPullParser parser = remoteRes.getXml(rid);
		try {
			int eventType;
			String tag;
			HashMap<String, Object> aStyle = null;
			styles = new HashMap<String, HashMap<String, Object>>();
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				switch (eventType) {
				case (XmlPullParser.START_TAG):

					// Each <style> starts a new map keyed by its first attribute's value, and the
					// following <item> elements fill that map.
					if ("style".equals(tag)) {
						aStyle = new HashMap<String, Object>();
						String name = parser.getAttributeValue(0);
						styles.put(name, aStyle);
					} else if ("item".equals(tag)) {
						// 获得 key 的值
						String name = parser.getAttributeValue(0);
						// Values are stored by kind: "@drawable/x" as the skin's Integer id (0 if
						// missing), "@style/x" as the bare name "x", anything else as the raw
						// text.
						String text = parser.nextText();
						if (text.startsWith("@drawable/")) {
							int drawableId = remoteRes.getIdentifier(
									text.substring("@drawable/".length()), "drawable",
									packetName);
							aStyle.put(name, drawableId);
						} else if (text.startsWith("@style/")){
							aStyle.put(name, text.substring("@style/".length()));
						} else {
							aStyle.put(name, text);
						}
					}
					
					break;
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
	}
}

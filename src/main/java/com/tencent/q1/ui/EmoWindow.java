package com.tencent.q1.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.R;
import com.tencent.q1.widget.EmoView;

/**
 * Emoticons. In a message body a face is EMO_MARK followed by a char holding its index; in plain
 * text it is written "/f" and three digits, like its drawable's name.
 */
public class EmoWindow {
	private static final char EMO_MARK = '\u0014';
	/** f000 to f106; their ids follow each other in R.drawable. */
	private static final int EMO_COUNT = 107;
	private static final String CODE_PREFIX = "/f";
	/** Shown size of a face, in dp. */
	private static final int EMO_SIZE = 24;
	private static final int EMO_COLUMNS = 7;
	private static final int EMO_PER_PAGE = 21;

	public interface OnEmoSelectListener {
		void onEmoSelected(int index);
	}

	/** The message text of face index. */
	public static String emoMsg(int index) {
		// The index must be below EMO_COUNT for isEmoAt to treat it as a face, e.g. emoMsg(12) is
		// EMO_MARK and char 12.
		return new String(new char[] { EMO_MARK, (char) index });
	}

	private static boolean isEmoAt(String s, int i) {
		// A mark as the last char, or one followed by an index of EMO_COUNT or more, is not a
		// face.
		return s.charAt(i) == EMO_MARK && i + 1 < s.length() && s.charAt(i + 1) < EMO_COUNT;
	}

	/** The message with each face written as its text code, e.g. face 12 as "/f012". */
	public static String msg2EmoCode(String msg) {
		if (msg == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msg.length(); i++) {
			if (isEmoAt(msg, i)) {
				// ++i consumes the index char. "%03d" pads the number, so face 5 becomes "/f005".
				sb.append(CODE_PREFIX).append(String.format("%03d", (int) msg.charAt(++i)));
			} else {
				sb.append(msg.charAt(i));
			}
		}
		return sb.toString();
	}

	/** The message without face marks that are cut off or name no known face. */
	public static String dealString(String msg) {
		if (msg == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msg.length(); i++) {
			if (isEmoAt(msg, i)) {
				// The mark and its index char are kept together, and ++i skips past the index.
				sb.append(msg.charAt(i)).append(msg.charAt(++i));
			} else if (msg.charAt(i) != EMO_MARK) {
				sb.append(msg.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * The text with each face shown as its drawable, scaled by density. cb redraws the view when
	 * an animated face changes frame.
	 */
	public static SpannableString toShownEmoMsg(String text, float density, Drawable.Callback cb) {
		SpannableString ss = new SpannableString(text);
		Resources res = QQ.getContext().getResources();
		// For example, 24 dp at density 1.5 gives 36 px.
		int size = (int) (EMO_SIZE * density);
		for (int i = 0; i < text.length(); i++) {
			if (isEmoAt(text, i)) {
				// The id is an offset from f000, which relies on the face ids being consecutive.
				Drawable d = res.getDrawable(R.drawable.f000 + text.charAt(i + 1));
				d.setBounds(0, 0, size, size);
				d.setCallback(cb);
				// The span covers both chars, the mark and the index. i++ then steps past the
				// index.
				ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i++;
			}
		}
		return ss;
	}

	/** A paged picker of all faces; a tap on a face reports its index. */
	public static EmoView createEmoView(final Context context, final OnEmoSelectListener listener) {
		EmoView emoView = new EmoView(context);
		// 107 faces at 21 per page give 6 pages, the last holding 2.
		for (int page = 0; page * EMO_PER_PAGE < EMO_COUNT; page++) {
			// first and count are final per page, so the adapter and listener of each grid keep
			// their own page's values.
			final int first = page * EMO_PER_PAGE;
			final int count = Math.min(EMO_PER_PAGE, EMO_COUNT - first);
			GridView grid = new GridView(context);
			grid.setNumColumns(EMO_COLUMNS);
			grid.setAdapter(new BaseAdapter() {
				public int getCount() {
					return count;
				}

				public Object getItem(int position) {
					return first + position;
				}

				public long getItemId(int position) {
					return first + position;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					// Only ImageViews are made here, so a recycled view can be cast.
					ImageView v = convertView != null ? (ImageView) convertView : new ImageView(context);
					v.setImageResource(R.drawable.f000 + first + position);
					return v;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					listener.onEmoSelected(first + position);
				}
			});
			emoView.addScreenView(grid);
		}
		return emoView;
	}
}

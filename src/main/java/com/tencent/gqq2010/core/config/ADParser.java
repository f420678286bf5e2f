package com.tencent.gqq2010.core.config;

import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;
import com.tencent.gqq2010.net.HttpMsg;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Parses the "KEY=value&KEY=value" ad strings that server messages and the space configuration
 * carry. Values are URL-encoded ("%26" stands for '&' inside a URL).
 */
public class ADParser {
	/** TYPE=0 ad list, 2 single ad, 3 preloaded page; a string without TYPE is a list. */
	private static final String KEY_TYPE = "TYPE";

	public static ADMsg parseSingleAD(String ad) {
		return parseADs(ad, true);
	}

	/**
	 * A string without a SUBJECT gets the title as subject and the whole text as description.
	 */
	public static ADMsg parseServerMsg(String title, String whole, boolean doAction) {
		if (whole == null) {
			return null;
		}
		// "SUBJECT=" is searched for anywhere in the text, not only at a pair's start.
		if (whole.indexOf("SUBJECT=") == -1) {
			ADMsg msg = new ADMsg();
			msg.subjectValue = title;
			msg.descValue = whole;
			return msg;
		}
		return parseADs(whole, doAction);
	}

	/**
	 * Returns null for a null string. With doAction, an ad whose RESPCONDITION is AUTO is carried
	 * out at once.
	 */
	public static ADMsg parseADs(String ads, boolean doAction) {
		if (ads == null) {
			return null;
		}
		ADMsg msg = new ADMsg();
		msg.subjectValue = value(ads, "SUBJECT");
		msg.descValue = value(ads, "DESC");
		msg.respCondition = value(ads, "RESPCONDITION");
		msg.respContentTypes = value(ads, "RESPCONTENTTYPES");
		msg.respContents = value(ads, "RESPCONTENTS");
		msg.respDescValues = values(ads, "RESPDESC");
		msg.respDestValues = values(ads, "RESPDEST");
		// "AUTO" must match exactly, case included.
		if (doAction && msg.respCondition.equals("AUTO")) {
			msg.parseAction();
		}
		return msg;
	}

	public static int parseADType(String ad) {
		try {
			String type = value(ad, KEY_TYPE);
			// A string without TYPE gives 0 (a list). A TYPE that is not a number gives -1.
			return type.length() == 0 ? 0 : Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Fetches the page named by RESPDEST; the reply reaches the buddy record's decode.
	 */
	public static void parsePreload(String ad, ReservedBuddyRecord buddy) {
		// Only the first RESPDEST is fetched. Nothing happens while no communicator has been set.
		String[] dest = values(ad, "RESPDEST");
		if (dest.length > 0 && Config.communicator != null) {
			HttpMsg msg = new HttpMsg(dest[0], null, buddy, true);
			msg.setRequestMethod("GET");
			Config.communicator.sendMsg(msg);
		}
	}

	/**
	 * Returns "" for a missing key, so the fields set from it are never null.
	 */
	private static String value(String s, String key) {
		String[] v = values(s, key);
		return v.length > 0 ? v[0] : "";
	}

	/**
	 * The string is split on '&' before decoding, so "%26" inside a value survives as '&'.
	 * Matching "KEY=" rather than "KEY" keeps RESPDESC apart from RESPDEST. Example:
	 * "SUBJECT=Hi&DESC=a%26b" gives SUBJECT "Hi" and DESC "a&b". URLDecoder also turns '+' into a
	 * space.
	 */
	private static String[] values(String s, String key) {
		ArrayList<String> result = new ArrayList<String>();
		String[] pairs = s.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].startsWith(key + "=")) {
				String v = pairs[i].substring(key.length() + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception e) {
					// a value that is not valid URL encoding is kept as it is
				}
				result.add(v);
			}
		}
		return result.toArray(new String[result.size()]);
	}
}

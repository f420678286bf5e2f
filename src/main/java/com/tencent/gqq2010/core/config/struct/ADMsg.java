package com.tencent.gqq2010.core.config.struct;

import com.tencent.gqq2010.core.config.Config;

/**
 * One ad or server message parsed from a "SUBJECT=&DESC=&RESPCONDITION=&RESPDESC=&
 * RESPCONTENTTYPES=&RESPDEST=&RESPCONTENTS=" string. A key given more than once adds a value, so
 * an ad can offer several responses (button text in respDescValues, target in respDestValues).
 */
public class ADMsg {
	public String subjectValue = "";
	public String descValue = "";
	public String respCondition = "";
	public String respContentTypes = "";
	public String respContents = "";
	public String[] respDescValues = new String[0];
	public String[] respDestValues = new String[0];

	/**
	 * Carries out the first response through the UI: a WAP page, a local screen (6 = my space
	 * with the URL in RESPCONTENTS), an SMS, an IVR call or an HTTP request.
	 */
	public void parseAction() {
		// With no UI or no response target, nothing happens. Only the first target is ever used.
		if (Config.ui == null || respDestValues.length == 0) {
			return;
		}
		String dest = respDestValues[0];
		// "WAP" matches anywhere in the types string. The other types must be the whole string.
		if (respContentTypes.indexOf("WAP") != -1) {
			Config.ui.respWAP(dest, 0, true);
		} else if (respContentTypes.equals("LOCAL")) {
			// Any local target other than 6 does nothing.
			if (dest.equals("6")) {
				Config.ui.openMyQzone(respContents);
			}
		} else if (respContentTypes.equals("SMS")) {
			Config.ui.respSMS(dest, respContents);
		} else if (respContentTypes.equals("IVR")) {
			Config.ui.respIVR(dest);
		} else if (respContentTypes.equals("HTTP")) {
			Config.ui.respHTTP(dest);
		}
	}
}

package com.tencent.q1;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.q1.widget.QqDialog;

/**
 * Update check on the user's request. The server announces a new version in the config it sends
 * at login (ConfigManager.updateStruct); when one is there, a dialog shows its description and
 * "update" opens its download address, otherwise the user is told the version is the latest.
 */
public class UpdateManager {

	public void manulCheckUpdate(final Context context) {
		// Before any login config arrives, Config.manager is null, which counts as no update.
		ConfigManager.UpdateStruct update = Config.manager == null ? null : Config.manager.updateStruct;
		// A missing or blank download address also counts as no update.
		if (update == null || update.updateDest == null || update.updateDest.trim().length() == 0) {
			QqDialog latest = new QqDialog(context, R.string.update_title, 0,
					context.getString(R.string.QTJ_QQ_CHKUPDT_LATEST), context.getString(R.string.ok), null);
			latest.show();
			return;
		}
		// The address is trimmed once and kept final for the listener below.
		final String dest = update.updateDest.trim();
		QqDialog dialog = new QqDialog(context, R.string.update_title, 0, update.updateDescription,
				context.getString(R.string.update_update), context.getString(R.string.update_next));
		dialog.setOkListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_VIEW hands the address to whichever app handles it, usually a browser.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dest)));
			}
		});
		dialog.show();
	}
}

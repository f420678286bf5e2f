package com.tencent.q1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.ui.SaveAccountDialog;
import com.tencent.q1.widget.MyCheckBox;
import com.tencent.q1.widget.QqDialog;
import com.tencent.q1.widget.QqToast;

import java.util.Vector;

/**
 * Login form: account and password, the saved accounts (up to three) in a drop-down, and the login
 * options. Login itself runs in LoginProcessActivity.
 */
public class LoginActivity extends QqActivity implements View.OnClickListener, Handler.Callback
{
	/**
	 * Set when the server refused the password; the next time this screen shows, the password
	 * field is emptied.
	 */
	public static boolean isErrPass = false;

	/** Hands the bound service to UICore; bound once through the application context. */
	private static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder always comes from QQService.onBind in this process, so the cast to
			// QQServiceBinder holds and hands over the service object itself.
			UICore.setService(((QQService.QQServiceBinder) service).getService());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// UICore loses the service here; prepareCore binds again only while UICore.service()
			// is null.
			UICore.setService(null);
		}
	};

	private EditText accountEdit;
	private EditText pwdEdit;
	private MyCheckBox savePwdBox;
	private MyCheckBox autoLoginBox;
	private MyCheckBox invisibleBox;
	private MyCheckBox quietBox;
	private MyCheckBox receiveGroupMsgBox;

	// saved accounts in the order of the core, and the faces, both shared with SaveAccountDialog
	private Vector<String> accounts = new Vector<String>();
	private Vector<BitmapDrawable> faces = new Vector<BitmapDrawable>();
	/**
	 * savedPwds and savedFlags are indexed like accounts: slots without an account are skipped, so
	 * index i of all three is the same account.
	 */
	private String[] savedPwds = new String[3];
	private int[] savedFlags = new int[3];

	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The login screen prepares UICore itself, so it opens without a restart check.
		needCheckUICore = false;
		// QqActivity.onCreate reads needCheckUICore, so it must be set before this call.
		super.onCreate(savedInstanceState);
		// The platform accepts window features only before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This must run before loadAccounts, which reads the saved accounts from UICore.core().
		prepareCore();

		setContentView(R.layout.login_page);
		SetIsNeedCreateMenu(true);
		accountEdit = (EditText) findViewById(R.id.login_edit_account);
		pwdEdit = (EditText) findViewById(R.id.login_edit_pwd);
		savePwdBox = (MyCheckBox) findViewById(R.id.login_cb_savepwd);
		autoLoginBox = (MyCheckBox) findViewById(R.id.login_cb_auto);
		invisibleBox = (MyCheckBox) findViewById(R.id.login_cb_visible);
		quietBox = (MyCheckBox) findViewById(R.id.login_cb_quite);
		receiveGroupMsgBox = (MyCheckBox) findViewById(R.id.login_cb_receivegroupmsg);
		// This is the default for a new account; showAccount sets the box from the saved flags.
		receiveGroupMsgBox.setChecked(true);

		findViewById(R.id.login_btn_login).setOnClickListener(this);
		findViewById(R.id.ImageButton02).setOnClickListener(this);
		findViewById(R.id.login_option).setOnClickListener(this);
		// Auto login needs the saved password: checking it saves the password, and not saving the
		// password ends auto login.
		autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				if (isChecked)
					savePwdBox.setChecked(true);
			}
		});
		savePwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				if (!isChecked)
					autoLoginBox.setChecked(false);
			}
		});

		// The first saved account fills the form; with none saved, the form stays empty.
		loadAccounts();
		if (accounts.size() > 0)
			showAccount(accounts.elementAt(0));
		// A non-empty errorMsg extra in the starting intent is shown as an error dialog.
		showError(getIntent());
		UICore.getInstance().checkCompatibility(this);
	}

	/**
	 * The screen can be the first one of a run (from the splash, a widget or a restart), so the
	 * core, its handlers and the service binding are set up here when missing.
	 */
	private void prepareCore() {
		// The application context is stored, so the core does not hold on to this screen.
		if (QQ.getContext() == null)
			QQ.setContext(getApplicationContext());
		UICore.getInstance().setCurContext(this);
		UICore.getInstance().init();
		if (UICore.getInstance().basicHandler == null)
			UICore.getInstance().delayLoad();
		if (UICore.service() == null)
			getApplicationContext().bindService(new Intent(this, QQService.class), conn,
					Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then see this intent rather than the first one.
		setIntent(intent);
		showError(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UICore.mCurActivity = UICore.Login_Activity;
		// The flag is static and cleared after use, so the password is emptied only on the next
		// showing.
		if (isErrPass) {
			pwdEdit.setText("");
			isErrPass = false;
		}
	}

	private void showError(Intent intent) {
		String errorMsg = intent.getStringExtra("errorMsg");
		if (errorMsg != null && errorMsg.length() > 0) {
			new QqDialog(this, R.string.error, QqDialog.TYPE_ERROR, errorMsg, getString(R.string.ok), null).show();
		}
	}

	private void loadAccounts() {
		String[] pwds = new String[3];
		long[] uins = new long[3];
		int[] flags = new int[3];
		short[] sysFaces = new short[3];
		// Only uins, passwords, flags and faces are used here; the other arrays are filled and
		// dropped.
		UICore.core().getAllSavedUserInfo(uins, pwds, flags, new byte[3], new byte[3][], sysFaces);
		accounts.clear();
		faces.clear();
		int n = 0;
		for (int i = 0; i < uins.length; i++) {
			// An empty slot has a uin of 0 or less. For slots {0, A, B}, A lands at index 0 of
			// accounts and of savedPwds.
			if (uins[i] <= 0)
				continue;
			savedPwds[n] = pwds[i];
			savedFlags[n] = flags[i];
			n++;
			accounts.add(String.valueOf(uins[i]));
			// The saved face maps to a head. For example, face 7 gives 7 / 3 + 1 = 3.
			faces.add(new BitmapDrawable(getResources(), ResProvider.getHeadById(sysFaces[i] / 3 + 1, true, uins[i])));
		}
	}

	/** Index of the account among the saved ones, -1 when it is not saved. */
	private int indexOfAccount(String uin) {
		// Vector.indexOf uses equals, so the text must match the saved uin exactly. A saved uin
		// has no spaces or leading zeros.
		return accounts.indexOf(uin);
	}

	/**
	 * Fills the form from a saved account: the password only when it was saved (flag 4), and the
	 * options from the same flags as LoginProcessActivity builds them.
	 */
	private void showAccount(String uin) {
		int i = indexOfAccount(uin);
		if (i < 0)
			return;
		int flag = savedFlags[i];
		accountEdit.setText(uin);
		// Without bit 4 the field is emptied, so a password left from the last account shown does
		// not stay.
		pwdEdit.setText((flag & 4) != 0 && savedPwds[i] != null ? savedPwds[i] : "");
		savePwdBox.setChecked((flag & 4) != 0);
		autoLoginBox.setChecked((flag & 0x400) != 0);
		invisibleBox.setChecked((flag & 2) != 0);
		quietBox.setChecked((flag & 8) != 0);
		// Bit 1 set means group messages are not received, so the box is its inverse.
		receiveGroupMsgBox.setChecked((flag & 1) == 0);
	}

	@Override
	public void onClick(View v) {
		UICore.hapticFeedback(v);
		switch (v.getId()) {
		case R.id.login_btn_login:
			login();
			break;
		case R.id.ImageButton02:
			// With no saved accounts, the drop-down button does nothing.
			if (accounts.size() > 0) {
				int[] loc = new int[2];
				accountEdit.getLocationInWindow(loc);
				// The drop-down opens just below the account field, at the same width.
				new SaveAccountDialog(this, faces, accounts, loc[0], loc[1] + accountEdit.getHeight(),
						accountEdit.getWidth(), handler).show();
			}
			break;
		case R.id.login_option:
			View options = findViewById(R.id.TableLayout01);
			options.setVisibility(options.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	private void login() {
		String uin = accountEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString();
		// Only the account is trimmed. Spaces in the password count as part of it.
		if (uin.length() == 0 || pwd.length() == 0) {
			UICore.showTipsMSG("帐号或密码不能为空");
			return;
		}
		int i = indexOfAccount(uin);
		Intent intent = new Intent(this, LoginProcessActivity.class);
		intent.putExtra("uin", uin);
		intent.putExtra("pwd", pwd);
		intent.putExtra("savepwdIsChecked", savePwdBox.isChecked());
		intent.putExtra("isAutoLogin", autoLoginBox.isChecked());
		intent.putExtra("invisibleIsChecked", invisibleBox.isChecked());
		intent.putExtra("quiteIsChecked", quietBox.isChecked());
		intent.putExtra("receivegroupmsgIsChecked", receiveGroupMsgBox.isChecked());
		// Vibration has no box on this screen. It comes from bit 0x10 of the saved flags, and is
		// false for an account not saved.
		intent.putExtra("openvibraIsChecked", i >= 0 && (savedFlags[i] & 0x10) != 0);
		startActivity(intent);
	}

	/**
	 * Messages of SaveAccountDialog: 13 an account was chosen, 14 an account was deleted.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 13:
			// obj is the uin string of the chosen account.
			showAccount((String) msg.obj);
			return true;
		case 14:
			// The list is reloaded first, so indexes stay aligned with the core. The form is
			// emptied only if it shows the deleted account.
			loadAccounts();
			if (msg.obj.equals(accountEdit.getText().toString())) {
				accountEdit.setText("");
				pwdEdit.setText("");
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.clear_account: {
			// Forgets the saved account of the form (its chat records stay).
			String uin = accountEdit.getText().toString();
			// A saved uin always comes from String.valueOf(long), so checking indexOfAccount first
			// keeps parseLong from seeing arbitrary text.
			if (indexOfAccount(uin) >= 0 && UICore.core().clearLoginInfoByUin(Long.parseLong(uin), false, null)) {
				QqToast.makeSuccessText(this, R.string.hasDelAcc, 2000).show();
				loadAccounts();
			}
			// The form is emptied even when nothing was forgotten.
			accountEdit.setText("");
			pwdEdit.setText("");
			return true;
		}
		case R.id.net_setting:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			return true;
		case R.id.help:
			startActivity(new Intent(this, HelpActivity.class).putExtra("ComeFrom", "LoginActivity"));
			return true;
		case R.id.exit:
			exitQQ();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ends the app from the login screen: nothing is logged in, so the service is stopped and the
	 * screens close.
	 */
	public void exitQQ() {
		// Steps run in order: close the core, stop offline mode, stop the service, mark the exit,
		// then close this screen.
		UICore.getInstance().close();
		OffLineModeController.instance().destroyController();
		stopService(new Intent(this, QQService_2.class));
		UICore.getInstance().setUIIsExitQq(true);
		finish();
	}
}

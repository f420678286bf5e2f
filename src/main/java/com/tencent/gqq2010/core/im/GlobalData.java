/*
 * Keeps per-user client settings and a short list of known accounts in memory, mirrored into two
 * SQLite tables reached through SQLiteManager. Each setting is one row of qq_global, found by a
 * numeric key plus a uin. The constructor loads the account list first, then loadData reads the
 * default account's rows into the fields, or inserts a full set of rows through initData when that
 * user has none. Setters change a field and then call updateData, which rewrites that single row;
 * it filters on the uin field, which stays 0 until setCurrentUin sets it. Any change to the
 * account list rewrites the whole accounts table through saveAccounts.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.comm.CommEngine;
import com.tencent.gqq2010.utils.Tools;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GlobalData {
	
	public static final String TABLENAME = "qq_global";
	public static final String ACCOUNTTABLENAME = "qq_accounts";
	public static final long MIN_IGNORE_DISPERSION = 1000000;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
	 */
	public static final long MSEL_24_HOURS = 24 * 60 * 60 * 1000;
	
	
	/**
	 * Row keys stored in the key column of qq_global. Changing a value here means rows already
	 * saved under the old number are no longer read back by loadData.
	 */
	public static final int BPROGRAMEFIRSTRUN = 1;
	public static final int BTRIEDTOLOGIN = 2;
	public static final int LASTGETCONFIGTIME = 3;
	public static final int TIMEDISPERSION = 4;
	public static final int SOUNDSETTING = 5;
	public static final int VIBRATESETTING = 6;
	public static final int SKINSETTING = 7;
	public static final int FILESETTING = 8;
	public static final int BASEFILESEED = 9;
	public static final int CLIENTTEMPSETTING1 = 10;
	public static final int CLINETTEMPSETTING2 = 11;
	public static final int SIZEOFSHOTCUTSETTING = 12;
	public static final int SHOTCUTSETTING = 13;
	public static final int SIZEOFAUTOREPLYSETTING = 14;
	public static final int AUTOREPLYSETTING = 15;
	public static final int ORIENTATION = 16;
	public static final int TOUCHVIBRATE = 17;

	/**
	 * Field values are what initData writes for a user with no rows. They also carry over from one
	 * loaded user to the next, because loadData only overwrites fields whose rows it finds.
	 */
	private long lastGetConfigTime = 0;
	private long timeDispersion = 0;
	
	//client setting
	private short soundSetting = 0;
	private short vibrateSetting = 1;
	private short skinSetting = 0;
	private short fileSetting = 0;
	private int baseFileSeed = 0;
	private short clientTempSetting1 = 0;
	private short clientTempSetting2 = 0;
	private boolean bProgramFirstRun= true;
	private boolean bTriedToLogIn= false;
	private boolean touchVibrate = true;
	private boolean orientation = true;
	private boolean isDownloading = false;
	
	//text saved
	private Vector<String> shotcutSetting = new Vector<String>();	//shotcut text
	private Vector<String> autoReplySetting = new Vector<String>();//auto reply text
	/**
	 * Cap that setRecentUser keeps on the accounts list; setDefaultUserDB does not apply it.
	 */
	public static final int MAX_USER_NUM = 3;
	// account(UserDB) saved
	public ArrayList<Account> accounts = new ArrayList<Account>();
	
	/**
	 * 0 means no user has been chosen, and getCurrentUin then falls back to the default account.
	 */
	private long uin = 0;
	
	// Loads the saved accounts, then the settings of the default account
	protected GlobalData(){	
		// Must run before loadData, since getDefaultUserUin reads the accounts list and returns 0
		// while it is empty.
		loadAccounts();			
		loadData(getDefaultUserUin());
	}
	
	/**
	 * Points SQLiteManager at the caller's context, reads the first qq_accounts row whose
	 * isDefault is 1, and puts the previous context back before returning. The result is that
	 * row's uin, or 0 when there is no such row.
	 */
	public static long getDefaultUinForWidget(Context context){
		long uin = 0;
		
		//save old context firstly, Widget should use special context.
		Context sqlC = SQLiteManager.getContext();
		SQLiteManager.setTmpContext(context);
		
		// An inner Account needs an enclosing instance, and GlobalData(true) supplies one without
		// loading accounts or settings.
		GlobalData.Account account = new GlobalData(true).new Account(0);
		List<TableData> data = SQLiteManager.query(account,  					
	    		GlobalData.ACCOUNTTABLENAME, 
	    		null, 
	    		"isDefault=?", 
	    		new String[] {"1"}, 
	    		null, 
	    		null, 
	    		null, 
	    		null);
		
		// Only the first matching row is used, even if several are flagged as default.
		if(data != null  && data.size()>0){
			account = (GlobalData.Account)data.get(0);
			if (account != null) {
				uin = account.uin;
			}
		}
		
		//restore old context 
		SQLiteManager.setTmpContext(sqlC);
		
		return uin;
	}

	// Creates an instance without touching the database
	protected GlobalData(boolean tmp){
	
	}
	
	/**
	 * Inserts one row per key, 1 through 17, for the given uin, using whatever the fields hold at
	 * that moment. These are the defaults on first use, but they are the previous user's values
	 * after a switch. dataLenth counts inserts that did not return -1.
	 */
	private void initData(long uin){//初始化插入
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		long dataLenth = 0;
		long re = 0;
	
		// 是否第一次运行
		ContentValues cv = new ContentValues();
		cv.put("key", BPROGRAMEFIRSTRUN);
		cv.put("integerValue", bProgramFirstRun ? 1 : 0);
		cv.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv);
		if (re != -1) {
			dataLenth++;
		}
		
		// 是否已经尝试登陆过了
		ContentValues cv1 = new ContentValues();
		cv1.put("key", BTRIEDTOLOGIN);
		cv1.put("integerValue", bTriedToLogIn ? 1 : 0);
		cv1.put("uin", uin);
		db.insert(GlobalData.TABLENAME, null, cv1);
		
		//上次得到服务器配置时间
		ContentValues cv2 = new ContentValues();
		cv2.put("key", LASTGETCONFIGTIME);
		cv2.put("integerValue", lastGetConfigTime);
		cv2.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv2);
		if (re != -1) {
			dataLenth++;
		}
		
		//服务器代码同客户端的时间差
		ContentValues cv3 = new ContentValues();
		cv3.put("key", TIMEDISPERSION);
		cv3.put("integerValue", timeDispersion);
		cv3.put("uin", uin);
		re = db.insert(GlobalData.TABLENAME, null, cv3);
		if (re != -1) {
			dataLenth++;
		}
		
		//声音提醒
		ContentValues cv4 = new ContentValues();
		cv4.put("key", SOUNDSETTING);
		cv4.put("integerValue", soundSetting);
		cv4.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv4);
		if (re != -1) {
			dataLenth++;
		}
		
		//震动提醒
		ContentValues cv5 = new ContentValues();
		cv5.put("key", VIBRATESETTING);
		cv5.put("integerValue", vibrateSetting);
		cv5.put("uin", uin);	
		re = db.insert(GlobalData.TABLENAME, null, cv5);
		if (re != -1) {
			dataLenth++;
		}
		
		//皮肤
		ContentValues cv6 = new ContentValues();
		cv6.put("key", SKINSETTING);
		cv6.put("integerValue", skinSetting);
		cv6.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv6);
		if (re != -1) {
			dataLenth++;
		}
		
		// 存储设置
		ContentValues cv7 = new ContentValues();
		cv7.put("key", FILESETTING);
		cv7.put("integerValue", fileSetting);
		cv7.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv7);
		if (re != -1) {
			dataLenth++;
		}
		
		//文件序号的初始值
		ContentValues cv8 = new ContentValues();
		cv8.put("key", BASEFILESEED);
		cv8.put("integerValue", baseFileSeed);
		cv8.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv8);
		if (re != -1) {
			dataLenth++;
		}
		
		//client temp setting 1
		ContentValues cv9 = new ContentValues();
		cv9.put("key", CLIENTTEMPSETTING1);
		cv9.put("integerValue", clientTempSetting1);
		cv9.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv9);
		if (re != -1) {
			dataLenth++;
		}
		
		//client temp setting 2
		ContentValues cv10 = new ContentValues();
		cv10.put("key", CLINETTEMPSETTING2);
		cv10.put("integerValue", clientTempSetting2);
		cv10.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv10);
		if (re != -1) {
			dataLenth++;
		}

		//save size of shotcut text
		ContentValues cv11 = new ContentValues();
		cv11.put("key", SIZEOFSHOTCUTSETTING);
		// loadData has no case for the size rows, so the list is rebuilt from the blob alone.
		cv11.put("integerValue", shotcutSetting.size());
		cv11.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv11);
		if (re != -1) {
			dataLenth++;
		}

		//save shotcut text
		ContentValues cv12 = new ContentValues();
		cv12.put("key", SHOTCUTSETTING);
		// This path encodes with vectorString2byteArray and updateData uses stringArray2byteArray.
		// loadData decodes both with byteArray2StringArray.
		cv12.put("bloBValue", Tools.vectorString2byteArray(shotcutSetting));
		cv12.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv12);
		if (re != -1) {
			dataLenth++;
		}
		
		//save size of autoreply text
		ContentValues cv13 = new ContentValues();
		cv13.put("key", SIZEOFAUTOREPLYSETTING);
		cv13.put("integerValue", autoReplySetting.size());
		cv13.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv13);
		if (re != -1) {
			dataLenth++;
		}
		
		//save auto reply text
		ContentValues cv14 = new ContentValues();
		cv14.put("key", AUTOREPLYSETTING);
		cv14.put("bloBValue", Tools.vectorString2byteArray(autoReplySetting));
		cv14.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv14);
		if (re != -1) {
			dataLenth++;
		}
		
		//orientation
		ContentValues cv15 = new ContentValues();
		cv15.put("key", ORIENTATION);
		cv15.put("integerValue", orientation ? 1 : 0);
		cv15.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv15);

		//touchVibrate
		ContentValues cv16 = new ContentValues();
		cv16.put("key", TOUCHVIBRATE);
		cv16.put("integerValue", touchVibrate ? 1 : 0);
		cv16.put("uin", uin);		
		re = db.insert(GlobalData.TABLENAME, null, cv16);
	}
	

	/**
	 * Puts the current value of the one field named by key into cv. It then updates the qq_global
	 * row matching that key and the uin field. That field is not the uin that loadData last read,
	 * so it may be 0.
	 */
	private void updateData(int key){
		ContentValues cv = new ContentValues();
		
		switch(key){
		case BPROGRAMEFIRSTRUN:
			cv.put("key", BPROGRAMEFIRSTRUN);
			cv.put("integerValue", bProgramFirstRun ? 1 : 0);
			break;
		case BTRIEDTOLOGIN:
			cv.put("key", BTRIEDTOLOGIN);
			cv.put("integerValue", bTriedToLogIn ? 1 : 0);
			break;
		case LASTGETCONFIGTIME:
			cv.put("key", LASTGETCONFIGTIME);
			cv.put("integerValue", lastGetConfigTime);
			break;
		case TIMEDISPERSION:
			cv.put("key", TIMEDISPERSION);
			cv.put("integerValue", timeDispersion);
			break;
		case SOUNDSETTING:
			cv.put("key", SOUNDSETTING);
			cv.put("integerValue", soundSetting);
			break;
		case VIBRATESETTING:
			cv.put("key", VIBRATESETTING);
			cv.put("integerValue", vibrateSetting);
			break;
		case SKINSETTING:
			cv.put("key", SKINSETTING);
			cv.put("integerValue", skinSetting);
			break;
		case FILESETTING:
			cv.put("key", FILESETTING);
			cv.put("integerValue", fileSetting);
			break;
		case BASEFILESEED:
			cv.put("key", BASEFILESEED);
			cv.put("integerValue", baseFileSeed);
			break;
		case CLIENTTEMPSETTING1:
			cv.put("key", CLIENTTEMPSETTING1);
			cv.put("integerValue", clientTempSetting1);
			break;
		case CLINETTEMPSETTING2:
			cv.put("key", CLINETTEMPSETTING2);
			cv.put("integerValue", clientTempSetting2);
			break;
		case SIZEOFSHOTCUTSETTING:
			cv.put("key", SIZEOFSHOTCUTSETTING);
			cv.put("integerValue", shotcutSetting.size());
			break;
		case SHOTCUTSETTING:
			cv.put("key", SHOTCUTSETTING);
			// The Vector is copied into a String array before encoding.
			cv.put("bloBValue", Tools.stringArray2byteArray(this.shotcutSetting.toArray(new String[0])));
			break;
		case SIZEOFAUTOREPLYSETTING: 
			cv.put("key", SIZEOFAUTOREPLYSETTING);
			cv.put("integerValue", autoReplySetting.size());
			break;
		case AUTOREPLYSETTING:
			cv.put("key", AUTOREPLYSETTING);
			cv.put("bloBValue", Tools.stringArray2byteArray(this.autoReplySetting.toArray(new String[0])));
			break;
		case ORIENTATION:
			cv.put("key", ORIENTATION);
			cv.put("integerValue", orientation ? 1 : 0);
			break;
		case TOUCHVIBRATE:
			cv.put("key", TOUCHVIBRATE);
			cv.put("integerValue", touchVibrate ? 1 : 0);
			break;
		}
		
		SettingData record = new SettingData();
		
		SQLiteManager.update(record, 
				GlobalData.TABLENAME, 
				cv, 
				"key=? and uin=?", 
				new String[] {key + "",uin + ""});		
	}
	
	/**
	 * If the user set no uin, it returns the default account's uin, which is itself 0 when no
	 * account is flagged.
	 */
	public long getCurrentUin(){		
		// 如果锁定过desired，则用desired，否则用默认的
		return uin == 0 ? defaultUserDBUin(): uin;
	}

	/**
	 * Reloads every setting for this user; when the user has no rows, they are created from the
	 * current field values.
	 */
	public void setCurrentUin(long uin){
		this.uin = uin;
		
		// read the settings saved for this user
		loadData(uin);
	};

	
	/**
	 * Creates qq_global if missing so the query works on a fresh database, then copies each row
	 * into its field. Rows with unknown keys or the two size keys are skipped. Fields with no row
	 * keep their earlier values.
	 */
	private void loadData(long desired) {
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		SettingData record = new SettingData();	
		record.checkStructure(db);
		
		List<TableData> data = SQLiteManager.query(record,  		
			    		GlobalData.TABLENAME, 
			    		null, 
			    		"uin=?", 
			    		new String[] {String.valueOf(desired)}, 
			    		null, 
			    		null, 
			    		null, 
			    		null);
		// No rows for this uin, so default rows are written instead of read.
		if (data == null || data.size() == 0) {
			initData(desired);
		}else if(data.size() > 0){	
			for (int i = 0; i < data.size(); i++) {
				SettingData clientSettingData = (SettingData)data.get(i);
				
				switch(clientSettingData.key){
				case GlobalData.BPROGRAMEFIRSTRUN:
					bProgramFirstRun = clientSettingData.integerValue != 0 ? true : false;
					break;
				case GlobalData.BTRIEDTOLOGIN:
					bTriedToLogIn = clientSettingData.integerValue != 0 ? true : false;
					break; 
				case GlobalData.LASTGETCONFIGTIME:
					lastGetConfigTime = clientSettingData.integerValue;
					break; 
				case GlobalData.TIMEDISPERSION:
					timeDispersion = clientSettingData.integerValue;
					break; 
				case GlobalData.SOUNDSETTING:
					// The stored long is narrowed to short, keeping only the low 16 bits; for
					// example, 65537 becomes 1.
					soundSetting = (short)clientSettingData.integerValue;
					break;
				case GlobalData.VIBRATESETTING:
					vibrateSetting = (short)clientSettingData.integerValue;
					break;
				case GlobalData.SKINSETTING:
					skinSetting = (short)clientSettingData.integerValue;
					break;
				case GlobalData.FILESETTING:
					fileSetting = (short)clientSettingData.integerValue;
					break;
				case GlobalData.BASEFILESEED:
					baseFileSeed = (int)clientSettingData.integerValue;
					break; 
				case GlobalData.CLIENTTEMPSETTING1:
					clientTempSetting1 = (short)clientSettingData.integerValue;
					break;
				case GlobalData.CLINETTEMPSETTING2:
					clientTempSetting2 = (short)clientSettingData.integerValue;
					break;
				case GlobalData.SHOTCUTSETTING:
					
					String[] shotcuttext = Tools.byteArray2StringArray(clientSettingData.bloBValue);
					// Cleared first so the stored list replaces, rather than extends, the one in
					// memory.
					shotcutSetting.clear();
					for(int idx=0; idx<shotcuttext.length; idx++){
						String tmpstr = shotcuttext[idx];
							shotcutSetting.add(tmpstr);
					} 
					break;
				case GlobalData.AUTOREPLYSETTING:
					String[] autoreplytext = Tools.byteArray2StringArray(clientSettingData.bloBValue);
					autoReplySetting.clear();
					for(int idx=0; idx<autoreplytext.length; idx++){
						String tmpstr = autoreplytext[idx];
							autoReplySetting.add(tmpstr);
					}
					break;
				case GlobalData.ORIENTATION:
					orientation = clientSettingData.integerValue != 0 ? true : false;
					break;
				case GlobalData.TOUCHVIBRATE:
					touchVibrate = clientSettingData.integerValue != 0 ? true : false;
					break;
				}
			}
		}
	}
	
	/**
	 * Account.equals compares only uin, so indexOf finds the account by uin.
	 */
	protected boolean isNewAccount(long uin) {
		return accounts.indexOf(new Account(uin)) < 0;
	}
	
	// moves the account to the front of the list, adding it if new
	protected long setRecentUser(long uin ){
		Account newAcnt;
		
		// An existing account is taken out of its slot here and put back at index 0 below, so it
		// is never duplicated.
		int index = accounts.indexOf(new Account(uin));
		if (index >= 0) {
			newAcnt = accounts.get(index);
			accounts.remove(index);
		} else {
			// Room is left, so the new account is simply added.
			if ( accounts.size() < MAX_USER_NUM )
				newAcnt = new Account(uin);
			else {
				// When the list is full, the last entry is dropped unless it is the default; if
				// so, the one before it goes. Example: [A, B, C(default)] plus D removes B, giving
				// [D, A, C].
				Account tmp = accounts.get(MAX_USER_NUM - 1); // delete last userdb
				if (!tmp.isDefault)
					accounts.remove(MAX_USER_NUM - 1); // delete last userdb
				else
					accounts.remove(MAX_USER_NUM - 2); // keep the default one, delete the one before it
				newAcnt = new Account(uin);
			}
		}
		
		accounts.add(0, newAcnt);
		// The new order is persisted at once by rewriting the table.
		saveAccounts(accounts);
		
		return newAcnt.uin;
	}

	/**
	 * Deletes every row of qq_accounts and then inserts the list in order, so the table mirrors
	 * the list. Each insertTo first makes sure the table exists.
	 */
	void saveAccounts(ArrayList<Account> accounts){
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		db.delete(ACCOUNTTABLENAME, "1=1", null);
		
		for (int i = 0; i < accounts.size(); i++) {
			accounts.get(i).insertTo(db);
		}
	};
	
	void loadAccounts(){
		List<TableData> data = SQLiteManager.query(new Account(0), 
				ACCOUNTTABLENAME, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null,
				null);

		// Replaces, rather than merges, the in-memory list with what the table holds.
		accounts.clear();
		for (int i = 0; i < data.size(); i ++) {
			accounts.add((Account)data.get(i));
		}
	};

	// mark the given account as default, adding it if absent
	void setDefaultUserDB(long uin){
		// Clears the flag on every account and sets it on the one whose uin matches, so at most
		// one account is marked from this list. An absent uin is appended at the end as the new
		// default.
		boolean e = false;
		Account tmp;
		for(int i = 0; i < accounts.size(); i++) {
			tmp = accounts.get(i);
			
			if (tmp.isDefault)
				tmp.isDefault = false;
			
			if(tmp.uin == uin) {
				tmp.isDefault = true;
				e = true;
			}
		}
		
		if (!e) {
			Account account = new Account(uin);
			account.isDefault = true;
			accounts.add(account);
		}
		
		// Persists the flag changes, since they were only made in memory.
		saveAccounts(accounts);
	};
	
	// clear the default mark of all accounts
	void clearDefaultUserDB(){
		Account tmp;
		// Afterwards no account is flagged, so getDefaultUserUin and defaultUserDBUin return 0.
		for(int i = 0; i < accounts.size(); i++) {
			tmp = accounts.get(i);
			
			if (tmp.isDefault)
				tmp.isDefault = false;
		}
		
		saveAccounts(accounts);
	};
	
	// 0 if there is no default account
	long defaultUserDBUin(){
		// Returns the first flagged account in list order.
		for(byte i = 0; i < accounts.size(); i++) {
			Account tmp = accounts.get(i);
			if (tmp.isDefault)
				return tmp.uin;
		}
	
		return 0;
	};

	/**
	 * Same search as defaultUserDBUin: the first flagged account, or 0.
	 */
	long getDefaultUserUin() {
		for(byte i = 0; i < accounts.size(); i++) {
			Account tmp = accounts.get(i);
			if (tmp.isDefault)
				return tmp.uin;
		}

		return 0;
	};
	
	/**
	 * Changes only the in-memory list; the table keeps the row until the next saveAccounts.
	 */
	void removeAccount(long uin){
		// delete accounts record
		int index = accounts.indexOf(new Account(uin));
		// The uin must be in the list; an absent one gives index -1, and remove(-1) throws
		// IndexOutOfBoundsException.
		accounts.remove(index);
	};

	/**
	 * One row of qq_accounts. UIN and ISDEFAULT are cursor column positions, with _ID at position
	 * 0.
	 */
	class Account implements TableData {
		public static final int UIN = 1;
		public static final int ISDEFAULT = 2;
		
		public long uin = 0;
		private boolean isDefault = false;
		
		Account(long u) {
			this(u,false);
		}
		
		Account(long u, boolean b){
			uin = u;
			isDefault = b;
		}

		// Overrides
		public boolean equals (Object other){ // use it to check are they same id			
			// Identity is the uin alone, and the default flag is ignored; indexOf and the search
			// for accounts rely on this.
			return  this.uin == ((Account)other).uin ? true : false; 
		};
		
		public void checkStructure(SQLiteDatabase db) {			
			db
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ GlobalData.ACCOUNTTABLENAME
							+ " ("
							+ "_ID INTEGER PRIMARY KEY autoincrement,"
							+ "uin INTEGER," + "isDefault TEXT" + ");");
			
		}

		public long insertTo(SQLiteDatabase db) {
			checkStructure(db);
			
			ContentValues cv = new ContentValues();
			cv.put("uin", uin);
			// The flag goes into the TEXT column as 1 or 0, which is why getDefaultUinForWidget
			// matches the string "1".
			cv.put("isDefault", isDefault ? 1 : 0);
			return db.insert(GlobalData.ACCOUNTTABLENAME, null, cv);
		}

		public TableData readFrom(Cursor cursor) {
			// A null cursor yields null; otherwise the values are read from the cursor's current
			// row.
			Account re = cursor == null ? null : new Account(0);

			if (re != null){
				re.uin = cursor.getLong(UIN);
				re.isDefault = cursor.getInt(ISDEFAULT) == 0 ? false : true;
			}

			return re;
		}
		
	}
		
	/**
	 * One qq_global row. The constants are cursor column positions used by readFrom.
	 */
	public class SettingData implements TableData {
		
		public static final int KEY = 1;
		public static final int INTEGERVALUE = 2;	//number
		public static final int TEXTVALUE = 3;
		public static final int BLOBVALUE = 4;
		public static final int UIN = 5;
		
		private int key;
		private long integerValue;
		private String textValue;
		private byte[] bloBValue;
		private long uin;
				
		public SettingData(){
		}
		
		/**
		 * The column order here fixes the positions that readFrom reads.
		 */
		public void checkStructure(SQLiteDatabase db) {	
			db
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ GlobalData.TABLENAME
							+ " ("
							+ "_ID INTEGER PRIMARY KEY autoincrement,"
							+ "key INTEGER," + "integerValue INTEGER,"
							+ "textValue TEXT," + "bloBValue BLOB,"
							+ "realValue REAL," + "uin INTEGER" + ");");
		}
		
		public long insertTo(SQLiteDatabase db) {
			checkStructure(db);
			
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			cv.put("integerValue", integerValue);
			cv.put("textValue", textValue);
			cv.put("bloBValue", bloBValue);
			cv.put("uin", uin);
			return db.insert(GlobalData.TABLENAME, null, cv);
		}

		public TableData readFrom(Cursor cursor) {
			SettingData re = new SettingData();
			// A null cursor makes the result null, so readFrom returns null.
			re = cursor == null ? null : re;
			
			if (re != null) {
				re.key =cursor.getInt(KEY);
				re.integerValue = cursor.getLong(INTEGERVALUE);
				re.textValue = cursor.getString(TEXTVALUE);
				re.bloBValue = cursor.getBlob(BLOBVALUE);
				re.uin = cursor.getLong(UIN);				
			}
			
			return re;
		}	
		
	}

	// returns the client setting for the given id, -1 for an unknown id
	protected short getSettingByID(int clientID){
		// These IDs are separate from the row keys: 0 sound, 1 vibrate, 2 skin, 3 and 4 temp
		// settings, 5 file transfer, 8 orientation, 9 touch vibrate. Other IDs return -1. The two
		// boolean settings are reported inverted, so true becomes 0.
		short result = -1;
		
		switch (clientID) {
		case 0: // sound
			result = soundSetting;
			break;
		case 1: // vibrate
			result = vibrateSetting;
			break;
		case 2: // skin
			result = skinSetting;
			break;
		case 3: // temp setting 1
			result = clientTempSetting1;
			break;
		case 4: // temp setting 2
			result = clientTempSetting2;
			break;
		case 5: // file transfer
			result = fileSetting;
			break;
		case 8: // orientation
			result = (short)(orientation ? 0 : 1);
			break;
		case 9: // touch vibrate
			result = (short)(touchVibrate ? 0 : 1);
			break;
		}
		
		return result;
	};
	
	
	/**
	 * Uses the same IDs as getSettingByID. A row is written only when the value actually changes;
	 * for 8 and 9, a value of 0 means true.
	 */
	protected void setSettingByID(int clientID, short value) {
		switch (clientID) {
		case 0: // sound
			if (soundSetting != value) {
				soundSetting = value;
				// save in database
				updateData(SOUNDSETTING);
			}
			break;
		case 1: // vibrate
			if (vibrateSetting != value) {
				vibrateSetting = value;
				// save in database
				updateData(VIBRATESETTING);
			}
			break;
		case 2: // skin
			if (skinSetting != value) {
				skinSetting = value;
				// save in database
				updateData(SKINSETTING);
			}
			break;
		case 3: // temp setting 1
			if (clientTempSetting1 != value) {
				clientTempSetting1 = value;
				// save in database
				updateData(CLIENTTEMPSETTING1);
			}
			break;
		case 4: // temp setting 2
			if (clientTempSetting2 != value) {
				clientTempSetting2 = value;
				// save in database
				updateData(CLINETTEMPSETTING2);
			}
			break;
		case 5: // file transfer
			// The change is noted before assigning, because the engine switch below is set even
			// when the value is unchanged.
			boolean fileSettingChanged = fileSetting != value;
			fileSetting = value;

			// Enable or not communication engine file trans service
			CommEngine.setFileTransSwitch(fileSetting == 0);

			if (fileSettingChanged) {
				// save in database
				updateData(FILESETTING);
			}
			break;
		case 8: // orientation
			// Example: value 0 gives true; if orientation is already true, nothing is written.
			boolean tmpOrientation = (value == 0) ? true : false;
			if ((tmpOrientation && orientation == false)
					|| (tmpOrientation == false && orientation == true)) {
				orientation = tmpOrientation;
				// save in database
				updateData(ORIENTATION);
			}
			break;
		case 9: // touch vibrate
			boolean tmpTouchControl = (value == 0) ? true : false;
			if ((tmpTouchControl && touchVibrate == false)
					|| (tmpTouchControl == false && touchVibrate == true)) {
				touchVibrate = tmpTouchControl;
				// save in database
				updateData(TOUCHVIBRATE);
			}
			break;
		}
	}
	
	
	/**
	 * Returns the live Vector, not a copy, so a caller's edits change the setting in memory
	 * without saving it. IDs other than 6 and 7 return null.
	 */
	protected Vector getPreText(int clientID){
		switch (clientID) {
		case 7: // shotcut text
			return shotcutSetting;
		case 6: // auto reply text
			return autoReplySetting;
		}
		
		return null;
	}
	
	/**
	 * A null Vector or an unknown ID is ignored. The caller's Vector becomes the stored object,
	 * and both the text blob and its size row are rewritten.
	 */
	protected void savePreText(int clientID, Vector v){
		if(v != null){
			
			switch (clientID) {
			case 7: // shotcut text
				shotcutSetting = v;
				updateData(SHOTCUTSETTING);
				updateData(SIZEOFSHOTCUTSETTING);
				break;
			case 6: // auto reply text
				autoReplySetting = v;
				updateData(AUTOREPLYSETTING);
				updateData(SIZEOFAUTOREPLYSETTING);
				break;
			}
		}
	}
	
	/**
	 * Increments before persisting and returning, so each call gives a new number; starting from
	 * 0, the first call returns 1.
	 */
	public int getBaseFileSeed() {
		baseFileSeed++;
		updateData(BASEFILESEED);
		return baseFileSeed;
	}

	/**
	 * Sets the counter directly, so the next getBaseFileSeed returns seed + 1.
	 */
	protected void setBaseFileSeed(int seed){
		baseFileSeed = seed;
		updateData(BASEFILESEED);
	}
	
	/**
	 * Clears the first-run flag for the user and persists it.
	 */
	public void setProgramExecuted(){
		bProgramFirstRun = false;
		updateData(BPROGRAMEFIRSTRUN);
	}
	
	public void setTriedToLogin(){
		bTriedToLogIn = true;
		updateData(BTRIEDTOLOGIN);
	}
	
	public boolean isQQFirstRun(){
		return bProgramFirstRun;
	}
	
	public boolean isTriedToLogIn(){
		return bTriedToLogIn;
	}
	
}

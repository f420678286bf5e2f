package com.tencent.q1;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.List;

public class RestoreManager 
{
	public static final String TABLENAME = "qq_restore_data";
	public static final String ONLINESTATUS = "ONLINESTATUS";
	private Bundle lastStatus;
	private boolean restoring = false;
	
	private static RestoreManager instance = new RestoreManager();

	private boolean isRestartQQ() 
	{	
		return UICore.isKilled();
	}

	private void reStartQQ(Activity current, Bundle bundle) 
	{	
		if(current instanceof SplashActivity)return;
		if(((bundle != null)))
		{
			lastStatus = bundle;
		}
		else
		{
			SharedPreferences sp = current.getSharedPreferences("QQ", 0);
			int states=sp.getInt("ONLINESTATUS",0);
			lastStatus = new Bundle();
			lastStatus.putInt(ONLINESTATUS, states);
		}
		
		restoring = true;
		Intent intent = new Intent(current, RestoreActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		current.startActivity(intent);
		current.finish();
	}

	public boolean checkRestart(Activity current, Bundle bundle)
	{
		boolean result = false;
		if (isRestartQQ())
		{
			result = true;
			restoring = true;
			reStartQQ(current, bundle);			
		}
		return result;
	}

	private void clearDB() 
	{
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		db.execSQL("delete from qq_restore_data where 1=1");
	}

	public void init() 
	{
		SQLiteDatabase db = SQLiteManager.getWritableDatabase();
		RestoreData rd = new RestoreData();
		rd.checkStructure(db);        
	}

	public void saveInstatus(Bundle bundle)
	{
		bundle.putInt(ONLINESTATUS, UICore.core().getSelfOnlineState());
		SharedPreferences sp = UICore.getInstance().getCurContext().getSharedPreferences("QQ", 0);
		SharedPreferences.Editor ed=sp.edit();
		ed.putInt(ONLINESTATUS, UICore.core().getSelfOnlineState());
		ed.commit();
	}
	public void gotoBackgroud() 
	{	
		if ((!restoring))
		{
			Thread t = new Thread()
			{
				public void run()
				{
					try
					{
						clearDB();
						Bundle bun = UICore.core().save();
						int[] nums = bun.getIntArray("nums");
						long[] uins = bun.getLongArray("uins");

						SQLiteDatabase db = SQLiteManager.getWritableDatabase();
						int i = 0;
						while ((i < nums.length) && (i < uins.length))
						{
							RestoreData rd = new RestoreData();
							UICore.core();
							rd.selfuin = QQ.getSelfUin();
							rd.senderuin = uins[i];
							rd.unreadnum = nums[i];
							rd.insertTo(db);
							i++;
						}
					}
					catch (Exception e)
					{
					}
				}
			};
			t.start();
		}
	}

	public void updateRecord(MsgRecord msg) 
	{
		long uin = msg.getSenderUin();
		UICore.core();
		long selfuin = QQ.getSelfUin();
		RestoreData rd = (RestoreData) SQLiteManager.querySingle(new RestoreData(), TABLENAME, null, 
				"selfuin=? and senderuin=?", new String[] { String.valueOf(selfuin), String.valueOf(uin) });
		if(rd != null)
		{
			rd.unreadnum++;
			rd.update();
		}
		else
		{
			rd = new RestoreData();
			rd.selfuin = selfuin;
			rd.senderuin = uin;
			rd.unreadnum = 1;
			rd.update();
		}
		
		UICore.core().saveAllMsge();
	}

	public Bundle getLastStatus() 
	{
		return lastStatus;
	}

	public void cleanStatus() 
	{
		restoring = false;
		lastStatus = null;
		SharedPreferences sp = UICore.getInstance().getCurContext().getSharedPreferences("QQ", 0);
		SharedPreferences.Editor ed=sp.edit();
		ed.putInt(ONLINESTATUS, 0);
		ed.commit();
		clearDB();
	}

	public void restoreQQStatus() 
	{
		try
		{
			RestoreData rd = new RestoreData();
			UICore.getCore();
			List<TableData> array = SQLiteManager.query(rd, TABLENAME, null, "selfuin=?",
						new String[]{ String.valueOf(QQ.getSelfUin()) },
						null, null, null, null);
			if(array != null)
			{
				for(int i = 0; i < array.size(); i++)
				{
					rd = (RestoreData)array.get(i);
					UICore.core().restoreState(rd.senderuin, rd.unreadnum);
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			clearDB();
		}
	}

	public static RestoreManager getInstance() 
	{
		if (instance == null) {
			instance = new RestoreManager();
		}
		return instance;
	}

	class RestoreData implements TableData
	{
		long selfuin;
		long senderuin;
		int unreadnum;
		@Override
		public void checkStructure(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS \""+TABLENAME+"\" (\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"selfuin\" INTEGER NOT NULL,\"senderuin\" INTEGER NOT NULL,\"unreadNum\" INTEGER);");
		}

		@Override
		public long insertTo(SQLiteDatabase db)
		{
			checkStructure(db);
			ContentValues values = new ContentValues();
			values.put("selfuin", selfuin);
			values.put("senderuin", senderuin);
			values.put("unreadnum", unreadnum);
			return db.insert(TABLENAME, null, values);
		}

		@Override
		public TableData readFrom(Cursor cursor) {
			RestoreData rd = new RestoreData();
			rd.selfuin = cursor.getLong(cursor.getColumnIndex("selfuin"));
			rd.senderuin = cursor.getLong(cursor.getColumnIndex("senderuin"));
			rd.unreadnum = cursor.getInt(cursor.getColumnIndex("unreadNum"));
			return rd;
		}
		public void update() {
			SQLiteDatabase db = SQLiteManager.getWritableDatabase();
			checkStructure(db);
			ContentValues values = new ContentValues();
			values.put("unreadnum", unreadnum);
	        int ret = SQLiteManager.update(this, TABLENAME, values, 
	        		"selfuin=? and senderuin=?", new String[]{
	        			String.valueOf(selfuin), String.valueOf(senderuin)
	        		});
	        if(ret == 0)
	        {
	        	insertTo(db);
	        }
		}
	}

}

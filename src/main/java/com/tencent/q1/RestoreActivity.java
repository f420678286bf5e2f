package com.tencent.q1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.log.ExceptionHandler;
import com.tencent.q1.skindownload.SkinDownLoad;

public class RestoreActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		ExceptionHandler.register(this.getApplicationContext());
		QQ.setContext(this.getApplicationContext());
		UICore.getInstance().setCurContext(this);
		UICore.getInstance().init();
		UICore.getInstance().setUIIsExitQq(false);
		super.onCreate(savedInstanceState);
		ResProvider.createInstance(this.getResources());
		SkinDownLoad.initialize(this);
		OffLineModeController.instance().offLineLogic(this);
		Intent intent = new Intent(this.getApplicationContext(),QQService_2.class);
		this.startService(intent);
	}

	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
	}
}

/*
 * Activity that finishes itself when an ExitApp broadcast arrives; close() sends that broadcast so
 * every activity with this receiver registered finishes, and then finishes the caller too.
 */
package com.dorbetra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MainActivity extends Activity{
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	};

	//重写OnResume回调方法，在界面上注册广播
	@Override
	public void onResume()
	{ //注册一个广播接收器
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitApp");
		// Registration happens in each onResume, so the receiver is live only once the activity
		// has been resumed.
		registerReceiver(broadcastReceiver, intentFilter);
        super.onResume();
    }
    
	//关闭子类Activity方法
    public void close()
    {
    	//发出广播退出所有的Activity类
    	Intent intent=new Intent();
    	intent.setAction("ExitApp");  
    	sendBroadcast(intent);
    	//退出本类
    	super.finish();
    }
	
}

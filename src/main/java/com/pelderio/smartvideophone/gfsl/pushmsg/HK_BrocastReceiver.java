/*
 * Starts HK_PushMessageService when a boot-completed broadcast arrives; every other action is only
 * logged.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HK_BrocastReceiver extends BroadcastReceiver {
	private String Tag = this.getClass().getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		
		if (intent.getAction().equals(action_boot)) {
			Log.i(Tag, "boot");
	
			mStartPushMessageService( context);
		
		} else {
			Log.i(Tag,"action : "+ intent.getAction());
			

			}
	}
	
	
	/**
	 * Uses an explicit component intent, so the service is reached by its class rather than
	 * through an intent filter.
	 */
	public void mStartPushMessageService(Context context)
	{
		Intent intent=new Intent(context,HK_PushMessageService.class);
        
        context.startService(intent);
	}


	static final String action_boot = "android.intent.action.BOOT_COMPLETED";
	
}

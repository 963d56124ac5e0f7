/*
 * Lists the stored push messages for one com value, given in the "MSG_COM_NAME" extra, newest
 * first, and marks them read. The list is loaded on the main thread, and each entry's status is
 * set to "1" in memory and shown through HK_PushMessageViewAdapter. GetUpdateDataTask then writes
 * the entries back row by row. A pull-to-refresh repeats the load and the marking in the
 * background and swaps the adapter's list when done. Opening the screen also cancels the pending
 * notification.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.gfsl.R;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_SP_Base_Util;

import java.util.ArrayList;
import java.util.List;

public class HK_PushMessageListUI extends Activity implements View.OnTouchListener, View.OnClickListener, HK_PushMessageView.PushMessageListViewListener{
	
	/**
	 * Replaced by each load rather than appended to; on refresh the adapter is handed the new
	 * list.
	 */
	private List<HK_PushMessage> m_msglist = new ArrayList<HK_PushMessage>();
	private HK_PushMessageView m_listview;
	private HK_PushMessageViewAdapter m_msgadapter;
	private String comname;
	private HK_PushMessageDB msgdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.pushmsg_list);
		initTitle();
		mInitUI();
		deleteNotification();
	}
	
	void deleteNotification()
	{
		NotificationManager mNotificationManager = (NotificationManager)  
	            getSystemService(Context.NOTIFICATION_SERVICE);  
		// Cancels the notification posted under the id R.dimen.dev10, if there is one.
		mNotificationManager.cancel(R.dimen.dev10);
	}
	
	private void initTitle() {
		TextView tv = (TextView)findViewById(R.id.id_tv_title);
		tv.setText("信息发布");
		Button btnLeft = (Button)findViewById(R.id.hk_tv_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HK_PushMessageListUI.this.finish();
			}
		});
	}
	
	public void mInitUI(){
		HK_SP_Base_Util sp = new HK_SP_Base_Util(getApplicationContext());  		
		// Logging is on only if the stored "logflag" preference is true; it defaults to false.
		HK_LOG.getInstance().mSetLogFlag(sp.mGetBooleanValue("logflag", false));
		/*********************init attri***************************/
		comname = getIntent().getStringExtra("MSG_COM_NAME");
		HK_LOG.getInstance().mLogInfo("HK_PushMessageListUI", "ComName:"+comname);
		
		/*********************init atri value end***************************/
		
		/*********************init view component***************************/
		m_listview = (HK_PushMessageView) findViewById(R.id.publicmsg_list_view);
		m_listview.setPushMessageListViewListener(this);
		
		msgdb = new HK_PushMessageDB(this.getApplicationContext());
		// Without the extra, comname is null, and binding null into getPushMessageByCom's query
		// throws IllegalArgumentException.
		m_msglist = msgdb.getPushMessageByCom(comname);
		
		HK_LOG.getInstance().mLogInfo("HK_PushMessageListUI", "ComName:"+comname);
		
		// Only the in-memory copies change here, so the adapter shows them as read at once; the
		// database still holds "0" until GetUpdateDataTask writes them.
		for(int i=0; i< m_msglist.size(); i++){
			m_msglist.get(i).setMsgstatus("1");
		}
		HK_LOG.getInstance().mLogInfo("HK_PushMessageListUI", "ComName:"+comname);
		m_msgadapter = new HK_PushMessageViewAdapter(this, m_msglist);
		
		m_listview.setAdapter(m_msgadapter);
		m_listview.setPullLoadEnable(false);
		m_listview.setSelection(0);
		
		// Moves the write-back off the main thread; the task iterates m_msglist as it is when the
		// task runs.
		new GetUpdateDataTask().execute();
		
	}
	
	/**
	 * Set while a background task runs; onRefresh checks it so that a second refresh is not
	 * started.
	 */
	private boolean m_bBackGroudFlag = false;

	public void mShowMsg(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	/**
	 * Each updatePushMessage opens and closes its own database, so n messages cost n opens.
	 */
	private class GetUpdateDataTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			m_bBackGroudFlag = true;

			for(int i=0; i< m_msglist.size(); i++){
				msgdb.updatePushMessage(m_msglist.get(i));
			}
			
			return "";
		}

		@Override 
		protected void onPostExecute(String result) { 
			m_bBackGroudFlag = false;
			super.onPostExecute(result);
		}
	}
	
	private class GetOnRefreshDataTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			m_bBackGroudFlag = true;

			// Reassigns m_msglist to a fresh list, then marks each entry read and saves it. The
			// adapter sees the new list only in onPostExecute, on the main thread.
			m_msglist = msgdb.getPushMessageByCom(comname);
			
			for(int i=0; i< m_msglist.size(); i++){
				m_msglist.get(i).setMsgstatus("1");
				msgdb.updatePushMessage(m_msglist.get(i));
			}
			
			return "";
		}

		@Override 
		protected void onPostExecute(String result) { 
			
			m_msgadapter.setPushMessageList(m_msglist);
			m_listview.setSelection(0);
			// Ends the pull-to-refresh state that led to onRefresh.
			m_listview.stopRefresh();
			m_bBackGroudFlag = false;
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh requested while a task is running is dropped, not queued.
		if(m_bBackGroudFlag) return;
		new GetOnRefreshDataTask().execute();
		HK_LOG.getInstance().mLogInfo("HK_PushMessageListUI", "onRefresh");
	}

	@Override
	public void onLoadMore() {
		// Only logs; pull-loading was turned off in mInitUI.
		HK_LOG.getInstance().mLogInfo("HK_PushMessageListUI", "onLoadMore");
	}

	@Override
	public void onClick(View v) {
		HK_LOG.getInstance().mLogInfo("HK_PushMessageListUI", "onClick");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HK_LOG.getInstance().mLogInfo("HK_PushMessageListUI", "onTouch");
		// Returning false leaves the touch to the view's other handlers.
		return false;
	}
}

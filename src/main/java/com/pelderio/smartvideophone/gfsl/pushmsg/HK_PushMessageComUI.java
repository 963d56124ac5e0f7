/*
 * Shows the distinct senders of all stored push messages and opens HK_PushMessageListUI for the
 * sender tapped. On creation it cancels a pending notification and then builds the screen.
 * onResume builds it again, so the sender list picks up deletions and new messages on each return;
 * on first launch it is built twice. Senders keep the order in which they first appear in the
 * result of getPushMessage.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.gfsl.R;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_SP_Base_Util;

import java.util.ArrayList;
import java.util.List;

public class HK_PushMessageComUI extends Activity {

	
	private HK_PushMessageDB msgdb;
	
	private HK_PushMessageView  m_comListView;

	
	private List<String> m_comlist=new ArrayList<String>();
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	deleteNotification();
    	
    	mInitUI();
    	
    	initTitle();
     	
    	
		
    }
    
    void deleteNotification(){

    	// cancel matches by id, so only a notification posted with the resource id R.dimen.dev10
    	// as its id is cleared.
    	NotificationManager  notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	      //根据id  清除通知;
    	notificationManager.cancel(R.dimen.dev10);
     
        }
      
    private void initTitle() {
    	  TextView textView = (TextView) findViewById(R.id.title);
    	  textView.setText("信息发布");
    	  Button leftBtn =  (Button) findViewById(R.id.btn_left);
    	  leftBtn.setVisibility(View.VISIBLE);
    	  leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			 
		});
         
	}
    
    public void  mInitUI()
    {
    	
    	 // The logflag preference is read first, so logging here follows the stored setting, which
    	 // is off by default.
    	 HK_SP_Base_Util sp=new HK_SP_Base_Util(getApplicationContext());
			
			HK_LOG.getInstance().mSetLogFlag(sp.mGetBooleanValue("logflag", false));
    	
    	
    	// setContentView runs on every call and replaces the view tree, so the title has to be set
    	// up again afterwards, as onCreate and onResume do.
    	setContentView(R.layout.pushmsg_com_ui_layout);
    	
    	//获得实例
    	msgdb= new HK_PushMessageDB(getApplicationContext());
    	
    	
    	List<HK_PushMessage>  m_msglist=msgdb.getPushMessage();
    	
    	
    	 m_comlist.clear();
    	 for(int i=0;i<m_msglist.size();i++)
    	 {
    		 
    		 String com=m_msglist.get(i).getMsgcom();
    		 
    		 // contains keeps each name once; for messages named A, B, A the list becomes A, B.
    		 if(!m_comlist.contains(com))
    		 {
    			 m_comlist.add(com);
    			 
    			 HK_LOG.getInstance().mLogInfo("com", "add com:"+ com);
    		 }
    	 }
    	
    	  	    
    	m_comListView = (HK_PushMessageView) findViewById(R.id.comListView);
    	
         HK_PushMessageComAdapter adapter=new HK_PushMessageComAdapter(m_comlist,this);
    	  
    	 
    	m_comListView.setAdapter(adapter);
    	m_comListView.setPullRefreshEnable(false);
    	m_comListView.setPullLoadEnable(false);
    	
    	m_comListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// Positions are offset by one against m_comlist here: position 1 opens the first
				// sender.
				String msg = m_comlist.get(position-1);

				Intent intent = new Intent();
				
				intent.setClass(HK_PushMessageComUI.this,HK_PushMessageListUI.class);
				
				//将系统名称传递过去;
				intent.putExtra("MSG_COM_NAME", msg);
				startActivity(intent);
			
			}
		});
    	
    	
    	
    }
    
    
    
    
    
    public void mShowMsg(String string) {

		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG)
				.show();

	}
    
    
    
    
    @Override
    protected void onDestroy() {

    	

    	super.onDestroy();

    }

    

    @Override
    protected void onResume() {

    	
		mInitUI();
		initTitle();
		// Rebuilding before super.onResume means each return to this screen opens the database
		// again and reloads every message.
		super.onResume();

    }

    @Override
    public void onBackPressed() {

        
    	this.finish();
    }

  
}

/*
 * Runs on the looper of the thread that created it and turns a push-message notice into a stored
 * row. A Message with arg1 200 and arg2 1 carries a "#"-separated string, which is stored through
 * HK_PushMessageDB as an unread message dated now. The list screen is then started if the util's
 * isTopActivity check returns true; otherwise a notification with the com and tag is shown.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophonev520.utils.HK_LOG;

public class HK_PushMessageHandler extends Handler {
	private Context m_context = null;
	private String Tag = this.getClass().getSimpleName();

    public HK_PushMessageHandler(Context _context) {
    	m_context = _context;
    }
 
    @Override
    public void handleMessage(Message msg) {
		int type = msg.arg1; // 消息类型
		int fun = msg.arg2;
		Object obj = msg.obj;
		HK_LOG.getInstance().mLogInfo(Tag, type + "-" + fun + " - " + obj);

		switch (type) {
		case 200:
			mParaMsg(fun, obj);
			break;
		default:

			break;
		}
		
		super.handleMessage(msg);
    }
    
    public long m_last_showTime = 0;
    public void mParaMsg(int fun, Object msg){
    	switch (fun) {
		case 1://增加信息
			if(msg != null){
				// Exactly four fields are needed: seque, com, type, tag. For example,
				// "5#Gate#1#Door open" gives seque 5, com "Gate", type "1" and tag "Door open".
				// "5#Gate#1#" splits into three parts because split drops trailing empty strings,
				// so it is ignored. A non-numeric first field makes Integer.valueOf throw.
				String [] para = ((String)msg).split("#");
				if(para.length == 4){
					HK_PushMessage pmmessage = new HK_PushMessage();
					pmmessage.setSeque(Integer.valueOf(para[0]));
					pmmessage.setMsgcom(para[1]);
					pmmessage.setMsgtype(para[2]);
					pmmessage.setMsgtag(para[3]);
					// "0" marks the message unread; mGetNoReadMessageNum counts it until the list
					// screen sets "1".
					pmmessage.setMsgstatus("0");
					pmmessage.setDate(HK_PushMessageUtil.getInstance().mGetStringDate());
					HK_PushMessageDB db = new HK_PushMessageDB(m_context);
					db.addPushMessage(pmmessage);
					boolean flag = HK_PushMessageUtil.getInstance().isTopActivity(m_context, "com.pelderio.smartvideophone.pfyh.pushmsg.HK_PushMessageListUI");
					if(flag){
						Intent it = new Intent();
						it.setClass(m_context, HK_PushMessageListUI.class);
						// Needed because m_context need not be an Activity, and starting an
						// activity from a context outside any task requires this flag.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						m_context.startActivity(it);
					}else{
						HK_PushMessageUtil.getInstance().mShowNotification(m_context, pmmessage.getMsgcom(), pmmessage.getMsgtag());
						HK_LOG.getInstance().mLogInfo(Tag, "add msg");
					}
				}		
			}
			break;

		default:

			break;
    	}
    }
}

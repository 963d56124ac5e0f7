/*
 * Wraps an Android Handler so a caller can post a status Message in one call: the message type
 * goes in arg1, the status in arg2, and optionally a code in what and a payload in obj. The
 * overloads without a Handler argument post to the stored one, and the message is dropped while
 * that is null. The overloads that take a Handler post to that one and never touch the stored
 * field.
 */
package com.pelderio.smartvideophonev520.handler;

import android.os.Handler;
import android.os.Message;

public class HK_Handler {
	/**
	 * Stays null until the second constructor or init supplies a Handler, and every message sent
	 * before that is lost.
	 */
	private Handler m_handler = null;
	public HK_Handler(){
		m_handler = null;
	}
	public HK_Handler(Handler _handler){
		m_handler = _handler;
	}
	public void init(Handler _h){
		m_handler = _h;
	}
	
	/**
	 * A new Message keeps defaults for the fields not set here, so the receiver sees what as 0 and
	 * obj as null.
	 */
	public void SendMsg(int msgtype,int msgstatus){
		if(null != m_handler){
			Message msg = new Message();
			msg.arg1 = msgtype;
			msg.arg2 = msgstatus;
			m_handler.sendMessage(msg);
		}
	}
	
	public void SendMsg(int msgtype,int msgstatus,int msgwhat){
		if(null != m_handler){
			Message msg = new Message();
			msg.arg1 = msgtype;
			msg.arg2 = msgstatus;
			msg.what = msgwhat;
			m_handler.sendMessage(msg);			
		}
	}
	
	public void SendMsg(int msgtype,int msgstatus,int msgwhat,Object pMsg){
		if(null != m_handler){
			Message msg = new Message();
			msg.arg1 = msgtype;
			msg.arg2 = msgstatus;
			msg.what = msgwhat;
			msg.obj = pMsg;
			m_handler.sendMessage(msg);			
		}
	}
	
    public void SendMsg(int msgtype,int msgstatus,Object pMsg){
        if(null != m_handler){
            Message msg = new Message();
            msg.arg1 = msgtype;
            msg.arg2 = msgstatus;
            msg.obj = pMsg;
            m_handler.sendMessage(msg);         
        }
    }
	
	public void SendMsg(Handler _Ph,int msgtype,int msgstatus){
		if(null != _Ph){
			Message msg = new Message();
			msg.arg1 = msgtype;
			msg.arg2 = msgstatus;
			_Ph.sendMessage(msg);
		}
	}
	public void SendMsg(Handler _Ph,int msgtype,int msgstatus,int msgwhat){
		if(null != _Ph){
			Message msg = new Message();
			msg.arg1 = msgtype;
			msg.arg2 = msgstatus;
			msg.what = msgwhat;
			_Ph.sendMessage(msg);
		}
	}
	public void SendMsg(Handler _Ph,int msgtype,int msgstatus,Object pMsg){
		if(null != _Ph){
			Message msg = new Message();
			msg.arg1 = msgtype;
			msg.arg2 = msgstatus;
			msg.obj = pMsg;
			_Ph.sendMessage(msg);
		}
	}
	public void SendMsg(Handler _Ph,int msgtype,int msgstatus,Object pMsg,long mils){
		if(null != _Ph){
			Message msg = new Message();
			msg.arg1 = msgtype;
			msg.arg2 = msgstatus;
			msg.obj = pMsg;
			_Ph.sendMessageDelayed(msg, mils);
		}
	}
	/**
	 * An int fourth argument selects the what overload above, not this one; pass a long, such as
	 * 500L, to get a 500 ms delay.
	 */
	public void SendMsg(Handler _Ph,int msgtype,int msgstatus,long mils){
		if(null != _Ph){
			Message msg = new Message();
			msg.arg1 = msgtype;
			msg.arg2 = msgstatus;
			_Ph.sendMessageDelayed(msg, mils);
		}
	}
}

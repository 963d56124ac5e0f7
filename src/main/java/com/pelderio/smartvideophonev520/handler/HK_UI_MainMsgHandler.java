/*
 * Abstract Handler that unpacks messages whose outer type is 11 and routes each one by an inner
 * type to one abstract hook per kind, so a subclass only implements the hooks. handleMessage takes
 * the inner type from arg2, its status from what and a String from obj, which is the layout
 * HK_Handler.SendMsg(11, type, status, text) produces. mParaMsg then calls the hook for that inner
 * type and passes the type back as paratype.
 */
package com.pelderio.smartvideophonev520.handler;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophonev520.utils.HK_LOG;

public abstract class HK_UI_MainMsgHandler extends Handler{
	@Override
	public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int msgtype = msg.arg1;
        int msgstatus = msg.arg2;
        int msgwhat = msg.what;
        Object pMsg = msg.obj;
        
        switch(msgtype){
        case 11:
        	// the actual message type is carried in arg2, its status in what
        	mParaMsg(msgstatus,msgwhat,(String)pMsg);
        	break;
        // Messages with any other arg1 are dropped without logging.
        default:
        	break;
        }
    }
	
	public abstract void mParaStartAudio(int paratype,int paraStatus,String pMsg);
	public abstract void mParaGps(int paratype,int paraStatus,String pMsg);
	public abstract void mParaKeepAlive(int paratype,int paraStatus,String pMsg);
	public abstract void mParaUserLog(int paratype,int paraStatus,String pMsg);
	public abstract void mParaTranferMsgByAudio(int paratype,int paraStatus,String pMsg);
	public abstract void mParaStartVideo(int paratype,int paraStatus,String pMsg);
	public abstract void mParaStopVideo(int paratype,int paraStatus,String pMsg);
	public abstract void mParaStopAudio(int paratype,int paraStatus,String pMsg);
	public abstract void mParaXml(int paratype,int paraStatus,String pMsg);
	
	public void mParaMsg(int msgtype,int msgstatus,String pMsg){
        // For example, inner type 5 with status 0 and text "x" ends in mParaGps(5, 0, "x"). Types
        // in the first case group are ignored silently, and types with no case, such as 14, only
        // reach the default log line.
        switch(msgtype){
		case 1:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 10:
		case 12:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
			break;
        case 2:
        	mParaStartAudio(msgtype,msgstatus,pMsg);
        	break;
        case 5:
        	mParaGps(msgtype,msgstatus,pMsg);
        	break;
        case 9:
        	mParaKeepAlive(msgtype,msgstatus,pMsg);
        	break;
        case 11:
        	mParaUserLog(msgtype,msgstatus,pMsg);
        	break;
        case 13:
        	// The hook runs first, and the log line follows it.
        	mParaTranferMsgByAudio(msgtype,msgstatus,pMsg);
        	HK_LOG.getInstance().mLogInfo("mParaMsg", "TYPE:"+msgtype+"-数据包转发请求-配对包--"+pMsg);
        	break;
        case 21:
        	 mParaStartVideo(msgtype,msgstatus,pMsg);
        	break;
        case 22:
        	mParaStopVideo(msgtype,msgstatus,pMsg);
        	break;
        case 23:
        	mParaStopAudio(msgtype,msgstatus,pMsg);
        	break;
        case 30:
        	mParaXml(msgtype,msgstatus,pMsg);
        	break;
        default:
        	HK_LOG.getInstance().mLogInfo("mParaMsg", "dufalut TYPE:"+msgtype+"--default---"+pMsg);
        	break;
        }
	}
}

/*
 * Performs one login exchange over TCP on a background thread and reports each stage to a Handler
 * as msg_type 103 codes. run connects, sends the login frame built by
 * HK_Message_XP_Util.mUserLogin, and reads an 8-byte reply header. It checks the header's state
 * and length, then reads the body and passes it on as GB2312 text. The shared HK_PhonePara login
 * flag is set true on entry and false again on each exit path handled here. Each of those paths
 * also sends code 6 and closes the socket through mFreeSocket.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.constant.HK_PhonePara;
import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Message_XP_Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class HK_XP_UserLogThread extends Thread {

    private Socket m_CL_Socket = null;
    private DataOutputStream m_DataOut = null;
    private DataInputStream m_DataIn = null;

    private String TAG = this.getClass().getSimpleName() + ":" + this.getId();

    /**
     * These are fixed receive buffers: head holds the 8-byte reply header and data holds the body,
     * so a body longer than 1024 bytes is rejected below.
     */
    private byte[] head = new byte[8];
    private byte[] data = new byte[1024];

    private String server_ip;
    private int server_port;
    private String msg;

    private HK_Handler hk_handler;

    private int msg_type = 103;

    public HK_XP_UserLogThread(String ServerIP, int ServerPort, Handler m_handler, String msg) {
        this.server_ip = ServerIP;
        this.server_port = ServerPort;

        this.msg = msg;

        hk_handler = new HK_Handler(m_handler);

    }

    @Override
    public void run() {

        try {
            // The flag is raised before anything else so it stays true for the whole exchange; it
            // is read again before the reply is delivered.
            HK_PhonePara.setM_bLogrun_flag(true);
            hk_handler.SendMsg(msg_type, 1);
            m_CL_Socket = new Socket();
            InetSocketAddress hdisa = new InetSocketAddress(server_ip, server_port);
            HK_LOG.getInstance().mLogInfo(TAG, "start Conenet server ip:" + server_ip + " Port :" + server_port);
            // An unresolved host makes connect throw UnknownHostException. A refused connect, one
            // that takes longer than 8 s, or a read that waits more than the 10 s set next all end
            // in the IOException branch with code 5.
            m_CL_Socket.connect(hdisa, 8000);
            m_CL_Socket.setSoTimeout(10 * 1000);
            m_DataIn = new DataInputStream(m_CL_Socket.getInputStream());
            m_DataOut = new DataOutputStream(m_CL_Socket.getOutputStream());
            m_DataOut.write(HK_Message_XP_Util.getInstance().mUserLogin(msg));
            m_DataOut.flush();
            HK_LOG.getInstance().mLogInfo(TAG, "Send Data:" + msg);
            int num = 0;
            int rev = 0;
            // read may return fewer bytes than asked, so the loop advances num until all 8 header
            // bytes have arrived or the stream ends; a short header leaves num below 8.
            while (num < 8) {
                rev = m_DataIn.read(head, num, 8 - num);
                if (rev == -1) {
                    break;
                }
                num += rev;
            }
            if (num != 8)// 长度不对
            {
                HK_LOG.getInstance().mLogInfo(TAG, "num != 8 ");
                HK_PhonePara.setM_bLogrun_flag(false);
                this.hk_handler.SendMsg(msg_type, 3);
                hk_handler.SendMsg(msg_type, 6);
                mFreeSocket();
                return;
            }
            num = 0;
            // The header's length field minus 3 gives the body size to read; for example, a field
            // of 10 means 7 body bytes.
            int MsgDataLen = HK_Message_XP_Util.getInstance().mGetMessageLen(head) - 3;
            int state = HK_Message_XP_Util.getInstance().mGetMessageState(head);
            HK_LOG.getInstance().mLogInfo(TAG, "len - " + MsgDataLen + " state-" + state);
            if (state != 2) {
                HK_LOG.getInstance().mLogInfo(TAG, "state != 2");
                HK_PhonePara.setM_bLogrun_flag(false);
                // Only state 2 continues. State 4 sends no extra code, 5 sends 7, 10 sends 10, and
                // any other state sends 3, each followed by code 6.
                switch (state) {
                    case 4:
                        break;
                    case 5:
                        hk_handler.SendMsg(msg_type, 7);
                        break;
                    case 10:
                        hk_handler.SendMsg(msg_type, 10);
                        break;
                    default:
                        hk_handler.SendMsg(msg_type, 3);
                        break;
                }

                hk_handler.SendMsg(msg_type, 6);
                mFreeSocket();
                return;
            }
            // This keeps the body inside the 1024-byte buffer: a field of 2 gives -1 and a field
            // of 1030 gives 1027, and both are rejected with codes 3 and 6. A length of 0 passes
            // and yields an empty reply.
            if (MsgDataLen < 0 || MsgDataLen > data.length) {
                HK_LOG.getInstance().mLogInfo(TAG, "MsgDataLen out of range");
                HK_PhonePara.setM_bLogrun_flag(false);
                this.hk_handler.SendMsg(msg_type, 3);
                hk_handler.SendMsg(msg_type, 6);
                mFreeSocket();
                return;
            }
            while (num < MsgDataLen) {
                rev = m_DataIn.read(data, num, MsgDataLen - num);
                if (rev == -1) {
                    break;
                }
                num += rev;
            }

            if (num != MsgDataLen) {
                HK_LOG.getInstance().mLogInfo(TAG, "num != MsgDataLen");
                HK_PhonePara.setM_bLogrun_flag(false);
                this.hk_handler.SendMsg(msg_type, 3);
                hk_handler.SendMsg(msg_type, 6);
                mFreeSocket();
                return;
            }
            String strRecieveMsg = new String(data, 0, MsgDataLen, "GB2312");
            if (strRecieveMsg != null) {
                HK_LOG.getInstance().mLogInfo(TAG, "strRecieveMsg:" + strRecieveMsg);
                // If the flag has been cleared since entry, the reply is withheld and code 3 is
                // sent in its place.
                if (HK_PhonePara.isM_bLogrun_flag()) {
                    hk_handler.SendMsg(msg_type, 2, strRecieveMsg);
                } else {
                    HK_LOG.getInstance().mLogInfo(TAG, "!mGetIpAndPort()");
                    this.hk_handler.SendMsg(msg_type, 3);
                }
            }

        } catch (UnknownHostException ex) {
            // UnknownHostException is a subclass of IOException, so its catch has to come first to
            // get its own code 4.
            HK_PhonePara.setM_bLogrun_flag(false);
            this.hk_handler.SendMsg(msg_type, 4);
            hk_handler.SendMsg(msg_type, 6);
            mFreeSocket();
            HK_LOG.getInstance().mLogInfo(TAG, "UnknownHostException");
            return;
        } catch (IOException ex) {
            HK_PhonePara.setM_bLogrun_flag(false);
            hk_handler.SendMsg(msg_type, 5);
            hk_handler.SendMsg(msg_type, 6);
            mFreeSocket();
            HK_LOG.getInstance().mLogInfo(TAG, "IOException");
            return;
        }

        HK_LOG.getInstance().mLogInfo(TAG, "finish");
        mFreeSocket();
        HK_PhonePara.setM_bLogrun_flag(false);
        this.hk_handler.SendMsg(msg_type, 6);

    }

    /**
     * Closing the socket also closes both streams taken from it; a second call does nothing
     * because the null check skips the close.
     */
    public void mFreeSocket() {
        if (m_CL_Socket != null) {
            try {
                m_CL_Socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_CL_Socket = null;
        }
        m_DataOut = null;
    }
}

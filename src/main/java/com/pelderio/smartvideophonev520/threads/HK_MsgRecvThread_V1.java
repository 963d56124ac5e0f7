/*
 * Keeps a long-lived connection to a message server and turns each framed message it receives into
 * a handler message. The outer loop reuses the socket stored in HK_Message_XS_Util, or connects
 * and sends a login built from the imei. It then publishes the socket there so other code can
 * share it. The inner loop reads a 7-byte header, then a body of the length the header gives,
 * decodes the body as GB2312 and posts it under what 11. Any read failure goes through
 * mFreeSocket, which clears the shared socket and pauses before the outer loop reconnects; all
 * loops stop once HK_PhonePara's run flag goes false.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.constant.HK_PhonePara;
import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Message_XS_Util;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

@SuppressWarnings("WeakerAccess")
public class HK_MsgRecvThread_V1 extends Thread {
    private HK_Handler hk_handler;   // 如果需要给Handler发消息,则需要设置本字段
    private String imei, ip;
    /**
     * handler_type is the first argument of every SendMsg from this thread, so receivers tell
     * these messages apart by it (11).
     */
    private int port, handler_type = 11;

    private Socket m_MsgRecSocket = null;

    private DataInputStream m_datain = null;
    private DataOutputStream hdout = null;

    /**
     * Fixed 7-byte frame header that mGetMsgType, mGetMsgStatus and mGetMsgLen parse.
     */
    private byte[] m_RecHead = new byte[7];
    /**
     * Chunk buffer: a body longer than 1024 bytes is read in several passes through it.
     */
    private byte[] m_RecData = new byte[1024];
    /**
     * Collects one whole body across chunk reads and is reset before each message.
     */
    private ByteArrayOutputStream m_DataArray = new ByteArrayOutputStream();

    private String TAG = "HK_MsgRecvThread_V1:" + getId();

    public HK_MsgRecvThread_V1() {}

    public HK_MsgRecvThread_V1(String imei, String msgdata, String ip, int port, Handler m_handler) {
        this.ip = ip;
        this.imei = imei;
        this.port = port;
        this.hk_handler = new HK_Handler(m_handler);
    }

    /**
     * Fills the same fields as the full constructor for a thread made with the empty one; run
     * reads ip, port, imei and hk_handler, so this must come before start().
     */
    public void mSetData(String imei, String ip, int port, Handler m_handler) {
        this.ip = ip;
        this.imei = imei;
        this.port = port;
        this.hk_handler = new HK_Handler(m_handler);
    }

    public void mSetHKHandler(Handler h) {
        hk_handler = new HK_Handler(h);
    }

    @Override
    public void run() {
        int irecvcount, irecv, MsgType, MsgDataLen, index;
        byte MsgStatus;
        String m_strRecMsg = null;

        HK_LOG.getInstance().mLogInfo(TAG, "start");

        while (HK_PhonePara.isM_bmsgrun_flag()) {
            m_MsgRecSocket = HK_Message_XS_Util.getMsgSocket();
            if (m_MsgRecSocket == null) {
                try {
                    HK_LOG.getInstance().mLogInfo(TAG, "发起注册请求的数据是: " + imei);
                    // 8000 and 15000 are passed through to HK_Tool; a null result goes to
                    // mFreeSocket for its pause, so failed connects are retried about every 1.5 s
                    // rather than in a tight loop.
                    m_MsgRecSocket = HK_Tool.getInstance().mConnServerIP(ip, port, 8000, 15000);
                    if (m_MsgRecSocket == null) {
                        mFreeSocket();
                        continue;
                    }
                    hdout = new DataOutputStream(m_MsgRecSocket.getOutputStream());
                    hdout.write(HK_Message_XS_Util.getInstance().mGetMsgLoginData(imei));
                    hdout.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    HK_LOG.getInstance().mLogInfo(TAG, "连接消息服务器出错: " + ip + " Port:" + port + "  failed");
                    mFreeSocket();
                    continue;
                }
            }

            try {
                m_datain = new DataInputStream(m_MsgRecSocket.getInputStream());
                // Stores the socket, whether reused or new, so the next outer pass and other users
                // of HK_Message_XS_Util see the live connection.
                HK_Message_XS_Util.setMsgSocket(m_MsgRecSocket);
            } catch (IOException e) {
                e.printStackTrace();
                mFreeSocket();
                continue;
            }

            HK_LOG.getInstance().mLogInfo(TAG, "start recv data");

            while (HK_PhonePara.isM_bmsgrun_flag()) {
                irecvcount = 0;
                irecv = -1;
                // read may return fewer bytes than asked, so the offset advances until all 7
                // header bytes are in, e.g. 3 then 4.
                while (HK_PhonePara.isM_bmsgrun_flag() && (irecvcount < 7)) {
                    try {
                        irecv = m_datain.read(m_RecHead, irecvcount, 7 - irecvcount);
                    } catch (IOException e) {
                        e.printStackTrace();
                        irecv = -1;
                    }
                    if (irecv == -1) break;
                    irecvcount += irecv;
                }

                // End of stream or an IOException both end the connection; the outer loop then
                // reconnects.
                if (irecv == -1) {
                    mFreeSocket();
                    break;
                }

                MsgType = HK_Message_XS_Util.getInstance().mGetMsgType(m_RecHead);
                MsgStatus = HK_Message_XS_Util.getInstance().mGetMsgStatus(m_RecHead);
                MsgDataLen = HK_Message_XS_Util.getInstance().mGetMsgLen(m_RecHead);

                // Starting at 0 means a zero-length body skips the read loop without being taken
                // for the -1 failure below.
                index = 0;
                m_DataArray.reset();
                HK_LOG.getInstance().mLogInfo(TAG, MsgType + "-" + MsgStatus + "-" + MsgDataLen);
                while (HK_PhonePara.isM_bmsgrun_flag() && (MsgDataLen > 0)) {
                    // When the remainder fits the buffer only that many bytes are requested, so no
                    // bytes of the next header are consumed; e.g. length 2500 reads up to 1024,
                    // 1024, then the last 452.
                    if (MsgDataLen <= 1024) {
                        try {
                            index = m_datain.read(m_RecData, 0, MsgDataLen);
                        } catch (IOException e) {
                            e.printStackTrace();
                            index = -1;
                        }
                        if (index != -1) {
                            MsgDataLen -= index;
                            m_DataArray.write(m_RecData, 0, index);
                        } else {
                            break;
                        }
                    } else {
                        try {
                            index = m_datain.read(m_RecData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            index = -1;
                        }
                        if (index != -1) {
                            MsgDataLen -= index;
                            m_DataArray.write(m_RecData, 0, index);
                        } else {
                            break;
                        }
                    }
                }

                if (index == -1) {
                    mFreeSocket();
                    break;
                }

                // The run flag can drop during a body read, leaving a partial body, which is
                // discarded instead of posted.
                if (!HK_PhonePara.isM_bmsgrun_flag()) {
                    HK_LOG.getInstance().mLogInfo(TAG, "break run flag");
                    mFreeSocket();
                    break;
                }

                m_strRecMsg = null;
                // An empty body leaves the text null, and null is what gets posted to the handler.
                if (m_DataArray.size() > 0) {
                    try {
                        m_strRecMsg = new String(m_DataArray.toByteArray(), 0, m_DataArray.size(), "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                HK_LOG.getInstance().mLogInfo(TAG, MsgType + "-" + MsgStatus + "-" + m_strRecMsg);
                hk_handler.SendMsg(handler_type, MsgType, MsgStatus, m_strRecMsg);
            }
        }
        HK_LOG.getInstance().mLogInfo(TAG, "finish");
    }

    // IO错误,释放Socket
    public void mFreeSocket() {
        HK_Message_XS_Util.setMsgSocket(null);
        if (m_MsgRecSocket != null) {
            try {
                m_MsgRecSocket.close();
                m_MsgRecSocket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        int num = 0;
        while (HK_PhonePara.isM_bmsgrun_flag() && (++num <= 15)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
    }
}

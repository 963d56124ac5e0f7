/*
 * Fetches one URL on a background thread and hands the text to the caller's Handler through an
 * HK_Handler wrapper, tagged with msg_type, which is 123 unless the second constructor sets it.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.xml.HK_XmlUtils;

public class HK_Web_URL_Thread extends Thread {

    private String m_str_web_url = "";
    private HK_Handler hk_handler = null;
    private int msg_type = 123;

    public HK_Web_URL_Thread(String web_url, Handler m_handler) {
        m_str_web_url = web_url;
        hk_handler = new HK_Handler(m_handler);
    }

    public HK_Web_URL_Thread(String web_url, int msg_type, Handler m_handler) {
        this.msg_type = msg_type;
        m_str_web_url = web_url;
        hk_handler = new HK_Handler(m_handler);
    }

    @Override
    public void run() {
        // Codes go out in a fixed order: 1 before the fetch, then 3 carrying whatever string
        // mGetUrlData returned, then 2 after the result has been sent.
        hk_handler.SendMsg(msg_type, 1);
        HK_LOG.getInstance().mLogInfo("HK_Web_URL_Thread", "Url:" + m_str_web_url);
        String result = HK_XmlUtils.getInstance().mGetUrlData(m_str_web_url, "UTF-8");
        HK_LOG.getInstance().mLogInfo("HK_Web_URL_Thread", "result:" + result);
        hk_handler.SendMsg(msg_type, 3, result);
        hk_handler.SendMsg(msg_type, 2);
    }

}

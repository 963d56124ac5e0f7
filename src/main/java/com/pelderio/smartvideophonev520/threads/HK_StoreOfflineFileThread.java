/*
 * Saves a body and its header to one file on a background thread and reports stages to a handler
 * under what 112. It sends 1 at the start, then 5 when both writes succeed, 3 if a write fails, or
 * 4 if the file cannot be opened. It sends 2 on every path that reaches the end.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HK_StoreOfflineFileThread extends Thread {

    private byte[] m_data;
    private byte[] m_head;
    private String m_str_filepath;
    private int msg_type = 112;
    private HK_Handler m_handler;

    public HK_StoreOfflineFileThread(byte[] data, byte[] head, String filepath,Handler h) {
        this.m_data = data;
        this.m_head = head;
        this.m_str_filepath = filepath;
        this.m_handler = new HK_Handler(h);
    }

    @Override
    public void run() {
        m_handler.SendMsg(msg_type, 1);
        try {
            // Opening truncates any existing file at the path, so the result holds only the bytes
            // written below.
            FileOutputStream fos = new FileOutputStream(m_str_filepath);
            try {
                // The body is written before the header, so in the file the header follows the
                // data.
                fos.write(m_data);
                fos.write(m_head);
                fos.flush();
                fos.close();
                m_handler.SendMsg(msg_type, 5);
            } catch (IOException e) {
                e.printStackTrace();
                m_handler.SendMsg(msg_type, 3);
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            m_handler.SendMsg(msg_type, 4);
        }

        m_handler.SendMsg(msg_type, 2);

    }
}

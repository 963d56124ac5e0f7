/*
 * Uploads a queue of photo files one at a time on a background thread while the shared
 * HK_PhonePara.m_bUploadPhoto flag stays true, reporting to a Handler as msg_type 130 codes. Each
 * file carries an "HDTK" marker within its last 200 bytes. The bytes after the marker are sent
 * first as a header, and the server must answer with state 2. The content before the marker is
 * then streamed, and the server must answer with state 7. The list passed in is changed in place:
 * its first entry is removed whenever a file is sent or discarded.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.constant.HK_PhonePara;
import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Message_XP_Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class HK_offPhotoUpThread extends Thread {

    private String ip;
    private int port;

    private DataInputStream m_din = null;
    protected DataOutputStream dout;
    protected Socket m_Send_socket;

    /**
     * data is the 10240-byte chunk for streaming file content; m_senddata holds the file's last
     * 200 bytes, where the marker and header are searched.
     */
    private byte[] data = new byte[10240];
    private byte[] msg_head = new byte[8];

    private String m_photoname = null;
    private RandomAccessFile raf = null;
    private byte[] m_senddata = new byte[200];
    private long m_file_len = 0;
    private long m_left_len = 0;
    private int m_photo_num = 0;
    private List<String> m_PhotoList;
    private HK_Handler m_handler;

    private int msg_type = 130;

    public HK_offPhotoUpThread(String ip, int port, Handler m_handler, List<String> m_PhotoList) {
        this.ip = ip;
        this.port = port;
        this.m_PhotoList = m_PhotoList;
        this.m_handler = new HK_Handler(m_handler);
    }

    private String tag = this.getClass().getSimpleName() + ":" + this.getId();

    /**
     * Clearing the flag stops the loop at its next check, and closing the socket makes a read or
     * write blocked on it in run fail with an IOException, sending run into a failure branch.
     */
    public void mStopThread() {
        HK_PhonePara.m_bUploadPhoto = false;
        if (m_Send_socket != null) {
            try {
                m_Send_socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_Send_socket = null;
        }
    }

    @Override
    public void run() {
        m_handler.SendMsg(msg_type, 1);
        // The starting count is kept for the progress percentage, since the list shrinks as files
        // are sent.
        m_photo_num = m_PhotoList.size();
        while (HK_PhonePara.m_bUploadPhoto) {
            if (m_PhotoList.size() <= 0) // 发送目录已经没有了文件
            {
                HK_LOG.getInstance().mLogInfo(tag, "文件发送结束");
                HK_PhonePara.m_bUploadPhoto = false;
                break;
            }
            // 读取发送文件进行发送
            m_photoname = m_PhotoList.get(0); // 发送文件
            File file = new File(m_photoname);
            m_file_len = file.length();
            // Files of 200 bytes or less are deleted and dropped unsent, because the trailer read
            // below seeks to the length minus 200.
            if (m_file_len <= 200) {
                file.delete();
                m_PhotoList.remove(0);
                HK_LOG.getInstance().mLogInfo(tag, "文件太小");
                continue;
            }
            // 读取包头进行确认
            int num = 0;
            try {
                // If opening or reading fails, num stays 0, the marker search finds nothing, and
                // the file is discarded below.
                raf = new RandomAccessFile(file, "r");
                raf.seek(m_file_len - 200);
                num = raf.read(m_senddata);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 在文件末尾 200 字节中查找 "HDTK" 标志
            int index0 = -1;
            // This takes the first "HDTK" match. For a 1000-byte file the window covers offsets
            // 800 to 999, so a match at index0 150 puts the marker at file offset 950.
            for (int i = 0; i < num - 4; i++) {
                if (m_senddata[i] == 'H' && m_senddata[i + 1] == 'D' && m_senddata[i + 2] == 'T' && m_senddata[i + 3] == 'K') {
                    index0 = i;
                    break;
                }
            }
            if (index0 == -1) {
                freeRec();
                file.delete();
                m_PhotoList.remove(0);
                HK_LOG.getInstance().mLogInfo(tag, "文件无标志位");
                continue;
            }

            // 尝试连接服务器
            try {
                m_Send_socket = new Socket();
                InetSocketAddress Risa = new InetSocketAddress(ip, port);
                HK_LOG.getInstance().mLogInfo(tag, "Connect Server :" + ip + " Port :" + port);
                m_Send_socket.connect(Risa, 8000);
                dout = new DataOutputStream(m_Send_socket.getOutputStream());
                m_din = new DataInputStream(m_Send_socket.getInputStream());
                m_Send_socket.setSoTimeout(16 * 1000);
                // The header bytes after the marker are sent, num - index0 - 4 of them; with num
                // 200 and index0 150 that is 46 bytes.
                dout.write(m_senddata, index0 + 4, num - index0 - 4);
                String msg = new String(m_senddata, index0 + 4, num - index0 - 4);
                dout.flush();
                HK_LOG.getInstance().mLogInfo(tag, "send data" + msg);
            } catch (IOException | NullPointerException e) {
                // NullPointerException: mStopThread cleared m_Send_socket right after the connect.
                e.printStackTrace();
                freeRec();
                HK_LOG.getInstance().mLogInfo(tag, "Connect Server Failed:" + ip + " Port :" + port);
                HK_PhonePara.m_bUploadPhoto = false;
                break;
            }

            try {
                // A single read must deliver all 8 reply bytes with state 2. A shorter read,
                // another state or a 16 s timeout stops the whole upload and keeps the file in the
                // list.
                int msg_num = m_din.read(msg_head);
                int msg_state = HK_Message_XP_Util.getInstance().mGetMessageState(msg_head);
                if (msg_num != 8 || msg_state != 2) {
                    HK_PhonePara.m_bUploadPhoto = false;
                    HK_LOG.getInstance().mLogInfo(tag, "接收头部返回：" + msg_num + "-" + msg_state);
                    freeRec();
                    break;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                // no answer in time: as a wrong answer, the body is not sent
                HK_PhonePara.m_bUploadPhoto = false;
                freeRec();
                break;
            }
            int index = -1;
            // The body is everything before the marker: 1000 - 200 + 150 = 950 bytes in the
            // example.
            m_file_len = m_file_len - 200 + index0;
            m_left_len = m_file_len;
            HK_LOG.getInstance().mLogInfo("send file len", "" + m_left_len);
            try {
                raf.seek(0);
                // A whole chunk is written while more than a chunk remains, otherwise only
                // m_left_len bytes. In the example, one 1000-byte read writes 950 and m_left_len
                // reaches 0. Clearing the flag mid-file breaks out with m_left_len above 0, so the
                // file is kept.
                while ((index = raf.read(data)) != -1) {
                    if (m_left_len != 0 && HK_PhonePara.m_bUploadPhoto) {
                        if (m_left_len > index) {
                            dout.write(data, 0, index);
                        } else {
                            dout.write(data, 0, (int) m_left_len);
                            index = (int) m_left_len;
                        }
                        dout.flush();
                        // 发送更新进度
                        int progress = (m_photo_num - m_PhotoList.size()) * 100 / m_photo_num;
                        this.m_handler.SendMsg(msg_type, 3, "" + progress);
                        m_left_len -= index;
                    } else {
                        break;
                    }

                }
                // 读取尾部返回
                try {
                    // The end reply must be 8 bytes with state 7. Any other answer stops the
                    // upload, and m_left_len is set to -1 so the success check below cannot delete
                    // the file.
                    int msg_num = m_din.read(msg_head);
                    int msg_state = HK_Message_XP_Util.getInstance().mGetMessageState(msg_head);
                    if (msg_num != 8 || msg_state != 7) {
                        HK_PhonePara.m_bUploadPhoto = false;
                        m_left_len = -1;
                        HK_LOG.getInstance().mLogInfo(tag, "接收尾部返回：" + msg_num + "-" + msg_state);
                        freeRec();
                        break;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // no answer in time: as a wrong answer, the file is kept
                    HK_PhonePara.m_bUploadPhoto = false;
                    m_left_len = -1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only a body that was fully sent and then confirmed leaves m_left_len at exactly 0,
            // so only then is the file deleted and removed from the list.
            if (m_left_len == 0) { // 发送成功
                file.delete();
                m_PhotoList.remove(0);
                HK_LOG.getInstance().mLogInfo(tag, "发送成功，清除文件");
            }
            freeRec();
            if (HK_PhonePara.m_bUploadPhoto && m_PhotoList.size() > 0) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The final codes are 4 when the list was emptied and 5 when files remain, followed by 2
        // in both cases.
        if (m_PhotoList.size() <= 0)// 没有文件
            this.m_handler.SendMsg(msg_type, 4);
        else
            this.m_handler.SendMsg(msg_type, 5);

        this.m_handler.SendMsg(msg_type, 2);
        HK_LOG.getInstance().mLogInfo(tag, "发送结束");
        HK_PhonePara.m_bUploadPhoto = false;
    }

    /**
     * Each field is set to null only after its close succeeds, so once both are closed, further
     * calls do nothing.
     */
    protected void freeRec() {
        if (m_Send_socket != null) {
            try {
                m_Send_socket.close();
                m_Send_socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (raf != null) {
            try {
                raf.close();
                raf = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a reply string to handler codes: "2#", "4#" and "5#" send 12, 14 and 15, and "1#"
     * followed by more text sends 11 and is the only case that returns true. "6#", null and
     * anything else return false.
     */
    public boolean mParaHeadInfo(String data) {
        if (data == null)
            return false;
        else if (data.equals("2#")) {
            this.m_handler.SendMsg(msg_type, 12);
            return false;
        } else if (data.equals("4#")) {
            this.m_handler.SendMsg(msg_type, 14);
            return false;
        } else if (data.equals("5#")) {
            this.m_handler.SendMsg(msg_type, 15);
            return false;
        } else if (data.equals("6#")) {
            return false;
        } else if (data.length() > 2 && data.substring(0, 2).equals("1#")) {
            this.m_handler.SendMsg(msg_type, 11);
            return true;
        } else
            return false;
    }
}

/*
 * Uploads a queue of recorded video files to one server, using a new TCP connection for each file,
 * and reports each step through the wrapped handler as message type 131 with status codes 1 to 6.
 * Each pass takes the head of the caller's list and looks for a four-byte marker in the file's
 * last 200 bytes. The bytes after the marker go out as a header; after a state-2 reply, the bytes
 * before the marker are streamed, then a state-7 reply is awaited. Files that are too short or
 * have no marker are deleted unsent, and a sent file is deleted only after the state-7 reply. The
 * static flag HK_PhonePara.m_bUploadVideo must be true before start, and both run and mStopThread
 * clear it to end the loop.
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

public class HK_offVideoUpThread extends Thread{
	private String ip;
	private int port;

	private HK_Handler m_handler;
	protected Socket m_Send_socket;
    protected DataOutputStream dout;
    private DataInputStream m_din = null;

    private byte[] data = new byte[1024*10]; 	//读文件的数据,每次读取10k
	private byte[] msg_head = new byte[8];	//消息头
	private String m_videoname = null;
	private RandomAccessFile raf = null;
	/**
	 * Holds up to the last 200 bytes of the current file; after the marker search, the part that
	 * follows the marker is sent as the header.
	 */
	private byte[] m_senddata = new byte[200];
	/**
	 * Starts as the file size and is then cut to the offset of the marker, so it is the count of
	 * content bytes to stream and the denominator of progress.
	 */
	private long m_file_len = 0;

	private int msg_type = 131;

    private String Tag;
    /**
     * This is the same list object the caller passed in; run reads and removes index 0, so the
     * caller sees the queue shrink as files finish or are dropped.
     */
    private List<String> m_VideoList;
    /**
     * Share of the 0..100 progress range per file, from integer division: 3 files give 33 each, so
     * the last file peaks at 99; an empty list leaves 0.
     */
    private int node_len=0;
	private int node_index = 0;

    public HK_offVideoUpThread(String ip, int port,Handler handler, List<String> List) {
		Tag = this.getClass().getSimpleName()+":"+this.getId();

        this.ip = ip; 
        this.port = port;
        m_handler = new HK_Handler(handler);
        m_VideoList = List;
        if(m_VideoList.size()>0){
            node_len = 100/m_VideoList.size();
        }
    }


    /**
     * Meant to be called from another thread: clearing the flag ends run's loops at their next
     * check, and closing the socket makes a blocked connect, read or write in run throw into its
     * catch blocks.
     */
    public void mStopThread(){
    	HK_PhonePara.m_bUploadVideo=false;
		if (m_Send_socket!=null){
			try {
				m_Send_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_Send_socket=null;
		}
    }
    
    public void run() {
    	long m_left_len;
        int index ,m_send_len, data_len,ret,num,progress;
        
        m_handler.SendMsg(msg_type,1);	//文件上传开始
        
        while (HK_PhonePara.m_bUploadVideo) {
			if (m_VideoList.size() > 0) {
            	// This counts passes, not distinct files. Skipped files advance it too; a retry
            	// takes its pass back below.
            	node_index++;
            	
            	m_videoname = m_VideoList.get(0);
                File file= new File(m_videoname);
                m_file_len = file.length();
      
                // Files of 200 bytes or fewer are deleted and dequeued unsent, and the continue
                // starts the next pass at once without the 5 s wait.
                if(m_file_len<=200){
                    //文件太小，不处理
                	file.delete();
                	m_VideoList.remove(0);
            		HK_LOG.getInstance().mLogInfo(Tag, "文件太小");
            		continue;
                }
                
                //======获取文件信息引入头部长度
                num =0;
                int index0=-1;
                try
				{
					raf= new RandomAccessFile(file, "r");
					// For a 10,000-byte file this seeks to 9,800; read may return fewer than 200
					// bytes, and num then bounds both the marker search and the header length.
					raf.seek(m_file_len-200);	//读取最后200字节
	                num = raf.read(m_senddata);
	                
	                HK_LOG.getInstance().mLogInfo(Tag, " filelen: "+m_file_len+" read num: "+num);
	                
	                // i stops at num-5, so a marker starting at num-4 is not matched; if the open,
	                // seek or read throws, index0 stays -1 and the file is handled as having no
	                // marker.
	                for(int i=0;i<num-4;i++)
	                {
	                	if((m_senddata[i] =='H')&&(m_senddata[i+1] =='D')&&(m_senddata[i+2] =='T')&&(m_senddata[i+3] =='K'))
	                	{
	                		index0 =i;
	                		break;
	                	}
	                }
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}

                // raf may still be open here, so freeRec closes it before the delete.
                if(index0 ==-1){
                    //文件无标志位，不处理
                	freeRec();
                	file.delete();
                	m_VideoList.remove(0);
            		HK_LOG.getInstance().mLogInfo(Tag, "文件无标志位");
            		continue;
                }
                else
                {
                	// Keeps only the bytes before the marker as content: for a 10,000-byte file
                	// with the marker at index 50 of the trailer, 9,850 bytes are streamed.
                	m_file_len = m_file_len-200+index0;
                }
                
                //======连接服务器
                try {
                	m_Send_socket = new Socket();
                    //服务端地址
					InetSocketAddress Risa = new InetSocketAddress(ip,port);
					//设置连接超时时间
					HK_LOG.getInstance().mLogInfo(Tag, "Connect Server :"+ip+" Port :"+port);
					m_Send_socket.connect(Risa,8000);
					
                    //获取输出流、输入流
                    dout = new DataOutputStream(m_Send_socket.getOutputStream());
                    m_din = new DataInputStream(m_Send_socket.getInputStream());
                    //超时15秒
                    m_Send_socket.setSoTimeout(15000);
                    
                    // Sends the trailer bytes that follow the four marker bytes: with num 200 and
                    // index0 50, this is 146 bytes from offset 54.
                    dout.write(m_senddata,index0+4,num-index0-4);
                    dout.flush();
                    
                } catch (IOException | NullPointerException e) {
                    // NullPointerException: mStopThread cleared m_Send_socket right after the connect.
                    e.printStackTrace();
                    freeRec();
                    HK_LOG.getInstance().mLogInfo(Tag, "Connect Server Failed:"+ip+" Port :"+port);
                    // A connection failure ends the whole upload instead of retrying, and the
                    // current file stays queued and on disk.
                    HK_PhonePara.m_bUploadVideo=false; 
                    m_handler.SendMsg(msg_type,3);	//网络连接错误
                    break;
                }                
                
                //======接收消息头
                try {
                	// Before any content goes out, the reply must be exactly 8 bytes and parse to
                	// state 2; a short read fails the same way.
                	ret = m_din.read(msg_head);
                	int state = HK_Message_XP_Util.getInstance().mGetMessageState(msg_head);
                	if ((ret != 8)||(state != 2)) {	//接收到头部信息后，回复状态2
                		HK_LOG.getInstance().mLogInfo(Tag, "接收头部返回："+ret+"-"+state);
                    	m_handler.SendMsg(msg_type,4);	//文件上传失败
                    	HK_PhonePara.m_bUploadVideo=false;
                    	freeRec();
                        break;
                    }
				} catch (IOException e1) {
					e1.printStackTrace();
					// no answer in time: as a wrong answer, the body is not sent
					m_handler.SendMsg(msg_type,4);
					HK_PhonePara.m_bUploadVideo=false;
					freeRec();
					break;
				}
                
                m_left_len=m_file_len;	//剩余数据长度
                try
            	{
            		 raf.seek(0);
            		 index=-1;
            		 m_send_len = 0;
            			 // Reads 10 KB at a time and stops early once the flag is cleared. After
            			 // m_left_len reaches 0, the remaining trailer chunks are still read but
            			 // written with length 0, so nothing from the marker on is sent.
            			 while ((index = raf.read(data)) != -1&&HK_PhonePara.m_bUploadVideo) {
            				 
            				 if(m_left_len>index){
                                 dout.write(data,0,index);
                                 data_len = index;
                                 
             				}else{
                                 dout.write(data,0,(int)m_left_len);
                                 data_len = (int)m_left_len;
             				}
            				 
            				m_left_len = m_left_len-data_len;

            				dout.flush();
            				m_send_len = m_send_len + data_len;
            				
            				// This file's fraction of node_len plus node_len for each earlier
            				// pass: with 4 files (node_len 25) on pass 2 with half sent, 12.5 + 25
            				// = 37.5 truncates to 37.
            				progress = (int)(((float)m_send_len*node_len/m_file_len)+node_len*(node_index-1)); 
            				m_handler.SendMsg(msg_type,5, progress+"");	//文件进度
            				}
            				
            		 		 try {
            		 			ret = m_din.read(msg_head);
							 	int state = HK_Message_XP_Util.getInstance().mGetMessageState(msg_head);
							 	// A bad reply sets m_left_len to -1 so the file is kept, and the
							 	// break leaves the outer upload loop, not just this block.
							 	if ((ret != 8)||(state != 7)) {	//接收到尾部信息后，回复状态7
	                        		m_handler.SendMsg(msg_type, 4);	//文件上传失败
	                            	HK_PhonePara.m_bUploadVideo=false;
	                            	m_left_len = -1;
	                            	HK_LOG.getInstance().mLogInfo(Tag, "接收尾部返回："+ret+"-"+state);
	                            	freeRec();
	                                break;
	                            }
                            } catch (IOException e1){
                            	e1.printStackTrace();
                            	// no answer in time: as a wrong answer, the file is kept
                            	m_handler.SendMsg(msg_type, 4);
                            	HK_PhonePara.m_bUploadVideo=false;
                            	m_left_len = -1;
                            }
     			}catch (IOException e){
     					e.printStackTrace();
     			}
                
                // m_left_len is 0 only when all content went out and the state-7 reply arrived; -1
                // marks a bad or missing reply, and a positive value marks an interrupted stream.
                if (m_left_len == 0) {	//文件发送成功
                	file.delete();
                	m_VideoList.remove(0);
            		HK_LOG.getInstance().mLogInfo(Tag, "发送成功，清除文件");
                } else {
                	node_index--;	// the same file is sent again on the next pass
                }
                
                // Runs after every pass, so each file gets its own connection and file handle.
                freeRec();

                //文件发送一次，等待5秒
                if(HK_PhonePara.m_bUploadVideo && m_VideoList.size()>0 ){
                    try {
                    	Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
            }else{  	//视频文件发送完成
            	m_handler.SendMsg(msg_type, 6);	//所有上报文件发送完成
				HK_PhonePara.m_bUploadVideo=false;  
	    		HK_LOG.getInstance().mLogInfo(Tag, "文件发送结束");
                break;
            }
        }

		// Every way out of the loop passes here, so code 2 also follows the failure codes 3 and 4.
		HK_PhonePara.m_bUploadVideo=false;
		HK_LOG.getInstance().mLogInfo(Tag, "发送结束");
		m_handler.SendMsg(msg_type, 2);	//上传线程结束
    }

    /**
     * The null checks let it run more than once in a pass, as the failure branches and the end of
     * each pass do; a close that throws leaves that field set.
     */
    protected void freeRec(){
        if (m_Send_socket!=null){
            try {
            	m_Send_socket.close();
            	m_Send_socket=null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (raf!=null){
            try {
            	raf.close();
            	raf=null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

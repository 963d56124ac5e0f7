/*
 * Writes a byte array to a file path on a background thread and reports progress to a handler
 * under what 10. It sends 1 at the start, then one of 2 (written), 3 (write failed) or 4 (could
 * not create or open the file), and 5 after every outcome. A listener can treat 5 as the end
 * whatever came before it.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HK_StoreFileThread extends Thread{

	private HK_Handler hk_handler;
	private String Tag = getClass().getSimpleName() + getId();
	private String path;
	private byte[] data;
	/**
	 * Message kind for every SendMsg here; the second argument is the stage code.
	 */
	private byte type = 10;
	
	public HK_StoreFileThread(String path, byte[] data, Handler handler){
		this.path = path;
		this.data = data;
		this.hk_handler = new HK_Handler(handler);
	}
	@Override
	public void run() {
		try {
			hk_handler.SendMsg(type, 1);
			HK_LOG.getInstance().mLogInfo(Tag, "start store file");
			File file = new File(path);
			// createNewFile throws IOException if the parent folder is missing, which reaches the
			// outer catch and reports 4.
			if(!file.exists()){
				file.createNewFile();
				HK_LOG.getInstance().mLogInfo(Tag, "create new file");
			}
			// FileOutputStream truncates an existing file, so the file ends up holding exactly
			// data.
			FileOutputStream fos = new FileOutputStream(path);
			try {
				fos.write(data);
				fos.flush();
				fos.close();
				hk_handler.SendMsg(type, 2);
				HK_LOG.getInstance().mLogInfo(Tag, "write file success");
			} catch (IOException e) {
				e.printStackTrace();
				hk_handler.SendMsg(type, 3);
				HK_LOG.getInstance().mLogInfo(Tag, "write file failed:" + e.toString());
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hk_handler.SendMsg(type, 4);
			HK_LOG.getInstance().mLogInfo(Tag, "open file failed:" + e.toString());

		} catch (IOException e) {
			e.printStackTrace();
			hk_handler.SendMsg(type, 4);
			HK_LOG.getInstance().mLogInfo(Tag, "open file failed:" + e.toString());

		} catch (NullPointerException e){
			e.printStackTrace();
			hk_handler.SendMsg(type, 4);
			HK_LOG.getInstance().mLogInfo(Tag, "open file failed:" + e.toString());
		}
		
		hk_handler.SendMsg(type, 5);
	}

}

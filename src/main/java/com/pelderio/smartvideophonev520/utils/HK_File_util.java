/*
 * Builds and fills file paths under the PFYH folder of external storage; when storage is not
 * mounted, each path helper returns null and creates nothing. mGetFileFolder is the base for the
 * per-kind helpers: it makes PFYH/<name>/ if missing and returns it with a trailing slash, and the
 * helpers append a file name. The list helpers scan one such folder by extension, the write
 * helpers append to files, and mLogInfo appends timestamped lines to the daily log that HK_LOG
 * writes through. Errors are printed and turned into false, null or an empty list instead of being
 * thrown.
 */
package com.pelderio.smartvideophonev520.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HK_File_util {
	/**
	 * Created lazily under the class lock; the object holds no other state and only serves as a
	 * shared access point.
	 */
	private static HK_File_util instance = null;
	
	public static synchronized HK_File_util getInstance() {
		if (instance == null)
		{
			instance = new HK_File_util();
			Log.i("HK_File_util", "getInstance");
		}
		return instance;
	}
	
	//文件写到指定文件
	public boolean mWriteFile(String fileName, byte[] readbuf, int len) {
		boolean m_ret = true;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
            return false;
        }
	
		String strLogFile = Environment.getExternalStorageDirectory().toString()
				+ "/PFYH/";
		strLogFile = strLogFile + fileName;
	
		FileOutputStream fos;
		File out = new File(strLogFile);
		if (!out.exists()) {
			try {
				out.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				// Errors go through HK_LOG, which writes to the daily log via mLogInfo below; that
				// method reports only to logcat, so the two never call each other in a loop.
				HK_LOG.getInstance().mLogInfo("mLogInfo", "Create File Failed");
				return false;
			}
		}
	
		try {
			fos = new FileOutputStream(strLogFile, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			HK_LOG.getInstance().mLogInfo("mLogInfo", "NO File:"+e.toString());
			return false;
		}

		try {
			fos.write(readbuf, 0, len);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			HK_LOG.getInstance().mLogInfo("mLogInfo", "Write File Failed");
			m_ret = false;
			try {
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	
		return m_ret;
	}
	
	/**
	 * Takes a full path, unlike the folder helpers, and appends the text encoded as GB2312; any
	 * error, including an unsupported charset, is only printed.
	 */
	public void mAppendFile(String fileName, String msg) {
		try (FileOutputStream fos = new FileOutputStream(fileName, true)) {
			fos.write(msg.getBytes("GB2312"));
			fos.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives RevFile/<name>.txt, so "a" becomes .../PFYH/RevFile/a.txt; the file itself is not
	 * created.
	 */
	public String mGetTxtFileName(String FileName){
		String Path = mGetFileFolder("RevFile");
		if(Path != null){
			Path = Path+FileName+".txt";
		}
		
		return Path;
	}
		
	public String mGetRecdVideoFile(String filename){
		String Path = mGetFileFolder("Video");
		if(Path != null){
			Path = Path+filename+".hkv";
		}
		return Path;
	}
	
	/**
	 * Returns bare names, not paths. The last four characters of each name are compared exactly
	 * and case-sensitively with FileType, so only a four-character type such as ".264" can match,
	 * and names of four characters or fewer are skipped. The list is empty, never null, when
	 * storage is unmounted or the folder can't be listed.
	 */
	public List<String> mGetFileNameList(String Folder,String FileType){
		File file = null;
		File[] files = null;
		String dotname = null;
        List<String> m_OffLinePicList = new ArrayList<String>();
        m_OffLinePicList.clear();
        String FileName = mGetFileFolder(Folder);
		if(FileName!=null){
	        file = new File(FileName);
	        files = file.listFiles();
	        if(files != null){
	            for(int i=0;i<files.length;i++ ){
	                if(!files[i].isDirectory() && files[i].getName().length()> 4){
	                    dotname = files[i].getName().substring(files[i].getName().length()-4);
	                if(dotname.equals(FileType)){
	                    m_OffLinePicList.add(files[i].getName());
	            		HK_LOG.getInstance().mLogInfo(Folder, FileName+files[i].getName());
	                }
	                }
	            }
	        }else{
	        	return m_OffLinePicList;
	        }
		}else{
			return m_OffLinePicList;
		}
        return m_OffLinePicList;
	}
	
	public List<String> mGetMp4FileNameList(){
		return mGetFileNameList("Video",".264");
	}
	
	public List<String> mGetMp4FileList()
	{
		return mGetFileList("Video",".264");
	}
	
	/**
	 * Returns full paths (folder plus name). The extension runs from the last dot, so
	 * "clip.old.264" gives ".264" and matches, names without a dot are skipped, and FileType may
	 * be of any length.
	 */
	public List<String> mGetFileList(String Folder,String FileType){
		File file = null;
		File[] files = null;
		String dotname = null;
        List<String> m_OffLinePicList = new ArrayList<String>();
        m_OffLinePicList.clear();
        String FileName = mGetFileFolder(Folder);
		if(FileName!=null){
			HK_LOG.getInstance().mLogInfo(Folder, FileName);
	        file = new File(FileName);
	        files = file.listFiles();
	        if(files != null){
	            for(int i=0;i<files.length;i++ ){
	                //没有扩展名的文件跳过
	                if(!files[i].isDirectory() && files[i].getName().length()> 4 && files[i].getName().lastIndexOf(".") >= 0){
	                    dotname = files[i].getName().substring(files[i].getName().lastIndexOf("."));
	                if(dotname.equals(FileType)){
	                    m_OffLinePicList.add(FileName+files[i].getName());
	            		HK_LOG.getInstance().mLogInfo(Folder, FileName+files[i].getName());
	                }
	                }
	            }
	        }else{
	        	return m_OffLinePicList;
	        }
		}else{
			return m_OffLinePicList;
		}
        return m_OffLinePicList;
	}
	
	public List<String> mGetJPGFileList(){
		return mGetFileList("Pic",".jpg");
	}
	
	public List<String> mGetPNGFileList(){
		return mGetFileList("Pic",".png");
	}
	
	public List<String> mGetTXTFileList(){
		return mGetFileList("RevFile",".txt");
	}
	
	/**
	 * The mounted check and mkdirs run on each call; a failed mkdirs is ignored, so the returned
	 * path may name a folder that does not exist.
	 */
	public String mGetFileFolder(String FileFolder) {
		String strFilePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String strPath = Environment.getExternalStorageDirectory()
					.toString() + "/PFYH/";
			strFilePath = strPath + FileFolder + "/";

			File out = new File(strFilePath);
			if (!out.exists()) {
				out.mkdirs();
			}
		}
		return strFilePath;
	}
	

	/**
	 * Returns PFYH/<strFileName> with no subfolder and only makes sure PFYH exists; the file is
	 * not created.
	 */
	public String mCreateFile(String strFileName) {
		String strFilePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String strPath = Environment.getExternalStorageDirectory()
					.toString() + "/PFYH/";
			strFilePath = strPath + strFileName;

			File out = new File(strPath);
			if (!out.exists()) {
				out.mkdirs();
			}
		}
		return strFilePath;
	}
	
	public String mCreatePicFile(String FileName){
		String strFolder = mGetFileFolder("Pic");
		if(strFolder==null){
			return null;
		}
		
		return strFolder+FileName;
	}
	
	public String mCreateVideoFile(String FileName){
		String strFolder = mGetFileFolder("Video");
		if(strFolder==null){
			return null;
		}else{
			return strFolder+FileName;
		}
	}
	
	public String mCreateDownVideoFile(String filename){
		String strFolder = mGetFileFolder("Down");
		if(strFolder==null){
			return null;
		}else{
			return strFolder+filename;
		}
	}
	
	/**
	 * Appends "<yyyy-MM-dd HH:mm:ss> : msg" plus CRLF to PFYH/<yyyyMMdd>log.txt, so each day
	 * starts a new file. mkdir makes only the last directory level, and the text uses the platform
	 * default charset, unlike mAppendFile.
	 */
	public boolean mLogInfo(String msg) {
		FileOutputStream fos;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.i("mLogInfo", "NO SD");
			return false;
		}
		// 转换日期的显示格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		String dateStr = sdf.format(new Date());
		String strLogFile = Environment.getExternalStorageDirectory()
				.toString() + "/PFYH/";
		File out = new File(strLogFile);
		out.mkdir();
		strLogFile = strLogFile
				+ new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
						.format(new Date()) + "log.txt";
		out = new File(strLogFile);
		if (!out.exists()) {
			try {
				out.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				Log.i("mLogInfo", "Create File Failed");
				return false;
			}
		}
		try {
			fos = new FileOutputStream(strLogFile, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("mLogInfo", "NO File");
			return false;
		}
		String Msg = dateStr+" : "+msg+"\r\n";
		try {
			fos.write(Msg.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("mLogInfo", "Write File Failed");
			try {
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		return true;
	}
	
	public String mCreateBillFile(String FileName){
		String strFolder = mGetFileFolder("Bill");
		if(strFolder==null){
			return null;
		}else{
			return strFolder+FileName;
		}
	}
	
	/**
	 * Reads the whole file into memory in 4 KB chunks; it returns null if the file can't be opened
	 * or read, and an empty file gives an empty array.
	 */
	public byte[] mGetFileByteData(String path){
		byte[] temp=new byte[4096];
		
		try (FileInputStream fis=new FileInputStream(path)) {
			  ByteArrayOutputStream baos=new ByteArrayOutputStream();
			  int num=-1;
			  while((num=fis.read(temp))!=-1){
			      baos.write(temp,0,num);
			  }
			  return baos.toByteArray();
			  } catch (FileNotFoundException e) {
			   e.printStackTrace(); 
			  } catch (IOException e) {
			   e.printStackTrace();
		}
		
		return null;
	}
	
	public String mCreateHeadFile(String FileName){
		String strFolder = mGetFileFolder("Head");
		if(strFolder==null){
			return null;
		}else{
			return strFolder+FileName;
		}
	}
	

}

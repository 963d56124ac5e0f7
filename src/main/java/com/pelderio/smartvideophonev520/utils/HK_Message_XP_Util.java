/*
 * Builds and reads framed binary messages. Each frame is '@', a four-digit ASCII decimal length, a
 * type byte, a function byte and a state byte, then the GB2312 bytes of an optional text. mMsgData
 * writes that body as it is. mEnMsgData Base64-encodes the three control bytes plus the text and
 * frames the encoded bytes instead. The one-line wrappers fix the type and function bytes for each
 * request, and the header getters read the same offsets back from an 8-byte header.
 */
package com.pelderio.smartvideophonev520.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HK_Message_XP_Util {
	/**
	 * Created lazily by getInstance; the class keeps no other fields, so all callers share one
	 * helper.
	 */
	private static HK_Message_XP_Util instance = null;

	/**
	 * 获取类的实例
	 * 
	 * @return HK_Message_XP_Util的实例
	 */
	public static synchronized HK_Message_XP_Util getInstance() {
		if (instance == null) {
			instance = new HK_Message_XP_Util();
		}
		return instance;
	}

	/**
	 * 功 能: 组装消息
	 * 
	 * 传入参数:
	 *       MsgType  --- 消息类型
	 *       MsgFun   --- 指令类型
	 *       MsgState --- 参数
	 *       Msg      --- 消息
	 * 
	 * @return 消息
	 */
	public byte[] mMsgData(byte MsgType, byte MsgFun, byte MsgState, String Msg) {
		int MsgLen = 0;
		byte[] MsgData = null;

		// A null Msg and an empty string both end with length 3, so both give a header-only frame.
		if (Msg == null) {
			MsgLen = 3;
		} else {
			try {
				MsgLen = Msg.getBytes("GB2312").length + 3;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}

		// The length counts the three control bytes plus the text, so a header-only frame is
		// always 8 bytes: "@0003" then type, function and state.
		if (MsgLen == 3) {
			MsgData = new byte[8];
			MsgData[0] = '@';
			MsgData[1] = '0';
			MsgData[2] = '0';
			MsgData[3] = '0';
			MsgData[4] = '3';
			MsgData[5] = MsgType;
			MsgData[6] = MsgFun;
			MsgData[7] = MsgState;

		}
		if (MsgLen > 3) {
			String strLen = MsgLen + "";
			byte[] datalen = strLen.getBytes();
			MsgData = new byte[5 + MsgLen];
			// Left-pads the decimal length with '0' to four digits. For Msg "abc", MsgLen is 6,
			// strLen is "6" and len is 3, so bytes 1 to 4 become '0','0','0','6' and the array is
			// 11 bytes.
			int len = 4 - strLen.length();
			MsgData[0] = '@';

			for (int i = 0; i < 4; i++) {
				if (i < len)
					MsgData[1 + i] = '0';
				else
					MsgData[1 + i] = datalen[i - len];
			}

			MsgData[5] = MsgType;
			MsgData[6] = MsgFun;
			MsgData[7] = MsgState;
			byte[] MsgByte = null;
			try {
				MsgByte = Msg.getBytes("GB2312");
				// Copies MsgLen - 3 bytes, the GB2312 byte count measured above, into the
				// positions after the state byte at offset 7.
				for (int i = 0; i < MsgLen - 3; i++) {
					MsgData[8 + i] = MsgByte[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return MsgData;
	}
	/**
	 * The Base64 input is the three control bytes followed by the GB2312 text, so the four-digit
	 * length in the frame counts encoded bytes, not text bytes.
	 */
	public byte[] mEnMsgData(byte MsgType, byte MsgFun, byte MsgState, String Msg,int encodeFlag)
	{
		int MsgLen=0;
		byte[] MsgData=null;
		
		if (Msg==null)
		{
			MsgLen = 3;
		}
		else
		{
			try {
				MsgLen = Msg.getBytes("GB2312").length+3;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		
         if (MsgLen==3)
         {
        	 MsgData = new byte[3];
        	 MsgData[0] = MsgType;
        	 MsgData[1] = MsgFun;
        	 MsgData[2] = MsgState;
  		
         }
         if (MsgLen>3)
         {
        	 MsgData = new byte[MsgLen];
        	 MsgData[0] = MsgType;
        	 MsgData[1] = MsgFun;
        	 MsgData[2] = MsgState;
        	 byte[] MsgByte=null;
        	 try {
				MsgByte=Msg.getBytes("GB2312");
				System.arraycopy(MsgByte, 0, MsgData, 3, MsgByte.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}   	
         }
         //Base64编码
         byte[]encode=Base64.encode(MsgData, Base64.DEFAULT);
         //组装包数据
      
         byte[] pkg=new byte[5+encode.length]; 
         pkg[0]='@';
         // Base64.DEFAULT puts line breaks in its output, and these are counted in the length and
         // copied into the frame.
         String len=String.format(Locale.CHINA, "%04d", encode.length);
         Log.i("mMsgData", "len : "+len);
         // The zero-padded decimal string is one byte per digit, so exactly four bytes land at
         // offsets 1 to 4.
         System.arraycopy(len.getBytes(), 0, pkg, 1, 4);
         System.arraycopy(encode, 0, pkg, 5, encode.length);
         
		return pkg;
	}
	
	
	/**
	 * The only wrapper that builds the Base64 frame; the wrappers below build the plain frame,
	 * each with state byte 1.
	 */
	public byte[] mUserLogin(String data)
	{
		return mEnMsgData((byte)'i',(byte)1,(byte)1,data,0);
	}
	
	public byte[] mChangepassword(String data)
	{
		return mMsgData((byte)'m',(byte)5,(byte)1,data);
	}
	
	public byte[] mUpAMRRealVideo(String data)
	{
		return mMsgData((byte)'l',(byte)20,(byte)1,data);
	}

	public byte[] mUpILBCRealVideo(String data)
	{
		return mMsgData((byte)'l',(byte)1,(byte)1,data);
	}
	
	public byte[] mUpILBCRealAudio(String data)
	{
		return mMsgData((byte)'l',(byte)2,(byte)1,data);
	}
	
	public byte[] mUpAMRRealAudio(String data)
	{
		return mMsgData((byte)'l',(byte)21,(byte)1,data);
	}
	
	public byte[] mUpRealFile(String data)
	{
		return mMsgData((byte)'l',(byte)3,(byte)1,data);
	}
	
	public byte[] mUpOffFile(String data)
	{
		return mMsgData((byte)'l',(byte)6,(byte)1,data);
	}
	
	
	public byte[] mUpOffVideo(String data)
	{
		return mMsgData((byte)'l',(byte)4,(byte)1,data);
	}
	
	public byte[] mUpOffAudio(String data)
	{
		return mMsgData((byte)'n',(byte)5,(byte)1,data);
	}
	
	/**
	 * 获取消息状态
	 * @param Head
	 * @return
	 */
	public byte mGetMessageState(byte[] Head)
	{
		// Returns 0 for a null header or any length other than 8, the same value as a header whose
		// state byte is 0.
		if (Head==null)
		{
			return 0;
		}
		if (Head.length!=8)
		{
			return 0;
		}
		return Head[7];
	}
	
	/**
	 * 获取消息类型
	 * @param Head
	 * @return
	 */
	public byte mGetMessageType(byte[] Head)
	{
		if (Head==null)
		{
			return 0;
		}
		if (Head.length!=8)
		{
			return 0;
		}
		return Head[5];
	}
	
	/**
	 * 获取消息控制字
	 * @param Head
	 * @return
	 */
	public byte mGetMessageControl(byte[] Head)
	{
		if (Head==null)
		{
			return 0;
		}
		if (Head.length!=8)
		{
			return 0;
		}
		return Head[6];
	}
	
	public int mGetMessageLen(byte[] Head)
	{
		String len=null;
		try {
			// Reads bytes 1 to 4 as decimal text in the platform charset: "@0012..." gives 12, and
			// a null array, an array too short or non-digit text gives -1.
			len = new String(Head, 1, 4);
			return Integer.valueOf(len);
		}catch(NullPointerException e)
		{
			return -1;
		}
		catch(IndexOutOfBoundsException e)
		{
			return -1;
		}
		catch(NumberFormatException e)
		{
			return -1;
		}

	}
	
	public String mGetTimeString()
	{
		 Date date=new Date();
		 // Produces 17 digits, from the four-digit year down to milliseconds, in the device's
		 // default time zone.
		 SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");
		 
		 return sdf.format(date);
	}
}

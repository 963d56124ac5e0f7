/*
 * Stateless helper reached through a lazily made singleton. It reads a device id with a fallback,
 * opens and closes sockets, and converts bytes. Socket opening and int conversion are handed to
 * HK_PushMessageUtil, so both classes agree on the byte layout.
 */
package com.pelderio.smartvideophonev520.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelderio.smartvideophone.gfsl.pushmsg.HK_PushMessageUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * Device id, socket and byte helpers that the threads share.
 */
public class HK_Tool {
	private static HK_Tool instance = null;

	public static synchronized HK_Tool getInstance() {
		if (instance == null) {
			instance = new HK_Tool();
		}
		return instance;
	}

	/**
	 * The device id; where the platform gives none, ANDROID_ID.
	 */
	public String mGetIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone permission, or on a device without telephony, this call throws.
			// The exception is logged and the ANDROID_ID fallback below is used.
			imei = tm.getDeviceId();
		} catch (SecurityException | UnsupportedOperationException e) {
			HK_LOG.getInstance().mLogInfo("HK_Tool", e.toString());
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * Connects within ConTime ms, reads time out after TimeOut ms; null on failure.
	 */
	public Socket mConnServerIP(String IP, int Port, int ConTime, int TimeOut) {
		return HK_PushMessageUtil.getInstance().mConnetSocket(IP, Port, ConTime, TimeOut);
	}

	/**
	 * Accepts null, so callers can release a socket that never connected.
	 */
	public void mReleaseSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 大端序，同 HK_PushMessageUtil
	public byte[] mIntToByte(int number) {
		return HK_PushMessageUtil.getInstance().mIntToByte(number);
	}

	public int mByteToInt(byte[] b) {
		return HK_PushMessageUtil.getInstance().mByteToInt(b);
	}

	/**
	 * Decodes as GB2312, the same as the packet bodies. Null data gives a fixed error text instead
	 * of an exception.
	 */
	public String mByteToString(byte[] data) {
		try {
			return new String(data, 0, data.length, "GB2312");
		} catch (NullPointerException | UnsupportedEncodingException e) {
			return "ByteToString error";
		}
	}
}

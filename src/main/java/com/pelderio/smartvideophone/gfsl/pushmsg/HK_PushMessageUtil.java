/*
 * Singleton helper for the push-message wire format and related Android tasks. It packs a frame of
 * type, sign, a 4-byte sequence, state, a 2-byte length and a GB2312 body, with all integers
 * big-endian. It also reads those fields back from a 9-byte header. Other helpers open a socket
 * with timeouts, post a notification that opens the message list, format and parse yyyy-MM-dd
 * HH:mm:ss dates, and check which activity is on top.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelderio.smartvideophone.gfsl.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息工具辅助类，单例
 * 
 * 
 */
public class HK_PushMessageUtil
{
	private static HK_PushMessageUtil instance = null;

	private String Tag = getClass().getSimpleName();

	/**
	 * This method is synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static HK_PushMessageUtil getInstance()
	{
		if (instance == null)
		{
			instance = new HK_PushMessageUtil();
			Log.i("HK_PushMessageUtil", "getInstance");
		}
		return instance;
	}

	/**
	 * 接收消息，组装成byte数组发送给服务端
	 * 
	 * @param type
	 *            消息类型
	 * @param sign
	 *            消息标识
	 * @param seque
	 *            消息序号
	 * @param state
	 *            消息状态
	 * @param msg
	 *            消息内容
	 * @return byte[]
	 * */
	public byte[] mGetBytePushMessage(byte type, byte sign, int seque,
			byte state, String msg)
	{
		// The frame layout is: byte 0 type, byte 1 sign, bytes 2–5 sequence, byte 6 state, bytes
		// 7–8 body length, then the body. For example, seque 5 with empty text gives 9 bytes
		// ending in 0x00 0x00.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		short len = 0;
		baos.write(type);
		baos.write(sign);
		try
		{
			baos.write(mIntToByte(seque));
			baos.write(state);
			// Null or empty text writes a length of 0 and no body, so the frame is just the 9-byte
			// header.
			if (msg != null && !"".equals(msg))
			{
				// getBytes with a charset name can throw UnsupportedEncodingException, an
				// IOException, which the catch logs; the bytes written so far are still returned.
				byte[] b = msg.getBytes("GB2312");
				len = (short) b.length;
				baos.write(mShortToByte(len));
				baos.write(b);

			} else
			{
				baos.write(mShortToByte(len));
			}

		} catch (IOException e)
		{
			e.printStackTrace();
			Log.i(Tag, e.toString());
		}
		return baos.toByteArray();
	}

	/**
	 * 重载方法：接收消息，组装成byte数组发送给服务端,
	 * 
	 * @param seque
	 *            消息序列号,
	 * @param msg
	 *            消息内容
	 * @return byte[] 消息类型为2，标识为1，状态为0
	 * */
	public byte[] mGetBytePushMessage(int seque, String msg)
	{
		return mGetBytePushMessage((byte) 2, (byte) 1, seque, (byte) 0, msg);
	}

	/**
	 * byte 转 short （所有字节转为为正数）
	 * 
	 * @param short
	 * 
	 * */
	public short mByteToShort(byte[] b)
	{
		short s = 0;
		// Masking with 0xff stops sign extension, so {0x01, 0x2C} gives 0x012C = 300. Results of
		// 0x8000 and above still come out negative as a short.
		short s0 = (short) (b[0] & 0xff);
		short s1 = (short) (b[1] & 0xff);
		s0 <<= 8;
		s = (short) (s0 | s1);
		return s;
	}

	/**
	 * short 转 byte (短整型转换成2字节的byte数组)
	 * 
	 * @param number
	 *            short
	 * @return byte[]
	 * */
	public byte[] mShortToByte(short number)
	{
		int temp = number;
		byte[] b = new byte[2];
		// The loop fills from the last index backwards, taking the low 8 bits each pass, so the
		// output is big-endian: 300 becomes {0x01, 0x2C}.
		for (int i = 0; i < b.length; i++)
		{
			b[b.length - i - 1] = Integer.valueOf(temp & 0xff).byteValue();
			temp = temp >> 8;
		}
		return b;
	}

	/**
	 * int 转 byte (整型转换成4字节的byte数组)
	 * 
	 * @param number
	 *            int
	 * @return byte[]
	 * */
	public byte[] mIntToByte(int number)
	{
		int temp = number;
		byte[] b = new byte[4];
		// This is the same big-endian fill over 4 bytes, so 258 becomes {0, 0, 1, 2}. Negative
		// numbers keep their two's-complement bytes because >> carries the sign.
		for (int i = 0; i < b.length; i++)
		{
			b[b.length - i - 1] = Integer.valueOf(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8;// 向右移8位
		}
		return b;
	}

	/**
	 * long 转 byte数组 (整型转换成8字节的byte数组)
	 * 
	 * @param number
	 *            long
	 * @return byte[]
	 * */
	public byte[] mLongToByte(long number)
	{
		long temp = number;
		byte[] b = new byte[8];
		// This is the 8-byte big-endian form of the same loop.
		for (int i = 0; i < b.length; i++)
		{
			b[b.length - i - 1] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8;// 向右移8位
		}
		return b;
	}

	/**
	 * byte 转 int(字节转换成整型)
	 * 
	 * @param int
	 * 
	 * */
	public int mByteToInt(byte[] b)
	{
		int s = 0;
		// This reverses mIntToByte, so {0, 0, 1, 2} gives 258; the input needs at least 4 bytes.
		int s0 = b[0] & 0xff;// 最高位
		int s1 = b[1] & 0xff;
		int s2 = b[2] & 0xff;
		int s3 = b[3] & 0xff;
		s0 <<= 24;
		s1 <<= 16;
		s2 <<= 8;
		s = s0 | s1 | s2 | s3;
		return s;
	}

	/**
	 * 获得类型
	 * 
	 * @param byte
	 * 
	 * */
	public byte mGetMessageType(byte[] data)
	{
		// The header getters accept exactly 9 bytes, the fixed header that comes before the body.
		// Any other input returns -1, or 0 for the length.
		if (data != null && data.length == 9)
		{
			return data[0];
		}
		return -1;
	}

	/**
	 * 获得标识
	 * 
	 * @param byte
	 * 
	 * */
	public byte mGetMessageSign(byte[] data)
	{
		if (data != null && data.length == 9)
		{
			return data[1];
		}
		return -1;
	}

	/**
	 * 获得序号
	 * 
	 * @param int
	 * 
	 * */
	public int mGetMessageSequ(byte[] data)
	{
		byte[] len = new byte[4];
		if (data != null && data.length == 9)
		{
			// The sequence occupies offsets 2 to 5.
			System.arraycopy(data, 2, len, 0, 4);
			return mByteToInt(len);
		}
		return -1;
	}

	/**
	 * 获得状态
	 * 
	 * @param byte
	 * 
	 * */
	public byte mGetMessageState(byte[] data)
	{
		if (data != null && data.length == 9)
		{
			return data[6];
		}
		return -1;
	}

	/**
	 * 获得长度
	 * 
	 * @param byte
	 * 
	 * */
	public short mGetMessageLen(byte[] data)
	{
		byte[] len = new byte[2];
		if (data != null && data.length == 9)
		{
			// The body length occupies offsets 7 and 8.
			System.arraycopy(data, 7, len, 0, 2);
			return mByteToShort(len);
		}
		return 0;
	}

	/*
	 * 获取连接
	 */
	public Socket mConnetSocket(String ip, int port, int timeout, int sotimeout)
	{
		// Returns null when connect or setSoTimeout throws, so callers must check for null.
		// sotimeout limits each blocking read.
		Socket socket = new Socket();
		InetSocketAddress isa = new InetSocketAddress(ip, port);
		try
		{
			socket.connect(isa, timeout);
			socket.setSoTimeout(sotimeout);// 阻塞读取超时时间
		} catch (IOException e)
		{
			e.printStackTrace();
			Log.i(Tag, "Connect servet : " + ip + "--" + port + " failed");
			return null;
		}
		return socket;
	}

	/*
	 * 通知提示
	 * 
	 * @param c 上下文, title 标题, content 内容
	 */
	@SuppressWarnings("deprecation")
	public void mShowNotification(Context c, String title, String content)
	{
		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 声明一个通知
		Notification n = new Notification(R.drawable.notify_icon, "公共信息平台",
				System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;// 通知被点击后，自动消失
		// 设置震动
		long[] ls = { 0, 200, 300, 300, 400, 500, 500, 500 };
		n.vibrate = ls;
		n.defaults = Notification.DEFAULT_SOUND;// 通知事件发生时，将声音设置为默认
		// 点击查看时的界面
		Intent i =  new Intent(c,HK_PushMessageComUI.class);
		// NEW_TASK allows the start from a non-activity context, and CLEAR_TOP brings back an
		// existing list screen instead of stacking another one.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(c,
				R.dimen.dev10, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的标题和内容
		n = Notification.Builder.recoverBuilder(c, n).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
		// 发出通知
		nm.notify(R.dimen.dev10, n);
	}

	public String mGetStringDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String sdate = sdf.format(date);
		return sdate;
	}

	public Date mGetDate(String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			// Returns null when the text does not match the pattern.
			Date d = sdf.parse(date);
			return d;
		} catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 判断某个界面是否在前台
	 * 
	 * @param activity
	 *            Context
	 * @param classname
	 *            某个界面名称
	 */
	protected boolean isTopActivity(Context activity, String classname)
	{
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) asks only for the most recent task, and the match is against the full
		// class name of its top activity.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0)
		{
			System.out.println("---------------包名-----------"
					+ tasksInfo.get(0).topActivity.getClassName());
			// 应用程序位于堆栈的顶层
			if (classname.equals(tasksInfo.get(0).topActivity.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
}

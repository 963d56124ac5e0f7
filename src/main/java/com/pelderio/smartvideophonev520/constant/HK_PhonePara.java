/*
 * Keeps process-wide settings and run flags as static fields. The message and login flags are
 * volatile behind accessors, so a thread looping on them sees a change made by another thread. The
 * address, ports and upload flags are plain fields read and written directly.
 */
package com.pelderio.smartvideophonev520.constant;

/**
 * Parameters and run flags that the services and threads share.
 */
public class HK_PhonePara {

	// 推送服务器默认地址和端口，可由 SERVICE_IP / SERVICE_PORT 设置覆盖
	public static String msg_ip = "127.0.0.1";
	public static int msg_port = 8899;

	// web 服务默认端口
	public static int m_webPort = 8080;

	// 离线照片、视频上传运行标志
	public static boolean m_bUploadPhoto = false;
	public static boolean m_bUploadVideo = false;

	// 消息接收和心跳线程运行标志
	private static volatile boolean m_bmsgrun_flag = false;

	// 登录线程运行标志
	private static volatile boolean m_bLogrun_flag = false;

	public static boolean isM_bmsgrun_flag() {
		return m_bmsgrun_flag;
	}

	public static void setM_bmsgrun_flag(boolean flag) {
		m_bmsgrun_flag = flag;
	}

	public static boolean isM_bLogrun_flag() {
		return m_bLogrun_flag;
	}

	public static void setM_bLogrun_flag(boolean flag) {
		m_bLogrun_flag = flag;
	}
}

/*
 * Builds reply strings for device setting commands. Each reply is the device number, then "#MC", a
 * two-letter command code, a digit, "OK" or "NG", and "1$". Success and failure differ only in OK
 * versus NG; for "A1", mGetStartPhotoSuccess gives "A1#MCPS0OK1$". Both light replies use code
 * "VL" and differ only in the digit: 0 for on, 1 for off.
 */
package com.pelderio.smartvideophonev520.utils;

public class HK_SelfPara  {
	//启动拍照指令
	public static String mGetStartPhotoSuccess(String devno)
	{
		return devno+"#MCPS0OK1$";
	}
	
	public static String mGetStartPhotoFailed(String devno)
	{
		return devno+"#MCPS0NG1$";
	}
	
	//帧率指令
	public static String mGetVideoFrameSuccess(String devno)
	{
		return devno+"#MCVF0OK1$";
	}
	public static String mGetVideoFrameFailed(String devno)
	{
		return devno+"#MCVF0NG1$";
	}
	
	//视频质量指令
	public static String mGetVideoQualitySuccess(String devno)
	{
		return devno+"#MCVQ0OK1$";
	}
	public static String mGetVideoQualityFailed(String devno)
	{
		return devno+"#MCVQ0NG1$";
	}
	
	//设置视频分辨率指令
	public static String mGetVideoPixelSuccess(String devno)
	{
		return devno+"#MCVR0OK1$";
	}
	public static String mGetVideoPixelFailed(String devno)
	{
		return devno+"#MCVR0NG1$";
	}
	//设置拍照分辨率指令
	public static String mGetPhotoPixelSuccess(String devno)
	{
		return devno+"#MCPR0OK1$";
	}
	public static String mGetPhotoPixelFailed(String devno)
	{
		return devno+"#MCPR0NG1$";
	}
	//闪光灯开指令
	public static String mGetLightOnSuccess(String devno)
	{
		return devno+"#MCVL0OK1$";
	}
	public static String mGetLightOnFailed(String devno)
	{
		return devno+"#MCVL0NG1$";
	}
	//闪光灯关指令
	public static String mGetLightOffSuccess(String devno)
	{
		return devno+"#MCVL1OK1$";
	}
	public static String mGetLightOffFailed(String devno)
	{
		return devno+"#MCVL1NG1$";
	}
}

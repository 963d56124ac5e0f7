package com.pelderio.smartvideophonev520.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed wrapper over one SharedPreferences file. Every store call commits synchronously on the
 * calling thread and ignores the returned boolean.
 */
public class HK_SP_Base_Util {
	private static HK_SP_Base_Util instance = null;

	/**
	 * 获取类的实例
	 * 
	 * @return HK_SP_Base_Util的实例
	 */
	public static synchronized HK_SP_Base_Util getinstance(Context c) {
		// Only the first Context is used; later calls return the same instance whatever Context is
		// passed.
		if (instance == null) {
			instance = new HK_SP_Base_Util(c);
		}
		return instance;
	}

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public HK_SP_Base_Util(Context context) {

		// "STORE_INFO" is also opened by HK_StoreSP_Util and, through this constructor, by
		// HK_SP_Log_Util, so all their keys share one namespace.
		sp = context.getSharedPreferences("STORE_INFO",Context.MODE_PRIVATE);
		editor = sp.edit();
	}
     
	//SharedPreferences保存在不同的文件中
	public HK_SP_Base_Util(Context context,String xml) {

		// Opens a separate file; instances built this way are not the singleton.
		sp = context.getSharedPreferences(xml,Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	
	
	/**
	 * 功 能: 存储String类型的参数
	 * 
	 * 传入参数: 
	 *     key        
	 *     value
	 */
	public void mStoreStringValue(String key,String value)
	{
		editor.putString(key, value).commit();
	}
	
	
	/**
	 * 功 能: 获取String类型存储的数值
	 * 
	 * 传入参数: 
	 *     key        
	 *     defaultValue
	 */
	public String mGetStringValue(String key,String defaultValue)
	{
		// Returns defaultValue when the key is absent. Reading a key stored under another type
		// throws ClassCastException.
		return sp.getString(key, defaultValue);
	}
	
	/**
	 * 功 能: 存储Int类型的参数
	 * 
	 * 传入参数: 
	 *   key  
	 *   value   
	 */
	public void mStoreIntValue(String key ,int value)
	{
		editor.putInt(key, value).commit();
	}
	
	
	/**
	 * 功 能: 获取int类型存储的数值
	 * 
	 * 传入参数: 
	 *     key        
	 *     defaultValue
	 */
	public int mGetIntValue(String key,int defaultValue)
	{
		return sp.getInt(key, defaultValue);
	}
	
	/**
	 * 功 能: 存储Boolean类型的参数
	 * 
	 * 传入参数: 
	 *     key 
	 *     value      
	 */
	public void mStoreBooleanValue(String key,boolean value)
	{
		editor.putBoolean(key, value).commit();
	}
	
	/**
	 * 功 能: 获取Boolean类型存储的数值
	 * 
	 * 传入参数:  
	 *     key        
	 *     defaultValue
	 */
	public boolean mGetBooleanValue(String key,boolean defaultValue)
	{
		return sp.getBoolean(key, defaultValue);
	}
	
	/**
	 * 功 能: 存储Float类型的参数
	 * 
	 * 传入参数:  
	 *     key
	 *     value       
	 */
	public void mStoreFloatValue(String key,float value)
	{
		editor.putFloat(key, value).commit();
	}
	
	
	/**
	 * 功 能: 获取Float类型存储的数值
	 * 
	 * 传入参数: 
	 *     key        
	 *     defaultValue
	 */
	public float mGetFloatValue(String key,float defaultValue)
	{
		return sp.getFloat(key, defaultValue);
	}
	
	/**
	 * 功 能: 存储Long类型的参数
	 * 
	 * 传入参数:
	 *     key 
     *     value      
	 */
	public void mStoreLongValue(String key,long value)
	{
		editor.putLong(key, value).commit();
	}
	
	/**
	 * 功 能: 获取Long类型存储的数值
	 * 
	 * 传入参数: 
	 *     key        
	 *     defaultValue
	 */
	public long mGetLongValue(String key,long defaultValue)
	{
		return sp.getLong(key, defaultValue);
	}
}

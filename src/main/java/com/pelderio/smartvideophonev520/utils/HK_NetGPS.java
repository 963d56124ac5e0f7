/*
 * Wraps a Baidu LocationClient to keep the latest GPS or network fix and its address parts.
 * mInitGps stops any running client, then starts one that reports every 5000 ms to the inner
 * listener. On each accepted fix the listener overwrites the shared address fields and m_location.
 * mGetBDLocation and the getters read those fields, so they hold the last accepted values until
 * the next fix, and mStopGPS halts updates.
 */
package com.pelderio.smartvideophonev520.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class HK_NetGPS {
     
	private LocationClient mLocationClient = null;
	
	/**
	 * Created with the object and registered on each new client, so every client writes into this
	 * instance's fields.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	
	private BDLocation m_location = null;
	private Context m_context;
	private String TAG=this.getClass().getSimpleName();
	
	/**
	 * These fields start empty and keep whatever the last accepted fix supplied.
	 */
	String m_addr="";
	String m_province="";
	String m_city="";
	String m_district="";
	String m_street="";

	public String getM_addr() {
		return m_addr;
	}

	public String getM_province() {
		return m_province;
	}

	public String getM_city() {
		return m_city;
	}

	public String getM_district() {
		return m_district;
	}

	public String getM_street() {
		return m_street;
	}

	/**
	 * Set by getInstance, so the Context given on the first call is kept for all later calls.
	 */
	public static HK_NetGPS instance = null;
    /**
     * 获取类的实例
     * 
     * @return HK_NetGPS的实例
     */
    public static synchronized HK_NetGPS getInstance(Context c) {
        if (instance == null) {
            instance = new HK_NetGPS(c);
        }
        return instance;
    }
    
	private HK_NetGPS(Context c)
	{
		m_context=c;
	}
	
	public String mGetBDLocation()
	{
		// Before any accepted fix the text is "0,0"; after one it is longitude then latitude, in
		// the bd09ll coordinates set in mInitGps.
		if (m_location==null)
		{
			return "0,0";
		}
		else {
			return m_location.getLongitude()+","+m_location.getLatitude();
		}
	}
	
	/**
	 * 初始化GPS
	 */
	public void mInitGps()
	{
		// Each call builds and registers a new client; a client from an earlier call is stopped
		// first, so none keeps reporting out of mStopGPS's reach.
		mStopGPS();
		mLocationClient = new LocationClient(m_context); // 声明LocationClient类
        mLocationClient.registerLocationListener( myListener ); // 注册监听函数
        
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);                                // 打开gps
        option.setAddrType("all");                              // 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");                           // 设置坐标类型
        option.setScanSpan(5000);                               // 设置发起定位请求的间隔时间为5000ms
        option.disableCache(true);                              // 禁止启用缓存定位
        option.setPoiNumber(5);                                 // 最多返回POI个数   
        option.setPoiDistance(1000);                            // poi查询距离        
        option.setPoiExtraInfo(true);                           // 是否需要POI的电话和地址等详细信息        

        mLocationClient.setLocOption(option);
        
        // Starts the client and then asks for a fix; the check below logs instead when the client
        // is not started.
        if (!mLocationClient.isStarted()) {
       	 mLocationClient.start();
       }

  		if (mLocationClient != null && mLocationClient.isStarted()) {
  			mLocationClient.requestLocation();
  		} else {
			HK_LOG.getInstance().mLogInfo(TAG, "locClient is null or not started");
  		}
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return ;
			
			// Only GPS and network fix types update the fields. Other types leave the earlier
			// values in place, and the log line below still prints the older m_location.
			if (location.getLocType() == BDLocation.TypeGpsLocation||location.getLocType()==BDLocation.TypeNetWorkLocation){
				m_addr=location.getAddrStr();
				m_province=location.getProvince();
				m_city=location.getCity();
				m_district=location.getDistrict();
				m_street=location.getStreet();
				m_location=location;
			}
			HK_LOG.getInstance().mLogInfo(TAG,"GPS:"+m_location);
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null){
	            return ;
	        }
		}
		
	}
	/**
	 * 停止GPS
	 */
	public void mStopGPS()
	{
		// The client reference is cleared only when the client was started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	
}

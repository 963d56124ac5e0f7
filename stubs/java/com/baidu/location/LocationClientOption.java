/*
 * Stand-in for the Baidu location SDK (a device service that this project can't have): the
 * options that LocationClient reads. Only the scan span changes what the stand-in does.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan = 0;
	boolean openGps = false;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void setAddrType(String type) {
	}

	/**
	 * Ignored here, whereas the SDK converts coordinates to this type.
	 */
	public void setCoorType(String type) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int num) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}
}

/*
 * Stand-in for the Baidu location SDK (a device service that this project can't have): one fix,
 * as LocationClient reports it from the host's last known location.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double longitude;
	private final double latitude;
	private final String addrStr;
	private final String province;
	private final String city;
	private final String district;
	private final String street;

	/**
	 * Fields are fixed at construction here, while the SDK's BDLocation also offers setters such
	 * as setLatitude.
	 */
	public BDLocation(int locType, double longitude, double latitude, String addrStr, String province,
			String city, String district, String street) {
		this.locType = locType;
		this.longitude = longitude;
		this.latitude = latitude;
		this.addrStr = addrStr;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	@Override
	public String toString() {
		return locType + ":" + longitude + "," + latitude;
	}
}

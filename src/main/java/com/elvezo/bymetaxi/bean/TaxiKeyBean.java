/*
 * Keys for one taxi entry: its license id, direction, status, longitude, latitude and request
 * date. The direction, longitude and latitude strings are the same as those in
 * ConfirmCallingKeyBean.
 */
package com.elvezo.bymetaxi.bean;

public class TaxiKeyBean {

	public static final String TAXI_KEY_ID= "lic_id";
	public static final String TAXI_KEY_DIRECTION= "direction";
	public static final String TAXI_KEY_STATUS = "status";
	public static final String TAXI_KEY_LONGITUDE = "longitude";
	public static final String TAXI_KEY_LATITUDE = "latitude";
	public static final String TAXI_KEY_DATE_REQUESTED = "date_requested";
	
}

/*
 * Names the keys of a confirmed-calling record: the calling and driver ids, the driver's name,
 * phone and avatar, the license number, the taxi status, the position as longitude and latitude,
 * the direction, and the confirmation date.
 */
package com.elvezo.bymetaxi.bean;

public class ConfirmCallingKeyBean {

	// 呼叫id
	public static final String CONFIRM_CALLING_KEY_CALLID = "calling_id";
	public static final String CONFIRM_CALLING_KEY_LICENSE = "license_number";
	public static final String CONFIRM_CALLING_KEY_DATE = "date_confirmed";
	// 司机id
	public static final String CONFIRM_CALLING_KEY_DRIVER_ID = "driver_id";
	public static final String CONFIRM_CALLING_KEY_NAME = "driver_name";
	public static final String CONFIRM_CALLING_KEY_PHONE = "phone_number";
	// 司机头像
	public static final String CONFIRM_CALLING_KEY_DRIVER_AVATAR = "driver_avatar";
	public static final String CONFIRM_CALLING_KEY_STATUS = "taxi_status";
	public static final String CONFIRM_CALLING_KEY_LONGITUDE = "longitude";
	public static final String CONFIRM_CALLING_KEY_LATITUDE = "latitude";
	public static final String CONFIRM_CALLING_KEY_DIRECTION = "direction";
}

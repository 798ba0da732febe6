package com.elvezo.bymetaxi.bean;

import com.baidu.mapapi.GeoPoint;

/**
 * 用户信息类
 */
public class UserInfoBean {

	/**
	 * 用户id
	 */
	public static String user_id;
	/**
	 * 用户名
	 */
	public static String username;
	/**
	 * 积分
	 */
	public static int points;
	/**
	 * 评级
	 */
	public static String credit;
	/**
	 * 用户状态，是否能叫车，限制权限
	 */
	public static String status;
	/**
	 * 邀请码
	 */
	public static String invite_code;
	/**
	 * 头像
	 */
	public static String avatar;
	/**
	 * 设备id
	 */
	public static String device_id;
	/**
	 * 性别
	 */
	public static String gender;
	/**
	 * 出生年月
	 */
	public static String birth;
	/**
	 * 城市
	 */
	public static String city;
	/**
	 * 经度
	 */
	public static double longitude;
	/**
	 * 纬度
	 */
	public static double latitude;
	/**
	 * 个人位置GeoPoint
	 */
	public static GeoPoint myGeoPoint;
	/**
	 * 叫车集合id
	 */
	public static String callings;
	/**
	 * 挂起叫车集合id
	 */
	public static String appointments;
	/**
	 * 手机号
	 */
	public static String phoneNumber = "0";
	/**
	 * 叫车id
	 */
	public static String callingId = "0";

}

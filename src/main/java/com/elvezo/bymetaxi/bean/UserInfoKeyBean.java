/*
 * Names the keys of a user profile record. Most share a name with a static field of UserInfoBean,
 * but two differ: "birthday" sits beside the field birth and "id" beside user_id. Keys such as
 * "callings" and "appointments" carry the id collections that UserInfoBean also holds as strings.
 */
package com.elvezo.bymetaxi.bean;

public class UserInfoKeyBean {

	// 用户id
	public static final String USER_INFO_ID = "id";
	// 用户名
	public static final String USER_INFO_USERNAME = "username";
	// 手机号
	public static final String USER_INFO_PHONENUM = "phone_number";
	// 积分
	public static final String USER_INFO_POINTS = "points";
	// 评级
	public static final String USER_INFO_CREDIT = "credit";
	// 用户状态，是否能叫车，限制权限
	public static final String USER_INFO_STATUS = "status";
	// 邀请码
	public static final String USER_INFO_INVITE = "invite_code";
	// 头像
	public static final String USER_INFO_AVATA = "avatar";
	// device_id
	public static final String USER_INFO_DEVICE = "device_id";
	// 性别
	public static final String USER_INFO_GENDER = "gender";
	// 出生年月
	public static final String USER_INFO_BIRTH = "birthday";
	// 叫车意向
	public static final String USER_INFO_CALLINGS = "callings";
	// 叫车意向 APPOINTMENTS
	public static final String USER_INFO_APPOINTMENTS = "appointments";

}

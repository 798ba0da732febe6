/*
 * Holds the web-service addresses the client calls, all as string constants. BACKEND_ROOT_URL
 * switches between a test and a production host on BMapApp._DEBUG, and most entries are built on
 * it, so that flag picks their host too. The version-info file switches the same way, while the
 * registration, recommendation and points-record addresses stay fixed. Entries that start with a
 * slash are path suffixes rather than full addresses and only form a usable path after a base such
 * as WS_TAXI_PART_URL_JSON. UEHandler posts crash reports to WS_TAXI_CRASH_REPORT_JSON.
 */
package com.elvezo.bymetaxi.config;

import com.elvezo.bymetaxi.mapview.BMapApp;

/**
 * Each value is computed once, when the class is initialized, from BMapApp._DEBUG as it stands
 * then. WS_TAXI_GET_DRIVER_COMMIT_APPOINT_URL_JSON and WS_TAXI_CANCEL_APPOINT_CODE_URL_JSON hold
 * identical text, as do the user update and avatar upload prefixes.
 */
public class WSConfig {
	// 叫车API方法
	public static final String BACKEND_ROOT_URL = BMapApp._DEBUG ? "https://mapitest.appvendor.example/taxi-api/" : "https://tapi.taxiservice.example/taxi-api/";
	// ****************************************** 新版http API开始
	// ********************************************
	/** 发起定位 */
	public static final String WS_TAXI_CALLING_URL_JSON = BACKEND_ROOT_URL + "callings";
	/** 获取附近司机列表 */
	public static final String WS_TAXI_NEARBY_URL_JSON = BACKEND_ROOT_URL + "taxis/nearby";
	/** 取消后重复定位 */
	public static final String WS_TAXI_REPEAT_END_URL_JSON = "/repeat";
	/** 跟新地理位置 */
	public static final String WS_TAXI_UPDATE_URL_JSON = "/update";
	/** 取消定位 */
	public static final String WS_TAXI_CANCEL_END_URL_JSON = "/cancel";
	/** 确认上车 */
	public static final String WS_TAXI_CONFIRM_URL_JSON = "/status";
	/** 通过action获取url */
	public static final String WS_TAXI_PART_URL_JSON = BACKEND_ROOT_URL + "calling/";
	// ****************************************** 新版http API结束
	// ********************************************

	/** 添加用户 */
	public static final String WS_TAXI_ADD_USER_URL_JSON = BACKEND_ROOT_URL + "users/add";
	/** 更新用户信息 */
	public static final String WS_TAXI_UPDATE_USER_URL_JSON = BACKEND_ROOT_URL + "user/";
	
	/** 反馈API */
	public static final String WS_TAXI_FEEDBACK_URL_JSON= BACKEND_ROOT_URL + "feedbacks";
	/** 获取用户信息API */
	public static final String WS_TAXI_GET_USER_JSON= BACKEND_ROOT_URL + "users";
	/** 获取应用版本信息 */
	public static final String WS_TAXI_GET_VERSION_INFO_JSON = BMapApp._DEBUG ? "https://dltest.appvendor.example/phone_android.json" : "https://dl1.taxiservice.example/phone_android.json";
	
	/** 上传头像 */
	public static final String WS_TAXI_UPLOAD_IMAGE_FRONT_JSON = BACKEND_ROOT_URL + "user/";
	/**
	 * Suffix that completes the avatar upload address after WS_TAXI_UPLOAD_IMAGE_FRONT_JSON, which
	 * ends in user/ and so needs a segment between the two.
	 */
	public static final String WS_TAXI_UPLOAD_IMAGE_AFTER_JSON = "/upload";

	/** 首次登陆时注册接口 */
	public static final String WS_TAXI_REGISTER_SUCCESS_URL_JSON = "https://app.appvendor.example/app_pushed/regClient";

	/** 再线红包推荐乘客 */
	public static final String WS_TAXI_RECOMMEND_PASSENGER_URL_JSON = "https://app.appvendor.example/app_passenger_pushed/sendDownloadMsg";

	/** 返回司机积分记录 */
	public static final String WS_TAXI_POINTS_RECORDER_URL_JSON = "https://taxi.taxiservice.example/taxi-management/service/user_point_detail";

	/** crash报告统计内容 */
	public static final String WS_TAXI_CRASH_REPORT_JSON = BACKEND_ROOT_URL + "crashreport";

	/** 后台分析抓包结果接口 */
	public static final String WS_TAXI_PHONE_CALL_JSON = BACKEND_ROOT_URL + "analysis/phonecall";

	/** 得到支付验证码过程 */
	public static final String WS_TAXI_GET_PASSCODE_JSON = BACKEND_ROOT_URL + "passcode/generate";

	/** 验证支付验证码结果 */
	public static final String WS_TAXI_CHECK_PASSCODE_JSON = BACKEND_ROOT_URL + "passcode/verifyv2";

	/** 发送语音叫车的音频数据 */
	public static final String WS_TAXI_SEND_AUDIO_RECORDER_URL_JSON = BACKEND_ROOT_URL + "voicecallings/raise";

	/**给司机端提交预约叫车*/
	public static final String WS_TAXI_CREATE_APPOINTMENT_URL_JSON = BACKEND_ROOT_URL + "appointments/create";

	/**获取司机确认的预约*/
	public static final String WS_TAXI_GET_DRIVER_COMMIT_APPOINT_URL_JSON = BACKEND_ROOT_URL + "appointment/";

	/**获取已经预约车的信息*/
	public static final String WS_TAXI_GET_APPOINT_LIST_URL_JSON = BACKEND_ROOT_URL + "appointments";

	/**取消预约*/
	public static final String WS_TAXI_CANCEL_APPOINT_CODE_URL_JSON = BACKEND_ROOT_URL + "appointment/";
}

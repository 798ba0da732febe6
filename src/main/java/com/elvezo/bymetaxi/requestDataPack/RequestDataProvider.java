/*
 * Acts as a process-wide holder of string-to-string maps, one per kind of request, reachable
 * anywhere through static fields with no instance needed. Each map is a plain HashMap created when
 * the class loads. Every reader and writer shares the same object and must coordinate its own
 * threading.
 */
package com.elvezo.bymetaxi.requestDataPack;

import java.util.HashMap;
import java.util.Map;

public class RequestDataProvider {
	public static Map<String, String> callingRequestMap = new HashMap<String, String>();
	/**
	 * The fields are public and non-final, so code elsewhere can replace a whole map. Anyone still
	 * holding the old reference then sees stale contents.
	 */
	public static Map<String, String> cancelRequestMap = new HashMap<String, String>();
	public static Map<String, String> repeatRequestMap = new HashMap<String, String>();
	public static Map<String, String> nearbyRequestMap = new HashMap<String, String>();
	public static Map<String, String> addUserRequestMap = new HashMap<String, String>();
	public static Map<String, String> feedbackRequestMap = new HashMap<String, String>();
	public static Map<String, String> recorderRequestMap = new HashMap<String, String>();
	//获取详情信息
	public static Map<String, String> detailRequestMap = new HashMap<String, String>();
	public static Map<String, String> updateRequestMap = new HashMap<String, String>();
	public static Map<String, String> confirmRequestMap = new HashMap<String, String>();
	//在线拨号返回Map
	public static Map<String, String> phoneCallRequestMap = new HashMap<String, String>();
	//获取用户信息
	public static Map<String, String> getUserRequestMap = new HashMap<String, String>();
	/**
	 * HashMap allows null values, so get returns null both for a missing key and for a key mapped
	 * to null. Use containsKey to tell them apart.
	 */
	public static Map<String, String> getPasscodeRequestMap = new HashMap<String, String>();
	public static Map<String, String> verifyPasscodeRequestMap = new HashMap<String, String>();
	//获取邀请码
	public static Map<String, String> getInviteCodeRequestMap = new HashMap<String, String>();

	public static Map<String, String> createPointmentRequestMap = new HashMap<String, String>();
	public static Map<String, String> getPointCommitInfoRequestMap = new HashMap<String, String>();
	public static Map<String, String> getPointmentListRequestMap = new HashMap<String, String>();
	public static Map<String, String> cancelPointmentRequestMap = new HashMap<String, String>();
	public static Map<String, String> verifyInviteCodeRequestMap = new HashMap<String, String>();
	public static Map<String, String> marketRegSuccessMap = new HashMap<String, String>();
	public static Map<String, String> recommendPassengerRequestMap = new HashMap<String, String>();

	//积分列表
	public static Map<String, String> pointsRecorderRequestMap = new HashMap<String, String>();

}

/*
 * Keys for entries of a ride record list; the time and address strings equal DetailKeyBean's
 * call-date and address keys.
 */
package com.elvezo.bymetaxi.bean;

public class RecorderKeyBean {
	public static final String RECORDER_LIST_KEY_ID= "id";
	// 起始时间
	public static final String RECORDER_LIST_KEY_TIME = "date_requested";
	// 目的地地址
	public static final String RECORDER_LIST_KEY_ADDR = "dest_addr";
}

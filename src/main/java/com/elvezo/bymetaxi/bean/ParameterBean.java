/*
 * Shared constants: a float radius of 300 and the apk file name "taxi.apk".
 */
package com.elvezo.bymetaxi.bean;

public class ParameterBean {

	public static final float RADIUS = 300;
	public static final String APK_NAME = "taxi.apk";

}

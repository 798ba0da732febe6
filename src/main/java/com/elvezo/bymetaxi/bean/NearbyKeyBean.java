/*
 * Key names for a state field and a confirm_calling field.
 */
package com.elvezo.bymetaxi.bean;

public class NearbyKeyBean {

	public static final String CONFIRM_KEY_STATE = "state";
	public static final String CONFIRM_KEY_CONFIRM = "confirm_calling";
	
}

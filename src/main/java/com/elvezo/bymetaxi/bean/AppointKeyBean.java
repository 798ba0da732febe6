/*
 * Holds one process-wide mutable value, the appointment id to cancel, in a static field.
 */
package com.elvezo.bymetaxi.bean;

public class AppointKeyBean {

	public static String cancelAppoint_id;
}

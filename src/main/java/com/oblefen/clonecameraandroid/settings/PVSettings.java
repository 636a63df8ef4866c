/*
 * Global switch that lets FilterSelectView send analytics events when a filter is tapped.
 */
package com.oblefen.clonecameraandroid.settings;

public class PVSettings {
	public final static Boolean B_GOOLGE_ALNALYTICS_ON = true;
}

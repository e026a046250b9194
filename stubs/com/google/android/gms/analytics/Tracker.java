/*
 * Stand-in for Google Analytics' Tracker, which no registry here serves. It tracks and reports
 * nothing: it only takes the settings SubApplication gives it.
 */
package com.google.android.gms.analytics;

public class Tracker {

	/**
	 * Empty here; the library reports crashes.
	 */
	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

}

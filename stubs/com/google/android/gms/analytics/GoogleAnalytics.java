/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry here serves. It
 * sends nothing anywhere: it only lets SubApplication set up its tracker and run.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Empty here; the library dispatches hits on this period.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

}

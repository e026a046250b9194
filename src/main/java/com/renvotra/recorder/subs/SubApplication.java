/*
 * Holds state shared by all activities for the life of the process: the chosen recording quality
 * and the in-memory clip list that the adapter reads. It also sets up a single Google Analytics
 * tracker when the process starts.
 */
package com.renvotra.recorder.subs;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renvotra.recorder.constants.AppConstants;
import com.renvotra.recorder.model.Clip;

import java.util.ArrayList;

public class SubApplication extends Application {

	public AppConstants.Quality quality;

	public ArrayList<Clip> clips = new ArrayList<Clip>();

	public static Tracker tracker;

	public static GoogleAnalytics analytics;

	@Override
	public void onCreate() {
		super.onCreate();

		// The analytics objects are static, so any code can reach them without a context, but they
		// stay null until this onCreate has run.
		analytics = GoogleAnalytics.getInstance(this);
         analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		    tracker.enableExceptionReporting(true);
		    tracker.enableAdvertisingIdCollection(true);
		    tracker.enableAutoActivityTracking(true);
	}

}

/*
 * Holds one recording's path, display name, duration in seconds and creation time, and is
 * Serializable so AppUtils can store it through Java serialization.
 */
package com.renvotra.recorder.model;

import java.io.Serializable;
import java.util.Calendar;

public class Clip implements Serializable {

	public String path, name;

	public long duration, timeMillis;
	
	public boolean selected;

	public Clip(String name, String path) {
		super();

		this.name = name;
		this.timeMillis = Calendar.getInstance().getTimeInMillis();
		this.path = path;

		this.selected = false;
	}

}

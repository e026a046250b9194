/*
 * Static helpers format clip times and durations for display, while instance methods map the
 * chosen quality to a sampling rate and save or load any Serializable object in the app's private
 * preferences file. An object is written with Java serialization, encoded to Base64 and stored as
 * a string under a key, and loadObject reverses these steps.
 */
package com.renvotra.recorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renvotra.recorder.constants.AppConstants;
import com.renvotra.recorder.subs.SubApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {

	/**
	 * Set by each saveObject call; loadObject uses its own parameter instead.
	 */
	public Context context;
	
	/**
	 * @param timeMillis Time in milliseconds
	 * @return String representation of date and time of the day
	 */
	public static String formatDateTime(long timeMillis){
		
		SimpleDateFormat simpleTime = new SimpleDateFormat("h:mm a");
		SimpleDateFormat simpleDate = new SimpleDateFormat("dd/M/yyyy");
		
		String time = simpleTime.format(new Date(timeMillis));
		String date = simpleDate.format(new Date(timeMillis));
		
		// Both dates go through the same dd/M/yyyy pattern, so equal strings mean the same
		// calendar day in the default time zone: a clip from today at 3:05 PM shows "Today @: 3:05
		// PM", and an older one shows its date in that pattern instead.
		String dateToday = simpleDate.format(new Date(Calendar.getInstance().getTimeInMillis()));
		
		if(date.equalsIgnoreCase(dateToday)) {
		
			return "Today @: " + time;
			
		}else {
			
			return date + " @: " + time;
		}
	}

	/**
	 * @param durationSeconds Duration in seconds
	 * @return String representation of time duration
	 */
	public static String formatDuration(long durationSeconds) {
		// For example, 3725 gives 01:02:05.
		int hours = (int) (durationSeconds / 3600);
		int minutes = (int) ((durationSeconds % 3600) / 60);
		long seconds = durationSeconds % 60;

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	/**
	 * @param subAppInstance Application state instance
	 * @return Sampling rate based on recording quality
	 */
	public int sampleRate(SubApplication subAppInstance) {

		// A null quality matches none of the checks and, like HIGHEST, falls through to 44100.
		if (subAppInstance.quality == AppConstants.Quality.LOW) {
			return 8000;
		}

		if (subAppInstance.quality == AppConstants.Quality.MEDIUM) {
			return 16000;
		}

		if (subAppInstance.quality == AppConstants.Quality.HIGH) {
			return 32000;
		}

		return 44100;
	}

	/**
	 * Function to retrieve an object stored in SharedPreferences
	 */
	public Object loadObject(Context context, String key, boolean readFromSDCard) {

		Object obj = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					AppConstants.prefsFile, Context.MODE_PRIVATE);
			// An absent key yields the empty default, so nothing is decoded and null is returned;
			// any decoding or deserialization failure is printed and also returns null.
			String objectFromPrefs = prefs.getString(key, "");
			if (!objectFromPrefs.equalsIgnoreCase("")) {
				// saveObject encodes with the same Base64.DEFAULT flag. The two must stay matched.
				byte b[] = Base64.decode(objectFromPrefs.getBytes(), Base64.DEFAULT);
				ByteArrayInputStream bis = new ByteArrayInputStream(b);
				ObjectInputStream ois = new ObjectInputStream(bis);
				obj = ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Function to store object in SharedPreferences
	 */
	public boolean saveObject(Context context, String key,
			Object objectToWrite, boolean writeToSDCard,
			boolean writeToInternalStorage, boolean beVerbose) {

		boolean success = false;
		this.context = context;
		// Storage happens only when writeToInternalStorage is false; with true nothing is written
		// and the method returns false.
		if (!writeToInternalStorage) {
			SharedPreferences settings = this.context.getSharedPreferences(
					AppConstants.prefsFile, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			ByteArrayOutputStream bos = null;
			ObjectOutputStream oos = null;

			try {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				// A non-Serializable value in the object graph throws NotSerializableException, an
				// IOException, which leaves success false and the key unchanged.
				oos.writeObject(objectToWrite);

				editor.putString(key,
						Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
				// commit writes synchronously on the calling thread.
				editor.commit();

				success = true;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return success;
	}

}

/*
 * Holds shared preference keys, the preferences file name and the Quality levels that
 * AppUtils.sampleRate maps to sampling rates.
 */
package com.renvotra.recorder.constants;

public class AppConstants {

	public static String keyQuality = "KEY_QUALITY";

	public static String clipsFolder = "/Acme Audio Clips";

	public static String keyClips = "KEY_CLIPS";

	public static String prefsFile = "SharedPreferences.RenvotraRecorder.Cache.File";

	public static String passphrase = "PASSPHRASE_PLACEHOLDER";

	// Quality Will be used to determine sampling rate
	public enum Quality {

		LOW, MEDIUM, HIGH, HIGHEST

	};

}

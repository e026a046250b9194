/*
 * Tests the recording quality setting. The settings dialog marks the chosen quality as the one
 * disabled view. The choice survives a relaunch and sets the recorder's rate. AppUtils.sampleRate
 * maps each quality to a rate and falls back when none is set.
 */
package com.renvotra.recorder;

import android.app.Dialog;

import com.renvotra.recorder.activities.ActivityFirst;
import com.renvotra.recorder.constants.AppConstants.Quality;
import com.renvotra.recorder.subs.SubApplication;
import com.renvotra.recorder.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QualityTest extends AppTest {

	@Test
	public void chosenQualityIsHighlightedSavedAndRecordedWith() throws Exception {
		ActivityFirst activity = launch();

		activity.settingsButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// MEDIUM is the default on a fresh start, so it begins disabled and the other three
		// enabled.
		assertFalse(activity.qualityMediumView.isEnabled());
		assertTrue(activity.qualityLowView.isEnabled());
		assertTrue(activity.qualityHighView.isEnabled());
		assertTrue(activity.qualityHighestView.isEnabled());

		activity.qualityHighView.performClick();
		assertFalse(activity.qualityHighView.isEnabled());
		assertTrue(activity.qualityLowView.isEnabled());
		assertTrue(activity.qualityMediumView.isEnabled());
		assertTrue(activity.qualityHighestView.isEnabled());

		dialog.findViewById(R.id.ivClose).performClick();
		idle();
		assertFalse(dialog.isShowing());

		// relaunch clears the in-memory quality, so HIGH here can only have come from storage.
		activity = relaunch(activity);
		assertEquals(Quality.HIGH, activity.getSubApplication().quality);
		activity.recordButton.performClick();
		// HIGH gives 32000 Hz, the third entry in the table in sampleRateFollowsQuality.
		assertEquals(32000, shadowOf(activity.recorder).getAudioSamplingRate());
	}

	@Test
	public void sampleRateFollowsQuality() {
		SubApplication app = (SubApplication) RuntimeEnvironment.getApplication();
		AppUtils utils = new AppUtils();
		// Indexed by ordinal, so the entries must follow the declaration order of Quality.
		int[] rates = {8000, 16000, 32000, 44100};
		for (Quality quality : Quality.values()) {
			app.quality = quality;
			assertEquals(rates[quality.ordinal()], utils.sampleRate(app));
		}
		// With no quality set the rate is 44100, the same as the last entry.
		app.quality = null;
		assertEquals(44100, utils.sampleRate(app));
	}

}

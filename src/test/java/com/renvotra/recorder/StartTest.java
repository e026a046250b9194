/*
 * Tests the launcher start. The app's SubApplication must be running with its tracker set.
 * ActivityFirst must be resumed with its main views bound, MEDIUM quality and no clips on a fresh
 * install.
 */
package com.renvotra.recorder;

import com.renvotra.recorder.activities.ActivityFirst;
import com.renvotra.recorder.constants.AppConstants;
import com.renvotra.recorder.subs.SubApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void launcherStartsSubApplicationAndResumesMainScreen() throws Exception {
		ActivityFirst activity = launch();

		assertTrue(activity.getApplication() instanceof SubApplication);
		assertNotNull(SubApplication.tracker);
		assertTrue(activity.resumed);
		assertNotNull(activity.recordButton);
		assertNotNull(activity.owlView);
		assertNotNull(activity.stopRecordingLayout);
		assertEquals(AppConstants.Quality.MEDIUM, activity.getSubApplication().quality);
		assertTrue(activity.getSubApplication().clips.isEmpty());

		// Prints which application and activity classes ran; this goes to the test log only and
		// asserts nothing.
		System.out.println("Running: " + activity.getApplication().getClass().getName()
				+ ", resumed: " + activity.getClass().getName());
	}

}

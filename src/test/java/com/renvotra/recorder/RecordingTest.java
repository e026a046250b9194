/*
 * Tests recording from the main screen: the free name a new clip takes, the MediaRecorder
 * settings, stop and the save-as dialog, cancel, the back key, a failing prepare, teardown while
 * recording, persistence across relaunch and AppUtils' storage error paths. The helpers chain.
 * record starts the recorder and waits for one counted second, stop opens the save dialog, and
 * saveAs runs both and confirms. store saves clip records before launch.
 */
package com.renvotra.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.View;

import com.renvotra.recorder.activities.ActivityFirst;
import com.renvotra.recorder.constants.AppConstants;
import com.renvotra.recorder.model.Clip;
import com.renvotra.recorder.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordingTest extends AppTest {

	/** Taps record, waits for the first second to be counted and puts a file where the recorder writes. */
	static File record(ActivityFirst activity) throws Exception {
		activity.recordButton.performClick();
		// The shadow recorder writes nothing, so the file is created by hand; saving renames it
		// and cancelling deletes it, so it must exist.
		File file = new File(shadowOf(activity.recorder).getOutputPath());
		file.createNewFile();
		// The seconds count runs on real time, so the loop sleeps and then runs posted work until
		// one second is counted; it never ends if the counter does not run.
		while (activity.elapsedSeconds < 1) {
			Thread.sleep(50);
			idle();
		}
		return file;
	}

	/** Taps stop and gives the save dialog. */
	static AlertDialog stop(ActivityFirst activity) {
		activity.stopRecordingLayout.performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Records, stops and saves under the given name. */
	static void saveAs(ActivityFirst activity, String name) throws Exception {
		record(activity);
		AlertDialog dialog = stop(activity);
		activity.nameInput.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Saves records only and creates no files, so these names just occupy slots.
	 */
	static void store(String... names) {
		ArrayList<Clip> clips = new ArrayList<>();
		for (String name : names) {
			clips.add(new Clip(name, clips(name + ".mp3").getPath()));
		}
		new AppUtils().saveObject(RuntimeEnvironment.getApplication(), AppConstants.keyClips, clips, false, false, false);
	}

	@Test
	public void recordTakesLowestFreeNameAndStartsRecorder() throws Exception {
		// "Clip 1" and "clip 2" are taken, the second in lower case, so the lowest free number is
		// 3; this shows the name check ignores case.
		store("Clip 1", "clip 2");
		ActivityFirst activity = launch();

		activity.recordButton.performClick();

		ShadowMediaRecorder recorder = shadowOf(activity.recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		// 16000 Hz is the rate for the MEDIUM default.
		assertEquals(16000, recorder.getAudioSamplingRate());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(clips("Clip 3.mp3").getPath(), recorder.getOutputPath());
		// An empty name gives the clips folder itself, which starting to record must have created.
		assertTrue(clips("").isDirectory());
		List<Clip> clips = activity.getSubApplication().clips;
		// The new clip joins the list as soon as recording starts, before any save.
		assertEquals(3, clips.size());
		assertEquals("Clip 3", clips.get(2).name);
		assertEquals(View.VISIBLE, activity.stopRecordingLayout.getVisibility());
		assertFalse(activity.settingsButton.isEnabled());
		assertFalse(activity.listButton.isEnabled());
	}

	@Test
	public void stopAndSaveUnderTypedOrEmptyName() throws Exception {
		ActivityFirst activity = launch();

		File recorded = record(activity);
		AlertDialog dialog = stop(activity);
		// Read after stop, so it holds the final count the saved clip must store.
		long seconds = activity.elapsedSeconds;
		assertEquals("Save as:", shadowOf(dialog).getTitle().toString());
		// The field is prefilled with the generated name, which is Clip 1 on an empty list.
		assertEquals("Clip 1", activity.nameInput.getText().toString());
		activity.nameInput.setText("Memo");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Clip clip = activity.getSubApplication().clips.get(0);
		assertEquals("Memo", clip.name);
		assertEquals(clips("Memo.mp3").getPath(), clip.path);
		assertEquals(seconds, clip.duration);
		assertTrue(new File(clip.path).exists());
		// Saving renames: the recorded file is gone and a file under the typed name exists.
		assertFalse(recorded.exists());
		assertTrue(activity.listDialog.isShowing());
		assertEquals(View.GONE, activity.stopRecordingLayout.getVisibility());
		assertTrue(activity.listButton.isEnabled());

		activity.closeButton.performClick();
		// An empty name falls back to the generated name; only Memo is stored, so Clip 1 is free
		// again.
		saveAs(activity, "");

		clip = activity.getSubApplication().clips.get(1);
		assertEquals("Clip 1", clip.name);
		assertEquals(clips("Clip 1.mp3").getPath(), clip.path);
		assertEquals("Saved as: Clip 1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveUnderTakenNameKeepsOtherClip() throws Exception {
		store("Talk");
		clips("").mkdirs();
		Files.write(clips("Talk.mp3").toPath(), new byte[] {1, 2, 3});
		ActivityFirst activity = launch();

		// "talk" differs from the stored "Talk" only in case, so the save falls back to Clip 1 and
		// leaves the existing 3-byte file untouched.
		saveAs(activity, "talk");

		Clip clip = activity.getSubApplication().clips.get(1);
		assertEquals("Clip 1", clip.name);
		assertEquals(clips("Clip 1.mp3").getPath(), clip.path);
		assertEquals(3, clips("Talk.mp3").length());
		assertEquals("Saved as: Clip 1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelDeletesFileAndDropsClip() throws Exception {
		ActivityFirst activity = launch();
		File recorded = record(activity);

		// Cancelling the dialog, rather than pressing a button, must still discard the file, the
		// clip and the count.
		stop(activity).cancel();
		idle();

		assertFalse(recorded.exists());
		assertTrue(activity.getSubApplication().clips.isEmpty());
		assertEquals(0, activity.elapsedSeconds);
	}

	@Test
	public void backWhileRecordingStops() throws Exception {
		ActivityFirst activity = launch();
		activity.recordButton.performClick();

		// Sends both halves of a back press; while recording, the activity must stop and show the
		// save dialog instead of finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.recording);
		assertFalse(activity.isFinishing());
	}

	/** A recorder whose prepare() throws the IOException that MediaRecorder declares. */
	@Implements(MediaRecorder.class)
	public static class UnpreparableRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void prepare() {
			// prepare() here declares no checked exception, so fail throws the IOException
			// unchecked, as a real device failure would arrive.
			UnpreparableRecorder.<RuntimeException>fail(new IOException("storage unavailable"));
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> void fail(Throwable error) throws T {
			throw (T) error;
		}
	}

	@Test
	@Config(shadows = UnpreparableRecorder.class)
	public void failedPrepareStaysIdle() throws Exception {
		ActivityFirst activity = launch();

		activity.recordButton.performClick();
		// Tapping stop after a failed start must change nothing, since no recording runs.
		activity.stopRecordingLayout.performClick();
		idle();

		assertFalse(activity.recording);
		assertNull(activity.recorder);
		assertEquals(View.GONE, activity.stopRecordingLayout.getVisibility());
		assertTrue(activity.listButton.isEnabled());
		assertTrue(activity.getSubApplication().clips.isEmpty());
		assertEquals("Audio recording could not start", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void destroyWhileRecordingReleasesRecorder() throws Exception {
		ActivityFirst activity = launch();
		activity.recordButton.performClick();
		ShadowMediaRecorder recorder = shadowOf(activity.recorder);

		// Destroys the activity mid-recording, which must release the recorder and cancel the
		// timer.
		closeAll();

		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, which
		// is how this test sees the cancel.
		assertThrows(IllegalStateException.class, () -> activity.timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void savedClipsAreThereAfterRestart() throws Exception {
		ActivityFirst activity = launch();
		saveAs(activity, "Kept");
		Clip saved = activity.getSubApplication().clips.get(0);

		// relaunch drops the in-memory clips, so this clip must come from storage.
		activity = relaunch(activity);

		Clip clip = activity.getSubApplication().clips.get(0);
		assertEquals(1, activity.getSubApplication().clips.size());
		assertEquals("Kept", clip.name);
		assertEquals(saved.path, clip.path);
		assertEquals(saved.duration, clip.duration);
	}

	@Test
	public void storageErrorPaths() {
		Context context = RuntimeEnvironment.getApplication();
		AppUtils utils = new AppUtils();

		// A key that was never written loads as null.
		assertNull(utils.loadObject(context, "missing", false));
		// A stored string in the wrong format also loads as null instead of throwing.
		context.getSharedPreferences(AppConstants.prefsFile, 0).edit().putString("broken", "not an object").commit();
		assertNull(utils.loadObject(context, "broken", false));

		// With the fifth argument true, the save reports failure and nothing is stored under the
		// key.
		assertFalse(utils.saveObject(context, "internal", "value", false, true, false));
		assertNull(utils.loadObject(context, "internal", false));
	}

}

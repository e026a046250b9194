/*
 * Tests the clip list dialog: its rows, playback through a MediaPlayer, deletion by long press,
 * sharing and closing, plus the duration and date formatters. Before each test, openList writes
 * two clip files of set size and saves their Clip records under keyClips as the app does. It then
 * launches the app and opens the list. Rows are read through text and tapped through tapRow, both
 * by position, which follows the saved order.
 */
package com.renvotra.recorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.renvotra.recorder.activities.ActivityFirst;
import com.renvotra.recorder.constants.AppConstants;
import com.renvotra.recorder.model.Clip;
import com.renvotra.recorder.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClipListTest extends AppTest {

	ActivityFirst activity;

	/** Stores "Talk" (65 s, 2 KB) and "Song" (3725 s, 5 KB) as the app does, launches and opens the list. */
	@Before
	public void openList() throws Exception {
		// Every data source reports 65000 ms, so the Talk clip's 65 s length matches what the
		// player sees. Song's player also reports this length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		ArrayList<Clip> clips = new ArrayList<>();
		clips.add(clip("Talk", 65, 2048));
		clips.add(clip("Song", 3725, 5120));
		new AppUtils().saveObject(RuntimeEnvironment.getApplication(), AppConstants.keyClips, clips, false, false, false);
		activity = launch();
		activity.listButton.performClick();
		idle();
	}

	/**
	 * Sets the file to exactly the given byte count so the size column is known: 2048 bytes shows
	 * as 2.0 KB and 5120 as 5.0 KB.
	 */
	static Clip clip(String name, long seconds, int bytes) throws Exception {
		File file = clips(name + ".mp3");
		// Creates the clips folder on first use; without it the file cannot be opened for writing.
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(bytes);
		}
		Clip clip = new Clip(name, file.getPath());
		clip.duration = seconds;
		return clip;
	}

	/**
	 * Reads from the row's child view, so the row must already be laid out; the index counts
	 * visible children.
	 */
	String text(int row, int id) {
		return ((TextView) activity.clipList.getChildAt(row).findViewById(id)).getText().toString();
	}

	void tapRow(int row) {
		// idle runs the posted work, so the player has started before the caller asserts.
		activity.clipList.performItemClick(activity.clipList.getChildAt(row), row, 0);
		idle();
	}

	@Test
	public void rowsShowNameDurationDateAndSize() {
		assertEquals(2, activity.clipList.getChildCount());
		assertEquals("Talk", text(0, R.id.tvClipName));
		// 65 s is 0 h, 1 min, 5 s, giving 00:01:05; Song's 3725 s is 1 h, 2 min, 5 s, giving
		// 01:02:05.
		assertEquals("00:01:05", text(0, R.id.tvClipDuration));
		assertTrue(text(0, R.id.tvClipTimeDate).startsWith("Today @: "));
		assertEquals("2.0 KB", text(0, R.id.tvClipSize));
		assertEquals("Song", text(1, R.id.tvClipName));
		assertEquals("01:02:05", text(1, R.id.tvClipDuration));
		assertEquals("5.0 KB", text(1, R.id.tvClipSize));
	}

	@Test
	public void tappedRowPlaysPausesSeeksAndEnds() {
		tapRow(0);

		ShadowMediaPlayer player = shadowOf(activity.player);
		assertTrue(activity.getSubApplication().clips.get(0).selected);
		assertEquals(View.VISIBLE, activity.playbackLayout.getVisibility());
		assertEquals(DataSource.toDataSource(activity.getSubApplication().clips.get(0).path), player.getDataSource());
		assertEquals(State.STARTED, player.getState());
		assertEquals(65, activity.seekBar.getMax());

		// After 20.5 s the bar has counted 20 whole seconds, and the label shows the remaining
		// time: 65 − 20 = 45 s.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20500));
		assertEquals(20, activity.seekBar.getProgress());
		assertEquals("00:00:45", activity.playTimeView.getText().toString());

		activity.playButton.performClick();
		assertEquals(State.PAUSED, player.getState());
		assertEquals(R.drawable.play_button, imageOf(activity.playButton));
		activity.playButton.performClick();
		assertEquals(State.STARTED, player.getState());
		assertEquals(R.drawable.pause_button, imageOf(activity.playButton));

		// Calls the listener directly as a user drag (fromUser true) to 60 s; the player position
		// is in milliseconds, hence 60000.
		shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 60, true);
		idle();
		assertEquals(60000, activity.player.getCurrentPosition());

		// From 60 s, six more seconds pass the 65 s end, so completion pauses the player and
		// resets the bar, label and button.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(State.PAUSED, player.getState());
		assertEquals(0, activity.seekBar.getProgress());
		assertEquals("00:00:00", activity.playTimeView.getText().toString());
		assertEquals(R.drawable.play_button, imageOf(activity.playButton));
	}

	@Test
	public void tappingPlayingRowAgainRestartsAndCounts() {
		tapRow(0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The second tap on the playing row restarts it from zero: 20.5 s later the bar reads 20,
		// not 25.
		tapRow(0);

		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20500));
		assertEquals(20, activity.seekBar.getProgress());
		assertEquals("00:00:45", activity.playTimeView.getText().toString());
	}

	@Test
	public void longPressDeletesOnYesOnly() {
		// Taken before the deletion, because the clip record leaves the list.
		File file = new File(activity.getSubApplication().clips.get(0).path);

		activity.clipList.getChildAt(0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete?", shadowOf(dialog).getTitle().toString());
		// No must leave both the record and its file in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, activity.getSubApplication().clips.size());
		assertTrue(file.exists());

		activity.clipList.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(file.exists());
		assertEquals("Song", activity.getSubApplication().clips.get(0).name);
		// Reads storage directly, so the deletion must have been saved, not just applied in
		// memory.
		List<?> stored = (List<?>) new AppUtils().loadObject(activity, AppConstants.keyClips, false);
		assertEquals(1, stored.size());
		assertEquals("Clip deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.playbackLayout.getVisibility());
	}

	@Test
	public void shareSendsSelectedClip() {
		// Share stays disabled until a row is selected.
		assertFalse(activity.shareButton.isEnabled());
		tapRow(1);

		activity.shareButton.performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("audio/*", share.getType());
		// The stream must be the tapped row's clip (row 1, Song), not the first clip.
		assertEquals(Uri.fromFile(new File(activity.getSubApplication().clips.get(1).path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void closeClearsSelectionAndReleasesPlayer() {
		tapRow(0);
		ShadowMediaPlayer player = shadowOf(activity.player);

		activity.closeButton.performClick();
		idle();

		assertFalse(activity.listDialog.isShowing());
		assertFalse(activity.getSubApplication().clips.get(0).selected);
		assertNull(activity.player);
		// The shadow was taken before closing because the activity's field is nulled; END shows
		// the player was released.
		assertEquals(State.END, player.getState());
	}

	@Test
	public void durationAndDateFormats() {
		assertEquals("00:01:05", AppUtils.formatDuration(65));
		assertEquals("01:02:05", AppUtils.formatDuration(3725));

		Calendar now = Calendar.getInstance();
		assertTrue(AppUtils.formatDateTime(now.getTimeInMillis()).startsWith("Today @: "));
		// Moves the date away from today, so the other format applies: the day is padded to two
		// digits and the month is not.
		now.set(2024, Calendar.MARCH, 5);
		assertTrue(AppUtils.formatDateTime(now.getTimeInMillis()).startsWith("05/3/2024 @: "));
	}

}

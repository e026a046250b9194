/*
 * Tests the About dialog opened from ActivityFirst: its version and year text, three links that
 * open as VIEW intents, closing, and the owl taps. openAbout collects every MediaPlayer shadow as
 * it is created, so tests can reach the dialog's player, and gives all media a 300 ms length. It
 * also turns file-descriptor sources into their offset, so the bird asset can be recognised. The
 * helpers read text, tap a link and return its Uri, or read the owl body image.
 */
package com.talrito.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.recorder.AppTest;
import com.renvotra.recorder.activities.ActivityFirst;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutDialogTest extends AppTest {

	final List<ShadowMediaPlayer> players = new ArrayList<>();
	ActivityFirst activity;
	Dialog dialog;

	@Before
	public void openAbout() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Descriptor sources have no path, so each becomes "at" plus its start offset; birdOffset
		// builds the same string to match bird.mp3.
		DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
		activity = launch();
		activity.aboutButton.performClick();
		dialog = ShadowDialog.getLatestDialog();
	}

	String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	Uri opened(int id) {
		dialog.findViewById(id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	long birdOffset() throws Exception {
		try (AssetFileDescriptor bird = activity.getAssets().openFd("bird.mp3")) {
			return bird.getStartOffset();
		}
	}

	int owlBody() {
		return imageOf((ImageView) dialog.findViewById(R.id.ivOwlBody));
	}

	@Test
	public void showsVersionAndLinksAndCloses() {
		assertTrue(dialog.isShowing());
		assertEquals("Version 1.0", text(R.id.tvVersion));
		// The year comes from the clock, so the test reads it the same way instead of fixing it.
		assertEquals("Sample Studio @ " + Calendar.getInstance().get(Calendar.YEAR) + " - (1.0)", text(R.id.tvYear));
		assertEquals(Uri.parse("http://www.samplestudio.example"), opened(R.id.tvURL));
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"), opened(R.id.tvURLOtherApps));
		assertEquals(Uri.parse("http://samplestudio.example/studio_web/Ppolicy.html"), opened(R.id.tvURLPrivacyPolicy));

		dialog.findViewById(R.id.ivClose).performClick();
		idle();

		assertFalse(dialog.isShowing());
		// Closing must release the dialog's player, which END shows.
		assertEquals(State.END, players.get(0).getState());
	}

	@Test
	public void owlTapsAddFeathersPlayBirdAndRemindOncePerMinute() throws Exception {
		View owl = dialog.findViewById(R.id.owl);
		ViewGroup feathers = dialog.findViewById(R.id.flContainer);
		int children = feathers.getChildCount();

		owl.performClick();
		// The first tap adds six feather views and starts the bird sound from the asset.
		assertEquals(children + 6, feathers.getChildCount());
		assertEquals(State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource("at " + birdOffset()), players.get(0).getDataSource());

		for (int tap = 2; tap <= 6; tap++) {
			owl.performClick();
		}
		// Six taps in total switch the owl body to the second image, and eleven to the third.
		assertEquals(R.drawable.aboutpage_owlbody2, owlBody());

		for (int tap = 7; tap <= 11; tap++) {
			owl.performClick();
		}
		assertEquals(R.drawable.aboutpage_owlbody3, owlBody());
		// The eleventh tap also shows a support-library AlertDialog as a reminder.
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertTrue(reminder instanceof AlertDialog && reminder.isShowing());
		assertEquals("Agree", ((AlertDialog) reminder).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		owl.performClick();
		assertEquals(R.drawable.aboutpage_owlbody3, owlBody());
		// A twelfth tap with no time passed shows no new reminder, so the latest dialog is still
		// the same one.
		assertSame(reminder, ShadowDialog.getLatestDialog());
	}

}

/*
 * Base class for the app's Robolectric tests. launch resolves the launcher activity through the
 * package manager, runs it through full start-up and keeps its controller. closeAll runs after
 * every test: it dismisses any dialog still showing, takes each live activity through pause, stop
 * and destroy, then drains the main looper. relaunch chains the two and resets the shared
 * application's in-memory state, so the next launch must reload from storage.
 */
package com.renvotra.recorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.renvotra.recorder.activities.ActivityFirst;
import com.renvotra.recorder.constants.AppConstants;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's launcher does, and closes every dialog and activity a test opened,
 * so the animation threads end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Every activity launched in the current test, kept so closeAll can tear each one down; the
	 * list is emptied at the end of closeAll.
	 */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	protected ActivityFirst launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Resolves the class from the launcher intent instead of naming it, so the test starts
		// whatever the manifest marks as launcher; the cast on return fails if that is not
		// ActivityFirst.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		controllers.add(controller);
		return (ActivityFirst) controller.get();
	}

	/** Closes the running app and launches it anew, as after a restart of its process. */
	protected ActivityFirst relaunch(ActivityFirst running) throws Exception {
		closeAll();
		// The application object outlives the destroyed activities, so its clips and quality are
		// dropped here; otherwise the new activity would see old memory instead of what was saved.
		running.getSubApplication().clips = new ArrayList<>();
		running.getSubApplication().quality = null;
		return launch();
	}

	/** A file in the folder the app records into. */
	protected static File clips(String name) {
		return new File(Environment.getExternalStorageDirectory() + AppConstants.clipsFolder, name);
	}

	/** The drawable resource an image view shows. */
	protected static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void closeAll() {
		// Walks a copy, so dismissing a dialog cannot disturb the list being iterated.
		for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		for (ActivityController<? extends Activity> controller : controllers) {
			// Skips activities already destroyed, so closeAll can run mid-test and again as the
			// @After step.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		controllers.clear();
		idle();
	}

}

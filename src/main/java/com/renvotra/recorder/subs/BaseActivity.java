/*
 * Mirrors each lifecycle callback into six public flags, so code holding the activity can check
 * its state without asking the framework. It also gives subclasses and the adapter typed access to
 * the shared application object, where the clip list lives.
 */
package com.renvotra.recorder.subs;

import android.os.Bundle;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {

	public boolean visible, focused, resumed, hidden, stopped, destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		visible = true;
		focused = false;
		resumed = false;
		hidden = false;
		stopped = false;
		destroyed = false;

		// Every callback sets all six flags before calling super, so each callback leaves a full
		// consistent set rather than a mix of old and new values.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {

		visible = false;
		focused = false;
		resumed = false;
		hidden = true;
		stopped = true;
		destroyed = true;

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		visible = false;
		focused = false;
		resumed = false;
		hidden = true;
		stopped = false;
		destroyed = false;

		super.onPause();
	}

	@Override
	protected void onResume() {

		visible = true;
		focused = true;
		resumed = true;
		hidden = false;
		stopped = false;
		destroyed = false;

		super.onResume();
	}

	@Override
	protected void onStart() {

		visible = true;
		focused = true;
		resumed = false;
		hidden = false;
		stopped = false;
		destroyed = false;

		super.onStart();
	}

	@Override
	protected void onStop() {

		visible = false;
		focused = false;
		resumed = false;
		hidden = true;
		stopped = true;
		destroyed = false;

		super.onStop();
	}
	
	/**
	 * The cast throws ClassCastException unless the application class running the app is
	 * SubApplication.
	 */
	public SubApplication getSubApplication() {

		return (SubApplication) getApplicationContext();
	}

}

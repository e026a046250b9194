/*
 * Records microphone audio into named clip files, keeps the clip list and a quality setting in a
 * shared application object, and plays, shares or deletes saved clips from a list dialog. The
 * record button calls startRecording, which adds a Clip and starts a one-second Timer. The stop
 * layout calls stopRecording, whose save dialog either deletes the clip or hands it to saveClip,
 * which stores it and opens the list. Three looping threads post to Handlers on the UI thread and
 * change owl and wave frames; the recording flag decides which of them keep running. Playback in
 * the list dialog depends on playing, currentIndex, player and progressUpdater.
 */
package com.renvotra.recorder.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.dialog.AboutDialog;
import com.renvotra.recorder.R;
import com.renvotra.recorder.adapter.ClipListAdapter;
import com.renvotra.recorder.model.Clip;
import com.renvotra.recorder.constants.AppConstants;
import com.renvotra.recorder.utils.AppUtils;
import com.renvotra.recorder.subs.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that records, names, lists and plays clips; state flags are read both on the UI thread
 * and on the animation threads.
 */
public class ActivityFirst extends BaseActivity {

    // View Declarations

    public ImageView aboutButton;
    public ImageView logoView;

    /**
     * Assigned again each time the settings dialog opens, so they always point at the views of the
     * most recent settings dialog.
     */
    public TextView qualityLowView;
    public TextView qualityMediumView;
    public TextView qualityHighView;
    public TextView qualityHighestView;

    public ImageView recordButton;
    /**
     * Shown while recording; a click on it stops the recording, and onBackPressed also clicks it.
     */
    public FrameLayout stopRecordingLayout;
    public ImageView listButton;
    public ImageView settingsButton;

    public ImageView waveView;
    public TextView recordingLabel;
    public TextView tapToStopLabel;

    public ImageView owlView;
    /**
     * Starts at 2, so the first idle tick shows owl_idle_01 and later ticks alternate every three
     * seconds.
     */
    public int owlFrame = 2;

    /**
     * Alternates between 1 and 2; startRecordingAnimation sets it to 2 before the first tick.
     */
    public int recordingFrame = 1;
    /**
     * Cycles 1, 2, 3, 4, 1 and is not reset between recordings.
     */
    public int waveFrame = 1;

    // Audio Recording and Saving

    public MediaRecorder recorder;
    /**
     * Points at the file being recorded, and after a list click at the chosen clip's file, which
     * playClip then opens.
     */
    public File clipFile;
    /**
     * Whole seconds counted by the timer during recording; saveClip stores it as the clip's
     * duration. A 4.5 second recording gets ticks at 1, 2, 3 and 4 seconds, so it is saved as 4.
     */
    public long elapsedSeconds;
    public Timer timer;

    /**
     * Starts as the automatic "Clip n" name and may be replaced by the typed name in saveClip.
     */
    public String clipName;
    public EditText nameInput;

    /**
     * Decides which animation threads keep looping and whether the record or stop click does
     * anything.
     */
    public boolean recording;

    // Dialog Declaration

    public AlertDialog.Builder dialogBuilder;
    /**
     * Assigned again each time the list button is clicked; the view fields below then refer to
     * this newest dialog.
     */
    public Dialog listDialog;

    public View closeButton;
    public ImageView playButton;
    public TextView playTimeView;
    public SeekBar seekBar;
    public View shareButton;
    public LinearLayout playbackLayout;
    public ListView clipList;
    public ClipListAdapter clipAdapter;


    public MediaPlayer player;
    /**
     * True only between playClip and the next pause, release or failed start; progressUpdater
     * reschedules itself only while it is true.
     */
    public boolean playing;
    /**
     * Index into the clips list of the clip last clicked in the list dialog, or -1 when none has
     * been chosen.
     */
    public int currentIndex;

    /**
     * Rebuilt on every list item click and run by playClip, so playClip needs an item click first.
     */
    public Runnable progressUpdater;

    /**
     * Returns false when any stored clip has the same name, ignoring case, so "clip 2" collides
     * with "Clip 2". A null or empty list always gives true. name must be non-null.
     */
    public boolean isNameAvailable(String name){

        if (getSubApplication().clips==null||getSubApplication().clips.size()<1){
            return true;
        }

        for(int i=0; i<getSubApplication().clips.size(); i++){
            if(name.equalsIgnoreCase(getSubApplication().clips.get(i).name)){
                return false;
            }
        }

        return true;
    }

    /**
     * Moves clipFile into the clips folder under the trimmed name plus ".mp3" and points clipFile
     * at the new path; "  Talk " becomes "Talk.mp3".
     */
    public void renameClip(String name){

        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.clipsFolder);
        File renamedFile = new File(directory,name.trim() +".mp3");
        // The boolean result of renameTo is not checked, and clipFile is repointed in either case.
        clipFile.renameTo(renamedFile);
        clipFile = renamedFile;
    }

    /**
     * Each call starts a new thread that posts one message every three seconds until recording
     * becomes true or destroyed is set. The Handler is created on the calling thread, here the UI
     * thread, so handleMessage may change the owl image.
     */
    public void startOwlAnimation(){

        // Owl frame animation

        // Starts looping animation of owl

        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Changing frames of animation
                if(resumed && !recording){

                    // Frames change only while the screen is resumed and not recording, so a
                    // message already queued when recording starts does not overwrite the
                    // recording frames.
                    if(owlFrame == 1){
                        owlView.setImageResource(R.drawable.owl_idle_02);
                        owlFrame = 2;
                    }else{
                        owlView.setImageResource(R.drawable.owl_idle_01);
                        owlFrame = 1;
                    }
                }
            }
        };

        Thread thread = new Thread(){

            @Override
            public void run() {
                super.run();

                // The loop checks the flags only between sleeps, so after recording starts the
                // thread may still run for up to three seconds before it ends.
                while((!destroyed) && (!recording)){

                    try {

                        handler.sendEmptyMessage(0);
                        Thread.sleep(3000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * Shows owl_recording_02 at once, then a thread posts one message per second for as long as
     * recording stays true; the first tick switches to owl_recording_01.
     */
    public void startRecordingAnimation(){

        this.owlView.setImageResource(R.drawable.owl_recording_02);
        this.recordingFrame = 2;

        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Same guard as the idle handler, inverted: frames change only while recording and
                // resumed.
                if(resumed && recording){

                    if(recordingFrame == 1){
                        owlView.setImageResource(R.drawable.owl_recording_02);
                        recordingFrame = 2;
                    }else{
                        owlView.setImageResource(R.drawable.owl_recording_01);
                        recordingFrame = 1;
                    }
                }
            }
        };

        Thread thread = new Thread(){

            @Override
            public void run() {
                super.run();

                // Looping
                while((!destroyed) && (recording)){

                    try {

                        handler.sendEmptyMessage(0);
                        // One second per owl frame while recording.
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        thread.start();

    }

    /**
     * Resets the visible frame to wave_01 and starts a thread that posts a message every 300 ms
     * while recording and not destroyed.
     */
    public void startWaveAnimation(){

        // Initializing first frame of animation
        waveView.setImageResource(R.drawable.wave_01);

        // Handler that changes frames and is called by thread
        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if(resumed && recording){

                    // Advances from the stored waveFrame, not from the visible image; if the last
                    // recording left waveFrame at 3, the first tick shows wave_04.
                    if(waveFrame == 1){
                        waveView.setImageResource(R.drawable.wave_02);
                        waveFrame = 2;
                    }else if(waveFrame == 2){
                        waveView.setImageResource(R.drawable.wave_03);
                        waveFrame = 3;
                    }else if(waveFrame == 3){
                        waveView.setImageResource(R.drawable.wave_04);
                        waveFrame = 4;
                    }else if(waveFrame == 4){
                        waveView.setImageResource(R.drawable.wave_01);
                        waveFrame = 1;
                    }

                }
            }
        };

        // Animation thread
        Thread thread = new Thread(){

            @Override
            public void run() {
                super.run();

                // Looping function
                while((!destroyed) && (recording)){

                    try {

                        handler.sendEmptyMessage(0);
                        // About 3.3 wave frames per second, one full four-frame cycle every 1.2
                        // seconds.
                        Thread.sleep(300);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Starting thread
        thread.start();
    }

    /**
     * Picks a free name, opens the recorder on a file in the clips folder and, only once recording
     * has started, appends a matching Clip to the shared list. saveClip and the cancel listener in
     * stopRecording rely on this clip being the last element.
     */
    public void startRecording(){

        // Checks for available name
        int n;
        // Finds the smallest n whose "Clip n" is not taken; with an empty list this is 1, and with
        // "Clip 1" and "clip 2" stored it is 3.
        for(n=1; !isNameAvailable("Clip "+ n); n++){

        }
        clipName = "Clip "+ n;

        // The same folder path as renameClip uses, so a rename stays inside this folder.
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.clipsFolder);

        // Creates the folder and any missing parents on first use; the result of mkdirs is not
        // checked.
        if(!directory.exists()){
            directory.mkdirs();
        }

        clipFile = new File(directory,clipName + ".mp3");

        // MediaRecorder requires the audio source before the output format, the encoder after the
        // format, and the output file before prepare; this order follows those rules.
        recorder = new MediaRecorder();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // Sampling rate comes from AppUtils for the application object; bit rate is fixed at 96000
        // bits per second.
        recorder.setAudioSamplingRate(new AppUtils().sampleRate(getSubApplication()));
        recorder.setAudioEncodingBitRate(96000);

        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // The file carries an .mp3 name, but its contents are the MPEG-4 container with AAC audio
        // set above.
        recorder.setOutputFile(clipFile.getPath());

        // Prepares and starts recording

        try {

            // The timer and the list entry are created only after prepare succeeds, so a failed
            // prepare leaves neither behind.
            recorder.prepare();

            // Starts timer

            timer = new Timer();
            // Runs on the Timer's own thread and posts each increment to the UI thread, so
            // elapsedSeconds is only changed on the UI thread.
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            elapsedSeconds++;
                        }
                    });
                }
            };

            // First tick after one second and then one per second, so elapsedSeconds counts
            // completed seconds.
            timer.scheduleAtFixedRate(task, 1000, 1000);

            recorder.start();
            // Added after start, so the list never holds an entry for a recording that failed to
            // begin.
            getSubApplication().clips.add(new Clip(clipName,clipFile.getPath()));

        } catch (IOException e) {
            e.printStackTrace();
            // recorder is left null, so the record button stays in the idle state.
            recorder.release();
            recorder = null;
            Toast.makeText(getBaseContext(),"Audio recording could not start",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops and releases the recorder, then asks for a name in a dialog. Cancel deletes the file
     * and removes the last clip; Save calls saveClip. The record click path sets recording to
     * false after this returns.
     */
    public void stopRecording(){

        // MediaRecorder.stop may throw a RuntimeException when no valid audio was captured, and it
        // is not caught here.
        recorder.stop();
        recorder.release();

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Save as:");

        // Pre-filled with the automatic name so that pressing Save at once keeps "Clip n".
        nameInput = new EditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nameInput.setLayoutParams(params);
        dialogBuilder.setView(nameInput);

        nameInput.setText(clipName);

        // Cancel fires on back or an outside touch, not on Save; it undoes startRecording's file
        // and list entry without writing the list to storage.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clipFile.delete();
                // Removes the last element, which is the clip appended by startRecording.
                getSubApplication().clips.remove(getSubApplication().clips.size()-1);
                elapsedSeconds = 0;
            }
        });

        // Save dismisses the dialog without calling the cancel listener, so the clip survives and
        // saveClip finalizes it.
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                saveClip();

            }
        });

        // The dialog is asynchronous: this returns at once, and saveClip or the cancel listener
        // runs later on the UI thread.
        dialogBuilder.show();
        // The timer is cancelled only when recording stops. elapsedSeconds keeps its value until a
        // save or a cancel resets it.
        timer.cancel();
    }

    public void saveClip(){

        // An empty name, or one that another clip already has, keeps the automatic "Clip n" name
        // and the original file path, so no other clip's file is overwritten. Both branches store
        // the duration, name and path on the last clip, then persist the list.
        String typedName = nameInput.getText().toString().trim();
        // The untrimmed text must be non-empty, and the trimmed text must either equal the current
        // automatic name ignoring case, which the new clip itself holds in the list, or match no
        // stored clip. Typing "clip 3" while clipName is "Clip 3" passes through the first test.
        if(nameInput.getText().length() > 0 && (typedName.equalsIgnoreCase(clipName) || isNameAvailable(typedName))){

            // The stored name keeps surrounding spaces, while renameClip trims them for the file
            // name; "  Talk " is stored with its spaces in Talk.mp3.
            clipName = nameInput.getText().toString();

            Toast.makeText(getBaseContext(),"Audio recording clip saved successfully",Toast.LENGTH_SHORT).show();

            // Renames before the fields are copied so that path records the renamed file.
            renameClip(clipName);

            // All three updates hit the last list element, the clip added by startRecording.
            getSubApplication().clips.get(getSubApplication().clips.size()-1).duration = elapsedSeconds;
            getSubApplication().clips.get(getSubApplication().clips.size()-1).name = clipName;
            getSubApplication().clips.get(getSubApplication().clips.size()-1).path = clipFile.getPath();
            elapsedSeconds = 0;

            // Persists the whole list under AppConstants.keyClips; onCreate reads it back from the
            // same key.
            new AppUtils().saveObject(getBaseContext(), AppConstants.keyClips, getSubApplication().clips, false, false, false);

            // Clears the released recorder; both branches do this.
            recorder = null;
        }else{
            // Rejected names fall back to the automatic name and keep the original file.
            Toast.makeText(getBaseContext(),"Saved as: " + clipName,Toast.LENGTH_SHORT).show();

            getSubApplication().clips.get(getSubApplication().clips.size()-1).duration = elapsedSeconds;
            getSubApplication().clips.get(getSubApplication().clips.size()-1).name = clipName;
            getSubApplication().clips.get(getSubApplication().clips.size()-1).path = clipFile.getPath();
            elapsedSeconds = 0;

            new AppUtils().saveObject(getBaseContext(), AppConstants.keyClips, getSubApplication().clips, false, false, false);

            recorder = null;
        }
        // Opens the list dialog straight after saving, which also resets playback state.
        listButton.performClick();
    }

    /**
     * During a recording, back stops it through the same click path, which shows the save dialog,
     * instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {

        if(recording){
            stopRecordingLayout.performClick();
        }else{
            super.onBackPressed();
        }

    }

    /**
     * Loads clips and quality, finds the views, starts the idle owl animation and sets up the
     * record, stop, settings and list listeners. Playback and dialog state is built later inside
     * those listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_first);

        // Playback starts idle; -1 marks that no clip is chosen.
        playing = false;
        currentIndex = -1;

        // The stored object is cast straight to a clip list; when nothing is stored an empty list
        // is created, so later code never sees a null list.
        Object clips = new AppUtils().loadObject(this,AppConstants.keyClips,false);
        if(clips!=null){
            getSubApplication().clips = (ArrayList<Clip>) clips;
        }else{
            getSubApplication().clips = new ArrayList<Clip>();
        }

        aboutButton = findViewById(R.id.ivAbout);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AboutDialog().showAboutDialog(ActivityFirst.this,aboutButton);

            }
        });

        // Set before the listeners and animations read it; the idle owl thread loops only while it
        // is false.
        recording = false;

        // Initializing Views

        logoView = findViewById(R.id.imageView);
        recordButton = findViewById(R.id.ivRecord);
        owlView = findViewById(R.id.ivOwl);
        listButton = findViewById(R.id.ivList);
        settingsButton = findViewById(R.id.ivSettings);

        waveView = findViewById(R.id.ivWave);
        recordingLabel = findViewById(R.id.tvRecording);
        tapToStopLabel = findViewById(R.id.tvTaptostop);

        // Its visibility follows recording: shown on record, hidden on stop or when start fails.
        stopRecordingLayout = findViewById(R.id.flStopRecording);

        // Starting idle animation of owl
        startOwlAnimation();

        // Starts a recording only when none is running; a second click while recording does
        // nothing.
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!recording){

                    // Start recording

                    stopRecordingLayout.setVisibility(View.VISIBLE);

                    // Starts recording
                    startRecording();
                    // A null recorder after startRecording means prepare failed, so the stop
                    // layout is hidden again and no state changes.
                    if(recorder == null){
                        stopRecordingLayout.setVisibility(View.GONE);
                        return;
                    }

                    // Animating buttons, waves and labels
                    recordButton.animate().scaleX(0).scaleY(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            waveView.animate().scaleX(1).scaleY(1).start();
                            recordingLabel.animate().scaleX(1).scaleY(1).start();
                            tapToStopLabel.animate().scaleX(1).scaleY(1).start();

                        }
                    }).start();

                    // Changes recording state
                    recording = true;

                    // Disables settings and list buttons
                    settingsButton.setImageResource(R.drawable.button_settings_inactive);
                    listButton.setImageResource(R.drawable.button_list_inactive);

                    // Settings and list stay disabled while recording, so neither quality nor the
                    // clip list changes under an open recorder.
                    settingsButton.setEnabled(false);
                    listButton.setEnabled(false);

                    // Starts owl and wave animations
                    startRecordingAnimation();
                    startWaveAnimation();

                }
            }
        });

        stopRecordingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores clicks when nothing is recording, so a stray back press or click does
                // not touch a null recorder.
                if(recording){

                    // Stop recording

                    stopRecordingLayout.setVisibility(View.GONE);

                    // Runs before recording turns false; the save dialog it shows stays open while
                    // the UI switches back to idle.
                    stopRecording();

                    // Animating buttons, waves and labels

                    waveView.animate().scaleX(0).scaleY(0).start();
                    recordingLabel.animate().scaleX(0).scaleY(0).start();
                    tapToStopLabel.animate().scaleX(0).scaleY(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            recordButton.animate().scaleX(1).scaleY(1).start();
                        }
                    }).start();

                    // Changes recording state
                    recording = false;

                    // Enables settings and list buttons

                    settingsButton.setImageResource(R.drawable.button_settings_active);
                    listButton.setImageResource(R.drawable.button_list_active);

                    // The list button is enabled again here, before the user answers the save
                    // dialog, so saveClip's performClick reaches an enabled button.
                    settingsButton.setEnabled(true);
                    listButton.setEnabled(true);

                    // Starts owl animations
                    startOwlAnimation();

                }

            }
        });

        // Builds a new full-screen settings dialog on each click, wires the four quality choices
        // and marks the current one.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog settingsDialog = new Dialog(ActivityFirst.this);
                // requestFeature must come before setContentView, or Android throws because
                // content already exists.
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                settingsDialog.setContentView(R.layout.dialog_settings);

                // Width and height are copied into a new LayoutParams and applied after show, so
                // the dialog fills the screen.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(settingsDialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;

                settingsDialog.show();
                settingsDialog.getWindow().setAttributes(params);
                settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

                // The close view only dismisses; the quality choice is already saved at the moment
                // it is clicked.
                settingsDialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        settingsDialog.dismiss();
                    }
                });

                qualityLowView = settingsDialog.findViewById(R.id.tvQualityLow);
                qualityMediumView = settingsDialog.findViewById(R.id.tvQualityMedium);
                qualityHighView = settingsDialog.findViewById(R.id.tvQualityHigh);
                qualityHighestView = settingsDialog.findViewById(R.id.tvQualityHighest);


                // Each of the four listeners follows the same steps: highlight itself, reset the
                // other three, dim itself, store and persist its quality, and disable only itself
                // so it cannot be picked again.
                qualityLowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The chosen view takes the theme primary color as background and the
                        // fixed parsed color as text; the others get the two colors swapped.
                        qualityLowView.setBackgroundColor(getResources().getColor(R.color.theme_default_primary));
                        qualityLowView.setTextColor(Color.parseColor("#ffeeeeee"));
                        qualityMediumView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityMediumView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                        qualityHighView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityHighView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                        qualityHighestView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityHighestView.setBackgroundColor(Color.parseColor("#ffeeeeee"));

                        // The chosen view fades to half opacity over 500 ms; the others return to
                        // full opacity.
                        qualityLowView.animate().setDuration(500).alpha(.5f).start();
                        qualityMediumView.animate().alpha(1f).start();
                        qualityHighView.animate().alpha(1f).start();
                        qualityHighestView.animate().alpha(1f).start();

                        // Stored on the shared application object and written under
                        // AppConstants.keyQuality, which onCreate reads back.
                        getSubApplication().quality = AppConstants.Quality.LOW;
                        new AppUtils().saveObject(getBaseContext(), AppConstants.keyQuality, getSubApplication().quality, false, false, false);

                        // Only the chosen view is disabled, so clicking it again does nothing
                        // until another quality is picked.
                        qualityLowView.setEnabled(false);
                        qualityMediumView.setEnabled(true);
                        qualityHighView.setEnabled(true);
                        qualityHighestView.setEnabled(true);
                    }
                });

                // Same steps as the low-quality listener, with MEDIUM as the chosen value.
                qualityMediumView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        qualityMediumView.setBackgroundColor(getResources().getColor(R.color.theme_default_primary));
                        qualityMediumView.setTextColor(Color.parseColor("#ffeeeeee"));
                        qualityLowView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityLowView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                        qualityHighView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityHighView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                        qualityHighestView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityHighestView.setBackgroundColor(Color.parseColor("#ffeeeeee"));

                        qualityMediumView.animate().setDuration(500).alpha(.5f).start();
                        qualityLowView.animate().alpha(1f).start();
                        qualityHighView.animate().alpha(1f).start();
                        qualityHighestView.animate().alpha(1f).start();

                        getSubApplication().quality = AppConstants.Quality.MEDIUM;
                        new AppUtils().saveObject(getBaseContext(), AppConstants.keyQuality, getSubApplication().quality, false, false, false);

                        qualityLowView.setEnabled(true);
                        qualityMediumView.setEnabled(false);
                        qualityHighView.setEnabled(true);
                        qualityHighestView.setEnabled(true);
                    }
                });

                // Same steps as the low-quality listener, with HIGH as the chosen value.
                qualityHighView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        qualityHighView.setBackgroundColor(getResources().getColor(R.color.theme_default_primary));
                        qualityHighView.setTextColor(Color.parseColor("#ffeeeeee"));
                        qualityLowView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityLowView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                        qualityMediumView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityMediumView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                        qualityHighestView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityHighestView.setBackgroundColor(Color.parseColor("#ffeeeeee"));

                        qualityHighView.animate().setDuration(500).alpha(.5f).start();
                        qualityLowView.animate().alpha(1f).start();
                        qualityMediumView.animate().alpha(1f).start();
                        qualityHighestView.animate().alpha(1f).start();

                        getSubApplication().quality = AppConstants.Quality.HIGH;
                        new AppUtils().saveObject(getBaseContext(), AppConstants.keyQuality, getSubApplication().quality, false, false, false);

                        qualityLowView.setEnabled(true);
                        qualityMediumView.setEnabled(true);
                        qualityHighView.setEnabled(false);
                        qualityHighestView.setEnabled(true);

                    }
                });

                // Same steps as the low-quality listener, with HIGHEST as the chosen value.
                qualityHighestView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        qualityHighestView.setBackgroundColor(getResources().getColor(R.color.theme_default_primary));
                        qualityHighestView.setTextColor(Color.parseColor("#ffeeeeee"));
                        qualityLowView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityLowView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                        qualityMediumView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityMediumView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                        qualityHighView.setTextColor(getResources().getColor(R.color.theme_default_primary));
                        qualityHighView.setBackgroundColor(Color.parseColor("#ffeeeeee"));

                        qualityHighestView.animate().setDuration(500).alpha(.5f).start();
                        qualityLowView.animate().alpha(1f).start();
                        qualityMediumView.animate().alpha(1f).start();
                        qualityHighView.animate().alpha(1f).start();

                        getSubApplication().quality = AppConstants.Quality.HIGHEST;
                        new AppUtils().saveObject(getBaseContext(), AppConstants.keyQuality, getSubApplication().quality, false, false, false);

                        qualityLowView.setEnabled(true);
                        qualityMediumView.setEnabled(true);
                        qualityHighView.setEnabled(true);
                        qualityHighestView.setEnabled(false);

                    }
                });

                // Clicks the view for the current quality so the new dialog opens with it
                // highlighted; this also writes the same value to storage again.
                if(getSubApplication().quality == AppConstants.Quality.LOW){
                    qualityLowView.performClick();
                }else if(getSubApplication().quality == AppConstants.Quality.MEDIUM){
                    qualityMediumView.performClick();
                }else if(getSubApplication().quality == AppConstants.Quality.HIGH){
                    qualityHighView.performClick();
                }else if(getSubApplication().quality == AppConstants.Quality.HIGHEST){
                    qualityHighestView.performClick();
                }

            }
        });

        // Runs after the listeners are set but before any click, so the settings dialog always
        // sees a loaded quality; with nothing stored it defaults to MEDIUM.
        Object quality = new AppUtils().loadObject(this,AppConstants.keyQuality,false);
        if(quality != null){
            getSubApplication().quality = (AppConstants.Quality)quality;
        }else{
            getSubApplication().quality = AppConstants.Quality.MEDIUM;
        }

        // Builds a new full-screen list dialog, wires item click to select and play, long click to
        // delete, and the play, share and seek controls.
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // currentIndex is reset to -1, meaning no clip has been chosen yet in this dialog.
                playing = false;
                currentIndex = -1;

                // Same no-title, full-screen setup as the settings dialog: feature before content,
                // attributes after show.
                listDialog = new Dialog(ActivityFirst.this);
                listDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                listDialog.setContentView(R.layout.dialog_list);

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(listDialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;

                listDialog.show();
                listDialog.getWindow().setAttributes(params);

                // Closing the list clears every selection flag and frees the player, so nothing
                // keeps playing after the dialog is gone.
                listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        for(int i=0; i<getSubApplication().clips.size(); i++){
                            getSubApplication().clips.get(i).selected = false;
                        }

                        releasePlayer();
                    }
                });

                closeButton = listDialog.findViewById(R.id.ivClose);
                shareButton = listDialog.findViewById(R.id.ivShare);
                playButton = listDialog.findViewById(R.id.ivPlay);
                playTimeView = listDialog.findViewById(R.id.tvPlayTime);
                seekBar = listDialog.findViewById(R.id.sbSeekbar);
                playbackLayout = listDialog.findViewById(R.id.llPlayback);

                // Sharing stays disabled and dimmed until a clip is selected.
                shareButton.animate().alpha(.6f).start();
                shareButton.setEnabled(false);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listDialog.dismiss();
                    }
                });

                clipList = listDialog.findViewById(R.id.lvClips);
                clipAdapter = new ClipListAdapter(ActivityFirst.this);
                clipList.setAdapter(clipAdapter);

                // Selecting a clip stops any current playback, marks only that clip as selected,
                // sets the seek bar to its length in seconds, points clipFile at its file and
                // starts playing it.
                clipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        // Updates remaining time and seek bar once a second while playing
                        progressUpdater = new Runnable() {

                            @Override
                            public void run() {

                                try{

                                    // The progress updater keeps ticking only while playing. When
                                    // playing turns false, the chain ends at the next tick.
                                    if(playing){

                                        // MediaPlayer positions are in milliseconds; the seek bar
                                        // works in whole seconds.
                                        int progress = player.getCurrentPosition()/1000;

                                        // Shows remaining time; a 65 second clip at 20500 ms gives
                                        // progress 20 and shows formatDuration(45).
                                        playTimeView.setText(AppUtils.formatDuration(getSubApplication().clips.get(currentIndex).duration - progress));
                                        seekBar.setProgress(progress);

                                        // A new Handler on the UI thread reposts this same
                                        // Runnable, ticking once a second.
                                        new Handler().postDelayed(this, 1000);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        };

                        // Clicking play while playing pauses, which sets playing to false and
                        // stops the previous progress chain.
                        if(playing){
                            playButton.performClick();
                        }

                        // The old player is dropped so playClip builds a new one for the newly
                        // chosen file.
                        releasePlayer();

                        currentIndex = position;

                        for(int i=0; i<getSubApplication().clips.size(); i++){
                            getSubApplication().clips.get(i).selected = false;
                        }

                        // Duration is stored in seconds, so the max matches the progress values
                        // the updater sets.
                        seekBar.setMax((int)getSubApplication().clips.get(position).duration);
                        seekBar.setProgress(0);
                        playTimeView.setText(AppUtils.formatDuration(getSubApplication().clips.get(position).duration));
                        getSubApplication().clips.get(position).selected = true;
                        // playClip reads clipFile, so it has to point at the chosen clip before
                        // the play click below.
                        clipFile = new File(getSubApplication().clips.get(position).path);
                        clipAdapter.notifyDataSetChanged();
                        shareButton.animate().alpha(1f).start();
                        shareButton.setEnabled(true);
                        playbackLayout.setVisibility(View.VISIBLE);
                        playbackLayout.animate().alpha(1f).start();
                        // Starts playback at once through the play button's listener, which also
                        // updates its icon.
                        playButton.performClick();
                    }
                });

                // Confirms, then removes the clip's file and list entry, persists the list and
                // resets the playback area. Returning true consumes the long press so the item
                // click does not also fire.
                clipList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                        dialogBuilder = new AlertDialog.Builder(ActivityFirst.this);
                        dialogBuilder.setTitle("Delete?");
                        dialogBuilder.setMessage("You are about to delete this sound clip:\n(" + getSubApplication().clips.get(position).name + ")");

                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is deleted before the list entry is removed, because
                                // its path is read from that entry.
                                new File(getSubApplication().clips.get(position).path).delete();
                                getSubApplication().clips.remove(position);
                                new AppUtils().saveObject(getBaseContext(), AppConstants.keyClips, getSubApplication().clips, false, false, false);
                                Toast.makeText(getBaseContext(),"Clip deleted",Toast.LENGTH_SHORT).show();
                                // Playback is hidden and freed even if another clip was playing,
                                // so the controls never refer to a removed entry.
                                playbackLayout.setVisibility(View.GONE);
                                releasePlayer();
                                shareButton.animate().alpha(.6f).start();
                                shareButton.setEnabled(false);
                                clipAdapter.notifyDataSetChanged();
                            }
                        });

                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });

                        dialogBuilder.show();

                        return true;
                    }
                });

                // Toggles between playClip and pausePlayer based on playing; the completion
                // listener in playClip also goes through here.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!playing) {
                            playClip();
                            // playClip leaves playing false when the file cannot be opened, so the
                            // icon falls back to the play image in that case.
                            playButton.setImageResource(playing ? R.drawable.pause_button : R.drawable.play_button);
                        }else{
                            // Reached only while playing is true, which happens only after
                            // playClip has created a player.
                            pausePlayer();
                            playButton.setImageResource(R.drawable.play_button);
                        }

                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String filePath = "";

                        // Keeps the path of the last clip whose selected flag is set; the item
                        // click sets at most one. With none selected it stays empty, but the
                        // button is disabled in that state.
                        for(int i=0; i<getSubApplication().clips.size(); i++){
                            filePath = getSubApplication().clips.get(i).selected?getSubApplication().clips.get(i).path:filePath;
                        }

                        Uri audioPath = Uri.fromFile(new File(filePath));
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, audioPath);
                        startActivity(Intent.createChooser(share, "Share Sound Clip:"));

                    }
                });

                // The seek bar is in seconds; only changes made by the user seek the player.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Updates from the progress updater have fromUser false, so they never
                        // seek the player back.
                        if((player!=null) && fromUser){
                            // Seconds back to milliseconds: dragging to 30 seeks to 30000 ms.
                            player.seekTo(progress*1000);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

            }
        });

    }

    @Override
    protected void onDestroy() {

        // A recording still open when the screen goes away is dropped: the timer stops and the
        // microphone is released.
        if(recording){
            // The timer and recorder both exist whenever recording is true, since both are set
            // before the record click sets that flag.
            timer.cancel();
            recorder.release();
        }

        super.onDestroy();
    }

    /**
     * Starts or resumes playback of clipFile and starts the once-a-second progress updater. It
     * needs a prior list item click to set clipFile and progressUpdater.
     */
    public void playClip(){

        // Set first so progressUpdater, run at the end, reschedules itself.
        playing = true;

        // A null player means a new clip or a released one; otherwise a paused player resumes from
        // its current position.
        if(player == null){
            player = new MediaPlayer();

            // At the end of a clip, playing is still true, so the play click pauses and shows the
            // play icon; the seek bar and label then reset to zero.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    playButton.performClick();
                    seekBar.setProgress(0);
                    playTimeView.setText(AppUtils.formatDuration(0));

                }
            });

            try {

                // setDataSource and prepare must both come before start; prepare here blocks the
                // UI thread until the file is ready.
                player.setDataSource(clipFile.getPath());
                player.prepare();
                player.start();

            } catch (IOException e) {
                e.printStackTrace();
                // On failure the player is released, which sets playing to false, so the
                // progressUpdater call below stops after its first check.
                releasePlayer();
                Toast.makeText(getBaseContext(),"Clip could not be played",Toast.LENGTH_SHORT).show();
            }

            seekBar.setEnabled(true);
            progressUpdater.run();
        }else{
            // Resume path: the existing player continues from where pausePlayer left it.
            seekBar.setEnabled(true);
            player.start();
            progressUpdater.run();
        }


    }

    /**
     * Sets playing to false only when a player exists; with no player it changes nothing.
     */
    public void releasePlayer(){
        if(player != null){
            playing = false;
            player.release();
            player = null;
        }
    }

    /**
     * Needs a non-null player; setting playing to false also ends the progress chain at its next
     * tick.
     */
    public void pausePlayer(){
        playing = false;
        player.pause();
    }

}

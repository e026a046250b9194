/*
 * Shows a full-screen about dialog with links, version text and an animated owl. After showing the
 * dialog, showAboutDialog starts two background threads that loop while the dialog is showing. One
 * paces wing flaps and eye movement by sending messages to two handlers; the other lets a shared
 * tap counter decay through runOnUiThread. Each tap on the owl raises that counter, which picks
 * the body image, and also plays a sound, flaps the wings and sprays six feathers that swing and
 * sink. Above 20 taps it shows a reminder dialog at most once a minute. Dismissing the dialog
 * releases the player and enables the anchor view again.
 */
package com.talrito.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State shared between showAboutDialog, its listeners and threads, and the helper methods;
 * showAboutDialog must run first because it sets activity, the owl views and tapCount.
 */
public class AboutDialog {

    public Activity activity;
    /**
     * Tap intensity: raised by owl taps, capped at 30 once past 20, and lowered every 500 ms by
     * the body thread; its value selects which owl body image is shown.
     */
    public AtomicInteger tapCount;
    public ImageView owlBody;
    public FrameLayout featherContainer;
    public ImageView owlEyeRight;
    public ImageView owlEyeLeft;
    public ImageView owlWingRight;
    public ImageView owlWingLeft;
    public View owlView;

    /**
     * Prepared by showAboutDialog, started by playBirdSound, released and set to null on dismiss,
     * and rebuilt by playBirdSound when it is null.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Gate for the reminder dialog, created lazily on first use and shared with the delayed
     * runnable that reopens it.
     */
    private AtomicBoolean rightsReminderAllowed;




    /**
     * Plays bird.mp3 from the assets, creating the player on first use.
     */
    private void playBirdSound() {

        // The null case covers a player released by releasePlayer; the new one reads the asset, is
        // prepared synchronously and starts at once.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });


            try {
                AssetFileDescriptor afd = activity.getAssets().openFd("bird.mp3");
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A player that has finished playing starts again from the beginning on start(); one
            // still playing just keeps playing.
            mediaPlayer.start();
        }
    }


    /**
     * Show a dialog intended to prevent animal rights abuse
     *
     * @param activity The calling activity
     */
    private void showRightsDialog(Activity activity) {

        if(rightsReminderAllowed==null) //create it if it doesn't exist
            rightsReminderAllowed=new AtomicBoolean(true);

        if (rightsReminderAllowed.get()) {//check if it has been shown before in the last 1 minute

            rightsReminderAllowed.set(false);//make sure it won't appear in the next 1 minute

            // The Handler binds to the looper of the calling thread, here the UI thread of the
            // click listener, so the flag is reopened there 60000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightsReminderAllowed.set(true);//after 1 minute, reset it so that it can appear again
                }
            },60000);//1 Minute
            AlertDialog
                    alertDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog).setTitle("Promote Animal Rights")
                    .setMessage("Have fun here, but in real life, help stop Cruelty to Animals and other forms of Animal Rights Abuse.\nSpread the love... Thank you").setPositiveButton("Agree",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();

            // With outside touches ignored, the dialog closes only through the Agree button or
            // back.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }


    /**
     * Called from the dismiss listener; playBirdSound creates a fresh player if the owl is tapped
     * again later.
     */
    private void releasePlayer() {
        mediaPlayer.release();
        mediaPlayer = null;
    }


    /**
     * Shows the full-screen about dialog with the animated owl.
     *
     * @param activity the Activity calling it
     * @param anchor the view that is enabled again when the dialog is dismissed
     */
    public void showAboutDialog(Activity activity,View anchor){
        // Stored for playBirdSound, which needs the assets of this activity.
        this.activity=activity;

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog);


        // The window attributes are copied and widened to MATCH_PARENT in both directions, then
        // applied after show() so the dialog fills the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(params);
        // Dismissal from any source runs this, so the close icon, back and outside touches all
        // free the player and enable the anchor again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releasePlayer();

                //enable the toggle button again so the dialog can be re-opened
                anchor.setEnabled(true);
            }
        });


        dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Each of the three link labels opens a fixed web address through an ACTION_VIEW intent
        // started from the activity.
        dialog.findViewById(R.id.tvURL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.samplestudio.example"));
                activity.startActivity(i);
            }
        });


        dialog.findViewById(R.id.tvURLOtherApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));

                activity.startActivity(i);
            }
        });


        dialog.findViewById(R.id.tvURLPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://samplestudio.example/studio_web/Ppolicy.html"));
                activity.startActivity(i);
            }
        });


        //let the body texts scroll inside the dialog
        ((TextView) dialog.findViewById(R.id.tvBody)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) dialog.findViewById(R.id.tvDislcaimerBody)).setMovementMethod(new ScrollingMovementMethod());

        try {
            // Both values come from the package info of this app. For example, versionCode 7 shows
            // "Version 7.0", and the year line combines the current calendar year with
            // versionName. If the lookup fails, the exception is logged and both texts are left as
            // the layout has them.
            int versionCode  = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            String versionName  = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

            ((TextView) dialog.findViewById(R.id.tvVersion)).setText("Version "+versionCode+".0");
            ((TextView) dialog.findViewById(R.id.tvYear)).setText("Sample Studio @ "+Calendar.getInstance().get(Calendar.YEAR)+" - ("+versionName+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



        //owl parts
        owlEyeRight = dialog.findViewById(R.id.ivOwlEyeRight);
        owlEyeLeft = dialog.findViewById(R.id.ivOwlEyeLeft);
        owlWingRight = dialog.findViewById(R.id.ivOwlWingRight);
        owlWingLeft = dialog.findViewById(R.id.ivOwlWingLeft);
        owlView = dialog.findViewById(R.id.owl);
        owlBody = dialog.findViewById(R.id.ivOwlBody);
        featherContainer = dialog.findViewById(R.id.flContainer);

        tapCount=new AtomicInteger(0);


        // Home positions of the eyes, filled after layout and read by eyeHandler as the base for
        // each look-up and return.
        final PointF rightEyeStart = new PointF();
        final PointF leftEyeStart = new PointF();



        // The nested post defers reading getX and getY until the views have been laid out; before
        // that, both coordinates would still be zero.
        owlEyeRight.post(new Runnable() {
            @Override
            public void run() {
                owlEyeLeft.post(new Runnable() {
                    @Override
                    public void run() {
                        rightEyeStart.set(owlEyeRight.getX(), owlEyeRight.getY());
                        leftEyeStart.set(owlEyeLeft.getX(), owlEyeLeft.getY());

                    }
                });
            }
        });





        //handler for flapping wings
        final Handler wingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // One flap: the right wing turns to 100 degrees and the left to -100 over 250 ms,
                // then each returns to 0 in another 250 ms, so a flap lasts 500 ms.
                owlWingRight.animate().setDuration(250).rotation(100f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        owlWingRight.animate().setDuration(250).rotation(0f).start();
                    }
                }).start();
                owlWingLeft.animate().setDuration(250).rotation(-100f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        owlWingLeft.animate().setDuration(250).rotation(0f).start();
                    }
                }).start();
                super.handleMessage(msg);
            }
        };


        //handler for moving the eyes up and back
        final Handler eyeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The eyes rise 20 pixels above their home y in 250 ms, wait 3000 ms, and return
                // in 250 ms. animate() hands back the same animator for a view, and the return leg
                // leaves a 3000 ms start delay set on it. setStartDelay(0) clears that so the next
                // look-up begins at once.
                owlEyeRight.animate().setStartDelay(0).setDuration(250).y(rightEyeStart.y- 20).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            owlEyeRight.animate().setStartDelay(3000).setDuration(250).y(rightEyeStart.y).start();

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
                owlEyeLeft.animate().setStartDelay(0).setDuration(250).y(leftEyeStart.y- 20).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try{

                            owlEyeLeft.animate().setStartDelay(3000).setDuration(250).y(leftEyeStart.y).start();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();

                super.handleMessage(msg);
            }
        };



        //this routine controls the eyes/wings
        new Thread() {
            @Override
            public void run() {
                // One cycle takes about 7 seconds: after 1 s a flap and a look-up, after 3 s more
                // another flap, then 3 s of rest. The handlers run the animations on the UI
                // thread; this thread only sends the messages.
                while (dialog.isShowing()) {
                    try {
                        sleep(1000);
                        wingHandler.sendEmptyMessage(0);
                        eyeHandler.sendEmptyMessage(0);


                        sleep(3000);
                        wingHandler.sendEmptyMessage(0);


                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                super.run();
            }
        }.start();





        //Bird Body
        new Thread() {
            @Override
            public void run() {
                while (dialog.isShowing()) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Each 500 ms tick lowers the count, and the second decrement runs
                                // only when the first test fails. At 25, only the else branch
                                // runs, taking it to 24 with no image change. At 15, the first
                                // test takes it to 14 and shows body2. At 11, it goes to 10, which
                                // fails the first test, then to 9 and shows body1, so below about
                                // 11 it drops by two per tick.
                                if (tapCount.get() > 0 && tapCount.get() < 20 && tapCount.decrementAndGet() > 10) {
                                    owlBody.setImageResource(R.drawable.aboutpage_owlbody2);
                                } else {

                                    if (tapCount.get() > 0 && tapCount.decrementAndGet() < 10) {

                                        owlBody.setImageResource(R.drawable.aboutpage_owlbody1);
                                    }
                                }
                            }
                        });


                        sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                super.run();
            }
        }.start();


        //initialize the player
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        // The sound is prepared here ahead of the first tap, so playBirdSound only needs start()
        // while this player lives.
        try {
            AssetFileDescriptor afd = activity.getAssets().openFd("bird.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }


        //OWL CLICK
        owlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Above 20, each tap counts once and is capped at 30, shows body3 and asks for the
                // reminder. Since the body thread removes one per tick above 20, the cap of 30
                // gives about 5 seconds before the count falls back to 20.
                if (tapCount.incrementAndGet() > 20) {

                    if (tapCount.get() > 30)
                        tapCount.set(30);

                    owlBody.setImageResource(R.drawable.aboutpage_owlbody3);


                    showRightsDialog(activity);

                } else {
                    // Taps below 20 count twice. From 0, the fifth tap reaches 10, the sixth
                    // reaches 12 and shows body2, and the eleventh goes past 20.
                    if (tapCount.incrementAndGet() > 10) {

                        owlBody.setImageResource(R.drawable.aboutpage_owlbody2);
                    }

                }


                playBirdSound();
                wingHandler.sendEmptyMessage(0);


                // Index 0 places each new feather beneath the views already in the container, and
                // every tap adds six more.
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                final ImageView feather0 = new ImageView(activity);
                feather0.setImageResource(R.drawable.feather1);
                featherContainer.addView(feather0, 0, imageParams);


                final ImageView feather1 = new ImageView(activity);
                feather1.setImageResource(R.drawable.feather1);
                featherContainer.addView(feather1, 0, imageParams);


                final ImageView feather2 = new ImageView(activity);
                feather2.setImageResource(R.drawable.feather2);
                featherContainer.addView(feather2, 0, imageParams);


                final ImageView feather3 = new ImageView(activity);
                feather3.setImageResource(R.drawable.feather2);
                featherContainer.addView(feather3, 0, imageParams);


                final ImageView feather4 = new ImageView(activity);
                feather4.setImageResource(R.drawable.feather1);
                featherContainer.addView(feather4, 0, imageParams);

                final ImageView feather5 = new ImageView(activity);
                feather5.setImageResource(R.drawable.feather1);
                featherContainer.addView(feather5, 0, imageParams);


                // All six feathers start at the position of the pivot view, fully opaque, each
                // with its own starting angle.
                float owlY = dialog.findViewById(R.id.vPivot).getY();
                float owlX = dialog.findViewById(R.id.vPivot).getX();

                feather0.setX(owlX);
                feather0.setY(owlY);
                feather0.setAlpha(1);
                feather0.setRotation(-70f);

                feather1.setX(owlX);
                feather1.setY(owlY);
                feather1.setAlpha(1);
                feather1.setRotation(110f);


                feather2.setX(owlX);
                feather2.setY(owlY);
                feather2.setAlpha(1);
                feather2.setRotation(20f);


                feather3.setX(owlX);
                feather3.setY(owlY);
                feather3.setAlpha(1);
                feather3.setRotation(-20f);

                feather4.setX(owlX);
                feather4.setY(owlY);
                feather4.setAlpha(1);
                feather4.setRotation(-85f);


                feather5.setX(owlX);
                feather5.setY(owlY);
                feather5.setAlpha(1);
                feather5.setRotation(-185f);


                // Each feather bursts out over 300 ms by one of these four distances, picked at
                // random, for example 250 to the right or 350 to the left, and some also move 70
                // up or down. Its end action then starts the flutter and the fall.
                int[] steps={200,250,300,350};


                //the first three move to the right, the last three to the left
                feather0.animate().setDuration(300).xBy(steps[new Random().nextInt(steps.length)]).yBy(-70).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The swing animates rotation and x while fadeAndSink animates y and
                        // alpha. Because the property sets don't overlap, both run side by side on
                        // the same view.
                        swingRight(feather0);
                        fadeAndSink(feather0);
                    }
                }).start();
                feather1.animate().setDuration(300).xBy(steps[new Random().nextInt(steps.length)]).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        swingLeft(feather1);
                        fadeAndSink(feather1);
                    }
                }).start();
                feather2.animate().setDuration(300).xBy(steps[new Random().nextInt(steps.length)]).yBy(70).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        swingRight(feather2);
                        fadeAndSink(feather2);

                    }
                }).start();
                feather3.animate().setDuration(300).xBy(-steps[new Random().nextInt(steps.length)]).yBy(-70).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        swingLeft(feather3);
                        fadeAndSink(feather3);
                    }
                }).start();
                feather4.animate().setDuration(300).xBy(-steps[new Random().nextInt(steps.length)]).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        swingRight(feather4);
                        fadeAndSink(feather4);
                    }
                }).start();
                feather5.animate().setDuration(300).xBy(-steps[new Random().nextInt(steps.length)]).yBy(70).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        swingLeft(feather5);
                        fadeAndSink(feather5);

                    }
                }).start();


            }
        });

    }



    //FEATHER FLUTTERING MOVEMENT (LEFT SWING)
    public void swingLeft(final View feather){

        final int step=55+(new Random().nextInt(30));//55-84

        // Three one-second legs, each rotating by 60 degrees and moving x by step in alternate
        // directions: net -60 degrees and +step in x after 3 seconds, the same length as
        // fadeAndSink.
        feather.animate().setStartDelay(0).setDuration(1000).rotationBy(-60f).xBy(step).withEndAction(new Runnable() {
            @Override
            public void run() {
                feather.animate().setStartDelay(0).setDuration(1000).rotationBy(60f).xBy(-step).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        feather.animate().setStartDelay(0).setDuration(1000).rotationBy(-60f).xBy(step).start();
                    }
                }).start();
            }
        }).start();
    }


    //FEATHER FLUTTERING MOVEMENT (RIGHT SWING)
    public void swingRight(final View feather){

        final int step=55+(new Random().nextInt(30));//55-84

        // Mirror of swingLeft: the first and last legs rotate +60 and move left by step, so the
        // net result is +60 degrees and -step in x.
        feather.animate().setStartDelay(0).setDuration(1000).rotationBy(60f).xBy(-step).withEndAction(new Runnable() {
            @Override
            public void run() {
                feather.animate().setStartDelay(0).setDuration(1000).rotationBy(-60f).xBy(step).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        feather.animate().setStartDelay(0).setDuration(1000).rotationBy(60f).xBy(-step).start();
                    }
                }).start();
            }
        }).start();
    }


    //FEATHER GRAVITY (MAKE FEATHER SINK TO THE FLOOR)
    public void fadeAndSink(View feather) {
        // Over 3000 ms the feather drops 240 pixels and fades to fully transparent while the swing
        // animates its x and rotation.
        feather.animate().setDuration(3000).yBy(240).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

    }





}

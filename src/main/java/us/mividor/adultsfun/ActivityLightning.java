/*
 * Runs the burning-cigarette screen: a Cig surface view is the content, the screen is kept on, and
 * ads are prepared as on the start screen. Ten seconds after creation it may ask for a store
 * rating, which is asked only until the "rate" flag is stored. A watcher thread polls Cig's burned
 * percentage every 200 ms and finishes the activity once it reaches the threshold. A Leonids
 * particle system draws the smoke: Cig moves its emit point through the static setParticleSystem,
 * and an orientation listener turns its direction with the device. Cig's drawing thread calls
 * setParticleSystem, so the particle system must exist before onResume starts that thread.
 */
package us.mividor.adultsfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.appnext.ads.interstitial.Interstitial;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class ActivityLightning extends Activity {
    /**
     * Static so that Cig's drawing thread can move the emitter without a reference to the
     * activity; each onCreate replaces it.
     */
    private static ParticleSystem particleSystem;
    /**
     * Current Cig view, read by the watcher thread.
     */
    public static Cig myLightingCigarette;
    /**
     * Last combined angle of device orientation and display rotation, stored before it is mirrored
     * for the particle direction.
     */
    public static double myDegrees = 0;

    private StartAppAd startAppAd = new StartAppAd(this);
    private Interstitial interstitial_Ad;
    OrientationEventListener myOrientationEventListener;
    SharedPreferences prefs;
    Thread checkingIfSmokedThread;

    Context c = this;

    private void advertisings() {
        if (Build.VERSION.SDK_INT >= 14) {
            if (interstitial_Ad.isAdLoaded()) {
                interstitial_Ad.showAd();
                interstitial_Ad.loadAd();
            } else {
                startAppAd.showAd();
                startAppAd.loadAd();
                interstitial_Ad.loadAd();
            }
        } else {
            startAppAd.showAd();
            startAppAd.loadAd();
        }
    }

    @Override
    public void onBackPressed(){
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView, because the view is the whole layout.
        myLightingCigarette = new Cig(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StartAppSDK.init(this, ActivityLaunching.StartApp, true);
        setContentView(myLightingCigarette);
        if (Build.VERSION.SDK_INT >= 14) {
            interstitial_Ad = new Interstitial(this, ActivityLaunching.Appnext);
            interstitial_Ad.loadAd();
        }
        // Preferences file named after the package; it holds only the "rate" flag here.
        prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        final Context lightning = this;

        // The Handler belongs to the main thread, so the dialog is built on the UI thread 10000 ms
        // after onCreate.
        Handler backHandler = new Handler();
        backHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The dialog is only built while the activity is still alive; if it is finishing,
                // an ad is shown instead.
                if (!((Activity) lightning).isFinishing()) {
                    if (!prefs.getBoolean("rate", false)) {
                        new AlertDialog.Builder(lightning)
                                .setTitle("Question")
                                .setMessage("Can you help us and rate this app?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id="+lightning.getPackageName()));
                                        startActivity(intent);

                                    } catch (Exception e) {
                                        advertisings();
                                    }
                                        // Stored after either outcome of the store intent, so a
                                        // Yes answer stops all later prompts.
                                        prefs.edit().putBoolean("rate", true).commit();

                                }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    // No does not set the flag, so the question comes back the
                                    // next time this activity is created.
                                    public void onClick(DialogInterface dialog, int which) {
                                        advertisings();
                                    }
                                })
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }

                } else {
                    advertisings();
                }
            }
        }, 10000);

        // Stops polling when the burned percentage reaches BURN_UNTIL_PROC-1, which is 64. At 0.02
        // per frame of about 50 ms that takes about 3200 frames, over 160 s, without blowing, or
        // about 107 frames, some 5 s, while blowing at 0.6 per frame.
        checkingIfSmokedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (myLightingCigarette.getBURN_UNTIL_PROC()-1 <= myLightingCigarette.getBurnedCigaretteInProcentages()) {
                            break;
                        } else {
                            Thread.sleep(200);
                        }
                    } catch (InterruptedException e) {
                        // The interrupt sent in onDestroy lands here and ends the thread without
                        // calling finish.
                        return;
                    }
                }


                finish();
            }
        });

        // At most 60 particles, each living 29500 ms.
        particleSystem = new ParticleSystem(this, Cig.HOW_MUCH_SMOKE, R.drawable.leonids, 29500);
        // Before API 11 the system is never set to emit. The emitter starts at -5000,-5000, off
        // screen, until Cig moves it over the glow. It emits 2 particles per second, each fading
        // in over 300 ms, fading to alpha 20 by 12000 ms and growing from 0.04 to 1.2 scale by
        // 13000 ms.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            particleSystem
                    .setSpeedByComponentsRange(0.01f, 0.04f, -0.01f, -0.02f)
                    .setAcceleration(0.0000003f, 30).setInitialRotationRange(0, 360)
                    .addModifier(new AlphaModifier(0, 255, 0, 300))
                    .addModifier(new AlphaModifier(255, 20, 300, 12000))
                    .addModifier(new ScaleModifier(0.04f, 1.2f, 300, 13000))
                    .emit(-5000, -5000, 2);
        }
        // Adds the display rotation to the sensor angle so that the smoke rises relative to the
        // real world and not the screen.
        myOrientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                int rotation = display.getRotation();
                int degrees = orientation;
                switch (rotation) {
                    case Surface.ROTATION_0:

                        break;
                    case Surface.ROTATION_90:
                        degrees += 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees += 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees += 270;
                        break;
                    default:
                        break;
                }
                // Wraps once, e.g. orientation 300 with ROTATION_90 gives 390, which becomes 30. A
                // result of exactly 360 is kept.
                if (degrees > 360)
                    degrees -= 360;
                myDegrees = degrees;
                // The mirrored angle gives a 10 degree cone: for 30 it becomes 330 and the range
                // is 235 to 245. Upright with no rotation, 0 becomes 360, giving 265 to 275.
                degrees = 360 - degrees;
                particleSystem.setSpeedModuleAndAngleRange(0.019f, 0.03f, degrees - 95, degrees - 85);

            }
        };
        // Only enabled when a sensor can report orientation; otherwise the initial speed settings
        // stay.
        if (myOrientationEventListener.canDetectOrientation() == true){
            myOrientationEventListener.enable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts Cig's drawing thread and microphone, then starts the watcher; any exception
        // here is caught.
        try {
            myLightingCigarette.onResume();
            checkingIfSmokedThread.start();
        } catch (Exception e){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops Cig's drawing thread and releases the sound meter while the screen is hidden.
        myLightingCigarette.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myOrientationEventListener.disable();
        // Interrupts the watcher's sleep so that its loop returns.
        checkingIfSmokedThread.interrupt();
    }

    /**
     * Called from Cig's drawing thread with the centre of the glow rectangle.
     */
    public static void setParticleSystem(int X, int Y){
        particleSystem.updateEmitPoint(X, Y);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // Shows the instruction dialog when the share item is chosen
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.share:
                new AlertDialog.Builder(c).setTitle("Instruction")
                        .setMessage("Blow on the microphone to light a cigarette!")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                advertisings();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}

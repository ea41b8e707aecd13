/*
 * Draws a cigarette that burns down on a SurfaceView, driven by a background thread that onResume
 * starts and onPause stops and joins. Every 50 ms or so the loop locks the canvas, lays out the
 * geometry from the view size and burned percentage, and draws a black background. It then draws
 * the cropped cigarette bitmap, the tip drawable and a glow whose alpha follows the microphone
 * amplitude from CheckSound. Loud input boosts the glow for a few frames and burns the cigarette
 * faster. ActivityLightning reads the burned percentage through the getters and receives the glow
 * centre for its smoke emitter.
 */
package us.mividor.adultsfun;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.plattysoft.leonids.ParticleSystem;

public class Cig extends SurfaceView implements Runnable {
    /**
     * Cigarette length as a percentage of the view height.
     */
    private final double CIGARETTE_HEIGHT_IN_PROC = 80;
    /**
     * Cigarette width as a percentage of the view height, not the width.
     */
    private final double CIGARETTE_WIDTH_PROPORTION = 8;
    /**
     * Percentage after which loud input no longer refreshes the glow boost; ActivityLightning ends
     * the screen just below it.
     */
    private final double BURN_UNTIL_PROC = 65;
    /**
     * Amplitude above which a sample counts as blowing.
     */
    private final double SMOKE_ON_LOUDNESS = 15000;
    /**
     * Percentage added per frame while blowing, against the idle rate below.
     */
    private final double BURNING_SPEED_WHEN_BLOWING = 0.6;
    private final double BURNING_SPEED_WHEN_WAIT = 0.02;
    private int myCurrentLoudness;
    /**
     * Base glow alpha, added before clamping to 255.
     */
    public static final int HEAT_TRANSP_ON_WAIT = 90;
    /**
     * Frames the glow boost lasts after a loud sample.
     */
    public static final int STAY_BURNING_AFTER_BLOW = 3;
    public static final int RUNNING_SLEEP_TIME = 50;
    public static final int HOW_MUCH_SMOKE = 60;
    /**
     * Countdown of remaining boosted frames, never below 0.
     */
    private int burningStay = 0;
    private double burnedCigaretteInProcentages = 0;
    private Thread myThread = null;
    private SurfaceHolder myHolder;
    private boolean firstRound = true;
    /**
     * Volatile because onPause on the UI thread clears it while the drawing thread reads it.
     */
    private volatile boolean isRunning = false;
    private Canvas myCanvas = null;
    CheckSound soundMeter;
    Bitmap myCigarette;
    private double myLeft_X, myLeft_Y, myRight_X, myRight_Y, top_HeatY, bottom_HeatY;
    private int heatLeftX, heatLeftY, heatRightX, heatRightY;

    public Drawable heatOfCigarette, topOfCigarette;

    public Cig(Context context) {
        super(context);
        myHolder = getHolder();
        // Fires a one-time burst of 500 particles from this view; the cast needs the view to be
        // built with an Activity context.
        new ParticleSystem((Activity) getContext(), 1000, R.drawable.leonids, 100000)
                .setSpeedRange(0.02f, 0.05f).oneShot(this, 500);

    }

    /**
     * Must follow onResume, since it joins the thread that onResume created; the join waits until
     * run sees isRunning false.
     */
    public void onPause() {
        isRunning = false;

        try {
            myThread.join();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            soundMeter.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        soundMeter = null;
        myThread = null;
    }

    /**
     * The drawing thread starts before the sound meter does.
     */
    public void onResume() {
        isRunning = true;
        soundMeter = new CheckSound();
        myThread = new Thread(this);
        myThread.start();
        try {
            soundMeter.start();
        } catch (Exception e) {

        }
    }

    /**
     * Truncates, e.g. 64.98 is reported as 64.
     */
    public int getBurnedCigaretteInProcentages(){
        return (int)burnedCigaretteInProcentages;
    }
    public int getBURN_UNTIL_PROC(){
        return (int)BURN_UNTIL_PROC;
    }

    public void run() {
        while (isRunning) {
            // Loops without sleeping until the surface is valid.
            if (!myHolder.getSurface().isValid()) {
                continue;
            }
            try {
                // Paces the loop at 50 ms plus drawing time per frame.
                Thread.sleep(RUNNING_SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                myCanvas = myHolder.lockCanvas();
                synchronized (myHolder) {
                    if (firstRound) {
                        // Geometry and the cropped bitmap are rebuilt from the current size and
                        // burned percentage while firstRound is set.
                        initializeDrawablesAndParameters();
                    }
                    Paint myBackgroundColor = new Paint();
                    myBackgroundColor.setColor(Color.BLACK);
                    myCanvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), myBackgroundColor);
                    myCanvas.drawBitmap(myCigarette, (int) myLeft_X, (int) myLeft_Y, null);

                    topOfCigarette.draw(myCanvas);

                    soundMeter.start();
                    myCurrentLoudness = (int) soundMeter.getAmplitude();
                    if ((myCurrentLoudness > SMOKE_ON_LOUDNESS)
                            && (burnedCigaretteInProcentages < BURN_UNTIL_PROC)) {
                        burningStay = STAY_BURNING_AFTER_BLOW;
                    }

                    // For example, amplitude 16000 gives 125, and 3 boosted frames add 35*sqrt(3),
                    // about 60, for 185. Adding 90 gives 275, clamped to 255. In silence with no
                    // boost the alpha is 35+90=125.
                    int transparency = myCurrentLoudness / 128;
                    transparency += 35 * Math.sqrt(burningStay < 1 ? 1 : burningStay);
                    heatOfCigarette.setAlpha((transparency + HEAT_TRANSP_ON_WAIT > 255) ? 255
                            : (transparency + HEAT_TRANSP_ON_WAIT));
                    heatOfCigarette.draw(myCanvas);
                    if (myCurrentLoudness > SMOKE_ON_LOUDNESS) {
                        double howMuch = BURNING_SPEED_WHEN_BLOWING;
                        // Falls back to the idle rate only when the glow-scaled blowing rate would
                        // drop below it.
                        if (BURNING_SPEED_WHEN_BLOWING * transparency / 255.0 < BURNING_SPEED_WHEN_WAIT) {
                            howMuch = BURNING_SPEED_WHEN_WAIT;
                        }
                        // Burning continues past BURN_UNTIL_PROC; that value only gates the boost.
                        burnedCigaretteInProcentages += howMuch;
                    } else {
                        burnedCigaretteInProcentages += BURNING_SPEED_WHEN_WAIT;
                    }
                    burningStay = burningStay > 0 ? burningStay - 1 : 0;

                }
            } finally {
                // Posts only a canvas that was actually locked.
                if (myCanvas != null) {
                    myHolder.unlockCanvasAndPost(myCanvas);
                }
            }

        }

    }

    /**
     * For a 1080x1920 view at 0%: width 153.6, left 463.2, right 616.8, top 384, bottom 1920. The
     * tip spans 153.6 above to 96 below the top edge, and the glow is the middle third of that
     * band. At 50% the top moves to 1152 and the bitmap keeps its lower 768 of 1536 rows.
     */
    private void initializeDrawablesAndParameters() {
        myLeft_X = (getMeasuredWidth() - (CIGARETTE_WIDTH_PROPORTION * getMeasuredHeight() / 100)) / 2;
        int startingTop = (int) (getMeasuredHeight() - getMeasuredHeight() * CIGARETTE_HEIGHT_IN_PROC / 100);
        myLeft_Y = startingTop
                + getHeight()
                * CIGARETTE_HEIGHT_IN_PROC
                / 100 * burnedCigaretteInProcentages / 100;
        myRight_X = (getMeasuredWidth() + (CIGARETTE_WIDTH_PROPORTION * getMeasuredHeight() / 100)) / 2;
        myRight_Y = getMeasuredHeight();

        bottom_HeatY = myLeft_Y + myRight_Y / 20;
        top_HeatY = myLeft_Y - (getMeasuredHeight() * CIGARETTE_HEIGHT_IN_PROC / 1000);
        // Cut off the already burned part of the cigarette bitmap
        myCigarette = BitmapFactory.decodeResource(getResources(), R.drawable.smokedust);
        myCigarette = Bitmap.createScaledBitmap(myCigarette, (int) (myRight_X - myLeft_X),
                (int) (getMeasuredHeight() * CIGARETTE_HEIGHT_IN_PROC / 100), false);
        myCigarette = Bitmap.createBitmap(myCigarette, 0,
                (int) (myCigarette.getHeight() * burnedCigaretteInProcentages / 100),
                myCigarette.getWidth(),
                (int) (myCigarette.getHeight() - myCigarette.getHeight()
                        * burnedCigaretteInProcentages / 100));

        topOfCigarette = getResources().getDrawable(R.drawable.normalstate);
        assert topOfCigarette != null;
        topOfCigarette.setBounds((int) myLeft_X, (int) top_HeatY, (int) myRight_X,
                (int) bottom_HeatY);
        heatOfCigarette = getResources().getDrawable(R.drawable.heat);
        heatLeftX = (int) myLeft_X;
        heatLeftY = (int) (top_HeatY + ((bottom_HeatY - top_HeatY) / 3));
        heatRightX = (int) myRight_X;
        heatRightY = (int) (bottom_HeatY - ((bottom_HeatY - top_HeatY) / 3));
        // Moves the smoke emitter to the centre of the glow.
        ActivityLightning.setParticleSystem((heatLeftX + heatRightX) / 2, (heatLeftY + heatRightY) / 2);
        assert heatOfCigarette != null;
        heatOfCigarette.setBounds(heatLeftX, heatLeftY, heatRightX, heatRightY);
    }
}

/*
 * Robolectric tests of the smoking screen ActivityLightning, whose Cig view draws on its own
 * thread into the bitmap that ShadowScreenSurface gives it. Every AudioRecord the app opens reads
 * from a source that fills each buffer with the current level and counts the read, and frames()
 * waits in real time on that count. Main-looper time is advanced with idle() for the 10-second
 * rate question, ads and smoke, while sensors come from Robolectric's shadow SensorManager. open()
 * and pause() keep at most one controller resumed, and close() pauses it after each test so that
 * the drawing thread and the microphone stop.
 */
package us.mividor.adultsfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityLightningTest {
    /**
     * CheckSound takes absolute values, so LOUD gives an amplitude of 20000 and QUIET one of 1000;
     * QUIET / 128 is 7 in integer division.
     */
    private static final short QUIET = 1000, LOUD = -20000;
    /**
     * Incremented on the thread that reads the microphone and polled from the test thread, hence
     * atomic.
     */
    private final AtomicInteger reads = new AtomicInteger();
    /**
     * Written by the test thread between frames and read by the reading thread.
     */
    private volatile short level = QUIET;
    /**
     * Replaced each time the app creates a recorder, so it always holds the latest one.
     */
    private volatile AudioRecord microphone;
    private ActivityController<ActivityLightning> controller;
    private ActivityLightning activity;
    private boolean resumed;
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void microphone() {
        // The provider runs once for each new AudioRecord.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                    // Every sample in the requested range gets the same value, so the loudest
                    // absolute sample equals |level|.
                    Arrays.fill(buffer, offset, offset + size, level);
                    reads.incrementAndGet();
                    // Reporting the whole size as read makes getAmplitude scan the full buffer.
                    return size;
                }
            };
        });
    }

    @After
    public void close() {
        pause();
    }

    private void open() {
        // Stops the previous screen's drawing thread before a second screen starts in the same
        // test; SharedPreferences persist across both opens.
        pause();
        controller = Robolectric.buildActivity(ActivityLightning.class).setup();
        activity = controller.get();
        resumed = true;
    }

    private void pause() {
        if (resumed) {
            controller.pause();
            resumed = false;
        }
    }

    private void resume() {
        controller.resume();
        resumed = true;
    }

    /** Waits, in real time, until Cig's thread has drawn this many more frames. */
    private void frames(int count) throws InterruptedException {
        int until = reads.get() + count;
        // Polls every 5 ms and fails after 20 s of wall time if the count stops rising; the loop's
        // update step is the sleep.
        for (long end = System.currentTimeMillis() + 20000; reads.get() < until; Thread.sleep(5)) {
            assertTrue("Cig stopped drawing", System.currentTimeMillis() < end);
        }
    }

    private static void idle(long millis) {
        // Advances Robolectric's clock and runs the main-looper tasks due by then; the Cig thread
        // is not driven by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void addAccelerometer() {
        // Robolectric's SensorManager has no accelerometer until one is added, so the activity can
        // only register a listener after this.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Turns the device to a sensor angle of 300. */
    private void tilt() {
        // 8.487 and 4.9 are 9.8·cos 30° and 9.8·sin 30°, a vector of length 9.8.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {8.487f, 4.9f, 0}).build());
    }

    private static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Software drawing of the view only; it needs the NATIVE graphics mode set on the class to
        // produce real pixels.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static AlertDialog rateQuestion() {
        // The question must appear within 10 s of looper time after open().
        idle(10000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Question", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the click's posted work, such as the ad or the store intent.
        idle(0);
    }

    private boolean rateSaved() {
        return activity.getSharedPreferences("us.mividor.adultsfun", Context.MODE_PRIVATE)
                .getBoolean("rate", false);
    }

    @Test
    public void loudBlowingBurnsFasterAndHeatsTheTip() throws Exception {
        open();
        frames(20);
        pause();
        Cig cig = ActivityLightning.myLightingCigarette;
        assertEquals(0, cig.getBurnedCigaretteInProcentages());
        // After 20 quiet frames nothing has burned and the heat alpha is 90 + 7 + 35 = 132.
        assertEquals(90 + QUIET / 128 + 35, cig.heatOfCigarette.getAlpha());

        level = LOUD;
        resume();
        frames(20);
        pause();
        // At an amplitude of 20000, 20 frames burn at least 10 % and the alpha saturates at 255.
        assertTrue(cig.getBurnedCigaretteInProcentages() >= 10);
        assertEquals(255, cig.heatOfCigarette.getAlpha());

        // Cig is a SurfaceView, so its shadow holds the bitmap that Cig's thread last drew through
        // lockCanvas.
        Bitmap screen = ((ShadowScreenSurface) Shadow.extract(cig)).screen;
        Rect top = cig.topOfCigarette.getBounds(), heat = cig.heatOfCigarette.getBounds();
        // The corner is background, the pixel 10 above the bottom edge at the tip's centre is the
        // body, the pixel just inside the top bounds is ash, the heat centre is orange, and 2 px
        // above the top is background again.
        assertEquals(Color.BLACK, screen.getPixel(1, 1));
        assertEquals(Color.rgb(245, 230, 190), screen.getPixel(top.centerX(), screen.getHeight() - 10));
        assertEquals(Color.rgb(120, 120, 120), screen.getPixel(top.centerX(), top.top + 1));
        assertEquals(Color.rgb(240, 70, 20), screen.getPixel(heat.centerX(), heat.centerY()));
        assertEquals(Color.BLACK, screen.getPixel(top.centerX(), top.top - 2));
    }

    @Test
    public void finishesByItselfAt64Percent() throws Exception {
        // Set before open() so the first frame already reads loud.
        level = LOUD;
        open();
        // One frame at a time until the activity finishes itself; the burn must never reach 70 %
        // before it does.
        while (!activity.isFinishing()) {
            assertTrue(ActivityLightning.myLightingCigarette.getBurnedCigaretteInProcentages() < 70);
            frames(1);
        }
        assertTrue(ActivityLightning.myLightingCigarette.getBurnedCigaretteInProcentages() >= 64);
    }

    @Test
    public void rateYesOpensTheStoreListingAndIsNotAskedAgain() {
        open();
        answer(rateQuestion(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=us.mividor.adultsfun",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(rateSaved());

        open();
        idle(10000);
        // getLatestDialog still returns the answered first dialog, which is dismissed, so this
        // shows that no new question appeared on the second screen.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateYesWithNoStoreShowsAnAdAndSavesAllTheSame() {
        open();
        // Set after open() so that only the store intent fails; the Appnext ad is loaded because
        // rateQuestion idled for 10 s, past its 1 s load.
        shadowOf(activity.getApplication()).checkActivities(true);
        answer(rateQuestion(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ActivityLaunchingTest.shown("Appnext"));
        assertTrue(rateSaved());
    }

    @Test
    public void rateNoShowsAnAdAndAsksAgainNextTime() {
        open();
        answer(rateQuestion(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ActivityLaunchingTest.shown("Appnext"));
        // No leaves the flag unset, which is why the second screen asks again.
        assertFalse(rateSaved());

        open();
        assertTrue(rateQuestion().isShowing());
    }

    @Test
    public void finishingScreenShowsAnAdInsteadOfTheQuestion() {
        open();
        activity.finish();
        idle(10000);
        // Finishing within the 10 s stops the question, so no dialog exists at all, and an ad is
        // shown instead.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(1, ActivityLaunchingTest.shown("Appnext"));
    }

    /** The smoke field that ActivityLightning's emitter draws, and the one of Cig's first burst. */
    @Test
    public void smokeRisesFromTheHeatAndFollowsTheOrientation() throws Exception {
        addAccelerometer();
        // Rotation is set before open() so the activity reads ROTATION_90 when it maps sensor
        // angles.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        open();
        frames(2);
        // Content children 1 and 2 are the fields that the two ParticleSystems add, in the order
        // they start; the centre of the burst's field must be non-transparent 100 ms in.
        idle(100);
        ViewGroup content = activity.findViewById(android.R.id.content);
        Cig cig = ActivityLightning.myLightingCigarette;
        assertNotEquals(0, Color.alpha(picture(content.getChildAt(2)).getPixel(cig.getWidth() / 2, cig.getHeight() / 2)));

        idle(3000);
        // A sensor angle of 300 on a display at ROTATION_90: myDegrees 30, smoke aimed up and left.
        tilt();
        // The delta of 0 asks for exactly 30.
        assertEquals(30, ActivityLightning.myDegrees, 0);
        // Six seconds of looper time let the emitted particles drift in the new direction.
        idle(6000);

        Rect heat = cig.heatOfCigarette.getBounds();
        Bitmap smoke = picture(content.getChildAt(1));
        // Bounding box of all non-transparent smoke pixels: the smallest y, the largest y and the
        // smallest x.
        int highest = smoke.getHeight(), lowest = 0, leftmost = smoke.getWidth();
        for (int y = 0; y < smoke.getHeight(); y++) {
            for (int x = 0; x < smoke.getWidth(); x++) {
                if (Color.alpha(smoke.getPixel(x, y)) > 0) {
                    highest = Math.min(highest, y);
                    lowest = Math.max(lowest, y);
                    leftmost = Math.min(leftmost, x);
                }
            }
        }
        // Smoke must rise more than 20 px above the heat's centre, sink no more than 20 px below
        // it, and reach more than 20 px to its left.
        assertTrue(highest < heat.centerY() - 20);
        assertTrue(lowest <= heat.centerY() + 20);
        assertTrue(leftmost < heat.centerX() - 20);
    }

    @Test
    public void pauseStopsDrawingAndTheMicrophoneAndResumeStartsThem() throws Exception {
        open();
        frames(2);
        pause();
        // CheckSound.stop() releases the recorder, which leaves it uninitialised.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
        int stopped = reads.get();
        // 200 ms of real time with no reads shows that the drawing thread has stopped.
        Thread.sleep(200);
        assertEquals(stopped, reads.get());

        resume();
        frames(2);
        // microphone now points at the recorder created on resume, not the released one.
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, microphone.getRecordingState());
    }

    @Test
    public void leavingTheScreenStopsItsPollingAndItsOrientationListener() throws Exception {
        addAccelerometer();
        open();
        activity.onBackPressed();
        pause();
        controller.stop().destroy();
        // The polling thread must end within one second of destroy.
        activity.checkingIfSmokedThread.join(1000);
        assertFalse(activity.checkingIfSmokedThread.isAlive());
        // Reset first, so an unregistered listener is proved by the value staying 0 after the
        // tilt.
        ActivityLightning.myDegrees = 0;
        tilt();
        assertEquals(0, ActivityLightning.myDegrees, 0);
    }

    /** The instruction dialog and the back press on the smoking screen. */
    @Test
    public void instructionAndBackWorkHereToo() {
        open();
        // One second lets the Appnext ad load before the instruction's Yes.
        idle(1000);
        ActivityLaunchingTest.answerInstruction(activity);
        assertEquals(1, ActivityLaunchingTest.shown("Appnext"));
        activity.onBackPressed();
        // ShadowLog is cleared between tests, so index 1 is the second StartApp line of this test.
        assertEquals("back pressed", ShadowLog.getLogsForTag("StartApp").get(1).msg);
        assertTrue(activity.isFinishing());
    }
}

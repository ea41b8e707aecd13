/*
 * Robolectric tests of the app's launcher screen, ActivityLaunching: each test starts it through
 * the package's launch intent, idles the main looper for a second, and then checks buttons, the
 * options menu, the back key and the logs of the ad SDK classes. Ad display is counted from log
 * lines tagged with the network name. launch(), shown() and answerInstruction() are static so that
 * the other test classes can reuse them on their own screens.
 */
package us.mividor.adultsfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityLaunchingTest {
    private static final String SEARCH = "market://search?q=pub:ExampleStudio";
    private ActivityLaunching activity;

    /** Starts the app as the launcher does: the package's launch intent names the activity. */
    static Activity launch() throws Exception {
        // The class comes from the manifest's MAIN/LAUNCHER entry, so the test fails if the
        // launcher activity changes. setup() runs create, start, postCreate, resume and visible.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("us.mividor.adultsfun");
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    @Before
    public void start() throws Exception {
        activity = (ActivityLaunching) launch();
        // One second of looper time also runs tasks posted with up to 1000 ms delay, such as the
        // Appnext Interstitial's loadAd, which marks its ad loaded after LOAD_MILLIS, so an ad is
        // ready when each test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** How many ads the network's stand-in has shown. */
    static long shown(String network) {
        // matches() must fit the whole message, so ".*" takes the rest, for example "interstitial
        // shown for <placement>".
        return ShadowLog.getLogsForTag(network).stream()
                .filter(item -> item.msg.matches("(ad|interstitial) shown.*")).count();
    }

    /** Picks the options menu's Instruction item and answers Yes to its dialog. */
    static void answerInstruction(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.share);
        assertEquals("Instruction", share.getTitle());
        screen.onOptionsItemSelected(share);
        // The dialog that onOptionsItemSelected just showed; the title check guards against
        // picking up an older dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Instruction", shadowOf(dialog).getTitle().toString());
        assertEquals("Blow on the microphone to light a cigarette!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only tasks that are due now run; delayed ones, such as a reload that takes 1000 ms, stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeMissing() {
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    @Test
    public void startInitialisesStartAppShowsSplashAndLayout() {
        // Order matters: the initialisation line is index 0 and the splash line index 1.
        assertTrue(ShadowLog.getLogsForTag("StartApp").get(0).msg.startsWith("initialised"));
        assertEquals("splash shown", ShadowLog.getLogsForTag("StartApp").get(1).msg);
        assertEquals("Other apps", ((Button) activity.findViewById(R.id.button1)).getText().toString());
        assertTrue(activity.findViewById(R.id.take_cigarette).isShown());
    }

    @Test
    public void otherAppsOpensThePublisherListingOrDoesNothing() {
        activity.findViewById(R.id.button1).performClick();
        // getNextStartedActivity pops the intent, so the next call sees only later starts.
        assertEquals(SEARCH, shadowOf(activity).getNextStartedActivity().getDataString());

        storeMissing();
        activity.findViewById(R.id.button1).performClick();
        // The failed launch is swallowed: nothing is started, the screen stays open and no ad
        // takes its place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(0, shown("Appnext") + shown("StartApp"));
    }

    @Test
    public void moreAppsOpensTheListingOrShowsAnAd() {
        activity.findViewById(R.id.more_apps).performClick();
        assertEquals(SEARCH, shadowOf(activity).getNextStartedActivity().getDataString());

        storeMissing();
        activity.findViewById(R.id.more_apps).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Here the Appnext ad preloaded during start() replaces the store listing.
        assertEquals(1, shown("Appnext"));
    }

    @Test
    public void lightACigaretteOpensTheSmokingScreen() {
        activity.findViewById(R.id.take_cigarette).performClick();
        assertEquals(ActivityLightning.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Yes shows the preloaded Appnext ad; while the next one loads, StartApp's is shown. */
    @Test
    public void instructionDialogYesShowsAppnextThenStartApp() {
        // The first Yes uses the Appnext ad, which sets loaded to false. answerInstruction only
        // calls idle(), so the 1000 ms reload has not finished and the second Yes falls to
        // StartApp, giving 1 and 1.
        for (int i = 0; i < 2; i++) {
            answerInstruction(activity);
        }
        assertEquals(1, shown("Appnext"));
        assertEquals(1, shown("StartApp"));
    }

    @Test
    public void backRunsStartAppsHandlerThenCloses() {
        activity.onBackPressed();
        // Index 2 comes after the two lines written at start-up.
        assertEquals("back pressed", ShadowLog.getLogsForTag("StartApp").get(2).msg);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Runs the app's start screen, which starts the StartApp SDK, shows its splash, and on API 14 and
 * above preloads an Appnext interstitial. A button opens a store search for the publisher,
 * letMeTakeMyCigarette moves on to ActivityLightning, and the menu shows an instruction dialog.
 * Each ad is shown through advertisings, which uses the Appnext interstitial when one is loaded
 * and StartApp otherwise, then reloads what it used. The three static strings are also read by
 * ActivityLightning.
 */
package us.mividor.adultsfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class ActivityLaunching extends Activity {
    /**
     * Activity context kept for building the menu dialog inside the listener.
     */
    private Context c = this;
    private Button otherApps;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Publisher name appended to the store search query.
     */
    public static String pubs = "ExampleStudio";
    public static String Appnext = "YOUR_APPNEXT_PLACEMENT_ID";
    public static String StartApp = "YOUR_STARTAPP_APP_ID";

    /**
     * Created only on API 14 and above, so it stays null on older devices.
     */
    private Interstitial interstitial_Ad;

    /**
     * Checks the same API 14 condition that onCreate used to create interstitial_Ad, so it never
     * touches the interstitial when that is null. After showing an ad it requests the next one so
     * a later call has one ready.
     */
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
    public void onBackPressed() {
        // Passes the back event to the StartApp ad object before the default handling finishes the
        // activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is started before the splash and before any StartAppAd is shown.
        StartAppSDK.init(this, StartApp, true);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig().setTheme(SplashConfig.Theme.DEEP_BLUE));
        setContentView(R.layout.launching);
        // Preloading here gives advertisings a chance to find a loaded interstitial on its first
        // call.
        if (Build.VERSION.SDK_INT >= 14) {
            interstitial_Ad = new Interstitial(this, Appnext);
            interstitial_Ad.loadAd();
        }
        otherApps = (Button) findViewById(R.id.button1);
        otherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:" + pubs));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Starts ActivityLightning on top of this screen.
     */
    public void letMeTakeMyCigarette(View view) {
        Intent intent = new Intent(this, ActivityLightning.class);
        startActivity(intent);
    }

    /**
     * Opens the same store search as the button, and shows an ad instead when no activity can take
     * the intent.
     */
    public void showOtherApps(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:" + pubs));
            startActivity(intent);
        } catch (Exception e) {
            advertisings();
        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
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
                                // Confirming the instruction shows an ad.
                                advertisings();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                result = true;
                break;
            default:
                // Items other than share get the default handling.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}

/*
 * Checks that the manifest declares the live wallpaper: a service in this package that answers
 * WallpaperService.SERVICE_INTERFACE, is guarded by BIND_WALLPAPER and points its wallpaper
 * metadata at R.xml.wallpaper. It then creates the declared class through Robolectric and asks it
 * for an engine.
 */
package us.mividor.adultsfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void liveWallpaperIsDeclaredAndGivesItsEngine() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage("us.mividor.adultsfun");
        // resolveService gives null when no such service is declared, and the test then fails here
        // with a NullPointerException.
        ServiceInfo info = pm.resolveService(bind, PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(Background.class.getName(), info.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
        assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));

        // The class is loaded by the manifest's name, so a renamed service fails here.
        WallpaperService service = (WallpaperService) Robolectric.setupService(
                Class.forName(info.name).asSubclass(WallpaperService.class));
        assertNotNull(service.onCreateEngine());
    }
}

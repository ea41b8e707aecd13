/*
 * Provides a live wallpaper service whose engine adds nothing to the default Engine.
 */
package us.mividor.adultsfun;

import android.service.wallpaper.WallpaperService;

public class Background extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new MyWallpaperEngine();
	}

	private class MyWallpaperEngine extends Engine {

	}

}

package us.mividor.adultsfun;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host stand-in for the display under a SurfaceView: its surface becomes valid once the view is
 * laid out, as on a device, and its canvas draws into a bitmap of the view's size.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    /**
     * Written on the drawing thread and read by the test thread.
     */
    volatile Bitmap screen;

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface none = new Surface();
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Surface getSurface() {
            // The surface is invalid until the view has a size, as before layout on a device, so
            // drawing that checks isValid waits.
            return view.getWidth() > 0 && view.getHeight() > 0 ? surface : none;
        }

        @Override
        public Canvas lockCanvas() {
            // Made once, at the size from the first lock; every later canvas draws into this same
            // bitmap, so it holds the latest frame.
            if (screen == null) {
                screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(screen);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}

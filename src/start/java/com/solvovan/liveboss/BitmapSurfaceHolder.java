package com.solvovan.liveboss;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's wallpaper surface hands no canvas to lockCanvas(); with this shadow, a surface
 * holder hands a new one for each frame that draws into {@link #frame}, so an engine's frame can be
 * looked at.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class BitmapSurfaceHolder {
   public static Bitmap frame;
   /** The canvas of the last frame. */
   public static Canvas canvas;

   @Implementation
   protected Canvas lockCanvas() {
      canvas = frame == null ? null : new Canvas(frame);
      return canvas;
   }

   /** The frame is already in the bitmap. */
   @Implementation
   protected void unlockCanvasAndPost(Canvas canvas) {
   }
}

/*
 * Renders the app's two screens headlessly under Robolectric with native graphics and writes each
 * as a PNG. The launcher activity's decor view is drawn into a bitmap first. Then the wallpaper
 * engine is driven through the callbacks a wallpaper host makes, and its frame lands in
 * BitmapSurfaceHolder.frame. The qualifiers fix the screen at 360×640 dp at xhdpi, so every run
 * yields shots of one size.
 */
package com.solvovan.liveboss;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start under Robolectric, its host here: MainActivity as the launcher starts it, and
 * BossWallpaper as the wallpaper host binds it. Each screen is saved as a PNG under target/start.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BitmapSurfaceHolder.class)
public class Start {

   @Test
   public void start() throws IOException {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      View screen = activity.getWindow().getDecorView();
      // Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having
      // brought the window up and laid out the decor view.
      Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(shot));
      save(shot, "main-activity.png");

      BossWallpaper service = Robolectric.setupService(BossWallpaper.class);
      WallpaperService.Engine engine = service.onCreateEngine();
      int width = activity.getResources().getDisplayMetrics().widthPixels;
      int height = activity.getResources().getDisplayMetrics().heightPixels;
      // The frame has to exist before the engine draws, because the shadow's lockCanvas hands null
      // while frame is null; its size matches the one given to onSurfaceChanged.
      BitmapSurfaceHolder.frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      // The calls go in the order a host makes them: create, then the surface size, then visible.
      engine.onCreate(engine.getSurfaceHolder());
      engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
      engine.onVisibilityChanged(true);
      // Runs the main looper's due tasks so that work the engine posted there has drawn before the
      // frame is saved.
      shadowOf(Looper.getMainLooper()).idle();
      save(BitmapSurfaceHolder.frame, "wallpaper.png");
   }

   private static void save(Bitmap bitmap, String name) throws IOException {
      // The path is relative to the working directory; getAbsoluteFile makes the printed path a
      // full one.
      File file = new File("target/start", name).getAbsoluteFile();
      // Creates target/start on the first save and leaves an existing directory as it is.
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Saved " + file);
   }
}

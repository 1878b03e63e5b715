package com.solvovan.liveboss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public class Utils {

   /**
    * The navigation bar's size: the real display size less the usable one, (0, 0) when there is
    * none.
    */
   public static Point getNavigationBarSize(Context context) {
      Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      Point usable = new Point();
      Point real = new Point();
      display.getSize(usable);
      display.getRealSize(real);
      return new Point(real.x - usable.x, real.y - usable.y);
   }

   /**
    * The saved background, imageDir/background.jpg in app-private storage as
    * MainActivity.saveImageToInternalStorage writes it; null when there is none.
    */
   public static Bitmap getCroppedPhoto(Context context) {
      File photo = new File(context.getDir("imageDir", Context.MODE_PRIVATE), "background.jpg");
      return photo.exists() ? BitmapFactory.decodeFile(photo.getPath()) : null;
   }

   public static Bitmap scaleImageKeepAspectRatio(Bitmap image, int newHeight) {
      // The width keeps the proportion: 1000×500 scaled to height 2400 becomes 4800×2400.
      int newWidth = (int) (((double) image.getWidth() * (double) newHeight) / (double) image.getHeight());
      return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
   }
}

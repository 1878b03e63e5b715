/*
 * Shared fixtures for the Robolectric tests. The helpers start MainActivity, open its popup menu,
 * click dialogs, read what the preview and the wallpaper frames drew, write pictures into app
 * storage, and bind BossWallpaper with frames drawn into BitmapSurfaceHolder's bitmap. A
 * WeatherServer is created once, when the class is initialised, and its URL is handed to the
 * weather library through a system property. Test state lives in the app's default preferences,
 * its private files and BitmapSurfaceHolder's static fields. Tests set these before start() or
 * wallpaper() so that the first draw sees them.
 */
package com.solvovan.liveboss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/** The tests' host: the app's start, its menu, dialogs and preview, and the wallpaper host. */
final class Host {
   /**
    * The tests compare the centre line's x and the saved pictures' heights with WIDTH and HEIGHT,
    * so these must equal the test display's pixel size.
    */
   static final int WIDTH = 320;
   static final int HEIGHT = 470;
   /** The weather server stand-in that every test's app asks, with the shipped observations. */
   static final WeatherServer WEATHER;

   static {
      // A failure here surfaces as ExceptionInInitializerError in the first test that initialises
      // Host.
      try {
         WEATHER = new WeatherServer(Paths.get("stubs/weather-observations.tsv"), 0);
      } catch (IOException e) {
         throw new ExceptionInInitializerError(e);
      }
      // The property is set when Host is initialised, which the first call of a Host method
      // triggers; WIDTH and HEIGHT are compile-time constants, so reading them does not trigger
      // it.
      System.setProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY, WEATHER.getUrl());
   }

   static Context context() {
      return RuntimeEnvironment.getApplication();
   }

   static SharedPreferences prefs() {
      return PreferenceManager.getDefaultSharedPreferences(context());
   }

   /**
    * setup() runs the activity through create, start, resume and visible, so by return its first
    * preview is drawn and any dialog shown at start is up.
    */
   static MainActivity start() {
      return Robolectric.buildActivity(MainActivity.class).setup().get();
   }

   /** Opens the popup menu; null when it doesn't offer the item. */
   static Menu menu(MainActivity activity) {
      // Clicks btn_sel_col; the latest PopupMenu is then the one this click opened.
      activity.findViewById(R.id.btn_sel_col).performClick();
      return ShadowPopupMenu.getLatestPopupMenu().getMenu();
   }

   static void menu(MainActivity activity, int itemId) {
      menu(activity);
      PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
      // Calls the click listener directly; findItem returns null for an item the menu lacks, and
      // the listener receives that null.
      shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
      // Runs what the click posted, such as a dialog shown afterwards.
      idle();
   }

   static Dialog dialog() {
      return ShadowDialog.getLatestDialog();
   }

   static String message(Dialog dialog) {
      return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
   }

   static void click(Dialog dialog, int which) {
      // The app's dialogs can be framework or AppCompat AlertDialogs; a dialog of any other kind
      // fails the cast.
      Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
            : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
      button.performClick();
      idle();
   }

   /** What the preview shows: each picture drawn with its source and place. */
   static String preview(MainActivity activity) {
      ImageView preview = activity.findViewById(R.id.imageView);
      // The shadow bitmap's description lists each draw into it with its source and place, and the
      // tests search it for strings such as drawable/default_back.
      return shadowOf(((BitmapDrawable) preview.getDrawable()).getBitmap()).getDescription();
   }

   /** The texts drawn into the preview so far, with their paints. */
   static List<ShadowCanvas.TextHistoryEvent> previewTexts(MainActivity activity) throws ReflectiveOperationException {
      // MainActivity keeps its preview canvas in a private field named canvas; renaming that field
      // breaks this lookup at run time, not at compile time.
      Field canvas = MainActivity.class.getDeclaredField("canvas");
      canvas.setAccessible(true);
      return texts((Canvas) canvas.get(activity));
   }

   /** The texts of the wallpaper's last frame. */
   static List<ShadowCanvas.TextHistoryEvent> frameTexts() {
      // BitmapSurfaceHolder.canvas is the canvas of the last lockCanvas, so only the latest
      // frame's texts are returned.
      return texts(BitmapSurfaceHolder.canvas);
   }

   static boolean drawn(List<ShadowCanvas.TextHistoryEvent> texts, String text) {
      return texts.stream().anyMatch(event -> event.text.equals(text));
   }

   private static List<ShadowCanvas.TextHistoryEvent> texts(Canvas canvas) {
      ShadowCanvas shadow = Shadow.extract(canvas);
      List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();
      // The shadow records each drawText on that canvas, and the list copies them in order from
      // first to last.
      for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
         texts.add(shadow.getDrawnTextEvent(i));
      }
      return texts;
   }

   /**
    * Walks the tree depth-first, adding a parent before its children, so indices follow layout
    * order: get(1) of the SeekBars is the second slider in the tree.
    */
   static <T extends View> List<T> views(View view, Class<T> type) {
      List<T> found = new ArrayList<>();
      if (type.isInstance(view)) {
         found.add(type.cast(view));
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         found.addAll(views(((ViewGroup) view).getChildAt(i), type));
      }
      return found;
   }

   static File photo() {
      // This is the path that Utils.getCroppedPhoto and GalleryActivity use for the saved
      // background; writing here before start() makes the app find a saved picture.
      return new File(context().getDir("imageDir", Context.MODE_PRIVATE), "background.jpg");
   }

   static File picture(File file, int color, int width, int height) throws IOException {
      // The tests check the size of the saved, scaled picture against the width and height given
      // here.
      Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      picture.eraseColor(color);
      try (FileOutputStream out = new FileOutputStream(file)) {
         picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
      }
      return file;
   }

   /** As a granted storage permission leaves it: stored and held. */
   static void allowPhotos() {
      // commit writes synchronously, so nothing is pending when the app reads the flag.
      prefs().edit().putBoolean("prefIsReadPermission", true).commit();
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
   }

   /** BossWallpaper as the wallpaper host binds it, visible, its frames drawn into a bitmap. */
   static WallpaperService.Engine wallpaper() {
      // A new frame for each engine, sized to match onSurfaceChanged below; without it the
      // shadow's lockCanvas hands null.
      BitmapSurfaceHolder.frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
      WallpaperService.Engine engine = Robolectric.setupService(BossWallpaper.class).onCreateEngine();
      engine.onCreate(engine.getSurfaceHolder());
      engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
      engine.onVisibilityChanged(true);
      // Idling after visibility means the first frame is drawn by return, and
      // BitmapSurfaceHolder.canvas holds it.
      idle();
      return engine;
   }

   static String frame() {
      return shadowOf(BitmapSurfaceHolder.frame).getDescription();
   }

   static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Lets the app's background work (the weather) answer, a second of app time per round. */
   static void waitFor(BooleanSupplier condition) throws InterruptedException {
      // Allows at most 100 rounds. Each round sleeps 30 ms of real time, then moves the looper a
      // second so that posted callbacks and timers run, for about 3 s real and 100 s app time at
      // most.
      for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
         Thread.sleep(30);
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      }
      // Checks once more, so a condition never met fails here.
      assertTrue(condition.getAsBoolean());
   }

   private Host() {
   }
}

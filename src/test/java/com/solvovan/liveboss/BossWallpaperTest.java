/*
 * Tests the live wallpaper engine. Each test binds it through Host.wallpaper() and reads back what
 * it drew: the frame bitmap's description gives pictures and transforms, and the text history of
 * the last frame's canvas gives texts and paints. Preferences and app files are written before the
 * engine starts, so its first frame reflects them. Later changes are checked after moving the
 * paused main looper's clock forward.
 */
package com.solvovan.liveboss;

import static com.solvovan.liveboss.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceHolder.class)
public class BossWallpaperTest {

   /**
    * The broadcast carries only a level; no scale extra is set.
    */
   private static Intent battery(int level) {
      return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level);
   }

   /**
    * Moves the paused main looper's clock forward by millis and runs whatever became due, so timed
    * frames fire without real waiting.
    */
   private static void idleFor(long millis) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   /**
    * Returns the colour of the first "12" drawn in the last frame; get() throws if that frame drew
    * no such numeral.
    */
   private static int numeralColor() {
      return frameTexts().stream().filter(event -> event.text.equals("12")).findFirst().get().paint.getColor();
   }

   /** The angles of the hour and the minute hand's tips in the frame, clockwise from 3 o'clock. */
   private static List<Double> handAngles() {
      // Captures the third point of each path in the description, in drawing order, as the tip's x
      // and y; the character class admits exponent notation such as 1.0E-4.
      Matcher tip = Pattern.compile("Path \\[Point\\([^)]*\\), Point\\([^)]*\\), Point\\(([-\\d.E]+),([-\\d.E]+),").matcher(frame());
      List<Double> angles = new ArrayList<>();
      while (tip.find()) {
         // With screen y pointing down, atan2(y, x) gives the clockwise angle from 3 o'clock, in
         // radians from -π to π.
         angles.add(Math.atan2(Double.parseDouble(tip.group(2)), Double.parseDouble(tip.group(1))));
      }
      return angles;
   }

   private static boolean near(double angle, double expected, double tolerance) {
      // IEEEremainder wraps the difference into -π..π, so angles either side of the ±π seam count
      // as close: 3.13 against -3.13 differs by about 0.02, not 6.26.
      return Math.abs(Math.IEEEremainder(angle - expected, 2 * Math.PI)) < tolerance;
   }

   @Test
   public void visibleEngineDrawsTheClockFromTheSavedSettingsAtTheCurrentTime() throws Exception {
      picture(photo(), Color.GREEN, 100, 200);
      allowPhotos();
      prefs().edit().putInt("prefFaceColor", Color.CYAN).putString("prefSecondCity", "Asia/Tokyo").commit();
      context().sendStickyBroadcast(battery(42));
      Calendar now = Calendar.getInstance();
      // now is read before the engine draws its first frame, so the frame can be up to a minute
      // later.
      wallpaper();

      assertTrue(frame().contains(photo().getName()));
      List<ShadowCanvas.TextHistoryEvent> texts = frameTexts();
      assertTrue(drawn(texts, "42%"));
      assertTrue(drawn(texts, "TOKYO"));
      assertTrue(drawn(texts, now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase()));
      assertTrue(drawn(texts, "w" + now.get(Calendar.WEEK_OF_YEAR) + " \u00a6 " + now.get(Calendar.YEAR)));
      assertEquals(Color.CYAN, numeralColor());

      int minute = now.get(Calendar.MINUTE);
      List<Double> hands = handAngles();
      // The hour hand moves π/6 per hour, including the minute's share, less 3 hours for the 3
      // o'clock origin; at 4:30 that gives (4 + 0.5 - 3) / 6 π = π/4, pointing down-right.
      assertTrue(near(hands.get(0), (now.get(Calendar.HOUR) + minute / 60.0 - 3) / 6 * Math.PI, 0.02));
      // The minute hand moves π/30 per minute; the second choice accepts the next minute, in case
      // the clock turned between reading now and drawing.
      assertTrue(near(hands.get(1), (minute - 15) / 30.0 * Math.PI, 0.01) || near(hands.get(1), (minute - 14) / 30.0 * Math.PI, 0.01));
   }

   @Test
   public void withoutTheStoredPermissionTheDefaultBackgroundIsDrawn() throws Exception {
      picture(photo(), Color.GREEN, 100, 200);
      allowPhotos();
      wallpaper();
      assertTrue(frame().contains(photo().getName()));
      // A fresh bitmap, so the description holds only what is drawn after the preference change.
      BitmapSurfaceHolder.frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
      prefs().edit().putBoolean("prefIsReadPermission", false).commit();
      // A second of looper time brings the next frame, which is expected to have read the changed
      // preference.
      idleFor(1000);
      assertTrue(frame().contains("drawable/default_back"));
      assertFalse(frame().contains(photo().getName()));
   }

   @Test
   public void framesFollowEverySecondAndTheBatteryIsHeardOnlyWhileVisible() {
      WallpaperService.Engine engine = wallpaper();
      Canvas first = BitmapSurfaceHolder.canvas;
      idleFor(999);
      // No new canvas within 999 ms, so frames are no more frequent than once a second.
      assertSame(first, BitmapSurfaceHolder.canvas);
      // A plain broadcast rather than a sticky one, so the engine hears it only through a receiver
      // registered while it is visible.
      context().sendBroadcast(battery(77));
      // The 1000th millisecond brings the next frame, which shows the new level.
      idleFor(1);
      assertNotSame(first, BitmapSurfaceHolder.canvas);
      assertTrue(drawn(frameTexts(), "77%"));

      engine.onVisibilityChanged(false);
      Canvas last = BitmapSurfaceHolder.canvas;
      context().sendBroadcast(battery(10));
      idleFor(5000);
      // While hidden, neither the timer nor the 10% broadcast produces a new canvas, even after
      // five seconds.
      assertSame(last, BitmapSurfaceHolder.canvas);
      engine.onVisibilityChanged(true);
      idle();
      // Back in view the frame still shows 77%, because the 10% broadcast was sent while no
      // receiver was listening.
      assertTrue(drawn(frameTexts(), "77%"));
   }

   @Test
   public void mainActivitysSaveReloadsTheSettingsAndRebuildsThePaints() {
      wallpaper();
      MainActivity activity = start();
      // Twenty presses of minus shrink the clock; the frame is expected to show the 0.5 scale only
      // after OK.
      for (int press = 0; press < 20; press++) {
         activity.findViewById(R.id.btn_minus).performClick();
      }
      menu(activity, R.id.popup_face_col);
      // The second slider is the red channel, so setting it to 0 clears the red component.
      views(dialog().getWindow().getDecorView(), SeekBar.class).get(1).setProgress(0);
      click(dialog(), DialogInterface.BUTTON_POSITIVE);
      // Until OK, the running engine keeps drawing with the settings it loaded.
      assertFalse(frame().contains("scaled by (0.5,0.5)"));
      activity.findViewById(R.id.btn_ok).performClick();
      idleFor(1000);
      assertTrue(frame().contains("scaled by (0.5,0.5)"));
      // The mask 0xFF00FFFF keeps alpha, green and blue and zeroes red, which matches the red
      // slider set to 0.
      assertEquals(activity.getColor(R.color.face_color) & 0xFF00FFFF, numeralColor());
   }

   @Test
   public void scrollingOffsetsTurnScrollingOnAndMoveTheBackgroundThenTheClock() throws Exception {
      // The picture is three screens wide (960×470), which leaves room to scroll.
      picture(photo(), Color.GREEN, WIDTH * 3, HEIGHT);
      allowPhotos();
      prefs().edit().putBoolean("prefScrollBack", true).putBoolean("prefScrollClock", true).commit();
      WallpaperService.Engine engine = wallpaper();
      // A single offsets call does not set prefOffsetsChangedWorking; the second call, with a
      // changed offset, does.
      engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
      assertFalse(prefs().getBoolean("prefOffsetsChangedWorking", false));
      engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -270, 0);
      idle();
      assertTrue(prefs().getBoolean("prefOffsetsChangedWorking", false));
      // At xOffset 0.25, a 960-pixel picture on a 320-pixel screen moves 0.25 × 640 = 160 pixels,
      // which is half a screen.
      assertTrue(frame().contains("scaled to " + WIDTH * 3 + " x " + HEIGHT + " with filter true at (-" + WIDTH / 2 + ",0)"));
      // The clock has not moved yet; -1350 would be -270 × 5.
      assertFalse(frame().contains("at (-1350,0)"));

      // The loop makes six calls, for eight offsets in all counting the two above.
      for (int offset = 2; offset <= 7; offset++) {
         engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -270, 0);
      }
      // Past six offsets the clock moves by the pixel offset times 1 / step + 1 = 5.
      assertTrue(frame().contains("batt with PorterDuffColorFilter at (-1350,0)"));
   }
}

/*
 * Robolectric tests that drive the main activity and the wallpaper engine through the Host
 * helpers, and check the second city's name, local time, temperature and weather icon in the
 * activity's preview and in the wallpaper's drawn frame. The tests share state: the preferences
 * "prefSecondCity" and "prefIs24h", the connectivity shadow and the latest toast. Weather comes
 * from the URL in the OpenWeatherMapHelper base-URL property, and any test that changes it
 * restores WEATHER's URL. Results arrive later than the triggering call, so each check waits with
 * waitFor, or runs after idle.
 */
package com.solvovan.liveboss;

import static com.solvovan.liveboss.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.wallpaper.WallpaperService;
import android.widget.Spinner;

import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceHolder.class)
public class SecondCityTest {

   /** The second city's time as the clock shows it now, or a minute later. */
   private static String[] times(String zone, String pattern) {
      // The "a" pattern gives AM/PM markers in the default locale, so the drawn markers are
      // compared in that locale.
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      format.setTimeZone(TimeZone.getTimeZone(zone));
      // The result always has exactly two entries, at indexes 0 and 1, and drawnOneOf reads both.
      return new String[]{format.format(new Date()), format.format(new Date(System.currentTimeMillis() + 60000))};
   }

   private static boolean drawnOneOf(List<ShadowCanvas.TextHistoryEvent> texts, String[] candidates) {
      return drawn(texts, candidates[0]) || drawn(texts, candidates[1]);
   }

   private static String[] cities() {
      // The spinner's positions follow this array's order, so indexOf gives the selection index; a
      // zone missing from the array would give -1.
      return context().getResources().getStringArray(R.array.cities);
   }

   @Test
   public void chosenCityShowsItsTimeAndWeatherInThePreviewAndOnTheWallpaper() throws Exception {
      MainActivity activity = start();
      menu(activity, R.id.popup_second_time);
      Dialog dialog = dialog();
      Spinner cities = dialog.findViewById(R.id.availableID);
      cities.setSelection(Arrays.asList(cities()).indexOf("Asia/Kolkata"));
      // The fog icon shows that the weather answer has reached the preview, so the texts below are
      // checked only after it arrives.
      waitFor(() -> preview(activity).contains("drawable/fog"));
      assertTrue(drawn(previewTexts(activity), "KOLKATA"));
      // Fahrenheit with one decimal is the default unit, as the last test also shows with
      // "77.0°F".
      assertTrue(drawn(previewTexts(activity), "80.6\u00b0F"));
      assertTrue(drawnOneOf(previewTexts(activity), times("Asia/Kolkata", "hh:mm")));
      assertTrue(drawnOneOf(previewTexts(activity), times("Asia/Kolkata", "a")));
      // Only OK stores the choice, which the next assertion reads from the preferences.
      click(dialog, DialogInterface.BUTTON_POSITIVE);
      assertEquals("Asia/Kolkata", prefs().getString("prefSecondCity", ""));

      wallpaper();
      // Both the temperature and the icon are awaited because the frame can be drawn before the
      // wallpaper's own fetch answers.
      waitFor(() -> drawn(frameTexts(), "80.6\u00b0F") && frame().contains("drawable/fog"));
      assertTrue(drawn(frameTexts(), "KOLKATA"));
      assertTrue(drawnOneOf(frameTexts(), times("Asia/Kolkata", "hh:mm")));
   }

   @Test
   public void noNetworkShowsTheDialogAndAnUnknownCityTheNetworkToastAndTheWallpaperAWarning() throws Exception {
      MainActivity activity = start();
      ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = connectivity.getActiveNetworkInfo();
      // Turning the default network off and clearing the active info together make the device look
      // offline.
      shadowOf(connectivity).setDefaultNetworkActive(false);
      shadowOf(connectivity).setActiveNetworkInfo(null);
      menu(activity, R.id.popup_default);
      assertEquals(activity.getString(R.string.txt_no_location), message(dialog()));

      // The preference is set before start so the activity begins with this city already chosen.
      prefs().edit().putString("prefSecondCity", "America/Argentina/Buenos_Aires").commit();
      activity = start();
      assertNull(ShadowToast.getTextOfLatestToast());
      shadowOf(connectivity).setDefaultNetworkActive(true);
      shadowOf(connectivity).setActiveNetworkInfo(network);
      MainActivity started = start();
      waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
      assertEquals(started.getString(R.string.network_unavailable_message), ShadowToast.getTextOfLatestToast());

      shadowOf(connectivity).setDefaultNetworkActive(false);
      shadowOf(connectivity).setActiveNetworkInfo(null);
      wallpaper();
      // Even while offline, the frame still draws the text "12".
      assertTrue(drawn(frameTexts(), "12"));
      assertEquals(started.getString(R.string.txt_info_location), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void wallpaperFetchesTheWeatherOnBecomingVisibleAtMostOncePerTenMinutes() throws Exception {
      prefs().edit().putString("prefSecondCity", "Asia/Tokyo").commit();
      WallpaperService.Engine engine = wallpaper();
      waitFor(() -> drawn(frameTexts(), "51.8\u00b0F"));
      engine.onVisibilityChanged(false);
      // A fetch now would fail, and a failed fetch shows the network toast.
      System.setProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY, "http://localhost:1/");
      try {
         engine.onVisibilityChanged(true);
         // About 500 ms of real time (20 × 25 ms), with the main looper run after each pause, lets
         // a background fetch fail and post its callback.
         for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
         }
      } finally {
         // Restored in finally so that later tests reach the served data even if the block throws.
         System.setProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY, WEATHER.getUrl());
      }
      // No toast means that becoming visible again made no new fetch soon after the first one.
      assertNull(ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void iconCodesMapToTheirIconsInThePreviewAndOnTheWallpaper() throws Exception {
      String[][] cities = {{"Europe/Berlin", "rain"}, {"Europe/London", "cloudy_day"}, {"America/New_York", "snow"},
            {"America/Los_Angeles", "clear_day"}, {"Asia/Tokyo", "cloudy_night"}, {"Australia/Sydney", "storm"}};
      MainActivity activity = start();
      menu(activity, R.id.popup_second_time);
      Spinner spinner = dialog().findViewById(R.id.availableID);
      for (String[] city : cities) {
         spinner.setSelection(Arrays.asList(cities()).indexOf(city[0]));
         // Each loop's city is captured by the lambda, and the preview must switch to that city's
         // drawable before the next selection.
         waitFor(() -> preview(activity).contains("drawable/" + city[1]));
      }
      wallpaper();
      for (String[] city : cities) {
         prefs().edit().putString("prefSecondCity", city[0]).commit();
         // Only the preference changes here, so the frame is expected to follow it without a
         // visibility change.
         waitFor(() -> frame().contains("drawable/" + city[1]));
      }
   }

   @Test
   public void wallpaperShowsTheSecondTimeIn12HourFormWithAmPmOrIn24HourForm() throws Exception {
      WallpaperService.Engine engine = wallpaper();
      for (String zone : cities()) {
         prefs().edit().putString("prefSecondCity", zone).commit();
         idle();
         engine.onVisibilityChanged(true);
         idle();
         // The zone is the failure message, so a failing city is named.
         assertTrue(zone, drawnOneOf(frameTexts(), times(zone, "hh:mm")));
         assertTrue(zone, drawnOneOf(frameTexts(), times(zone, "a")));
      }
      prefs().edit().putBoolean("prefIs24h", true).commit();
      engine.onVisibilityChanged(true);
      idle();
      // The last zone in the array must be Australia/Sydney, since it is the one still set from
      // the loop.
      assertTrue(drawnOneOf(frameTexts(), times("Australia/Sydney", "HH:mm")));
      assertFalse(drawn(frameTexts(), "AM") || drawn(frameTexts(), "PM"));
   }

   @Test
   public void fahrenheitItemSwitchesBetweenFahrenheitAndWholeCelsius() throws Exception {
      MainActivity activity = start();
      assertEquals("77.0\u00b0F", activity.getTemperature(77));
      menu(activity, R.id.popup_grad_fahrenheit);
      // (77 − 32) × 5 / 9 = 25, shown whole; 0 °F gives −17.78, which rounds to −18.
      assertEquals("25\u00b0C", activity.getTemperature(77));
      assertEquals("-18\u00b0C", activity.getTemperature(0));
      activity.findViewById(R.id.btn_ok).performClick();

      prefs().edit().putString("prefSecondCity", "Asia/Kolkata").commit();
      wallpaper();
      // 80.6 °F is 27 °C, so the wallpaper now draws the same observation in whole Celsius.
      waitFor(() -> drawn(frameTexts(), "27\u00b0C"));
   }
}

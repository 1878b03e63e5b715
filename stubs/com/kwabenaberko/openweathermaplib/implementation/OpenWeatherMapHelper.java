/*
 * Stand-in for the OpenWeatherMap Android library, which no registry here serves: a small working
 * client with only the members that the app calls. It fetches the current weather over HTTP from
 * the base URL in the system property "openweathermap.url" (by default the public service), parses
 * the JSON answer and calls back on the main thread; an HTTP error or an I/O failure reaches
 * onFailure.
 */
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OpenWeatherMapHelper {
   public static final String BASE_URL_PROPERTY = "openweathermap.url";
   private static final String PUBLIC_SERVICE = "https://api.openweathermap.org/data/2.5/";

   private final String apiKey;
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   private String units = "standard";

   public OpenWeatherMapHelper(String apiKey) {
      this.apiKey = apiKey;
   }

   /** "standard" (Kelvin), "metric" (°C) or "imperial" (°F). */
   public void setUnits(String units) {
      this.units = units;
   }

   public void getCurrentWeatherByCityName(String city, CurrentWeatherCallback callback) {
      new Thread(() -> {
         try {
            CurrentWeather weather = new CurrentWeather(new JSONObject(get("weather?q=" + URLEncoder.encode(city, "UTF-8")
                  + "&units=" + units + "&appid=" + URLEncoder.encode(apiKey, "UTF-8"))));
            mainHandler.post(() -> callback.onSuccess(weather));
         } catch (Exception e) {
            mainHandler.post(() -> callback.onFailure(e));
         }
      }).start();
   }

   private String get(String path) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(BASE_URL_PROPERTY, PUBLIC_SERVICE) + path).openConnection();
      try {
         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
         }
         try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
               out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
         }
      } finally {
         connection.disconnect();
      }
   }
}

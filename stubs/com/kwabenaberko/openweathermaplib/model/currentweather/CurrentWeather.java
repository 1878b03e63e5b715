/*
 * Stand-in for the OpenWeatherMap Android library's current-weather model (see
 * OpenWeatherMapHelper): the temperature and the weather entries' icon codes of the JSON answer.
 */
package com.kwabenaberko.openweathermaplib.model.currentweather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsing happens once in the constructor: a missing main, temp, weather or icon key throws
 * JSONException, and entries keep the array's order.
 */
public class CurrentWeather {
   private final Main main;
   private final List<Weather> weather = new ArrayList<>();

   public CurrentWeather(JSONObject json) throws JSONException {
      main = new Main(json.getJSONObject("main").getDouble("temp"));
      JSONArray entries = json.getJSONArray("weather");
      for (int i = 0; i < entries.length(); i++) {
         weather.add(new Weather(entries.getJSONObject(i).getString("icon")));
      }
   }

   public Main getMain() {
      return main;
   }

   public List<Weather> getWeather() {
      return weather;
   }

   public static class Main {
      private final Double temp;

      Main(Double temp) {
         this.temp = temp;
      }

      public Double getTemp() {
         return temp;
      }
   }

   public static class Weather {
      private final String icon;

      Weather(String icon) {
         this.icon = icon;
      }

      public String getIcon() {
         return icon;
      }
   }
}

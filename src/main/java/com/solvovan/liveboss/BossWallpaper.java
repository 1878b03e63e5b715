/*
 * Draws a live-wallpaper analog clock over a background bitmap, together with the date, the
 * battery percentage and the current weather and local time for a chosen time zone. The service
 * creates a BossEngine, and the engine redraws through mDrawCube on a shared Handler about once
 * per second while it is visible. Settings come from the default SharedPreferences: any change
 * reloads them and rebuilds every paint. Weather is fetched asynchronously from OpenWeatherMap in
 * imperial units and converted for display. A battery broadcast receiver registered on the service
 * while the wallpaper is visible writes the level into a service field that each frame reads.
 */
package com.solvovan.liveboss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Service-level fields below are shared by every engine the service creates; the engine copies
 * preferences into them and reads them while drawing.
 */
public class BossWallpaper extends WallpaperService {
   /**
    * Mirrors of boolean preferences, refreshed by getUserSettings; mIsReadPermission decides
    * whether getBackground may load the user's cropped photo.
    */
   private boolean mIsReadPermission = false;
   private boolean mIs24h = false;
   private boolean mIsGradCelsius = false;

   /**
    * Stays false until the launcher reports a horizontal offset other than 0 or 0.5; once true it
    * is persisted, so later engines react to scrolling from the start.
    */
   private boolean isOnOffsetsChangedWorking = false;
   private boolean mIsScrollBack;
   private boolean mIsScrollClock;
   /**
    * Counts offset callbacks since the engine was created; clock scrolling only takes effect after
    * more than six of them.
    */
   private int mScrollCount;
   /**
    * Written by mBatteryReceiver and read on each frame; it stays 0 until the first battery
    * broadcast arrives.
    */
   private int mBatteryLevel;

   /**
    * Guards against registering or unregistering mBatteryReceiver twice, which the platform would
    * reject with an exception on unregister.
    */
   private boolean mRegisteredBatteryReceiver;

   /**
    * Every frame is scheduled on this one Handler, which is bound to the thread that constructs
    * the service.
    */
   private final Handler mHandler = new Handler();

   @Override
   public Engine onCreateEngine() {
      return new BossEngine();
   }

   /**
    * Renders the clock and reacts to visibility, surface, scroll-offset and preference changes; it
    * must register itself as a preference listener in onCreate and unregister in onDestroy.
    */
   private class BossEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

      private Bitmap mBackgroundImage;
      private final SharedPreferences mSharedPrefs;

      /**
       * The weather icon shown after a successful fetch; an icon code with no matching case keeps
       * the previous value.
       */
      private int iconId = R.drawable.clear_day;
      private Double mAktTemp = 0d;

      private String mWeatherTemp = "0";

      /**
       * The -1 values are replaced in getUserSettings by the stored position or the screen centre.
       */
      private float mClockPosX = -1, mClockPosY = -1;
      private int mBackColor1, mBackColor2, mOutherFrameColor1, mOutherFrameColor2, mFaceColor, mHandColor, mSecondHandColor;
      private float mClockSize;

      private String mAMPMtext;
      private String mSecondHour;
      private String mSecondMinute;
      private Drawable mWeatherDrawable;
      private OpenWeatherMapHelper helper;
      /**
       * Despite its name, this holds a quarter of the full screen height, and every radius, text
       * offset and stroke width is scaled from it.
       */
      private final int mHalfWidth;
      private final int mWidth;
      private int mHeight;
      private Paint mHandPaintEintLines;
      private Paint mHandPaintEintS;
      private Path pathMinOuter;
      private Path pathHrOuter;
      /**
       * Time of the last forecast request made with a network present; it throttles refreshes in
       * onVisibilityChanged.
       */
      private long mRefresh;

      BossEngine() {
         super();
         // The posted frame runs later on the handler's thread, by which point the rest of this
         // constructor has set mCalendar and the paints.
         mHandler.post(mDrawCube);
         DisplayMetrics dm = getResources().getDisplayMetrics();
         helper = new OpenWeatherMapHelper(getString(R.string.OPEN_WEATHER_MAP_API_KEY));
         helper.setUnits("imperial");
         mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
         mWidth = dm.widthPixels;
         mHeight = dm.heightPixels;
         Point p = Utils.getNavigationBarSize(getBaseContext());
         // Adds the navigation bar height so geometry is based on the whole physical height.
         if (p.y > 0) mHeight = mHeight + p.y;
         // For example, a 2200 px height plus a 200 px bar gives mHeight 2400 and mHalfWidth 600,
         // so the face radius is 600 px.
         mHalfWidth = mHeight / 4;
         RahmenRadius = 1.0f * mHalfWidth;
         // With mHalfWidth 600 this is 3, so the numeral text size of 50 units becomes 150 px.
         mSizeKorr = mHalfWidth * .005f;
         // Settings must load before init, because init reads the colours into gradients and
         // paints.
         getUserSettings();
         init();
         mCalendar = Calendar.getInstance();
      }

      /**
       * Builds every Paint and TextPaint from the current colours and mSizeKorr; it runs again
       * after each preference change so new colours take effect.
       */
      private void init() {
         final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Baumans-Regular.ttf");
         pathHrOuter = new Path();
         pathMinOuter = new Path();

         // The radial gradient is centred on the clock origin, because drawFace translates the
         // canvas there before stroking the frame ring.
         Shader shader = new RadialGradient(0, 0, 0.8f * mWidth, mOutherFrameColor1, mOutherFrameColor2, Shader.TileMode.CLAMP);
         // The linear gradient runs from the top of the face to its centre and mirrors, so the
         // lower half repeats it in reverse.
         Shader shaderlinear = new LinearGradient(0, -mHalfWidth, 0, 0, mBackColor1, mBackColor2, Shader.TileMode.MIRROR);
         mBackgroundPaint = new Paint();
         mBackgroundPaint.setAntiAlias(true);
         mBackgroundPaint.setShader(shaderlinear);
         mHandPaintOutherFrame = new Paint();
         mHandPaintOutherFrame.setAntiAlias(true);
         mHandPaintOutherFrame.setShadowLayer(4 * 3, 0, 0, Color.BLACK);
         mHandPaintOutherFrame.setStrokeWidth(4*mSizeKorr);
         mHandPaintOutherFrame.setStyle(Paint.Style.STROKE);
         mHandPaintOutherFrame.setShader(shader);
         mTextPaintNumbers = new TextPaint();
         mTextPaintNumbers.setAntiAlias(true);
         mTextPaintNumbers.setShadowLayer(2, 0, 0, Color.BLACK);
         mTextPaintNumbers.setColor(mFaceColor);
         mTextPaintNumbers.setTypeface(font);
         mTextPaintNumbers.setTextSize(50 * mSizeKorr);
         mTextPaintSmall = new TextPaint();
         mTextPaintSmall.setAntiAlias(true);
         mTextPaintSmall.setColor(mFaceColor);
         mTextPaintSmall.setTypeface(font);
         mTextPaintSmall.setShadowLayer(2, 0, 0, Color.BLACK);
         mTextPaintSmall.setTextSize(18 * mSizeKorr);
         mTextPaintTiny = new TextPaint();
         mTextPaintTiny.setAntiAlias(true);
         mTextPaintTiny.setColor(mFaceColor);
         mTextPaintTiny.setTypeface(font);
         mTextPaintTiny.setShadowLayer(2, 0, 0, Color.BLACK);
         mTextPaintTiny.setTextSize(10 * mSizeKorr);
         mTextPaintAMPM = new TextPaint();
         mTextPaintAMPM.setAntiAlias(true);
         mTextPaintAMPM.setColor(mFaceColor);
         mTextPaintAMPM.setTypeface(font);
         mTextPaintAMPM.setShadowLayer(2, 0, 0, Color.BLACK);
         mTextPaintAMPM.setTextSize(16 * mSizeKorr);
         mTextPaintSecondTime = new TextPaint();
         mTextPaintSecondTime.setAntiAlias(true);
         mTextPaintSecondTime.setColor(mFaceColor);
         mTextPaintSecondTime.setTypeface(font);
         mTextPaintSecondTime.setShadowLayer(2, 0, 0, Color.BLACK);
         mTextPaintSecondTime.setTextSize(40 * mSizeKorr);
         mHandPaintHr = new Paint();
         mHandPaintHr.setAntiAlias(true);
         mHandPaintHr.setShadowLayer(4, 1, 1, Color.BLACK);
         mHandPaintHr.setColor(mHandColor);
         mHandPaintHr.setStrokeWidth(6*mSizeKorr);
         mHandPaintHr.setStrokeCap(Paint.Cap.SQUARE);
         mHandPaintMin = new Paint();
         mHandPaintMin.setAntiAlias(true);
         mHandPaintMin.setShadowLayer(4, 2, 2, Color.BLACK);
         mHandPaintMin.setColor(mHandColor);
         mHandPaintMin.setStrokeWidth(6*mSizeKorr);
         mHandPaintMin.setStrokeCap(Paint.Cap.SQUARE);
         mHandPaintSeconds = new Paint();
         mHandPaintSeconds.setAntiAlias(true);
         mHandPaintSeconds.setShadowLayer(3, 0, 0, Color.BLACK);
         mHandPaintSeconds.setColor(mSecondHandColor);
         mHandPaintSeconds.setStrokeWidth(2*mSizeKorr);
         mHandPaintSeconds.setStrokeCap(Paint.Cap.SQUARE);
         mHandPaintSecondsCenter = new Paint();
         mHandPaintSecondsCenter.setAntiAlias(true);
         mHandPaintSecondsCenter.setColor(Color.BLACK);
         mHandPaintSecondsCenter.setStyle(Paint.Style.FILL);
         mHandPaintSecondsBack = new Paint();
         mHandPaintSecondsBack.setAntiAlias(true);
         mHandPaintSecondsBack.setShadowLayer(4, 0, 0, Color.BLACK);
         mHandPaintSecondsBack.setColor(mSecondHandColor);
         mHandPaintSecondsBack.setStrokeWidth(8*mSizeKorr);
         mHandPaintSecondsBack.setStrokeCap(Paint.Cap.ROUND);
         mHandPaintSecondsBack1 = new Paint();
         mHandPaintSecondsBack1.setAntiAlias(true);
         mHandPaintSecondsBack1.setColor(mSecondHandColor);
         mHandPaintSecondsBack1.setStrokeWidth(4*mSizeKorr);
         mHandPaintEintLines = new Paint();
         mHandPaintEintLines.setAntiAlias(true);
         mHandPaintEintLines.setColor(mFaceColor);
         mHandPaintEintLines.setStrokeWidth(3*mSizeKorr);
         mHandPaintEintLines.setStrokeCap(Paint.Cap.SQUARE);
         mHandPaintEintS = new Paint();
         mHandPaintEintS.setAntiAlias(true);
         // Half the face colour's brightness, used for the two horizontal dividers drawn by
         // drawDate.
         mHandPaintEintS.setColor(darkenColor(mFaceColor, 0.5f));
         mHandPaintEintS.setStrokeWidth(3*mSizeKorr);
         mHandPaintEintS.setStrokeCap(Paint.Cap.SQUARE);
         mTextPaintCityName = new TextPaint();
         mTextPaintCityName.setAntiAlias(true);
         mTextPaintCityName.setColor(mFaceColor);
         mTextPaintCityName.setTypeface(font);
         mTextPaintCityName.setShadowLayer(2, 0, 0, Color.BLACK);
         mTextPaintCityName.setTextSize(24 * mSizeKorr);
         mTextPaintTemp = new TextPaint();
         mTextPaintTemp.setAntiAlias(true);
         mTextPaintTemp.setColor(mFaceColor);
         mTextPaintTemp.setTypeface(font);
         mTextPaintTemp.setShadowLayer(2, 0, 0, Color.BLACK);
         mTextPaintTemp.setTextSize(32 * mSizeKorr);
      }

      /**
       * Scales only the HSV value channel, so hue and saturation are kept; a value of 0.8 with
       * factor 0.5 becomes 0.4.
       */
      private int darkenColor(int color, float factor) {
         float[] hsv = new float[3];
         Color.colorToHSV(color, hsv);
         hsv[2] *= factor;
         return Color.HSVToColor(hsv);
      }

      /**
       * Returns the existing bitmap of a BitmapDrawable; otherwise it allocates an ARGB_8888
       * bitmap of the drawable's intrinsic size.
       */
      private Bitmap drawableToBitmap(Drawable drawable) {
         if (drawable instanceof BitmapDrawable) {
            if ((((BitmapDrawable) drawable).getBitmap()) != null) {
               return ((BitmapDrawable) drawable).getBitmap();
            }
         }
         Bitmap bitmap;
         // Drawables without an intrinsic size report zero or negative dimensions, so a 1x1 bitmap
         // is used to keep createBitmap from throwing.
         if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
         } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
         }
         return bitmap;
      }

      @Override
      public void onCreate(SurfaceHolder surfaceHolder) {
         super.onCreate(surfaceHolder);
         setTouchEventsEnabled(true);
         // Registration here pairs with the unregister call in onDestroy; while registered, every
         // preference write reaches onSharedPreferenceChanged.
         mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
      }

      @Override
      public void onDestroy() {
         super.onDestroy();
         // Removes any pending frame so that the handler no longer calls into a destroyed engine.
         mHandler.removeCallbacks(mDrawCube);
         mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
      }

      @Override
      public void onVisibilityChanged(boolean visible) {
         // drawFrame reads mVisible to decide whether to schedule the next frame.
         mVisible = visible;
         if (visible) {
            // The battery receiver is active only while the wallpaper is shown, and it is removed
            // again in the else branch.
            registerReceiver();
            mHandler.post(mDrawCube);
            if (!mCitySecond.isEmpty()) {
               // Refreshes the weather at most every ten minutes: with mRefresh at 0 the first
               // visible event fetches, and another fetch follows only 600000 ms later.
               if (System.currentTimeMillis() > (mRefresh + (10 * 60000))) {
                  if (isNetworkAvailable()) {
                     // The timestamp moves only when a network exists, so a visibility change
                     // without one leaves the next one free to retry.
                     mRefresh = System.currentTimeMillis();
                  }
                  getForecast();
               }
            }
         } else {
            unregisterReceiver();
            mHandler.removeCallbacks(mDrawCube);
         }
      }

      @Override
      public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
         // Zero-sized surfaces are skipped, because createScaledBitmap rejects non-positive
         // dimensions.
         if (width > 0 & height > 0) {
            getBackground(width, height);
         }
         super.onSurfaceChanged(holder, format, width, height);
      }

      @Override
      public void onSurfaceDestroyed(SurfaceHolder holder) {
         super.onSurfaceDestroyed(holder);
         // Clearing mVisible keeps a frame that is already running from scheduling another one
         // onto the destroyed surface.
         mVisible = false;
         mHandler.removeCallbacks(mDrawCube);
      }

      @Override
      public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
         // Some launchers never send real offsets and report only 0 or 0.5; the first other value
         // marks scrolling as working.
         if ((!isOnOffsetsChangedWorking) && (xOffset != 0.0f) && (xOffset != 0.5f)) {
            isOnOffsetsChangedWorking = true;
            // Saving the flag fires onSharedPreferenceChanged, which reloads all settings and
            // rebuilds the paints.
            saveUserSettings();
         }
         if (isOnOffsetsChangedWorking) {
            // Stores the launcher offsets for drawFace and draws at once, so scrolling follows the
            // finger instead of waiting for the one-second tick.
            mScrollCount++;
            mXOffsetStep = xOffsetStep;
            mXOffset = xOffset;
            mXPixels = xPixelOffset;
            drawFrame();
         }
         super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
      }

      /**
       * Fills mAMPMtext, mSecondHour and mSecondMinute; hour 0 becomes 12 AM, 12 stays 12 PM, 13
       * becomes 01 PM, and minute 5 becomes "05".
       */
      private void Convert24To12System(int hour, int minute) {
         if (hour < 12) {
            if (hour == 0) {
               hour = 12;
            }
            mAMPMtext = "AM";
         } else {
            if (hour != 12) {
               hour = hour - 12;
            }
            mAMPMtext = "PM";
         }
         String mHour = hour + "";
         String mMinute = minute + "";
         if (mHour.length() == 1) {
            mSecondHour = "0" + mHour;
         } else {
            mSecondHour = mHour;
         }
         if (mMinute.length() == 1) {
            mSecondMinute = "0" + mMinute;
         } else {
            mSecondMinute = mMinute;
         }
      }

      /**
       * The one runnable used for every post and removeCallbacks, so removing it cancels all
       * pending frames.
       */
      private final Runnable mDrawCube = this::drawFrame;
      private TextPaint mTextPaintNumbers, mTextPaintSmall, mTextPaintCityName, mTextPaintTemp, mTextPaintAMPM;
      private Paint mBackgroundPaint, mHandPaintSecondsBack1, mHandPaintSecondsCenter;
      private TextPaint mTextPaintTiny;
      private Paint mHandPaintHr, mHandPaintSecondsBack, mHandPaintMin, mHandPaintSeconds, mHandPaintOutherFrame;
      private float mXOffset = 0.0f;
      private float mXPixels = 0.0f;
      private float mXOffsetStep = 0.0f;
      private boolean mVisible;
      private TextPaint mTextPaintSecondTime;
      private final float RahmenRadius;
      private final Calendar mCalendar;
      private final float mSizeKorr;
      /**
       * mCitySecond holds a time-zone ID from preferences; mCity is the part after its first slash
       * and is used as the weather city name.
       */
      private String mCitySecond, mCity = "";

      /**
       * Locks the surface, draws one frame, posts it and then schedules the next frame a second
       * later while visible.
       */
      void drawFrame() {
         final SurfaceHolder holder = getSurfaceHolder();
         Canvas canvas = null;
         try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
               drawFace(canvas);
            }
         } finally {
            // The canvas is posted only if the surface is still valid, since it may be destroyed
            // while the frame is drawing.
            if (canvas != null && holder.getSurface().isValid()) {
               holder.unlockCanvasAndPost(canvas);
            }
         }
         // Clearing pending posts first leaves at most one frame queued, even when
         // onOffsetsChanged or onVisibilityChanged also trigger frames.
         mHandler.removeCallbacks(mDrawCube);
         if (mVisible) {
            mHandler.postDelayed(mDrawCube, 1000);
         }
      }

      /**
       * Draws the background in screen coordinates, then moves the origin to the clock centre,
       * scales, and layers face, ticks, texts, hands and frame in that order.
       */
      private void drawFace(Canvas canvas) {
         final float faceRadius = 1.0f * mHalfWidth;
         final float handsRadius = 0.88f * mHalfWidth;
         float rot;
         float rot1;
         float rot2;
         mCalendar.setTimeInMillis(System.currentTimeMillis());
         // Second angle: 15 s gives π/2, pointing right with sin/cos. The minute and hour angles
         // are shifted by a quarter turn because showMinutes and showHour use cos/sin: minute 0
         // gives -π/2 (up), and 4:30 gives (4+0.5-3)/6·π = π/4.
         int minutes = mCalendar.get(Calendar.MINUTE); // min
         // Seconds
         rot = mCalendar.get(Calendar.SECOND) / 30f * (float) Math.PI;
         // Minutes
         rot1 = (mCalendar.get(Calendar.MINUTE) - 15) / 30f * (float) Math.PI;
         // Hours
         rot2 = ((mCalendar.get(Calendar.HOUR) + (minutes / 60f) - 3f) / 6f) * (float) Math.PI;
         // Saves the matrix so that the translate and scale are undone by the restore at the end.
         canvas.save();
         // Without a background bitmap a short toast is shown on every frame, and only the clock
         // is drawn.
         if (mBackgroundImage == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.txt_no_bkgrdimage), Toast.LENGTH_SHORT).show();
         } else {
           if (mIsScrollBack) {
               // Parallax shift: a 2000 px wide image on a 1080 px screen at offset 0.5 moves 460
               // px left.
               float xOffset = (mBackgroundImage.getWidth() - mWidth) * mXOffset;
               canvas.drawBitmap(mBackgroundImage, -xOffset, 0, null);
            } else {
               canvas.drawBitmap(mBackgroundImage, 0, 0, null);
            }
         }
         // From here on, all coordinates are relative to the clock centre.
         canvas.translate(mClockPosX, mClockPosY);
         if (mIsScrollClock) {
            // With an offset step of 0.25 the clock moves by five times the pixel offset, so it
            // slides away faster than the home screen pages.
            if (mScrollCount > 6){
               canvas.translate(mXPixels * (1/mXOffsetStep + 1), 0);
            }
         }

         // mClockSize is a percentage: the default 90 draws the clock at 0.9 scale around its
         // centre.
         canvas.scale(mClockSize / 100, mClockSize / 100);
         canvas.drawCircle(0, 0, faceRadius, mBackgroundPaint);
         float r = 0.75f * mHalfWidth;
         // Only the label for 12 is drawn; its angle of 2π places it at the top, at 0.75 of the
         // face radius and centred by its measured width.
         for (int i = 0; i < 13; i++) {
            float textWidth = mTextPaintNumbers.measureText(i + "");
            float angle = (float) (i / 6f * Math.PI);
            float x = (float) (r * Math.sin(angle));
            float y = (float) (-r * Math.cos(angle));
            if (i == 12) {
               canvas.drawText(i + "", x - textWidth / 2, y, mTextPaintNumbers);
            }
         }
         // Order sets the layering: ticks and texts first, then the hands on top, and the frame
         // ring last over everything.
         drawDickLines(canvas);
         drawBattery(canvas);
         drawDate(canvas);
         drawSecondTimeWeather(canvas);
         // Stunden als Runder Keil
         showHour(canvas, rot2);
         // Minuten als Runder Keil
         showMinutes(canvas, rot1);
         // Seconds
         float x;
         float y;
         float angle = rot;
         // The second hand reaches 0.88 of the face radius along the angle from the calendar's
         // seconds.
         x = (float) (handsRadius * Math.sin(angle));
         y = (float) (-handsRadius * Math.cos(angle));
         canvas.drawLine(0, 0, x, y, mHandPaintSeconds);
         // The counterweight lies on the opposite side, from one sixth to one third of the hand's
         // length, with a thinner link back to the centre.
         canvas.drawLine(-x / 3, -y / 3, -x / 6, -y / 6, mHandPaintSecondsBack);
         canvas.drawLine(-x / 6, -y / 6, 0, 0, mHandPaintSecondsBack1);
         canvas.drawCircle(0, 0, 10*mSizeKorr, mHandPaintSeconds);
         canvas.drawCircle(0, 0, 4*mSizeKorr, mHandPaintSecondsCenter);
         // The frame ring has the same radius as the face, so its stroke covers the face edge.
         canvas.drawCircle(0, 0, RahmenRadius, mHandPaintOutherFrame);
         canvas.restore();
      }

      /**
       * Places the weekday under the left divider, month and day above it, and week number with
       * year above the right divider, all centred at ±half the face radius.
       */
      private void drawDate(Canvas canvas) {
         String text = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
         text = text.toUpperCase();
         float textWidth = mTextPaintSmall.measureText(text);
         canvas.drawText(text, -mHalfWidth / 2f - textWidth / 2, 0.11f * mHalfWidth, mTextPaintSmall);
         float textSize = mTextPaintSmall.getTextSize();
         text = mCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " \u00a6 " + mCalendar.get(Calendar.DAY_OF_MONTH);
         text = text.toUpperCase();
         textWidth = mTextPaintSmall.measureText(text);
         canvas.drawText(text, -mHalfWidth / 2f - textWidth / 2, -mHalfWidth * 0.1f + (textSize / 2), mTextPaintSmall);
         textSize = mTextPaintSmall.getTextSize();
         // WEEK_OF_YEAR follows the default locale's week rules.
         text = "w" + mCalendar.get(Calendar.WEEK_OF_YEAR) + " \u00a6 " + mCalendar.get(Calendar.YEAR);
         textWidth = mTextPaintSmall.measureText(text);
         canvas.drawText(text, mHalfWidth / 2f - textWidth / 2, -mHalfWidth * 0.1f + (textSize / 2), mTextPaintSmall);
         // The two horizontal dividers stop at 0.15 of the radius, leaving the centre clear for
         // the hands.
         canvas.drawLine(0.96f * mHalfWidth, 0, 0.15f * mHalfWidth, 0, mHandPaintEintS);
         canvas.drawLine(-0.96f * mHalfWidth, 0, -0.15f * mHalfWidth, 0, mHandPaintEintS);
      }

      /**
       * The battery icon is loaded on every frame and tinted with the face colour by
       * multiplication, so white parts of the icon take the face colour.
       */
      private void drawBattery(Canvas canvas) {
         Drawable myDrawable = ContextCompat.getDrawable(BossWallpaper.this, R.drawable.batt);
         myDrawable.setBounds((int) (mHalfWidth * 0.57f), (int) (mHalfWidth * 0.045f), (int) (mHalfWidth * 0.72f), (int) (mHalfWidth * 0.115f));
         myDrawable.setColorFilter(mFaceColor, PorterDuff.Mode.MULTIPLY);
         myDrawable.draw(canvas);
         String lString = mBatteryLevel + "%";
         // Shows the value stored by the receiver followed by a percent sign.
         canvas.drawText(lString, 0.3f * mHalfWidth, 0.11f * mHalfWidth, mTextPaintSmall);
      }

      /**
       * With no time zone chosen, this shows two prompt lines; otherwise it shows city,
       * temperature, weather icon and the zone's local time in the lower half.
       */
      private void drawSecondTimeWeather(Canvas canvas) {
         if (mCitySecond.isEmpty()) {
            String sAddCity = getString(R.string.txt_add_city);
            float textWidth = mTextPaintCityName.measureText(sAddCity) / 2;
            canvas.drawText(sAddCity.toUpperCase(), -textWidth, 0.5f * mHalfWidth, mTextPaintCityName);
            sAddCity = getString(R.string.txt_clock_info);
            textWidth = mTextPaintCityName.measureText(sAddCity) / 2;
            canvas.drawText(sAddCity.toUpperCase(), -textWidth, 0.6f * mHalfWidth, mTextPaintCityName);
         } else {
            // Until a forecast succeeds, a no-signal icon stands in for the weather.
            if (mWeatherDrawable == null) {
               mWeatherDrawable = ContextCompat.getDrawable(BossWallpaper.this, R.drawable.ic_no_signal);
            }
            // Stadtname
            float textWidth = mTextPaintCityName.measureText(mCity.toUpperCase()) / 2;
            canvas.drawText(mCity.toUpperCase(), -textWidth, -0.48f * mHalfWidth, mTextPaintCityName);
            String txt = getString(R.string.txt_clock_info);
            textWidth = mTextPaintTiny.measureText(txt) / 2;
            canvas.drawText(txt, -textWidth, -0.4f * mHalfWidth, mTextPaintTiny);
            // Temperatur
            canvas.drawText(mWeatherTemp, 0.06f * mHalfWidth, 0.62f * mHalfWidth, mTextPaintTemp);
            // Weather Icon
            mWeatherDrawable.setBounds((int) (-0.33f * mHalfWidth), (int) (0.4f * mHalfWidth), (int) (-0.03f * mHalfWidth), (int) (0.7f * mHalfWidth));
            mWeatherDrawable.draw(canvas);
            // Uhrzeit
            Date date = new Date();
            // Formats hour and minute separately in 24-hour form in the chosen zone; an ID
            // TimeZone does not know falls back to GMT.
            SimpleDateFormat df = new SimpleDateFormat("HH");
            df.setTimeZone(TimeZone.getTimeZone(mCitySecond));
            String mHour = df.format(date);
            df = new SimpleDateFormat("mm");
            df.setTimeZone(TimeZone.getTimeZone(mCitySecond));
            String mMinute = df.format(date);
            // In 12-hour mode the parsed values are converted and the AM/PM marker is drawn under
            // the time.
            if (!mIs24h) {
               Convert24To12System(Integer.parseInt(mHour), Integer.parseInt(mMinute));
               canvas.drawText(mAMPMtext.toUpperCase(), 0.24f * mHalfWidth, 0.8f * mHalfWidth, mTextPaintAMPM);
            } else {
               mSecondHour = mHour;
               mSecondMinute = mMinute;
            }
            txt = mSecondHour + ":" + mSecondMinute;
            textWidth = mTextPaintSecondTime.measureText(txt) / 2;
            canvas.drawText(txt, -textWidth, 0.88f * mHalfWidth, mTextPaintSecondTime);
         }
      }

      /**
       * Draws hour ticks from 0.82 to 1.0 of the face radius at every hour except 12, 3, 6 and 9.
       */
      private void drawDickLines(Canvas canvas) {
         final float faceRadius = 1.0f * mHalfWidth;
         final float handsRadius = 0.82f * mHalfWidth;

         for (int i = 0; i < 12; i++) {
            float angle = (float) (i / 6f * Math.PI);
            float x = (float) (handsRadius * Math.sin(angle));
            float y = (float) (-handsRadius * Math.cos(angle));
            float x1 = (float) (faceRadius * Math.sin(angle));
            float y1 = (float) (-faceRadius * Math.cos(angle));
            if (i == 1 || i == 2 || i == 4 || i == 5 || i == 7 || i == 8 || i == 10 || i == 11) {
               canvas.drawLine(x, y, x1, y1, mHandPaintEintLines);
            }
         }
      }

      // Stunden als Runder Keil
      private void showHour(Canvas canvas, float rot2) {
         // Builds a narrow wedge from near the centre to a tip at 1.14 × Radius1 (0.57 of the
         // face), with shoulders at Radius1 set 0.05 rad to each side of the angle.
         final float Radius2 = 0.03f * mHalfWidth;
         final float Radius1 = 0.5f * mHalfWidth;
         pathHrOuter.reset();
         pathHrOuter.moveTo(Radius2 * (float) Math.cos(rot2 + 20), Radius2 * (float) Math.sin(rot2 + 20));
         pathHrOuter.lineTo((Radius1 * (float) Math.cos(rot2 + (0.05f))), Radius1 * (float) Math.sin(rot2 + (0.05f)));
         pathHrOuter.lineTo((1.14f * Radius1 * (float) Math.cos(rot2)), 1.14f * Radius1 * (float) Math.sin(rot2));
         pathHrOuter.lineTo((Radius1 * (float) Math.cos(rot2 - (0.05f))), Radius1 * (float) Math.sin(rot2 - (0.05f)));
         pathHrOuter.lineTo(Radius2 * (float) Math.cos(rot2 - 20), Radius2 * (float) Math.sin(rot2 - 20));
         canvas.drawPath(pathHrOuter, mHandPaintHr);
      }

      // Minuten als Runder Keil
      private void showMinutes(Canvas canvas, float rot1) {
         // Same wedge as the hour hand but longer: the tip reaches 1.14 × 0.78 ≈ 0.89 of the face,
         // with shoulders 0.03 rad off the angle.
         final float Radius2 = 0.03f * mHalfWidth;
         final float Radius1 = 0.78f * mHalfWidth;
         pathMinOuter.reset();
         pathMinOuter.moveTo(Radius2 * (float) Math.cos(rot1 + 20), Radius2 * (float) Math.sin(rot1 + 20));
         pathMinOuter.lineTo((1f * Radius1 * (float) Math.cos(rot1 + (0.03f))), 1f * Radius1 * (float) Math.sin(rot1 + (0.03f)));
         pathMinOuter.lineTo((1.14f * Radius1 * (float) Math.cos(rot1)), 1.14f * Radius1 * (float) Math.sin(rot1));
         pathMinOuter.lineTo((1f * Radius1 * (float) Math.cos(rot1 - (0.03f))), 1f * Radius1 * (float) Math.sin(rot1 - (0.03f)));
         pathMinOuter.lineTo(Radius2 * (float) Math.cos(rot1 - 20), Radius2 * (float) Math.sin(rot1 - 20));
         canvas.drawPath(pathMinOuter, mHandPaintMin);
      }

      /**
       * Input is Fahrenheit because the helper uses imperial units; 212 °F gives (212-32) × 0.5555
       * = 99.99, which rounds to 100°C, while Fahrenheit is shown unrounded.
       */
      private String getTemperature(double temp) {
         String temperature;
         if (!mIsGradCelsius) {
            temperature = temp + "\u00b0F";
         } else {
            temp = temp - 32;
            temp = (temp * .5555);
            temperature = (int) Math.round(temp) + "\u00b0C";
         }
         return temperature;
      }

      /**
       * Builds a fresh helper and requests the current weather for mCity; the callbacks fill
       * mWeatherTemp and mWeatherDrawable, and the next scheduled frame shows them.
       */
      private void getForecast() {
         if (isNetworkAvailable()) {
            helper = new OpenWeatherMapHelper(getString(R.string.OPEN_WEATHER_MAP_API_KEY));
            helper.setUnits("imperial");
            helper.getCurrentWeatherByCityName(mCity, new CurrentWeatherCallback() {
               @Override
               public void onSuccess(CurrentWeather currentWeather) {
                  // The temperature is kept in Fahrenheit, and getTemperature converts it for
                  // display using the current unit setting.
                  mAktTemp = currentWeather.getMain().getTemp();
                  mWeatherTemp = getTemperature(mAktTemp);
                  String sWeatherIcon = currentWeather.getWeather().get(0).getIcon();
                  // Maps OpenWeatherMap icon codes, which end in d for day and n for night, to
                  // bundled drawables.
                  switch (sWeatherIcon) {
                     case "01d":
                        iconId = R.drawable.clear_day;
                        break;
                     case "02d":
                        iconId = R.drawable.cloudy_day;
                        break;
                     case "03d":
                        iconId = R.drawable.cloudy;
                        break;
                     case "04d":
                        iconId = R.drawable.cloudy_day;
                        break;
                     case "09d":
                        iconId = R.drawable.rain;
                        break;
                     case "10d":
                        iconId = R.drawable.rain;
                        break;
                     case "11d":
                        iconId = R.drawable.storm;
                        break;
                     case "13d":
                        iconId = R.drawable.snow;
                        break;
                     case "50d":
                        iconId = R.drawable.fog;
                        break;
                     case "01n":
                        iconId = R.drawable.clear_night;
                        break;
                     case "02n":
                        iconId = R.drawable.cloudy_night;
                        break;
                     case "03n":
                        iconId = R.drawable.cloudy;
                        break;
                     case "04n":
                        iconId = R.drawable.cloudy_night;
                        break;
                     case "09n":
                        iconId = R.drawable.rain;
                        break;
                     case "10n":
                        iconId = R.drawable.rain;
                        break;
                     case "11n":
                        iconId = R.drawable.storm;
                        break;
                     case "13n":
                        iconId = R.drawable.snow;
                        break;
                     case "50n":
                        iconId = R.drawable.fog;
                        break;
                  }
                  mWeatherDrawable = ResourcesCompat.getDrawable(getResources(), iconId, null);
               }

               @Override
               public void onFailure(Throwable t) {
                  // The failure toast appears only when a city name is set.
                  if (!mCity.isEmpty()) {
                     Toast.makeText(BossWallpaper.this, getString(R.string.network_unavailable_message), Toast.LENGTH_SHORT).show();
                  }
               }
            });
         }
      }

      /**
       * On Android 6 and later any active network counts as available; older versions also require
       * the network to be connected or connecting. A toast is shown when none exists.
       */
      private boolean isNetworkAvailable() {
         boolean lConnected = false;
         ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // android 6
            if (connMgr.getActiveNetwork() != null) {
               lConnected = true;
            } else {
               Toast.makeText(BossWallpaper.this, getString(R.string.txt_info_location), Toast.LENGTH_SHORT).show();
            }
         } else {
            // all other
            if (connMgr.getActiveNetworkInfo() != null) {
               if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                  lConnected = true;
               }
            } else {
               Toast.makeText(BossWallpaper.this, getString(R.string.txt_info_location), Toast.LENGTH_SHORT).show();
            }
         }
         return lConnected;
      }

      /**
       * Persists only the offsets flag; apply writes asynchronously and still notifies preference
       * listeners.
       */
      private void saveUserSettings() {
         SharedPreferences.Editor editor = mSharedPrefs.edit();
         editor.putBoolean("prefOffsetsChangedWorking", isOnOffsetsChangedWorking);
         editor.apply();
      }

      /**
       * Reloads every setting, fills in default colours, then reloads the background and requests
       * the weather, so each call may start a network fetch.
       */
      private void getUserSettings() {
         // colors
         mBackColor1 = mSharedPrefs.getInt("prefBackColor1", 0);
         mBackColor2 = mSharedPrefs.getInt("prefBackColor2", 0);
         mFaceColor = mSharedPrefs.getInt("prefFaceColor", 0);
         mHandColor = mSharedPrefs.getInt("prefHandColor", 0);
         mSecondHandColor = mSharedPrefs.getInt("prefSecondHandColor", 0);
         mOutherFrameColor1 = mSharedPrefs.getInt("prefOutherFrameColor1", 0);
         // position
         mClockPosX = mSharedPrefs.getFloat("prefClockPosX", (float) mWidth / 2);
         mClockPosY = mSharedPrefs.getFloat("prefClockPosY", (float) mHeight / 2);
         // size
         mClockSize = mSharedPrefs.getFloat("prefClockSize", 90f);
         mIsReadPermission = mSharedPrefs.getBoolean("prefIsReadPermission", false);
         mIs24h = mSharedPrefs.getBoolean("prefIs24h", false);
         mIsGradCelsius = mSharedPrefs.getBoolean("prefGradCelsius", false);
         mIsScrollBack = mSharedPrefs.getBoolean("prefScrollBack", false);
         mIsScrollClock = mSharedPrefs.getBoolean("prefScrollClock", false);
         isOnOffsetsChangedWorking = mSharedPrefs.getBoolean("prefOffsetsChangedWorking", false);
         mCitySecond = mSharedPrefs.getString("prefSecondCity", "");
         // A zone ID such as "Europe/Berlin" gives the city "Berlin"; with no slash, indexOf
         // returns -1 and the whole string is used.
         if (!mCitySecond.isEmpty()) {
            int index = mCitySecond.indexOf("/");
            mCity = mCitySecond.substring(index + 1);
         }
         // Test gesetzte Farben
         if (mBackColor1 == 0) {
            mBackColor1 = ContextCompat.getColor(BossWallpaper.this, R.color.back_color1);
            mBackColor2 = darkenColor(mBackColor1, 0.1f);
         }
         if (mOutherFrameColor1 == 0) {
            mOutherFrameColor1 = ContextCompat.getColor(BossWallpaper.this, R.color.mOutherFrameColor1);
         }
         // The second frame colour is always derived from the first, never read from preferences.
         mOutherFrameColor2 = darkenColor(mOutherFrameColor1, 0.1f);
         if (mFaceColor == 0) {
            mFaceColor = ContextCompat.getColor(BossWallpaper.this, R.color.face_color);
         }
         if (mHandColor == 0) {
            mHandColor = ContextCompat.getColor(BossWallpaper.this, R.color.hand_color);
         }
         if (mSecondHandColor == 0) {
            mSecondHandColor = ContextCompat.getColor(BossWallpaper.this, R.color.hand_color);
         }
         if (mClockSize < 0) {
            mClockSize = 90;
         }
         // The background is sized to the full screen here; onSurfaceChanged later rescales it to
         // the actual surface size.
         getBackground(mWidth, mHeight);
         getForecast();
      }

      /**
       * Uses the user's cropped photo when reading is allowed and a photo exists, otherwise the
       * bundled default image.
       */
      private void getBackground(int width, int height) {
         if (mIsReadPermission) { // is allowed to read external pictures from PREF
            mBackgroundImage = Utils.getCroppedPhoto(BossWallpaper.this);
         } else {
            mBackgroundImage = null;
         }
         // if allowed but no picture loaded or not allowed use default
         if (mBackgroundImage == null) {
            mBackgroundImage = drawableToBitmap(ContextCompat.getDrawable(getApplicationContext(), R.drawable.default_back));
         }
         // In portrait with background scrolling on, the image keeps its aspect ratio at screen
         // height so it stays wider than the screen; otherwise it is stretched to the surface.
         if (mIsScrollBack && (!getScreenOrientation())) {
            mBackgroundImage = scaleImageKeepAspectRatio(mBackgroundImage, mHeight);
         } else {
            mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, false);
         }
      }

      /**
       * Returns true for landscape, meaning the display is rotated by 90 or 270 degrees.
       */
      private boolean getScreenOrientation() {
         WindowManager windowManager = (WindowManager) BossWallpaper.this.getSystemService(Context.WINDOW_SERVICE);
         int rotation = windowManager.getDefaultDisplay().getRotation();
         return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
      }

      /**
       * Width follows the height ratio: a 1000×1500 image scaled to height 2400 becomes 1600 wide.
       */
      public Bitmap scaleImageKeepAspectRatio(Bitmap image, int newHeight) {
         int newWidth = (int) (((double) image.getWidth() * (double) newHeight) / (double) image.getHeight());
         return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
      }

      /**
       * Any changed key reloads all settings first, then rebuilds the paints, so new colours and
       * sizes apply on the next frame.
       */
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
         getUserSettings();
         init();
      }

      /**
       * Registers the receiver only if it is not already registered, so repeated visible events
       * are harmless.
       */
      private void registerReceiver() {
         if (!mRegisteredBatteryReceiver) {
            mRegisteredBatteryReceiver = true;
            registerMyReceiver();
         }
      }

      /**
       * Unregisters only if the receiver is registered, avoiding the exception for an unknown
       * receiver.
       */
      private void unregisterReceiver() {
         if (mRegisteredBatteryReceiver) {
            mRegisteredBatteryReceiver = false;
            unregisterMyReceiver();
         }
      }
   }

   private void registerMyReceiver() {
      IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      // Battery-changed is a sticky broadcast, so the receiver gets the current level right away.
      registerReceiver(mBatteryReceiver, batteryFilter);
   }

   private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // EXTRA_LEVEL falls back to -1 if the intent carries no level.
         mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      }
   };

   private void unregisterMyReceiver() {
      unregisterReceiver(mBatteryReceiver);
   }
}

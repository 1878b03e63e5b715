/*
 * Lets the user set up a clock-face wallpaper on a full-screen preview. The face is painted into
 * one screen-sized bitmap shown in an ImageView, and the user can drag, resize and recolor it,
 * give it a cropped or gallery background, and add a second time zone with current weather.
 * onCreate loads the stored settings, and their closing save rebuilds every Paint in init() and
 * repaints through drawBackground() and drawFace(); most later changes follow the same path of
 * setting a field, then init(), then drawBackground(). Settings live in the default
 * SharedPreferences and the chosen background in a private imageDir/background.jpg, which is read
 * only when mIsChangedBckgrd is set. Confirming opens the system live-wallpaper chooser for
 * BossWallpaper unless this package's wallpaper is already active.
 */
package com.solvovan.liveboss;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class MainActivity extends AppCompatActivity {


	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
	 * tell its own results apart from others.
	 */
	private final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 55;
	/**
	 * mSizeKorr is 0.5 percent of mHalfWidth and multiplies every stroke width and text size;
	 * RahmenRadius equals mHalfWidth; mClockSize is a percentage that drawFace passes to
	 * canvas.scale.
	 */
	private float mSizeKorr, RahmenRadius, mClockSize;
	/**
	 * mHalfWidth is a quarter of the screen height including the navigation bar and serves as the
	 * face radius; mInterstitialCount counts wallpaper-menu picks and is persisted with the other
	 * settings.
	 */
	private int mHalfWidth, mWidth, mHeight, mFaceColor, mHandColor,mInterstitialCount;
	private int mSecondHandColor, mBackColor1, mBackColor2, mOutherFrameColor1, mOutherFrameColor2;

	private boolean mIsReadPermission = false;
	private boolean mIsCroppedPhoto = false;
	/**
	 * Starts true so the first drawBackground loads the stored background; set again wherever a
	 * new background must be read back.
	 */
	private boolean mIsChangedBckgrd = true;
	private boolean mIsCenterLine = false;
	private boolean mIsDonate = false;
	private boolean mIs24h = false;
	private boolean mIsGradCelsius = true;
	private boolean mIsScrollBack = false;
	private boolean mIsScrollClock = false;
	/**
	 * Only read from preferences here; when false, the two scroll items are removed from the popup
	 * menu.
	 */
	private boolean isOnOffsetsChangedWorking = false;

	/**
	 * Placeholders only; getUserSettings overwrites both before the first frame is drawn.
	 */
	private float mClockPosX = -1f;
	private float mClockPosY = -1f;


	private Spinner spinnerAvailableID;

	private Paint mHandPaintEintLines;
	private Paint mHandPaintEintS;
	private Paint mCenterLinePaint;
	private Paint mBackgroundPaint;
	private Paint mHandPaintHr;
	private Paint mHandPaintMin;
	private Paint mHandPaintSeconds;
	private Paint mHandPaintSecondsCenter;
	private Paint mHandPaintSecondsBack;
	private Paint mHandPaintSecondsBack1;
	private Paint mHandPaintOutherFrame;
	private Drawable mWeatherDrawable;
	private TextPaint mTextPaintNumbers;
	private TextPaint mTextPaintSmall;
	private TextPaint mTextPaintTiny;
	private Path pathHrOuter;
	private Path pathMinOuter;
	private TextPaint mTextPaintAMPM;
	private TextPaint mTextPaintSecondTime;
	private TextPaint mTextPaintCityName;
	private TextPaint mTextPaintTemp;
	/**
	 * bmp is the screen-sized bitmap behind the preview; mBackgroundImageOrig holds the loaded
	 * background, and drawBackground copies it into mBackgroundImage, which drawFace paints.
	 */
	private Bitmap mBackgroundImage, mBackgroundImageOrig, bmp;


	private SharedPreferences mSharedPrefs;

	private WallpaperInfo mAktWallpaper;

	/**
	 * Wraps bmp, and the drawing helpers draw through this field, so they and drawFace's parameter
	 * always reach the same bitmap.
	 */
	private Canvas canvas;
	private ImageView mIvMainScreen;
	/**
	 * Captured once in onCreate, so the date text on the face shows the moment the activity was
	 * created.
	 */
	private Calendar mCalendar;
	private Double mAktTemp = 0.0;
	/**
	 * Keeps the last mapped weather icon; a code that the switch in getForecast does not know
	 * leaves it unchanged.
	 */
	private int iconId = R.drawable.clear_day;
	/**
	 * mSecondMinute starting as "0" and mMinuteAkt as "" guarantees that the first draw with a
	 * city set starts a weather fetch.
	 */
	private String mSecondMinute = "0";
	private String mWeatherTemp = "n/a";
	private String mMinuteAkt = "";
	/**
	 * Static lists shared by every instance in the process; each is filled once from resources and
	 * reused afterwards.
	 */
	private static final List<String> ZoneItems = new ArrayList<>();
	private static final List<String> AmPmItems = new ArrayList<>();
	/**
	 * mCitySecond holds the time zone ID stored as prefSecondCity; mCity is the part after its
	 * first slash and is used both for the weather lookup and as the label.
	 */
	private String mAMPMtext, mSecondHour, mCitySecond;
	private String mCity = "";
	private OpenWeatherMapHelper helper;
	private ColorPickerDialog colorPickerDialog;
	private MyBillingService billing;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Imperial units make the service return temperatures in °F, which is the unit
		// getTemperature expects as input.
		helper = new OpenWeatherMapHelper(getString(R.string.OPEN_WEATHER_MAP_API_KEY));
		helper.setUnits("imperial");


					billing = MyBillingService.getInstance(this);

		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mWidth = displayMetrics.widthPixels;
		mHeight = displayMetrics.heightPixels;

		mIvMainScreen = findViewById(R.id.imageView);
		// The bitmap takes the display height before the navigation bar is added below, so it can
		// be shorter than the mHeight used later.
		bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bmp);
		mIvMainScreen.setImageBitmap(bmp);

		//BOTTOM BAR HEIGHT  ----------------------------------------------------
		Point mNavSizePoint = Utils.getNavigationBarSize(getBaseContext());
		// From here on mHeight includes the navigation bar, which feeds mHalfWidth, the default
		// clock Y position and the height passed for background scaling.
		if (mNavSizePoint.y > 0)
			mHeight = mHeight + mNavSizePoint.y;

		// Example: a height of 2400 px gives mHalfWidth 600, mSizeKorr 3.0 and a frame radius of
		// 600.
		mHalfWidth = mHeight / 4;
		mSizeKorr = 0.005f * mHalfWidth;
		RahmenRadius = 1.0f * mHalfWidth;
		mCalendar = Calendar.getInstance();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mAktWallpaper = WallpaperManager.getInstance(this).getWallpaperInfo();

		ImageButton btnMinus = findViewById(R.id.btn_minus);
		ImageButton btnPlus = findViewById(R.id.btn_plus);
		ImageButton btnColFace = findViewById(R.id.btn_sel_col);
		Button btnCenter = findViewById(R.id.btn_center);
		Button btnOk = findViewById(R.id.btn_ok);

		// Must run after the ImageView, bitmap, canvas, preferences and sizes exist, because its
		// closing saveUserSettings calls init() and drawBackground() and so draws the first frame.
		getUserSettings();

		// A saved background.jpg is offered for reuse when no live wallpaper is active or when the
		// active one belongs to another package.
		if (mAktWallpaper != null) {
			String mWallpapername = mAktWallpaper.getPackageName();
			if (!mWallpapername.equals("com.solvovan.liveboss")) {
				ContextWrapper cw = new ContextWrapper(getApplicationContext());
				File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
				File mypath = new File(directory, "background.jpg");
				if (fileExists(mypath.toString()))
					showReuseOldBack();
			}
		}else {
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			File mypath = new File(directory, "background.jpg");
			if (fileExists(mypath.toString()))
				showReuseOldBack();
		}

		View.OnClickListener onClickListener = v -> {
			// Every button press first re-checks the storage permission while the flag is still
			// false.
			if (!mIsReadPermission) getPermissions();

			int i = v.getId();
			// Saves first so the wallpaper reads current settings; if this package's wallpaper is
			// already running, the activity just closes.
			if (i == R.id.btn_ok) {
				saveUserSettings();
				if (mAktWallpaper != null) {
					String mWallPapername = mAktWallpaper.getPackageName();
					if (!mWallPapername.equals("com.solvovan.liveboss"))
						openLiveWallPaperIntent();
					else
						finish();
				} else {
					openLiveWallPaperIntent();
				}
			}

			if (i == R.id.btn_center) {
				mIsCenterLine = !mIsCenterLine;
				// Centering snaps X to mid-screen right away; while the line is shown, drags also
				// keep X there.
				mClockPosX = mWidth / 2.0f;
				drawBackground();
			}

			if (i == R.id.btn_sel_col)
				showPopup(v);

			if (i == R.id.btn_minus && mClockSize > 2f) {
				// Changes the scale by 2 percentage points per press, down to 2 percent.
				mClockSize = mClockSize - 2f;
				drawBackground();
			}

			// Has no upper bound, unlike the minus button.
			if (i == R.id.btn_plus) {
				mClockSize = mClockSize + 2f;
				drawBackground();
			}
		};

		btnMinus.setOnClickListener(onClickListener);
		btnPlus.setOnClickListener(onClickListener);
		btnColFace.setOnClickListener(onClickListener);
		btnOk.setOnClickListener(onClickListener);
		btnCenter.setOnClickListener(onClickListener);

		// CCLOCK POSITION CHANGE
		mIvMainScreen.setOnTouchListener((v, event) -> {

			// Only move events reposition the clock, so a plain tap leaves it in place; X follows
			// the finger unless the center line pins it to mid-screen.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {

				if (mIsCenterLine)
					mClockPosX = mWidth / 2.0f;
				else
					mClockPosX = event.getX();


				mClockPosY = event.getY();
				drawBackground();
			}
			// Returning false leaves the event unconsumed.
			return false;
		});


		// The banner is created only when the stored donate or reward state says ads are shown.
		if (!mIsDonate) {
			FrameLayout adContainer = findViewById(R.id.adView_container);
			mAdView = new AdView(this);
			adContainer.addView(mAdView);
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			loadBanner();
		}
	}

	private void startDonate() {
		// The billing fragment is added only if the layout has a fragment_container; it goes on
		// the back stack, so Back removes it.
		if (findViewById(R.id.fragment_container) != null) {
			BillingFragment fragment = new BillingFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.addToBackStack(null)
					.add(R.id.fragment_container, fragment, "billing")
					.commit();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// ADD BANNER// ADD BANNER// ADD BANNER/////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////

	private void loadBanner() {

		AdRequest adRequest =
				new AdRequest.Builder().build();
		AdSize adSize = getAdSize();
		mAdView.setAdSize(adSize);
		mAdView.loadAd(adRequest);
	}

	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// The anchored adaptive banner needs its width in dp; for example 1080 px at density 2.75
		// gives 392.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	////////////////////////////////////////////////////////////////////////////////
	//// GET PERMISSIONS//// GET PERMISSIONS// GET PERMISSIONS//////////////////////
	///////////////////////////////////////////////////////////////////////////////


	private void getPermissions() {

		// READ_EXTERNAL_STORAGE is the only permission requested, which is why its result is
		// always at index 0.
		int perm1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

		List<String> permissionsNeeded = new ArrayList<>();

		if (perm1 != PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		} else
			mIsReadPermission = true;


		if (!permissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
		}

		// Persists the current flag, and because saveUserSettings also rebuilds paints and
		// redraws, calling this repaints the preview.
		saveUserSettings();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_SOME_FEATURES_PERMISSIONS) {

			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					// Index 0 is the read permission, the only entry requested by getPermissions.
					if (i == 0) this.mIsReadPermission = true;
					Log.d("Permissions", "Permission Granted: " + permissions[i]);
				} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					if (i == 0)
						this.mIsReadPermission = false;
					Log.d("Permissions", "Permission Denied: " + permissions[i]);
				}
			}

		} else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Once reading is allowed, the flag forces drawBackground to load the background from
		// storage again.
		if (mIsReadPermission) {
			this.mIsChangedBckgrd = true;
			drawBackground();
		}


	}

	////////////////////////////////////////////////////////////////////////////////
	//// POPUP MENU//// POPUP MENU// POPUP MENU//////////////////////
	///////////////////////////////////////////////////////////////////////////////

	@SuppressLint("DiscouragedPrivateApi")
	private void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_popup, popup.getMenu());

		try {
			// Looks up PopupMenu's private mPopup helper by reflection and calls its
			// setForceShowIcon(true), so the menu items show their icons.
			for (Field field : popup.getClass().getDeclaredFields()) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", Boolean.TYPE);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			// If reflection fails, the error is only printed and the menu still opens without
			// icons.
			e.printStackTrace();
		}

		// The scroll toggles appear only when prefOffsetsChangedWorking is stored as true, and
		// then start checked according to the current flags.
		if (isOnOffsetsChangedWorking) {
			popup.getMenu().findItem(R.id.popup_scroll_wallpaper).setChecked(mIsScrollBack);
			popup.getMenu().findItem(R.id.popup_scroll_clock).setChecked(mIsScrollClock);
		} else {
			Menu menu = popup.getMenu();
			menu.removeItem(R.id.popup_scroll_wallpaper);
			menu.removeItem(R.id.popup_scroll_clock);
		}

		if (mIsDonate)
			popup.getMenu().removeItem(R.id.popup_donate);

		popup.setOnMenuItemClickListener(item -> {


			if (item.getItemId() == R.id.popup_wallpaper) {
				// Counted on every pick, even when permission is missing, and persisted on the
				// next save.
				mInterstitialCount++;

				if (mIsReadPermission) {

					// CROPPPER
					CropImageOptions cropImageOptions = new CropImageOptions();
					// Free-aspect crop with guidelines and auto zoom; no source URI is passed to
					// CropImageContractOptions.
					cropImageOptions.scaleType = CropImageView.ScaleType.CENTER;
					cropImageOptions.guidelines = CropImageView.Guidelines.ON;
					cropImageOptions.fixAspectRatio = false;
					cropImageOptions.autoZoomEnabled = true;
					cropImageOptions.cropMenuCropButtonTitle = "Crop";
					CropImageContractOptions options =
							new CropImageContractOptions(null, cropImageOptions);

					cropImage.launch(options);

				} else
					getPermissions();
			}

			if (item.getItemId() == R.id.popup_donate)  {
				startDonate();
			}

			if (item.getItemId() == R.id.popup_grad_fahrenheit) {
				mIsGradCelsius = !mIsGradCelsius;
				// mAktTemp stays in °F, so toggling the unit only re-formats the stored reading
				// without a new fetch.
				mWeatherTemp = getTemperature(mAktTemp);
				drawBackground();
			}

			if (item.getItemId() == R.id.popup_second_time) {
				showSeconTimeDialog();
			}
			if (item.getItemId() == R.id.popup_back_col1) showBack1ColorPicker();

			if (item.getItemId() == R.id.popup_back_col2) showBack2ColorPicker();

			if (item.getItemId() == R.id.popup_face_col)
				showFaceColorPicker();

			if (item.getItemId() == R.id.popup_hand_col)
				showHandColorPicker();

			if (item.getItemId() == R.id.popup_secondhand_col) showSecondHandColorPicker();


			if (item.getItemId() == R.id.popup_default) {
				// Restores resource colors for background, face and hands; the outer frame color
				// is not reset here.
				getForecast();
				mFaceColor = ContextCompat.getColor(this, R.color.face_color);
				mHandColor = ContextCompat.getColor(this, R.color.hand_color);
				mBackColor1 = ContextCompat.getColor(this, R.color.back_color1);
				// The second background color is the first at 20 percent brightness, as in
				// getUserSettings.
				mBackColor2 = darkenColor(mBackColor1, 0.2f);
				mSecondHandColor = ContextCompat.getColor(this, R.color.hand_color);
				init();
				drawBackground();
			}

			if (item.getItemId() == R.id.popup_pixxbck) {
				if (mIsReadPermission) {
					Intent intent = new Intent(this, GalleryActivity.class);
					GalleryActivityResultLauncher.launch(intent);
				} else
					getPermissions();
			}

			if (item.getItemId() == R.id.popup_scroll_wallpaper) {

				mIsScrollBack = !mIsScrollBack;

				if (mIsScrollBack) {
					// Scrolling needs a background wider than the screen; otherwise the user is
					// told so and the toggle reverts before the item is checked.
					if (mBackgroundImageOrig.getWidth() <= mWidth) {
						showAlertScrollinfo();
						mIsScrollBack = false;
					}
				}

				item.setChecked(mIsScrollBack);
				drawBackground();
			}

			if (item.getItemId() == R.id.popup_scroll_clock) {
				mIsScrollClock = !mIsScrollClock;
				item.setChecked(mIsScrollClock);
				// Forces the background to reload on the next draw.
				mIsChangedBckgrd = true;
				drawBackground();
			}

			return true;
		});
		popup.show();
	}


	private boolean fileExists(String filename) {
		File file = new File(filename);
		return file.exists();
	}

	/**
	 * Yes calls Utils.getCroppedPhoto with this activity; No copies the current system wallpaper
	 * via refreshBackPicture.
	 */
	private void showReuseOldBack() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(getString(R.string.txt_info));
		dlgAlert.setMessage(getString(R.string.txt_reuse_old_back));

		dlgAlert.setPositiveButton(getString(R.string.txt_yes), (dialog, which) -> {
			Utils.getCroppedPhoto(MainActivity.this);
			dialog.dismiss();

		});

		dlgAlert.setNegativeButton(getString(R.string.txt_no), (dialog, which) -> {
			refreshBackPicture();
			dialog.dismiss();
		});

		dlgAlert.create();
		dlgAlert.show();

	}

	private void saveImageToInternalStorage(Bitmap bitmapImage) {
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		// Always the same private file, so each save overwrites the previous background.
		File mypath = new File(directory, "background.jpg");
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(mypath);
			// JPEG at quality 100; an exception is printed and the settings below are still saved.
			bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Clearing the flag makes the redraw in saveUserSettings use the bitmap already in memory
		// rather than reading the file back.
		mIsChangedBckgrd = false;
		// Nudges X before the save, which adds its own 0.01 px, so the stored position differs
		// from the previous one.
		mClockPosX = mClockPosX + 0.001f;
		saveUserSettings();
		Toast.makeText(this, "Image Saved!!!", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Launcher for GalleryActivity; only an OK result whose "result" extra is "ok_clicked" causes
	 * a reload.
	 */
	final ActivityResultLauncher<Intent> GalleryActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					// Assumes that an OK result always carries data with a "result" string extra.
					String value = result.getData().getStringExtra("result");
					if (value.equals("ok_clicked")) {

						// The cropped-photo flag is persisted on the next save, and the redraw
						// reloads the background through Utils.getCroppedPhoto.
						mIsCroppedPhoto = true;
						mIsChangedBckgrd = true;
						init();
						drawBackground();
					}
				}
			});

	// CROPPER
	final ActivityResultLauncher<CropImageContractOptions> cropImage = registerForActivityResult(new CropImageContract(),
			new ActivityResultCallback<CropImageView.CropResult>() {
				@Override
				public void onActivityResult(CropImageView.CropResult result) {
					// Null results and failed or URI-less crops are ignored apart from a log line.
					if (result != null) {
						if (result.getUriContent() != null && result.isSuccessful()) {
							try {
								mBackgroundImageOrig = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUriContent());

								if (mBackgroundImageOrig != null) {
									// Scaled using the full screen height, including the
									// navigation bar.
									mBackgroundImageOrig = Utils.scaleImageKeepAspectRatio(mBackgroundImageOrig, mHeight);
									mIsChangedBckgrd = true;
									// saveImageToInternalStorage clears mIsChangedBckgrd before
									// its redraw, so that redraw paints the decoded bitmap;
									// setting the flag just above has no effect on it.
									saveImageToInternalStorage(mBackgroundImageOrig);
									mBackgroundImage = mBackgroundImageOrig;

									// With scrolling on, a background no wider than the screen
									// triggers the notice, whose OK turns scrolling off.
									if (mIsScrollBack) {
										if (mBackgroundImageOrig.getWidth() <= mWidth)
											showAlertScrollinfo();
									}
								}

							} catch (IOException e) {
								e.printStackTrace();
							}


						} else {
							Log.i("Cropimage", "Not respond");
						}
					}
				}
			});


	private void refreshBackPicture() {

		// Without the read permission only the request is made; the system wallpaper is read once
		// reading is allowed.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			getPermissions();
		else {
			Drawable result = WallpaperManager.getInstance(this).getDrawable();
			if (result != null) {
				// Converts the system wallpaper drawable, scales it, saves it to the private file
				// and shows it.
				mBackgroundImageOrig = drawableToBitmap(result);
				mBackgroundImageOrig = Utils.scaleImageKeepAspectRatio(mBackgroundImageOrig, mHeight);
				saveImageToInternalStorage(mBackgroundImageOrig);
				mBackgroundImage = mBackgroundImageOrig;
			}

		}
	}

	/**
	 * OK switches background scrolling off and reloads the background before redrawing.
	 */
	private void showAlertScrollinfo() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(getString(R.string.txt_info));
		dlgAlert.setMessage(getString(R.string.txt_back_not_scroll));

		dlgAlert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			mIsChangedBckgrd = true;
			mIsScrollBack = false;
			drawBackground();
			dialog.dismiss();
		});

		dlgAlert.create();
		dlgAlert.show();
	}


	/**
	 * Shown from getUserSettings while the read flag is false; OK starts the permission request.
	 */
	private void showPermissioninfo() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(getString(R.string.txt_info));
		dlgAlert.setMessage(getString(R.string.txt_need_permission));

		dlgAlert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			getPermissions();
			dialog.dismiss();
		});

		dlgAlert.create();
		dlgAlert.show();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Dialog AUTOCOMPLETE //// Dialog AUTOCOMPLETE //// Dialog AUTOCOMPLETE///
	/////////////////////////////////////////////////////////////////////////////

	private void showSeconTimeDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		@SuppressLint("InflateParams") LayoutInflater inflater = getLayoutInflater();
		@SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.second_time, null);

		dialog.setTitle(getString(R.string.tv_autocomplete));
		dialog.setCancelable(true);
		dialog.setView(dialogLayout);


		Spinner spinner24h = dialogLayout.findViewById(R.id.text_24h_info);
		ArrayAdapter<String> spinnerArrayAdapter24h = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AmPmItems);
		spinnerArrayAdapter24h.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner24h.setAdapter(spinnerArrayAdapter24h);

		// Spinner index 1 means 24-hour display and index 0 means AM/PM, matching the order of
		// R.array.werte24h.
		if (mIs24h)
			spinner24h.setSelection(1);
		else
			spinner24h.setSelection(0);

		spinner24h.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Saved as soon as the selection changes, so Cancel does not undo it.
				mIs24h = position == 1;
				saveUserSettings();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		spinnerAvailableID = dialogLayout.findViewById(R.id.availableID);
		// Same array that getGMTTime copies into ZoneItems, so a spinner position indexes
		// ZoneItems directly.
		String[] availableIDS = getResources().getStringArray(R.array.cities);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, availableIDS);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAvailableID.setAdapter(spinnerArrayAdapter);

		// Fills ZoneItems if needed and preselects the stored zone before the listener is
		// attached.
		getGMTTime();

		spinnerAvailableID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				getGMTTime();
				spinnerAvailableID.setSelection(position);

				// Example: "Europe/Berlin" gives mCity "Berlin"; "America/Argentina/Buenos_Aires"
				// gives "Argentina/Buenos_Aires", because only the first slash counts; an ID
				// without a slash is used whole.
				mCitySecond = ZoneItems.get(position);
				int index = mCitySecond.indexOf("/");
				mCity = mCitySecond.substring((index + 1));
				getForecast();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// OK persists the zone; Cancel leaves the changed fields in memory unsaved until the next
		// save.
		dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
			saveUserSettings();
			dialog1.dismiss();
		});

		dialog.setNegativeButton(android.R.string.cancel, (dialog12, which) -> {
		});

		dialog.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null)
			mAdView.resume();
	}

	@Override
	public void onDestroy() {

		// Releases the billing instance obtained in onCreate and the banner, if one was created.
		if (billing != null)
			billing.destroy();

		if (mAdView != null)
			mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The banner is paused and resumed with the activity; it exists only when ads are shown.
		if (mAdView != null)
			mAdView.pause();
		super.onPause();
	}


	//////////////////////////////////////////////////////////////////////////////
	/// DRAW DRAW DRAW////  DRAW DRAW DRAW////  DRAW DRAW DRAW///////////////////
	/////////////////////////////////////////////////////////////////////////////

	private void drawBackground() {

		// Sizes come from display metrics and are checked to be positive before any bitmap work.
		if (mWidth > 0 && mHeight > 0) {
			try {
				mIvMainScreen.setImageBitmap(bmp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (mIsChangedBckgrd) {
				// Cleared before loading so the stored background is read once per request, not on
				// every redraw.
				mIsChangedBckgrd = false;
				mBackgroundImageOrig = Utils.getCroppedPhoto(this);

				if (mIsReadPermission) {
					// With permission, a missing stored photo falls back to the current system
					// wallpaper.
					if (mBackgroundImageOrig == null)
						refreshBackPicture();
				}
			}


			// Last resort is the bundled default image stretched to the full screen size, and
			// scrolling is switched off because that image is no wider than the screen.
			if (mBackgroundImageOrig == null) {
				final Drawable myBackImage = ContextCompat.getDrawable(this, R.drawable.default_back);
				mBackgroundImageOrig = drawableToBitmap(myBackImage);
				mBackgroundImageOrig = Bitmap.createScaledBitmap(mBackgroundImageOrig, mWidth, mHeight, false);
				mIsScrollBack = false;
			}
		}

		// Runs even when the size check above fails, then paints the face over the bitmap.
		mBackgroundImage = mBackgroundImageOrig;

		drawFace(canvas);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	/// COLORCHOOSER //// COLORCHOOSER //// COLORCHOOSER //// COLORCHOOSER ////////////
	/////////////////////////////////////////////////////////////////////////////////////

	private void showBack1ColorPicker() {
		// All five pickers share this pattern: the dialog opens on the current color with the
		// alpha slider shown and the hex field off.
		colorPickerDialog = new ColorPickerDialog(this, mBackColor1);
		colorPickerDialog.setAlphaSliderVisible(true);
		colorPickerDialog.setHexValueEnabled(false);
		colorPickerDialog.setTitle(getString(R.string.txt_choose_color));
		// Changes apply live, but they are persisted only by a later saveUserSettings call, such
		// as the OK button.
		colorPickerDialog.setOnColorChangedListener(color -> {
			mBackColor1 = color;
			init();
			drawBackground();
		});
		colorPickerDialog.show();
	}

	private void showBack2ColorPicker() {
		colorPickerDialog = new ColorPickerDialog(this, mBackColor2);
		colorPickerDialog.setAlphaSliderVisible(true);
		colorPickerDialog.setHexValueEnabled(false);
		colorPickerDialog.setTitle(getString(R.string.txt_choose_color));
		colorPickerDialog.setOnColorChangedListener(color -> {
			mBackColor2 = color;
			init();
			drawBackground();
		});
		colorPickerDialog.show();
	}

	private void showFaceColorPicker() {
		colorPickerDialog = new ColorPickerDialog(this, mFaceColor);
		colorPickerDialog.setAlphaSliderVisible(true);
		colorPickerDialog.setHexValueEnabled(false);
		colorPickerDialog.setTitle(getString(R.string.txt_choose_color));
		colorPickerDialog.setOnColorChangedListener(color -> {
			mFaceColor = color;
			init();
			drawBackground();
		});
		colorPickerDialog.show();
	}

	private void showHandColorPicker() {
		colorPickerDialog = new ColorPickerDialog(this, mHandColor);
		colorPickerDialog.setAlphaSliderVisible(true);
		colorPickerDialog.setHexValueEnabled(false);
		colorPickerDialog.setTitle(getString(R.string.txt_choose_color));
		colorPickerDialog.setOnColorChangedListener(color -> {
			mHandColor = color;
			init();
			drawBackground();
		});
		colorPickerDialog.show();
	}

	private void showSecondHandColorPicker() {
		colorPickerDialog = new ColorPickerDialog(this, mSecondHandColor);
		colorPickerDialog.setAlphaSliderVisible(true);
		colorPickerDialog.setHexValueEnabled(false);
		colorPickerDialog.setTitle(getString(R.string.txt_choose_color));
		colorPickerDialog.setOnColorChangedListener(color -> {
			mSecondHandColor = color;
			init();
			drawBackground();
		});
		colorPickerDialog.show();
	}


	/////////////////////////////////////////////////////////////////////////////////////
	/// OPEN LIVETAPET INTENT // OPEN LIVETAPET INTENT // OPEN LIVETAPET INTENT  ///////
	/////////////////////////////////////////////////////////////////////////////////////

	private void openLiveWallPaperIntent() {

		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// Points the system live-wallpaper picker at BossWallpaper in this package, then closes
		// this activity.
		String pkg = BossWallpaper.class.getCanonicalName();
		ComponentName cn = new ComponentName("com.solvovan.liveboss", pkg);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
		startActivity(intent);
		finish();
	}

	////////////////////////////////////////////////////////////////////////////
	/// 24H TO 12H FORMAT //// 24H TO 12H FORMAT //// 24H TO 12H FORMAT
	//////////////////////////////////////////////////////////////////////////

	private void Convert24To12System(int hours, int minutes) {

		// Example: 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1 PM; results go into mSecondHour,
		// mSecondMinute and mAMPMtext instead of a return value.
		if (hours < 12) {
			if (hours == 0) {
				hours = 12;
			}
			mAMPMtext = "AM";
		} else {
			if (hours != 12) {
				hours = hours - 12;
			}
			mAMPMtext = "PM";
		}
		String mHoursText = hours + "";
		String mMinutesText = minutes + "";

		// Pads to two digits, so hour 1 and minute 7 give "01" and "07".
		if (mHoursText.length() == 1) {
			mSecondHour = "0" + mHoursText;

		} else {
			mSecondHour = mHoursText;
		}

		if (mMinutesText.length() == 1) {
			mSecondMinute = "0" + mMinutesText;
		} else {
			mSecondMinute = mMinutesText;
		}
	}

	private void getGMTTime() {

		// When mCitySecond has no slash, indexOf returns -1 and the whole string is taken; an
		// empty ID leaves mCity empty.
		if (mCity.isEmpty()) {
			int index = mCitySecond.indexOf("/");
			mCity = mCitySecond.substring((index + 1));
		}

		String[] availableIDS2 = getResources().getStringArray(R.array.cities);
		// Filled only once per process because the list is static.
		if (ZoneItems.isEmpty())
			Collections.addAll(ZoneItems, availableIDS2);

		// Before the dialog exists the spinner is null and only the list is prepared.
		int pos = ZoneItems.indexOf(mCitySecond);

		if (spinnerAvailableID != null)
			spinnerAvailableID.setSelection(pos);
	}

	/**
	 * Scales the HSV value component; factor 0.2 turns a value of 1.0 into 0.2 while hue and
	 * saturation stay the same.
	 */
	private int darkenColor(int color, float factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= factor;
		return Color.HSVToColor(hsv);
	}


	private Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned as is, with no new bitmap made.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		Bitmap bitmap;
		// Drawables without intrinsic size, which report -1, are rendered into a 1x1 bitmap.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		// render the drawable into the new bitmap
		Canvas bitmapCanvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
		drawable.draw(bitmapCanvas);

		return bitmap;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	/// OPEN WEATHERMAP// OPEN WEATHERMAP//////// OPEN WEATHERMAP /////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////


	private void getForecast() {
		// No request is made without a network; isNetworkAvailable shows the settings prompt in
		// that case.
		if (isNetworkAvailable())
			helper.getCurrentWeatherByCityName(mCity, new CurrentWeatherCallback() {

				@Override
				public void onSuccess(CurrentWeather currentWeather) {
					int iconPos = -1;
					mAktTemp = currentWeather.getMain().getTemp();
					mWeatherTemp = getTemperature(mAktTemp);

					// MAP WEATHER TO ICONS
					String szIcon = currentWeather.getWeather().get(0).getIcon();

					// Maps the OpenWeatherMap icon code to a position; for example "10n" gives 11,
					// which the next switch turns into the rain drawable.
					switch (szIcon) {
						case "01d":
							iconPos = 0;
							break;
						case "01n":
							iconPos = 1;
							break;
						case "02d":
							iconPos = 2;
							break;
						case "02n":
							iconPos = 3;
							break;
						case "03d":
							iconPos = 4;
							break;
						case "03n":
							iconPos = 5;
							break;
						case "04d":
							iconPos = 6;
							break;
						case "04n":
							iconPos = 7;
							break;
						case "09d":
							iconPos = 8;
							break;
						case "09n":
							iconPos = 9;
							break;
						case "10d":
							iconPos = 10;
							break;
						case "10n":
							iconPos = 11;
							break;
						case "11d":
							iconPos = 12;
							break;
						case "11n":
							iconPos = 13;
							break;
						case "13d":
							iconPos = 14;
							break;
						case "13n":
							iconPos = 15;
							break;
						case "50d":
							iconPos = 16;
							break;
						case "50n":
							iconPos = 17;
							break;
					}

					// Day and night variants share a drawable except for clear and partly cloudy;
					// an unmatched code leaves iconPos at -1 and the old iconId stays.
					switch (iconPos) {
						// AKLAR
						case 0:
							iconId = R.drawable.clear_day;
							break;
						case 1:
							iconId = R.drawable.clear_night;
							break;
						// TEILS
						case 2:
						case 6:
							iconId = R.drawable.cloudy_day;
							break;
						case 3:
						case 7:
							iconId = R.drawable.cloudy_night;
							break;
						case 4:
						case 5:
							iconId = R.drawable.cloudy;
							break;
						// Regen
						case 8:
						case 9:
						case 10:
						case 11:
							iconId = R.drawable.rain;
							break;
						// Gewitter
						case 12:
						case 13:
							iconId = R.drawable.storm;
							break;
						// Schnee
						case 14:
						case 15:
							iconId = R.drawable.snow;
							break;
						// Nebel
						case 16:
						case 17:
							iconId = R.drawable.fog;
							break;
					}

					// A successful fetch rebuilds the paints and redraws; the minute check in
					// drawSecondTimeWeather1 keeps this redraw from starting another fetch.
					mWeatherDrawable = ResourcesCompat.getDrawable(getResources(), iconId, null);
					init();
					drawBackground();

				}

				@Override
				public void onFailure(Throwable throwable) {
					// Failure stays silent when no city is set.
					if (!mCity.isEmpty()) {
						Toast.makeText(MainActivity.this, getString(R.string.network_unavailable_message), Toast.LENGTH_SHORT).show();
					}
				}

			});
	}

	/**
	 * When mIsGradCelsius is false, the °F value is shown unchanged; when true, it is converted to
	 * whole °C.
	 */
	public String getTemperature(double iTemp) {

		if (!mIsGradCelsius)
			return (iTemp + "\u00B0F");
		else {
			// Example: 68°F gives round(0.5555 × 36) = 20, so "20°C"; in Fahrenheit mode the
			// double prints as "68.0°F".
			return (int) Math.round(0.5555 * (iTemp - 32)) + "\u00B0C";
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// From Android M on, any active network counts as available; older versions use the
		// connecting state of the active NetworkInfo.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (connectivityManager.getActiveNetwork() != null)
				return true;
			else {
				new AlertDialog.Builder(this).setTitle(getString(R.string.txt_info_location)).setMessage(getString(R.string.txt_no_location))
						.setPositiveButton(getString(R.string.txt_settings), (paramDialogInterface, paramInt) ->
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS))).setNegativeButton("Cancel", null).show();
				return false;
			}
		} else if (connectivityManager.getActiveNetworkInfo() == null) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.txt_info_location)).setMessage(getString(R.string.txt_no_location))
					.setPositiveButton(getString(R.string.txt_settings), (paramDialogInterface, paramInt) ->
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS))).setNegativeButton("Cancel", null).show();
			return false;
		} else
			return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	//load user-selected settings
	private void getUserSettings() {

		// Static list, so the resource is copied only once per process.
		if (AmPmItems.isEmpty()) {
			String[] hourFormats = getResources().getStringArray(R.array.werte24h);
			Collections.addAll(AmPmItems, hourFormats);
		}

		// A stored 0 counts as unset: colors of 0 get resource defaults below, so a picked color
		// whose int is 0 returns as the default on the next load.
		mBackColor1 = mSharedPrefs.getInt("prefBackColor1", 0);
		mBackColor2 = mSharedPrefs.getInt("prefBackColor2", 0);
		mFaceColor = mSharedPrefs.getInt("prefFaceColor", 0);
		mHandColor = mSharedPrefs.getInt("prefHandColor", 0);
		mInterstitialCount = mSharedPrefs.getInt("prefInterstitialCount", 0);
		mSecondHandColor = mSharedPrefs.getInt("prefSecondHandColor", 0);
		mOutherFrameColor1 = mSharedPrefs.getInt("prefOutherFrameColor1", 0);

		// Default position is the center of the screen, using the height that includes the
		// navigation bar.
		mClockPosX = mSharedPrefs.getFloat("prefClockPosX", (mWidth / 2.0f));
		mClockPosY = mSharedPrefs.getFloat("prefClockPosY", (mHeight / 2.0f));

		mClockSize = mSharedPrefs.getFloat("prefClockSize", 90f);
		// A stored size of zero or less falls back to 90 percent.
		if (mClockSize <= 0) mClockSize = 90f;

		mIsCroppedPhoto = mSharedPrefs.getBoolean("prefCroppedPhoto", false);
		mIsReadPermission = mSharedPrefs.getBoolean("prefIsReadPermission", false);
		mIsScrollBack = mSharedPrefs.getBoolean("prefScrollBack", false);
		mIsScrollClock = mSharedPrefs.getBoolean("prefScrollClock", false);

		isOnOffsetsChangedWorking = mSharedPrefs.getBoolean("prefOffsetsChangedWorking", false);

		boolean mIsReward = mSharedPrefs.getBoolean("prefIsReward", false);
		mIsDonate = mSharedPrefs.getBoolean("prefIsDonate", false);

		// A reward counts as donation for 30 days after date_firstlaunch; after that it is cleared
		// in preferences. A missing date reads as 0, so the reward ends at once.
		if (!mIsDonate && mIsReward) {
			long mDatum = mSharedPrefs.getLong("date_firstlaunch", 0);
			// 30L keeps the product in long arithmetic: 2,592,000,000 ms would overflow an int,
			// whose maximum is 2,147,483,647.
			if (System.currentTimeMillis() >= (mDatum + (30L * 24 * 60 * 60 * 1000))) {
				mIsDonate = false;
				SharedPreferences.Editor editor = mSharedPrefs.edit();
				editor.putBoolean("prefIsReward", false);
				editor.apply();
			} else
				mIsDonate = true;
		}

		mIs24h = mSharedPrefs.getBoolean("prefIs24h", false);
		mIsGradCelsius = mSharedPrefs.getBoolean("prefGradCelsius", false);
		mCitySecond = mSharedPrefs.getString("prefSecondCity", "");

		// Without a stored zone the time zone list is still prepared; with one, mCity is derived
		// from it.
		if (mCitySecond.isEmpty()) {
			getGMTTime();
		} else if (mCity.isEmpty()) {
			int index = mCitySecond.indexOf("/");
			mCity = mCitySecond.substring((index + 1));
		}

		if (mBackColor1 == 0) {
			mBackColor1 = ContextCompat.getColor(this, R.color.back_color1);
			mBackColor2 = darkenColor(mBackColor1, 0.2f);
		}

		if (mFaceColor == 0) mFaceColor = ContextCompat.getColor(this, R.color.face_color);
		if (mHandColor == 0) mHandColor = ContextCompat.getColor(this, R.color.hand_color);
		if (mSecondHandColor == 0) mSecondHandColor = ContextCompat.getColor(this, R.color.hand_color);
		if (mOutherFrameColor1 == 0) mOutherFrameColor1 = ContextCompat.getColor(this, R.color.mOutherFrameColor1);
		// The frame's second gradient color is always recomputed, at 10 percent of the first
		// color's brightness.
		mOutherFrameColor2 = darkenColor(mOutherFrameColor1, 0.1f);

		// The forecast request and the save that draws the first frame both run during onCreate.
		getForecast();
		saveUserSettings();

		if (!mIsReadPermission) {
			showPermissioninfo();
		}
	}


	// SAVE USER SETTINGS
	private void saveUserSettings() {
		// Adds 0.01 px to X on every save, so the stored position shifts slightly each time.
		mClockPosX = mClockPosX + 0.01f;
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt("prefBackColor1", mBackColor1);
		editor.putInt("prefBackColor2", mBackColor2);
		editor.putInt("prefFaceColor", mFaceColor);
		editor.putInt("prefHandColor", mHandColor);
		editor.putInt("prefSecondHandColor", mSecondHandColor);
		editor.putInt("prefOutherFrameColor1", mOutherFrameColor1);
		editor.putInt("prefInterstitialCount", mInterstitialCount);
		editor.putInt("prefmWidth", mWidth);
		editor.putFloat("prefClockPosX", mClockPosX);
		editor.putFloat("prefClockPosY", mClockPosY);
		editor.putFloat("prefClockSize", mClockSize);
		editor.putBoolean("prefCroppedPhoto", mIsCroppedPhoto);
		editor.putBoolean("prefIsReadPermission", mIsReadPermission);
		editor.putBoolean("prefIs24h", mIs24h);
		editor.putBoolean("prefGradCelsius", mIsGradCelsius);
		editor.putBoolean("prefScrollBack", mIsScrollBack);
		editor.putBoolean("prefScrollClock", mIsScrollClock);
		editor.putString("prefSecondCity", mCitySecond);
		editor.apply();
		// Each save rebuilds all paints and redraws, so callers rely on it to refresh the preview.
		init();
		drawBackground();
	}

	/**
	 * Rebuilds every Paint, Path and gradient from the current colors and mSizeKorr; it must run
	 * before drawFace, whose paints are otherwise null.
	 */
	private void init() {

		// The font asset is loaded again on each call.
		Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Baumans-Regular.ttf");

		pathHrOuter = new Path();
		pathMinOuter = new Path();

		//FACE Gradient Big + small
		RadialGradient mRadialGradientFace = new RadialGradient(0, 0, mWidth * 0.80f,
				mOutherFrameColor1, mOutherFrameColor2, Shader.TileMode.CLAMP);
		// Both gradients use clock-local coordinates. The linear one runs from color 1 at the top
		// edge (y = -mHalfWidth) to color 2 at the center and is mirrored back to color 1 at the
		// bottom edge.
		LinearGradient mBackgroundGradient = new LinearGradient(0, -mHalfWidth, 0, 0, mBackColor1, mBackColor2, Shader.TileMode.MIRROR);

		// BACKGROUND
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setAntiAlias(true);
		mBackgroundPaint.setShader(mBackgroundGradient);

		//COMPLETE FACE
		mHandPaintOutherFrame = new Paint();
		mHandPaintOutherFrame.setAntiAlias(true);
		mHandPaintOutherFrame.setShadowLayer(12, 0, 0, Color.BLACK);
		mHandPaintOutherFrame.setStrokeWidth(4 * mSizeKorr);
		mHandPaintOutherFrame.setStyle(Paint.Style.STROKE);
		mHandPaintOutherFrame.setShader(mRadialGradientFace);

		//TextPaint  BIG UP
		mTextPaintNumbers = new TextPaint();
		mTextPaintNumbers.setAntiAlias(true);
		mTextPaintNumbers.setShadowLayer(2, 0, 0, Color.BLACK);
		mTextPaintNumbers.setColor(mFaceColor);
		mTextPaintNumbers.setTypeface(mTypeface);
		// Text sizes scale with mSizeKorr; with mSizeKorr 3.0 the numeral size is 150 px before
		// the clock scale is applied.
		mTextPaintNumbers.setTextSize(50 * mSizeKorr);

		//TextPaint SMALL UP
		mTextPaintSmall = new TextPaint();
		mTextPaintSmall.setAntiAlias(true);
		mTextPaintSmall.setColor(mFaceColor);
		mTextPaintSmall.setTypeface(mTypeface);
		mTextPaintSmall.setShadowLayer(2, 0, 0, Color.BLACK);
		mTextPaintSmall.setTextSize(18 * mSizeKorr);

		//TextPaint SMALL UP
		mTextPaintTiny = new TextPaint();
		mTextPaintTiny.setAntiAlias(true);
		mTextPaintTiny.setColor(mFaceColor);
		mTextPaintTiny.setTypeface(mTypeface);
		mTextPaintTiny.setShadowLayer(2, 0, 0, Color.BLACK);
		mTextPaintTiny.setTextSize(10 * mSizeKorr);

		//TextPaint  AM PM
		mTextPaintAMPM = new TextPaint();
		mTextPaintAMPM.setAntiAlias(true);
		mTextPaintAMPM.setColor(mFaceColor);
		mTextPaintAMPM.setTypeface(mTypeface);
		mTextPaintAMPM.setShadowLayer(2, 0, 0, Color.BLACK);
		mTextPaintAMPM.setTextSize(16 * mSizeKorr);

		//TextPaint BIG TIME
		mTextPaintSecondTime = new TextPaint();
		mTextPaintSecondTime.setAntiAlias(true);
		mTextPaintSecondTime.setColor(mFaceColor);
		mTextPaintSecondTime.setTypeface(mTypeface);
		mTextPaintSecondTime.setShadowLayer(2, 0, 0, Color.BLACK);
		mTextPaintSecondTime.setTextSize(40 * mSizeKorr);

		//TextPaint SMALL CENTER
		mTextPaintCityName = new TextPaint();
		mTextPaintCityName.setAntiAlias(true);
		mTextPaintCityName.setColor(mFaceColor);
		mTextPaintCityName.setTypeface(mTypeface);
		mTextPaintCityName.setShadowLayer(2, 0, 0, Color.BLACK);
		mTextPaintCityName.setTextSize(24 * mSizeKorr);

		//TextPaint Big SMALL CENTER
		mTextPaintTemp = new TextPaint();
		mTextPaintTemp.setAntiAlias(true);
		mTextPaintTemp.setColor(mFaceColor);
		mTextPaintTemp.setTypeface(mTypeface);
		mTextPaintTemp.setShadowLayer(2, 0, 0, Color.BLACK);
		mTextPaintTemp.setTextSize(32 * mSizeKorr);

		//HAND - HOUR
		mHandPaintHr = new Paint();
		mHandPaintHr.setAntiAlias(true);
		mHandPaintHr.setShadowLayer(4, 1, 1, Color.BLACK);
		mHandPaintHr.setColor(mHandColor);
		mHandPaintHr.setStrokeWidth(6 * mSizeKorr);
		mHandPaintHr.setStrokeCap(Paint.Cap.SQUARE);

		//HAND - Minute
		mHandPaintMin = new Paint();
		mHandPaintMin.setAntiAlias(true);
		mHandPaintMin.setShadowLayer(4, 2, 2, Color.BLACK);
		mHandPaintMin.setColor(mHandColor);
		mHandPaintMin.setStrokeWidth(6 * mSizeKorr);
		mHandPaintMin.setStrokeCap(Paint.Cap.SQUARE);

		//HAND SECONDS
		mHandPaintSeconds = new Paint();
		mHandPaintSeconds.setAntiAlias(true);
		mHandPaintSeconds.setShadowLayer(3, 0, 0, Color.BLACK);
		mHandPaintSeconds.setColor(mSecondHandColor);
		mHandPaintSeconds.setStrokeWidth(2 * mSizeKorr);
		mHandPaintSeconds.setStrokeCap(Paint.Cap.SQUARE);

		//CENTERE CIRCLE
		mHandPaintSecondsCenter = new Paint();
		mHandPaintSecondsCenter.setAntiAlias(true);
		mHandPaintSecondsCenter.setColor(Color.BLACK);
		mHandPaintSecondsCenter.setStyle(Paint.Style.FILL);

		//HAND SECONDS BACK
		mHandPaintSecondsBack = new Paint();
		mHandPaintSecondsBack.setAntiAlias(true);
		mHandPaintSecondsBack.setShadowLayer(4, 0, 0, Color.BLACK);
		mHandPaintSecondsBack.setColor(mSecondHandColor);
		mHandPaintSecondsBack.setStrokeWidth(8 * mSizeKorr);
		mHandPaintSecondsBack.setStrokeCap(Paint.Cap.ROUND);

		//HAND SECONDS BACK
		mHandPaintSecondsBack1 = new Paint();
		mHandPaintSecondsBack1.setAntiAlias(true);
		mHandPaintSecondsBack1.setColor(mSecondHandColor);
		mHandPaintSecondsBack1.setStrokeWidth(4 * mSizeKorr);

		//Line Minutes Limit
		mHandPaintEintLines = new Paint();
		mHandPaintEintLines.setAntiAlias(true);
		mHandPaintEintLines.setColor(mFaceColor);
		mHandPaintEintLines.setStrokeWidth(5 * mSizeKorr);
		mHandPaintEintLines.setStrokeCap(Paint.Cap.SQUARE);


		//Line Center
		mCenterLinePaint = new Paint();
		mCenterLinePaint.setAntiAlias(true);
		mCenterLinePaint.setColor(Color.BLACK);
		mCenterLinePaint.setShadowLayer(12, 0, 0, Color.WHITE);
		mCenterLinePaint.setStrokeWidth(2 * mSizeKorr);
		mCenterLinePaint.setStyle(Paint.Style.STROKE);


		//S LINE
		mHandPaintEintS = new Paint();
		mHandPaintEintS.setAntiAlias(true);
		// Quarter-hour separator lines use the face color at half brightness.
		mHandPaintEintS.setColor(darkenColor(mFaceColor, 0.5f));
		mHandPaintEintS.setStrokeWidth(3 * mSizeKorr);
		mHandPaintEintS.setStrokeCap(Paint.Cap.SQUARE);
	}


	// MAIN METHOD
	private void drawFace(final Canvas canvas) {

		final float faceRadius = mHalfWidth * 1.0f;
		final float handsRadius = mHalfWidth * 0.88f;

		// Save and restore wrap the translate and scale below, so every call starts from screen
		// coordinates.
		canvas.save();

		if (mBackgroundImage == null)
			Toast.makeText(getApplicationContext(), getString(R.string.txt_no_bkgrdimage), Toast.LENGTH_SHORT).show();
		else
			canvas.drawBitmap(mBackgroundImage, 0, 0, null);

		if (mIsCenterLine) canvas.drawLine(mWidth / 2.0f, 0, mWidth / 2.0f, mHeight, mCenterLinePaint);

		// Everything after this is drawn relative to the clock center, in units of mHalfWidth.
		canvas.translate(mClockPosX, mClockPosY);

		// Scales around the clock center; a size of 90 draws a radius of 600 as 540 px.
		canvas.scale((mClockSize / 100f), (mClockSize / 100f));
		canvas.drawCircle(0, 0, faceRadius, mBackgroundPaint);




		// HOUR 12 OBEN

		// POSITION DES TEXTES
		float fontHeight = 0.78f * mHalfWidth;
		float width0 = mTextPaintNumbers.measureText("12");


		// An angle of 2π gives sin 0 and cos 1, so "12" is centered horizontally with its baseline
		// 0.78 × mHalfWidth above the center, for example 468 px at 600.
		double angle = Math.PI * 12 / 6.0f;
		float xPos = (0 - (width0 / 2.0f)) + ((float) Math.sin(angle) * fontHeight);
		float yPos = -(float) (Math.cos(angle) * fontHeight);

		canvas.drawText("12", xPos, yPos, mTextPaintNumbers);

		//SHOW EINTEILUNG
		fontHeight = 0.82f * mHalfWidth;
		float s2Height = 1.0f * mHalfWidth;

		for (int i = 0; i < 12; i++) {

			angle = Math.PI * i / 6.0f;

			xPos = ((float) Math.sin(angle) * fontHeight);
			yPos = -(float) (Math.cos(angle) * fontHeight);

			float s2xPos = ((float) Math.sin(angle) * s2Height);
			float s2yPos = -(float) (Math.cos(angle) * s2Height);

			// Skips i = 0, 3, 6 and 9, so eight ticks are drawn from 0.82 to 1.0 of the radius; i
			// = 1 runs from (246, -426) to (300, -520) when mHalfWidth is 600.
			if (i == 1 || i == 2 || i == 4 || i == 5 || i == 7 || i == 8 || i == 10 || i == 11)
				canvas.drawLine(xPos, yPos, s2xPos, s2yPos, mHandPaintEintLines);
		}

		// DISPLAY CALENDER NORMAL
		drawBattery1();
		// The helpers draw into the same translated and scaled canvas, so their coordinates are
		// relative to the clock center as well.
		drawDate1();
		drawSecondTimeWeather1();
		showHour1();
		showMinutes1();

		//SEKUNDEN ZEIGER SCHRITTE
		angle = Math.PI * 0.0f / 30.0f;

		// Angle 0 points the second hand straight up at 0.88 of the radius; the hands are drawn in
		// a fixed pose, not from the current time.
		xPos = ((float) Math.sin(angle) * handsRadius);
		yPos = -(float) (Math.cos(angle) * handsRadius);

		canvas.drawLine(0, 0, xPos, yPos, mHandPaintSeconds);
		// The counterweight runs from a third to a sixth of the hand length below the center, for
		// example y 176 to 88 at radius 528, and a thinner segment joins it to the center.
		canvas.drawLine(-xPos / 3f, -yPos / 3f, -xPos / 6f, -yPos / 6, mHandPaintSecondsBack);

		canvas.drawLine(-xPos / 6f, -yPos / 6, 0, 0, mHandPaintSecondsBack1);

		canvas.drawCircle(0, 0, 10 * mSizeKorr, mHandPaintSeconds);
		canvas.drawCircle(0, 0, 4 * mSizeKorr, mHandPaintSecondsCenter);

		// OUTHER FACE
		canvas.drawCircle(0, 0, RahmenRadius, mHandPaintOutherFrame);


		// Restores the untransformed canvas for the next frame.
		canvas.restore();
	}


	// DRAW DATE1 ---------------------------------------------------------------------------

	private void drawDate1() {

		// Weekday goes left of center just below the horizontal line; month and day sit above it,
		// and the week number and year on the right.
		String mMytxt = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		float mTextWidth = mTextPaintSmall.measureText(mMytxt.toUpperCase());
		canvas.drawText(mMytxt.toUpperCase(), (-mHalfWidth * 0.5f) - (mTextWidth / 2.0f), mHalfWidth * 0.11f, mTextPaintSmall);

		mMytxt = mCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " \u00A6 " + mCalendar.get(Calendar.DATE);

		mTextWidth = mTextPaintSmall.measureText(mMytxt.toUpperCase());
		float mHoch = mTextPaintSmall.getTextSize();
		canvas.drawText(mMytxt.toUpperCase(), (-mHalfWidth * 0.5f) - (mTextWidth / 2.0f), -mHalfWidth * 0.1f + (mHoch / 2.0f), mTextPaintSmall);

		mMytxt = "w" + mCalendar.get(Calendar.WEEK_OF_YEAR) + " \u00A6 " + mCalendar.get(Calendar.YEAR);
		mTextWidth = mTextPaintSmall.measureText(mMytxt);
		mHoch = mTextPaintSmall.getTextSize();
		canvas.drawText(mMytxt, (mHalfWidth * 0.5f) - (mTextWidth / 2.0f), -mHalfWidth * 0.1f + (mHoch / 2.0f), mTextPaintSmall);

		// Horizontal separators from 0.15 to 0.96 of the radius on each side leave a gap around
		// the center.
		canvas.drawLine(0.96f * mHalfWidth, 0, 0.15f * mHalfWidth, 0, mHandPaintEintS);
		canvas.drawLine(-0.96f * mHalfWidth, 0, -0.15f * mHalfWidth, 0, mHandPaintEintS);

	}

	// DRAW BATT  1 ---------------------------------------------------------------------------

	private void drawBattery1() {
		//BATTERY CHARGE

		// BATT SYMBOL
		final Drawable myBatt = ContextCompat.getDrawable(this, R.drawable.batt);

		int left = (int) (0.57f * mHalfWidth);

		int top = (int) (0.045f * mHalfWidth);
		int right = (int) (0.72f * mHalfWidth);
		int bottom = (int) (0.115f * mHalfWidth);

		myBatt.setBounds(left, top, right, bottom);
		// MULTIPLY tints the battery icon with the face color.
		myBatt.setColorFilter(mFaceColor, PorterDuff.Mode.MULTIPLY);
		myBatt.draw(canvas);

		//BATTERY TEXT
		String mBattText = "100%";
		// The percentage is a fixed text, not a battery reading.
		canvas.drawText(mBattText, 0.30f * mHalfWidth, 0.11f * mHalfWidth, mTextPaintSmall);
		//------------------------------------------------------------------

	}

	// DRAW STD  1 ---------------------------------------------------------------------------

	private void showHour1() {
		//HOUR
		float hrRadius = 0.03f * mHalfWidth;
		float hrHeight = 0.5f * mHalfWidth;

		// Angles are fixed radian constants, so the hour hand is drawn in one fixed pose. The tip
		// lies at 1.14 × length at 5.7 rad, flanked by full-length points 0.05 rad to either side.
		pathHrOuter.reset();
		pathHrOuter.moveTo(hrRadius * (float) Math.cos(25.7f), hrRadius * (float) Math.sin(25.7f));  // SMALL
		pathHrOuter.lineTo(hrHeight * (float) Math.cos(5.75), hrHeight * (float) Math.sin(5.75)); // OUT
		pathHrOuter.lineTo(1.140f * hrHeight * (float) Math.cos(5.7f), 1.140f * hrHeight * (float) Math.sin(5.7f)); // MITTE
		pathHrOuter.lineTo(hrHeight * (float) Math.cos(5.65f), hrHeight * (float) Math.sin(5.65f)); // OUT
		pathHrOuter.lineTo(hrRadius * (float) Math.cos(-14.3f), hrRadius * (float) Math.sin(-14.3f)); // SMALL

		canvas.drawPath(pathHrOuter, mHandPaintHr);
	}

	// DRAW MINUTES1 ---------------------------------------------------------------------------

	private void showMinutes1() {

		float minRadius = 0.03f * mHalfWidth;
		float minHeight = 0.78f * mHalfWidth;

		pathMinOuter.reset();
		pathMinOuter.moveTo(minRadius * (float) Math.cos(67.8f), minRadius * (float) Math.sin(67.8f)); // SMALL
		pathMinOuter.lineTo(minHeight * (float) Math.cos(47.83f), minHeight * (float) Math.sin(47.83f)); // OUT
		// Same shape as the hour hand but longer: the tip is at 47.80 rad with points 0.03 rad to
		// each side.
		pathMinOuter.lineTo(1.140f * minHeight * (float) Math.cos(47.80f), 1.140f * minHeight * (float) Math.sin(47.80f)); // MITTE
		pathMinOuter.lineTo(minHeight * (float) Math.cos(47.77f), minHeight * (float) Math.sin(47.77f)); // OUT
		pathMinOuter.lineTo(minRadius * (float) Math.cos(27.80f), minRadius * (float) Math.sin(27.80f)); // SMALL

		canvas.drawPath(pathMinOuter, mHandPaintMin);
	}

	// DRAW SECOND TIME

	private void drawSecondTimeWeather1() {
		// With no zone chosen, two centered prompt lines replace the second-time and weather
		// block.
		if (mCitySecond.isEmpty()) {
			//READY TO CHANGE
			String mText = getString(R.string.txt_add_city);
			float mTextWidth = (mTextPaintCityName.measureText(mText)) / 2.0f;
			canvas.drawText(mText.toUpperCase(), -mTextWidth, (mHalfWidth * 0.50f), mTextPaintCityName);

			mText = getString(R.string.txt_clock_info);
			mTextWidth = (mTextPaintCityName.measureText(mText)) / 2.0f;
			canvas.drawText(mText.toUpperCase(), -mTextWidth, (mHalfWidth * 0.60f), mTextPaintCityName);

		} else {

			// mSecondMinute is only updated further down this method, so a changed minute triggers
			// the fetch on the following draw.
			if (!mMinuteAkt.equals(mSecondMinute)) {
				mMinuteAkt = mSecondMinute;
				getForecast();
			}

			// The no-signal icon is shown until a fetch succeeds.
			if (mWeatherDrawable == null) {
				mWeatherDrawable = ContextCompat.getDrawable(this, R.drawable.ic_no_signal);
			}

			// CITY
			float mTextWidth = (mTextPaintCityName.measureText(mCity.toUpperCase())) / 2.0f;
			canvas.drawText(mCity.toUpperCase(), -mTextWidth, (-mHalfWidth * 0.48f), mTextPaintCityName);

			// CLOCK INFO
			String mText = (getString(R.string.txt_clock_info));
			mTextWidth = (mTextPaintTiny.measureText(mText) / 2.0f);
			canvas.drawText(mText, -mTextWidth, (-mHalfWidth * 0.40f), mTextPaintTiny);

			// WEATHERTEMP
			canvas.drawText(mWeatherTemp, 0.060f * mHalfWidth, 0.62f * mHalfWidth, mTextPaintTemp);

			//WEATHERICON
			mWeatherDrawable.setBounds((int) (-0.33f * mHalfWidth), (int) (0.400f * mHalfWidth), (int) (-0.030f * mHalfWidth), (int) (0.700f * mHalfWidth));
			mWeatherDrawable.draw(canvas);

			//----------------- SECOND TIME  -------------------------------------------

			Date mCurrentTime = new Date();
			// Hours and minutes are formatted in the chosen zone; an ID that TimeZone does not
			// know falls back to GMT.
			SimpleDateFormat mHourText = new SimpleDateFormat("HH");
			mHourText.setTimeZone(TimeZone.getTimeZone(mCitySecond));
			String mHoures = mHourText.format(mCurrentTime);

			SimpleDateFormat mMinuteText = new SimpleDateFormat("mm");
			mMinuteText.setTimeZone(TimeZone.getTimeZone(mCitySecond));
			String mMinutes = mMinuteText.format(mCurrentTime);

			// Example: "15" and "07" in 12-hour mode give "03:07" with a PM label; in 24-hour mode
			// the formatted strings are used directly.
			if (!mIs24h) {
				Convert24To12System(Integer.parseInt(mHoures), Integer.parseInt(mMinutes));
				String mAMPM = mAMPMtext.toUpperCase();
				canvas.drawText(mAMPM, 0.240f * mHalfWidth, 0.8f * mHalfWidth, mTextPaintAMPM);
			} else {
				mSecondHour = mHoures;
				mSecondMinute = mMinutes;
			}

			String mAllTimeText = mSecondHour + ":" + mSecondMinute;

			float mTimeWidth = mTextPaintSecondTime.measureText(mAllTimeText);
			canvas.drawText(mAllTimeText, (-(mTimeWidth / 2.0f)), (mHalfWidth * 0.88f), mTextPaintSecondTime);
		}
	}


}

/*
 * Tests MainActivity through its controls, the way a user drives them. The tests cover the preview
 * after start, the size buttons and dragging, the popup menu's colour, picture, scroll and donate
 * items, the reuse dialog, and OK's hand-off to the system's live wallpaper chooser. Each test
 * prepares preferences and app files through Host before calling start(). It then checks the
 * preview's drawing description, the texts on the preview canvas, the saved preferences and files,
 * and the activities or permission requests the activity started. The SystemWallpaper shadow makes
 * WallpaperManager hand back the bitmap a test sets, so the system wallpaper can serve as a
 * picture source.
 */
package com.solvovan.liveboss;

import static com.solvovan.liveboss.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The shadow applies to every test here; only the reuse test sets a wallpaper bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.SystemWallpaper.class)
public class MainActivityTest {

   /** The host's system wallpaper: the bitmap that was set, as WallpaperManager.getDrawable. */
   @Implements(WallpaperManager.class)
   public static class SystemWallpaper extends ShadowWallpaperManager {
      @Implementation
      protected Drawable getDrawable() {
         // This is the bitmap that setBitmap stored; with nothing set, getDrawable returns null
         // instead of a default drawable.
         Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
         return bitmap == null ? null : new BitmapDrawable(context().getResources(), bitmap);
      }
   }

   @Test
   public void startDrawsTheFaceOverTheDefaultBackgroundAndAsksForThePermission() throws Exception {
      MainActivity activity = start();
      // With no permission stored, start draws the default background.
      assertTrue(preview(activity).contains("drawable/default_back"));
      Calendar now = Calendar.getInstance();
      List<ShadowCanvas.TextHistoryEvent> texts = previewTexts(activity);
      assertTrue(drawn(texts, "12"));
      // The level reads 100% although this test sent no battery broadcast.
      assertTrue(drawn(texts, "100%"));
      assertTrue(drawn(texts, "w" + now.get(Calendar.WEEK_OF_YEAR) + " \u00a6 " + now.get(Calendar.YEAR)));
      assertTrue(drawn(texts, now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase()));

      // The latest dialog is the permission explanation that start shows.
      Dialog info = dialog();
      assertEquals(activity.getString(R.string.txt_need_permission), message(info));
      click(info, DialogInterface.BUTTON_POSITIVE);
      // Pressing OK on it requests READ_EXTERNAL_STORAGE and nothing else.
      assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

      // The picture is written before the grant is reported, so the reload after the grant finds
      // it.
      picture(photo(), Color.GREEN, 100, 200);
      // The result is handed to the activity directly rather than through a system permission
      // screen.
      activity.onRequestPermissionsResult(55, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
      assertTrue(preview(activity).contains(photo().getName()));
   }

   @Test
   public void sizeButtonsAndDragPlaceTheClockAndOkSavesThem() {
      MainActivity activity = start();
      activity.findViewById(R.id.btn_plus).performClick();
      activity.findViewById(R.id.btn_plus).performClick();
      // Two pluses and a minus take the size to 92, which is drawn as scale 0.92 and saved below.
      activity.findViewById(R.id.btn_minus).performClick();
      // A move event alone, with no down before it, places the clock at the touch point (100,
      // 200).
      activity.findViewById(R.id.imageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
      assertTrue(preview(activity).contains("batt with PorterDuffColorFilter at (100,200) scaled by (0.92,0.92)"));

      // The centre line pins the clock to the horizontal centre, also while dragging.
      activity.findViewById(R.id.btn_center).performClick();
      activity.findViewById(R.id.imageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 300, 0));
      // x is WIDTH / 2 = 160 although the touch was at 50; y follows the touch to 300.
      assertTrue(preview(activity).contains("batt with PorterDuffColorFilter at (" + WIDTH / 2 + ",300) scaled by (0.92,0.92)"));

      activity.findViewById(R.id.btn_ok).performClick();
      assertEquals(92f, prefs().getFloat("prefClockSize", 0), 0);
      // The 0.5 tolerance allows for rounding of the pixel positions.
      assertEquals(WIDTH / 2f, prefs().getFloat("prefClockPosX", 0), 0.5);
      assertEquals(300f, prefs().getFloat("prefClockPosY", 0), 0.5);
   }

   @Test
   public void colourItemsPickAColourAndDefaultRestoresTheResourceColours() throws Exception {
      MainActivity activity = start();
      int faceColor = activity.getColor(R.color.face_color);
      menu(activity, R.id.popup_face_col);
      List<SeekBar> sliders = views(dialog().getWindow().getDecorView(), SeekBar.class);
      // The dialog's second slider starts at face_color's red component, which shows that it is
      // the red channel.
      assertEquals(Color.red(faceColor), sliders.get(1).getProgress());
      sliders.get(1).setProgress(0);
      click(dialog(), DialogInterface.BUTTON_POSITIVE);
      // Setting the red slider to 0 gives the same colour with its red byte cleared.
      int picked = faceColor & 0xFF00FFFF;
      // The preview canvas keeps the texts of every redraw, so it is the last "12" that shows the
      // new colour.
      assertEquals(picked, lastNumeralColor(activity));

      activity.findViewById(R.id.btn_ok).performClick();
      assertEquals(picked, prefs().getInt("prefFaceColor", 0));

      // A fresh start loads the saved colour; the default item then brings face_color back to the
      // preview.
      activity = start();
      menu(activity, R.id.popup_default);
      assertEquals(faceColor, lastNumeralColor(activity));
   }

   private static int lastNumeralColor(MainActivity activity) throws ReflectiveOperationException {
      List<ShadowCanvas.TextHistoryEvent> texts = previewTexts(activity);
      // reduce keeps the last match; get() throws when no "12" was drawn.
      return texts.stream().filter(event -> event.text.equals("12")).reduce((first, last) -> last).get().paint.getColor();
   }

   @Test
   public void wallpaperItemCropsAPhotoThatIsScaledToTheScreenHeightAndSaved() throws Exception {
      MainActivity activity = start();
      menu(activity, R.id.popup_wallpaper);
      // Without the permission, the item starts only the permission request: that is the first
      // started activity, nothing follows it, and no crop screen opens.
      assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
      assertNull(shadowOf(activity).getNextStartedActivity());
      assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

      allowPhotos();
      // The activity is restarted after allowPhotos so that it reads the stored permission at
      // start.
      activity = start();
      menu(activity, R.id.popup_wallpaper);
      // The crop screen is started for a result, which receiveResult answers below.
      Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
      assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
      File cropped = picture(new File(activity.getCacheDir(), "cropped.jpg"), Color.BLUE, 100, 50);
      // The crop result points at a 100×50 file.
      shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            new CropImage.ActivityResult(null, Uri.fromFile(cropped), null, new float[0], null, 0, null, 1)));

      // Scaled to the screen height with its aspect kept, 100×50 becomes 940×470.
      assertEquals(HEIGHT, BitmapFactory.decodeFile(photo().getPath()).getHeight());
      // The preview shows the cropped file itself rather than the saved background.
      assertTrue(preview(activity).contains(cropped.getName()));
   }

   @Test
   public void galleryItemSavesThePickedPictureAndThePreviewShowsIt() throws Exception {
      allowPhotos();
      MainActivity activity = start();
      menu(activity, R.id.popup_pixxbck);
      Intent galleryIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
      // GalleryActivity, built with the intent MainActivity started, launches the content picker
      // at once in its first onCreate.
      GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
      Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
      // The 50×100 pick is saved as 235×470 after scaling to height 470.
      File picked = picture(new File(activity.getCacheDir(), "picked.jpg"), Color.RED, 50, 100);
      shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
      gallery.findViewById(R.id.gallery_ok).performClick();

      assertTrue(gallery.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
      assertEquals(HEIGHT, BitmapFactory.decodeFile(photo().getPath()).getHeight());
      // Before the result reaches MainActivity, its preview still lacks the saved background, even
      // though the file is already written.
      assertFalse(preview(activity).contains(photo().getName()));
      // Hands GalleryActivity's own result intent back to MainActivity, which then shows the saved
      // background.
      shadowOf(activity).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
      assertTrue(preview(activity).contains(photo().getName()));
   }

   @Test
   public void reuseDialogNoLoadsTheSystemWallpaperInstead() throws Exception {
      picture(photo(), Color.GREEN, 100, 200);
      allowPhotos();
      Bitmap system = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
      // A saved photo plus a 40×20 system wallpaper; with a saved picture present, start asks
      // whether to reuse it.
      WallpaperManager.getInstance(context()).setBitmap(system);
      MainActivity activity = start();
      Dialog reuse = dialog();
      assertEquals(activity.getString(R.string.txt_reuse_old_back), message(reuse));
      // Answering No loads the system wallpaper instead and saves it as the background.
      click(reuse, DialogInterface.BUTTON_NEGATIVE);

      Bitmap saved = BitmapFactory.decodeFile(photo().getPath());
      // 40×20 scaled to height 470 gives width 940, which is HEIGHT * 2.
      assertEquals(HEIGHT * 2, saved.getWidth());
   }

   @Test
   public void scrollItemsComeWithWorkingOffsetsAndNeedAWidePicture() throws Exception {
      MainActivity activity = start();
      // Without working offsets both scroll items are absent; each menu() call opens a new popup.
      assertNull(menu(activity).findItem(R.id.popup_scroll_wallpaper));
      assertNull(menu(activity).findItem(R.id.popup_scroll_clock));

      prefs().edit().putBoolean("prefOffsetsChangedWorking", true).commit();
      activity = start();
      menu(activity, R.id.popup_scroll_wallpaper);
      // With no wide picture saved, the scroll item shows txt_back_not_scroll and stays unchecked.
      assertEquals(activity.getString(R.string.txt_back_not_scroll), message(dialog()));
      assertFalse(menu(activity).findItem(R.id.popup_scroll_wallpaper).isChecked());

      // A picture three screens wide (960×470) is wide enough, and the next start reads it.
      picture(photo(), Color.GREEN, WIDTH * 3, HEIGHT);
      activity = start();
      menu(activity, R.id.popup_scroll_wallpaper);
      menu(activity, R.id.popup_scroll_clock);
      // Both items are turned on, then OK stores them.
      activity.findViewById(R.id.btn_ok).performClick();
      assertTrue(prefs().getBoolean("prefScrollBack", false));
      assertTrue(prefs().getBoolean("prefScrollClock", false));
   }

   @Test
   public void okOpensTheLiveWallpaperChooserUnlessBossWallpaperIsActive() throws Exception {
      allowPhotos();
      MainActivity activity = start();
      // While BossWallpaper is not the current live wallpaper, OK starts the chooser with
      // BossWallpaper preselected and finishes the activity.
      activity.findViewById(R.id.btn_ok).performClick();
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
      assertEquals(new ComponentName(context(), BossWallpaper.class), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
      assertTrue(activity.isFinishing());

      // The permission is granted so that the next call can make BossWallpaper the current live
      // wallpaper.
      shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
      WallpaperManager.getInstance(context()).setWallpaperComponent(new ComponentName(context(), BossWallpaper.class));
      activity = start();
      activity.findViewById(R.id.btn_ok).performClick();
      // After that, OK starts nothing and only finishes the activity.
      assertNull(shadowOf(activity).getNextStartedActivity());
      assertTrue(activity.isFinishing());
   }

   @Test
   public void donateEndsUnpaidAndOnlyAReportedPurchaseRemovesTheBanner() {
      // A MainActivity of an earlier test may have left the app's billing object behind.
      MyBillingService.getInstance(context()).destroy();
      MainActivity activity = start();
      // Unpaid, the ad container holds an AdView as its first child.
      assertTrue(((FrameLayout) activity.findViewById(R.id.adView_container)).getChildAt(0) instanceof AdView);
      menu(activity, R.id.popup_donate);
      // The donate item shows BillingFragment under the tag billing; its button asks the store,
      // which answers with a non-OK code here, so buyDonation shows the unavailable toast.
      activity.getSupportFragmentManager().findFragmentByTag("billing").requireView().findViewById(R.id.btn_donate).performClick();
      assertEquals(activity.getString(R.string.txt_donate_unavailable), ShadowToast.getTextOfLatestToast());
      // A launch that failed stores nothing.
      assertFalse(prefs().getBoolean("prefIsDonate", false));

      // The purchase reaches onPurchasesUpdated, and the assertion right after shows that
      // prefIsDonate is stored before the call returns.
      BillingClient.reportPurchaseForTest(MyBillingService.DONATION);
      assertTrue(prefs().getBoolean("prefIsDonate", false));
      activity = start();
      // A later start reads prefIsDonate: the ad container is empty and the donate item is gone.
      assertEquals(0, ((FrameLayout) activity.findViewById(R.id.adView_container)).getChildCount());
      assertNull(menu(activity).findItem(R.id.popup_donate));
   }
}

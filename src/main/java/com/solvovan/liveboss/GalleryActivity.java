package com.solvovan.liveboss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user pick a picture with the system's image picker and shows it. OK saves it, scaled to
 * the screen height, as the background (imageDir/background.jpg) and finishes with result
 * "ok_clicked"; Back or a cancelled pick finishes with RESULT_CANCELED.
 */
public class GalleryActivity extends AppCompatActivity {
   private Bitmap mPicture;
   private ImageView mIvPicture;

   private final ActivityResultLauncher<String> pickPicture = registerForActivityResult(
         new ActivityResultContracts.GetContent(), this::showPicture);

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_gallery);
      mIvPicture = findViewById(R.id.gallery_picture);
      findViewById(R.id.gallery_ok).setOnClickListener(v -> savePicture());
      if (savedInstanceState == null) {
         pickPicture.launch("image/*");
      }
   }

   private void showPicture(Uri uri) {
      try {
         if (uri != null) {
            mPicture = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            mIvPicture.setImageBitmap(mPicture);
            return;
         }
      } catch (IOException e) {
         Log.e("GalleryActivity", "Picture not readable: " + uri, e);
      }
      finish();
   }

   private void savePicture() {
      if (mPicture == null) {
         return;
      }
      // Scaled to the height that MainActivity scales its backgrounds to: navigation bar included.
      int height = getResources().getDisplayMetrics().heightPixels + Math.max(0, Utils.getNavigationBarSize(this).y);
      File photo = new File(getApplicationContext().getDir("imageDir", Context.MODE_PRIVATE), "background.jpg");
      try (FileOutputStream out = new FileOutputStream(photo)) {
         Utils.scaleImageKeepAspectRatio(mPicture, height).compress(Bitmap.CompressFormat.JPEG, 100, out);
      } catch (IOException e) {
         Log.e("GalleryActivity", "Background not saved", e);
         return;
      }
      setResult(RESULT_OK, new Intent().putExtra("result", "ok_clicked"));
      finish();
   }
}

/*
 * Stand-in for Google Mobile Ads' banner view: ad services are not rebuilt here. It is an empty
 * view of the banner's size; loading, pausing, resuming and destroying do no ad work.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
   private AdSize adSize;

   public AdView(Context context) {
      super(context);
   }

   public void setAdUnitId(String adUnitId) {
   }

   public void setAdSize(AdSize adSize) {
      this.adSize = adSize;
      requestLayout();
   }

   public void loadAd(AdRequest adRequest) {
   }

   public void resume() {
   }

   public void pause() {
   }

   public void destroy() {
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      float density = getResources().getDisplayMetrics().density;
      setMeasuredDimension(adSize == null ? 0 : Math.round(adSize.getWidth() * density), adSize == null ? 0 : Math.round(adSize.getHeight() * density));
   }
}

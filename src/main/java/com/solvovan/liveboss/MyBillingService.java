package com.solvovan.liveboss;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The app's one billing object. It connects to the store and offers the donation; once the store
 * reports the donation bought, it stores prefIsDonate, which MainActivity reads at start.
 */
public class MyBillingService implements PurchasesUpdatedListener {
   static final String DONATION = "donation";

   private static MyBillingService instance;
   private final Context context;
   private final BillingClient billingClient;

   private MyBillingService(Context context) {
      this.context = context;
      billingClient = BillingClient.newBuilder(context).setListener(this).build();
      billingClient.startConnection();
   }

   public static synchronized MyBillingService getInstance(Context context) {
      if (instance == null) {
         instance = new MyBillingService(context.getApplicationContext());
      }
      return instance;
   }

   /** Starts the purchase of the donation; a store that can't sell it is told as a toast. */
   public void buyDonation(Activity activity) {
      BillingResult result = billingClient.launchBillingFlow(activity, DONATION);
      if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
         Toast.makeText(context, R.string.txt_donate_unavailable, Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
         return;
      }
      for (Purchase purchase : purchases) {
         if (purchase.getProducts().contains(DONATION)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefIsDonate", true).apply();
            Toast.makeText(context, R.string.txt_donate_thanks, Toast.LENGTH_SHORT).show();
         }
      }
   }

   /** Ends the store connection; the next getInstance connects anew. */
   public void destroy() {
      billingClient.endConnection();
      instance = null;
   }
}

/*
 * Stand-in for Google Play Billing: billing services are not rebuilt here. It keeps the store
 * connection and answers unpaid: no product is available to buy. Only a test's own call to
 * reportPurchaseForTest makes it report a purchase to the connected clients.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

   public static class BillingResponseCode {
      public static final int SERVICE_DISCONNECTED = -1;
      public static final int OK = 0;
      public static final int ITEM_UNAVAILABLE = 4;
   }

   private static final List<BillingClient> connected = new CopyOnWriteArrayList<>();
   private final PurchasesUpdatedListener listener;

   private BillingClient(PurchasesUpdatedListener listener) {
      this.listener = listener;
   }

   public static Builder newBuilder(Context context) {
      return new Builder();
   }

   public void startConnection() {
      if (!connected.contains(this)) {
         connected.add(this);
      }
   }

   public void endConnection() {
      connected.remove(this);
   }

   /** The store has nothing for sale here: the flow never starts. */
   public BillingResult launchBillingFlow(Activity activity, String productId) {
      return new BillingResult(connected.contains(this) ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.SERVICE_DISCONNECTED);
   }

   /** For tests only: the store reports the product bought to every connected client. */
   public static void reportPurchaseForTest(String productId) {
      for (BillingClient client : connected) {
         client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(new Purchase(productId)));
      }
   }

   public static class Builder {
      private PurchasesUpdatedListener listener;

      public Builder setListener(PurchasesUpdatedListener listener) {
         this.listener = listener;
         return this;
      }

      public BillingClient build() {
         return new BillingClient(listener);
      }
   }
}

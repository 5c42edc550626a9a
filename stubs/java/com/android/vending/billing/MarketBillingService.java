package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the market's in-app billing service on the device (the store app that takes the
 * player's money), which cannot be had here. It answers unpaid: billing is not supported, so no
 * purchase request is taken. Only a test's own call to setAnswer makes it take requests, and it
 * then answers each one on the main thread as told.
 */
public class MarketBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;

    /** Told the outcome of a purchase request. */
    public interface PurchaseObserver {
        /** The market charged the player; signedData and signature are its receipt. */
        void onPurchased(String productId, String signedData, String signature);

        /** No purchase: RESULT_USER_CANCELED or RESULT_ERROR. */
        void onPurchaseFailed(String productId, int responseCode);
    }

    private static boolean billingSupported = false;
    private static int purchaseAnswer = RESULT_ERROR;

    /** For tests: whether billing is supported, and how every purchase request is answered. */
    public static void setAnswer(boolean supported, int answer) {
        billingSupported = supported;
        purchaseAnswer = answer;
    }

    /** Binds to the service for the given context. */
    public MarketBillingService(Context context) {
    }

    public boolean isBillingSupported() {
        return billingSupported;
    }

    /** False when the request is not taken; otherwise the observer hears the outcome later. */
    public boolean requestPurchase(final String productId, final int quantity, final PurchaseObserver observer) {
        if (!billingSupported) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (purchaseAnswer == RESULT_OK) {
                    observer.onPurchased(productId, "{\"productId\":\"" + productId + "\",\"quantity\":" + quantity + "}", "");
                } else {
                    observer.onPurchaseFailed(productId, purchaseAnswer);
                }
            }
        });
        return true;
    }

    /** Unbinds from the service. */
    public void close() {
    }
}

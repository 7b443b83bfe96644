// Stand-in for Play Billing's BillingClient (not served by any registry here): connects at once
// and always answers "unpaid": a purchase query finds no purchases, ever. The store lists each product
// asked about, with one offer; a purchase flow shows the product on a plain sheet that takes no
// payment, and closing it ends the purchase as cancelled, with no purchase. Answers come on the main
// thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final int OK = 0;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int USER_CANCELED = 1;

    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(OK));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // No purchase is ever found: the answer is always "unpaid".
        new Handler(Looper.getMainLooper()).post(() -> responseListener.onQueryPurchasesResponse(
                new BillingResult(connected ? OK : SERVICE_DISCONNECTED), new ArrayList<>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onProductDetailsResponse(
                new BillingResult(connected ? OK : SERVICE_DISCONNECTED), connected ? details : new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(SERVICE_DISCONNECTED);
        }
        new AlertDialog.Builder(activity).setTitle(params.productDetails.productId)
                .setMessage("No payment can be made here.").setNegativeButton("Cancel", null)
                .setOnDismissListener(dialog -> purchasesListener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null))
                .show();
        return new BillingResult(OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A purchases listener and pending purchases are required.");
            }
            return new BillingClient(listener);
        }
    }
}

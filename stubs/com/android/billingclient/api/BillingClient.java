// Stand-in for Play Billing's BillingClient (not served by any registry here): connects at once
// and always answers "unpaid": a purchase query finds no purchases, ever. Answers come on the main
// thread.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {
    private static final int OK = 0;
    private static final int SERVICE_DISCONNECTED = -1;

    private boolean connected;

    private BillingClient() {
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
            return new BillingClient();
        }
    }
}

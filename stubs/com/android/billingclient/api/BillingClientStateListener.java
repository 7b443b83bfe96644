// Stand-in for Play Billing's BillingClientStateListener (not served by any registry here): the
// answer to BillingClient.startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

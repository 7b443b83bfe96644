// Stand-in for Play Billing's ProductDetails (not served by any registry here): a product as the
// store lists it; a subscription has one offer, whose token a purchase flow names.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!productType.equals("subs")) {
            return null;
        }
        List<SubscriptionOfferDetails> offers = new ArrayList<>();
        offers.add(new SubscriptionOfferDetails(productId + ":base"));
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}

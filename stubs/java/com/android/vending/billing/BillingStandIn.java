package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase is
 * answered unpaid; only a test's own call to markPaid makes a product answer paid.
 */
public class BillingStandIn {

    private final Set<String> paidProducts = new HashSet<>();

    /** Test hook: the next purchases of this product answer paid. */
    public void markPaid(String productId) {
        paidProducts.add(productId);
    }

    /** Returns true only when the purchase of productId is paid. */
    public boolean purchase(String productId, String publicKey) {
        return paidProducts.contains(productId);
    }
}

/*
 * Immutable pair of a finished pay's order id and product id, both fixed at construction; either
 * may be null.
 */
package com.bytedance.ttgame.rocketapi.pay;

/** A paid order. */
public class RocketPayResult {
    private final String orderId;
    private final String productId;

    public RocketPayResult(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}

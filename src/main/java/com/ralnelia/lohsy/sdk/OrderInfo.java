package com.ralnelia.lohsy.sdk;

/**
 * <p>결재를 위한 order 정보 객체</p>
 *
 */
public final class OrderInfo {
    /**
     * the order id
     */
    private String orderId;
    /**
     * the app id for payment
     */
    private String appId;
    /**
     * the cp order id
     */
    private String cpOrderId;
    /**
     * the subject
     */
    private String subject;
    /**
     * the body
     */
    private String body;
    /**
     * the price
     */
    private String price;
    /**
     * the game item
     */
    private PTGoods goods;
    /**
     * the notification URL for this order
     */
    private String notifyUrl;
    /**
     * a payment channel
     */
    private String payChannel;
    /**
     * the signature of the order info.
     */
    private String signature;
    /**
     * whether the order has been consumed
     */
    private boolean consumed;

    /**
     * initializes the order info
     *
     * @param orderId    the order id
     * @param appId      the app id for payment
     * @param cpOrderId  the cp order id
     * @param subject    the subject
     * @param body       the body
     * @param price      the item price
     * @param goods      the game item
     * @param notifyUrl  the notification URL for this order
     * @param payChannel a payment channel
     * @param signature  the signature of the order info.
     */
    public OrderInfo(String orderId, String appId, String cpOrderId, String subject, String body, String price, PTGoods goods, String notifyUrl, String payChannel, String signature) {
        this.orderId = orderId;
        this.appId = appId;
        this.cpOrderId = cpOrderId;
        this.subject = subject;
        this.body = body;
        // The price is kept as the string given and is never parsed here.
        this.price = price;
        this.goods = goods;
        this.notifyUrl = notifyUrl;
        this.payChannel = payChannel;
        this.signature = signature;
        // consumed starts false. markConsumed sets it one way only, since no method clears it.
        this.consumed = false;
    }

    /**
     * @param orderId the orderId to set
     */
    public final void setOrderId(String orderId) {
        // orderId is the only field besides consumed that can change after construction.
        this.orderId = orderId;
    }

    /**
     * @return the orderId
     */
    public final String getOrderId() {
        return orderId;
    }

    /**
     * @return the goods
     */
    public final PTGoods getGoods() {
        return goods;
    }

    /**
     * consume the order
     */
    public final void markConsumed() {
        this.consumed = true;
    }

    /**
     * @return the consumed
     */
    public final boolean isConsumed() {
        return consumed;
    }

    /**
     * returns this order as a string: its fields as a URL-encoded query, the goods by identifier
     */
    public final String toQueryString() {
        return "orderId=" + SdkUtil.urlEncode(orderId) + "&appId=" + SdkUtil.urlEncode(appId)
                + "&cpOrderId=" + SdkUtil.urlEncode(cpOrderId) + "&subject=" + SdkUtil.urlEncode(subject)
                + "&body=" + SdkUtil.urlEncode(body) + "&price=" + SdkUtil.urlEncode(price)
                + "&product=" + SdkUtil.urlEncode(null == goods ? null : goods.getIdentifier())
                + "&notifyUrl=" + SdkUtil.urlEncode(notifyUrl) + "&payChannel=" + SdkUtil.urlEncode(payChannel)
                + "&signature=" + SdkUtil.urlEncode(signature) + "&consumed=" + consumed;
    }
}

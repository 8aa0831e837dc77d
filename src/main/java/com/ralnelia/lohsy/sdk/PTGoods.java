/*
 * Immutable product record handed to the game in requestProductsSuccess; the price stays a string
 * exactly as given, and nothing is validated.
 */
package com.ralnelia.lohsy.sdk;

/**
 * A product the game sells: its identifier, title and price.
 */
public class PTGoods {
    private final String identifier;
    private final String title;
    private final String price;

    public PTGoods(String identifier, String title, String price) {
        this.identifier = identifier;
        this.title = title;
        this.price = price;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getTitle() {
        return title;
    }

    public final String getPrice() {
        return price;
    }
}

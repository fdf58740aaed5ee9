/*
 * Two buy modes, Auction House and Orders, each holding a fixed label that displayName returns.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum BuyMode {
    AUCTION_HOUSE("Auction House"),
    ORDERS("Orders");

    private final String displayName;

    BuyMode(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}

/*
 * Record tying an order id to the category to return to, the chosen shop entry and its request
 * timestamp.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record OrderRequest(long id, ShopCategory returnCategory, ShopEntry entry, long requestedAtMillis) {
}

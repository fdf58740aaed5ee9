/*
 * Builds auction search command strings for items and passes explicit commands through unchanged.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

@Environment(EnvType.CLIENT)
public final class ShopCommandBuilder {
    private ShopCommandBuilder() {
    }

    /**
     * Appends " stack" when a one-item stack of the item reports a method_7914 value above 1:
     * searchName "diamond" then gives "ah diamond stack".
     */
    public static String realItem(class_1792 item, String searchName) {
        String command = "ah " + searchName;
        if (new class_1799(item).method_7914() > 1) {
            command += " stack";
        }
        return command;
    }

    public static String explicit(String command) {
        return command;
    }
}

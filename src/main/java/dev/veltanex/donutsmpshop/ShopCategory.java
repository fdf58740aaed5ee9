/*
 * Lists the shop categories, each carrying a menu label, a screen title, an icon item, an enabled
 * flag and an optional external command. The four-argument constructor passes null for the
 * command, so only SHARDS, with "shardshop", has one. Each constant builds its display stack
 * through ShopEntry.displayStack, and a one-line tooltip of its menu name, once when the enum
 * initializes; the accessors hand back those same objects.
 */
package dev.veltanex.donutsmpshop;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public enum ShopCategory {
    /**
     * All five constants pass true for enabled.
     */
    END("End", "SHOP - END", class_1802.field_20399, true),
    NETHER("Nether", "SHOP - NETHER", class_1802.field_8328, true),
    GEAR("Gear", "SHOP - GEAR", class_1802.field_8288, true),
    FOOD("Food", "SHOP - FOOD", class_1802.field_8176, true),
    SHARDS("Shard Shop", "SHOP - SHARDS", class_1802.field_27063, true, "shardshop");

    private final String menuName;
    private final String screenTitle;
    private final class_1792 icon;
    private final boolean enabled;
    private final String externalCommand;
    private final class_1799 stack;
    private final List<class_2561> tooltip;

    ShopCategory(String menuName, String screenTitle, class_1792 icon, boolean enabled) {
        this(menuName, screenTitle, icon, enabled, null);
    }

    ShopCategory(String menuName, String screenTitle, class_1792 icon, boolean enabled, String externalCommand) {
        this.menuName = menuName;
        this.screenTitle = screenTitle;
        this.icon = icon;
        this.enabled = enabled;
        this.externalCommand = externalCommand;
        this.stack = ShopEntry.displayStack(menuName, icon);
        this.tooltip = List.of(
            class_2561.method_43470(menuName).method_27692(class_124.field_1068)
        );
    }

    public String menuName() {
        return menuName;
    }

    public String screenTitle() {
        return screenTitle;
    }

    public class_1792 icon() {
        return icon;
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * Null for every category except SHARDS.
     */
    public String externalCommand() {
        return externalCommand;
    }

    public class_1799 stack() {
        return stack;
    }

    public List<class_2561> tooltip() {
        return tooltip;
    }
}

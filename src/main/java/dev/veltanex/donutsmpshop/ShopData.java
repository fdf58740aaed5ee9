/*
 * Holds the fixed shop catalogue: five main categories in display order and, for four of them, the
 * entries each one shows. Every entry is built once, when the class loads, through helpers that
 * pass either ShopCommandBuilder.realItem, given the icon item and a search name, or
 * ShopCommandBuilder.explicit, given a whole command string. ShopScreen reads the catalogue
 * through mainCategories and entries, and prewarm walks every cached stack, tooltip and list once
 * ahead of use.
 */
package dev.veltanex.donutsmpshop;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class ShopData {
    /**
     * Order-collect amounts passed to ShopEntry: SINGLE for entries such as Shulker Box and Totem
     * of Undying, STACK (64) for every other entry.
     */
    private static final int SINGLE = 1;
    private static final int STACK = 64;

    /**
     * Order here sets placement, because ShopScreen puts index i into MAIN_CATEGORY_SLOTS[i]; the
     * list must not grow past that array's five slots.
     */
    private static final List<ShopCategory> MAIN_CATEGORIES = List.of(
            ShopCategory.END,
            ShopCategory.NETHER,
            ShopCategory.GEAR,
            ShopCategory.FOOD,
            ShopCategory.SHARDS
    );

    /**
     * SHARDS has no key here, so entries(SHARDS) gets the empty default. Map.of rejects duplicate
     * keys, but one item may appear in several lists, as Ender Pearl and Golden Apple do, each
     * listing being its own ShopEntry. Each list holds nine entries, exactly one row in
     * ShopScreen.
     */
    private static final Map<ShopCategory, List<ShopEntry>> ENTRIES = Map.of(
            ShopCategory.END, List.of(
                    explicitEntry("Ender Chest", class_1802.field_8466, "ah ender chest", STACK),
                    realEntry("Ender Pearl", class_1802.field_8634, "ender pearl", STACK),
                    realEntry("End Stone", class_1802.field_20399, "end stone", STACK),
                    realEntry("Dragon Breath", class_1802.field_8613, "dragon breath", STACK),
                    realEntry("End Rod", class_1802.field_8056, "end rod", STACK),
                    realEntry("Chorus Fruit", class_1802.field_8233, "chorus fruit", STACK),
                    realEntry("Popped Chorus Fruit", class_1802.field_8882, "popped chorus fruit", STACK),
                    realEntry("Shulker Shell", class_1802.field_8815, "shulker shell", STACK),
                    realEntry("Shulker Box", class_1802.field_8545, "shulker box", SINGLE)
            ),
            ShopCategory.NETHER, List.of(
                    realEntry("Blaze Rod", class_1802.field_8894, "blaze rod", STACK),
                    realEntry("Nether Wart", class_1802.field_8790, "nether wart", STACK),
                    realEntry("Glowstone Dust", class_1802.field_8601, "glowstone dust", STACK),
                    realEntry("Magma Cream", class_1802.field_8135, "magma cream", STACK),
                    realEntry("Ghast Tear", class_1802.field_8070, "ghast tear", STACK),
                    realEntry("Nether Quartz", class_1802.field_8155, "quartz", STACK),
                    realEntry("Soul Sand", class_1802.field_8067, "soul sand", STACK),
                    realEntry("Magma Block", class_1802.field_8354, "magma block", STACK),
                    realEntry("Crying Obsidian", class_1802.field_22421, "crying obsidian", STACK)
            ),
            ShopCategory.GEAR, List.of(
                    realEntry("End Crystal", class_1802.field_8301, "end crystal", STACK),
                    realEntry("Obsidian", class_1802.field_8281, "obsidian", STACK),
                    realEntry("Respawn Anchor", class_1802.field_23141, "respawn anchor", STACK),
                    realEntry("Glowstone", class_1802.field_8801, "glowstone", STACK),
                    realEntry("Totem of Undying", class_1802.field_8288, "totem", SINGLE),
                    realEntry("Ender Pearl", class_1802.field_8634, "ender pearl", STACK),
                    realEntry("Golden Apple", class_1802.field_8463, "golden apple", STACK),
                    explicitEntry(
                            "Bottle o' Enchanting",
                            class_1802.field_8287,
                            "ah bottle o' enchanting stack",
                            STACK,
                            List.of("bottle o enchanting", "bottle enchanting", "experience bottle", "minecraft:experience_bottle")
                    ),
                    slowFallingArrowEntry()
            ),
            ShopCategory.FOOD, List.of(
                    realEntry("Potato", class_1802.field_8567, "potato", STACK),
                    realEntry("Sweet Berries", class_1802.field_16998, "sweet berries", STACK),
                    realEntry("Melon Slice", class_1802.field_8497, "melon slice", STACK),
                    realEntry("Carrot", class_1802.field_8179, "carrot", STACK),
                    realEntry("Apple", class_1802.field_8279, "apple", STACK),
                    realEntry("Cooked Chicken", class_1802.field_8544, "cooked chicken", STACK),
                    realEntry("Steak", class_1802.field_8176, "steak", STACK),
                    realEntry("Golden Carrot", class_1802.field_8071, "golden carrot", STACK),
                    realEntry("Golden Apple", class_1802.field_8463, "golden apple", STACK)
            )
    );

    private ShopData() {
    }

    public static List<ShopCategory> mainCategories() {
        return MAIN_CATEGORIES;
    }

    /**
     * Returns an empty list for a category with no key, such as SHARDS, so callers can loop
     * without a null check.
     */
    public static List<ShopEntry> entries(ShopCategory category) {
        return ENTRIES.getOrDefault(category, List.of());
    }

    /**
     * Calls each accessor once on every main category and every entry and drops the results; the
     * iteration order of ENTRIES.values() is not fixed but does not matter here, and an item
     * listed under two categories is visited once per listing.
     */
    public static void prewarm() {
        for (ShopCategory category : MAIN_CATEGORIES) {
            category.stack().method_7964();
            category.tooltip().size();
        }
        for (List<ShopEntry> entries : ENTRIES.values()) {
            for (ShopEntry entry : entries) {
                entry.stack().method_7964();
                entry.tooltip().size();
                entry.orderAliases().size();
                entry.stack().method_7914();
                entry.command().length();
            }
        }
    }

    /**
     * The command is derived from the icon item and a lower-case search name; the display name
     * only labels the stack and tooltip.
     */
    private static ShopEntry realEntry(String displayName, class_1792 icon, String searchName, int orderCollectAmount) {
        return new ShopEntry(displayName, icon, ShopCommandBuilder.realItem(icon, searchName), orderCollectAmount);
    }

    /**
     * For entries whose command text is fixed rather than derived from the item; the string goes
     * unchanged to ShopCommandBuilder.explicit.
     */
    private static ShopEntry explicitEntry(String displayName, class_1792 icon, String command, int orderCollectAmount) {
        return new ShopEntry(displayName, icon, ShopCommandBuilder.explicit(command), orderCollectAmount);
    }

    /**
     * Same as the four-argument form plus extra order-matching aliases, which ShopEntry copies
     * into an unmodifiable list.
     */
    private static ShopEntry explicitEntry(
            String displayName,
            class_1792 icon,
            String command,
            int orderCollectAmount,
            List<String> orderAliases
    ) {
        return new ShopEntry(displayName, icon, ShopCommandBuilder.explicit(command), orderCollectAmount, orderAliases);
    }

    /**
     * Builds the icon as a stack and sets a component on it before handing it to the stack-based
     * ShopEntry constructor, because the item-based constructors start from a fresh stack and
     * would lose that component.
     */
    private static ShopEntry slowFallingArrowEntry() {
        class_1799 arrow = new class_1799(class_1802.field_8087);
        arrow.method_57379(class_9334.field_49651, class_1844.field_49274.method_57403(class_1847.field_8974));
        return new ShopEntry(
                "Arrow of Slow Falling",
                arrow,
                ShopCommandBuilder.explicit("ah arrow of slow falling stack"),
                STACK
        );
    }
}

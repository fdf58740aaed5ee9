// Stand-in for Minecraft's Items (class_1802): the items the mod and the server stand-in use, with vanilla ids.
package net.minecraft;

/**
 * Registers each listed item in the item registry when the class loads, keyed by its game id and
 * with the given stack limit.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_20399 = register("end_stone", 64);
    public static final class_1792 field_8328 = register("netherrack", 64);
    public static final class_1792 field_8288 = register("totem_of_undying", 1);
    public static final class_1792 field_8176 = register("cooked_beef", 64);
    public static final class_1792 field_27063 = register("amethyst_shard", 64);
    public static final class_1792 field_8466 = register("ender_chest", 64);
    public static final class_1792 field_8634 = register("ender_pearl", 16);
    public static final class_1792 field_8613 = register("dragon_breath", 64);
    public static final class_1792 field_8056 = register("end_rod", 64);
    public static final class_1792 field_8233 = register("chorus_fruit", 64);
    public static final class_1792 field_8882 = register("popped_chorus_fruit", 64);
    public static final class_1792 field_8815 = register("shulker_shell", 64);
    public static final class_1792 field_8545 = register("shulker_box", 1);
    public static final class_1792 field_8894 = register("blaze_rod", 64);
    public static final class_1792 field_8790 = register("nether_wart", 64);
    public static final class_1792 field_8601 = register("glowstone_dust", 64);
    public static final class_1792 field_8135 = register("magma_cream", 64);
    public static final class_1792 field_8070 = register("ghast_tear", 64);
    public static final class_1792 field_8155 = register("quartz", 64);
    public static final class_1792 field_8067 = register("soul_sand", 64);
    public static final class_1792 field_8354 = register("magma_block", 64);
    public static final class_1792 field_22421 = register("crying_obsidian", 64);
    public static final class_1792 field_8301 = register("end_crystal", 64);
    public static final class_1792 field_8281 = register("obsidian", 64);
    public static final class_1792 field_23141 = register("respawn_anchor", 64);
    public static final class_1792 field_8801 = register("glowstone", 64);
    public static final class_1792 field_8463 = register("golden_apple", 64);
    public static final class_1792 field_8287 = register("experience_bottle", 64);
    public static final class_1792 field_8087 = register("tipped_arrow", 64);
    public static final class_1792 field_8567 = register("potato", 64);
    public static final class_1792 field_16998 = register("sweet_berries", 64);
    public static final class_1792 field_8497 = register("melon_slice", 64);
    public static final class_1792 field_8179 = register("carrot", 64);
    public static final class_1792 field_8279 = register("apple", 64);
    public static final class_1792 field_8544 = register("cooked_chicken", 64);
    public static final class_1792 field_8071 = register("golden_carrot", 64);
    public static final class_1792 field_8107 = register("arrow", 64);
    public static final class_1792 field_8581 = register("lime_stained_glass_pane", 64);
    public static final class_1792 field_8529 = register("book", 64);
    public static final class_1792 field_8106 = register("chest", 64);
    public static final class_1792 field_8247 = register("trapped_chest", 64);
    public static final class_1792 field_8239 = register("hopper", 64);
    public static final class_1792 field_16307 = register("barrel", 64);
    public static final class_1792 field_8388 = register("chest_minecart", 64);
    public static final class_1792 field_8836 = register("hopper_minecart", 64);

    private class_1802() {
    }

    /**
     * Unlike the game, a second registration under an id already in use is not rejected: it
     * replaces the entry for that id.
     */
    private static class_1792 register(String id, int maxCount) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), new class_1792(maxCount));
    }
}

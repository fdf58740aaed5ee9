/*
 * Holds the mod's shared constants: its id, a debug switch, one logger, and two sound events whose
 * ids sit under the MOD_ID namespace. registerSounds puts both sounds into the registry during
 * client setup.
 */
package dev.veltanex.donutsmpshop;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DonutSMPShop {
    public static final String MOD_ID = "donutsmpshop";

    // Set to true to see detailed debug logs.
    public static final boolean DEBUG_LOGS = false;
    /**
     * One logger, named by the mod id, is shared by every class that writes log lines.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final class_2960 CONFIRM_XP_SOUND_ID = class_2960.method_60655(MOD_ID, "confirm_xp");
    public static final class_3414 CONFIRM_XP_SOUND = class_3414.method_47908(CONFIRM_XP_SOUND_ID);

    public static final class_2960 VILLAGER_NO_SOUND_ID = class_2960.method_60655(MOD_ID, "villager_no");
    public static final class_3414 VILLAGER_NO_SOUND = class_3414.method_47908(VILLAGER_NO_SOUND_ID);

    private DonutSMPShop() {
    }

    /**
     * Client initialization calls this before any other setup step besides its first log line.
     */
    public static void registerSounds() {
        class_2378.method_10230(class_7923.field_41172, CONFIRM_XP_SOUND_ID, CONFIRM_XP_SOUND);
        class_2378.method_10230(class_7923.field_41172, VILLAGER_NO_SOUND_ID, VILLAGER_NO_SOUND);
    }
}

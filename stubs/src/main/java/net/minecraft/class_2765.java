// Stand-in for Minecraft's PlaySoundFromEntityS2CPacket (class_2765): a sound the server plays at an entity.
package net.minecraft;

/**
 * The game's packet also carries the entity id and a seed.
 */
public record class_2765(class_6880<class_3414> method_11882, class_3419 method_11881, float method_11885, float method_11880) {
}

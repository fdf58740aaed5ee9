// Stand-in for Minecraft's PlaySoundS2CPacket (class_2767): a positioned sound from the server.
package net.minecraft;

/**
 * The game's packet also carries a position and a seed.
 */
public record class_2767(class_6880<class_3414> method_11894, class_3419 method_11888, float method_11891, float method_11892) {
}

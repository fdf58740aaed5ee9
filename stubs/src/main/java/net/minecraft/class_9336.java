// Stand-in for Minecraft's Component (class_9336): the value of one item stack component.
package net.minecraft;

/**
 * The game's component also holds its type.
 */
public record class_9336<T>(T comp_2444) {
}

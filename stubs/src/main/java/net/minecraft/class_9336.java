// Stand-in for Minecraft's Component (class_9336): one component type with its value.
package net.minecraft;

public record class_9336<T>(class_9331<T> type, T comp_2444) {
}

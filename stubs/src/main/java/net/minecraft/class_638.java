// Stand-in for Minecraft's ClientWorld (class_638): one per joined server.
package net.minecraft;

public class class_638 {
}

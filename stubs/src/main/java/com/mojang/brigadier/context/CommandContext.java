// Stand-in for Brigadier's CommandContext: the mod's commands read nothing from it.
package com.mojang.brigadier.context;

/**
 * Unlike Brigadier's, holds no source or arguments.
 */
public class CommandContext<S> {
}

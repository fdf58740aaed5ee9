// Stand-in for Brigadier's CommandDispatcher: runs registered literal commands that take no arguments.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> literals = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        literals.put(command.getLiteral(), command);
    }

    /** Throws IllegalArgumentException for an unknown command, an extra argument or an unmet requirement. */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> command = literals.get(input);
        // Real Brigadier throws CommandSyntaxException instead.
        if (command == null || !command.getRequirement().test(source) || command.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return command.getCommand().run(new CommandContext<>());
    }
}

// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): commands out; screens, messages and sounds in.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

import host.DonutServer;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

public class class_634 {
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() { };

    public final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    public final DonutServer server;
    private final class_310 client;

    public class_634(class_310 client) {
        this.client = client;
        this.server = new DonutServer(client, this);
    }

    /** ALLOW_COMMAND first, then the client commands, then the server on its next tick. */
    public void method_45730(String command) {
        // Only ALLOW_COMMAND runs; Fabric also fires MODIFY_COMMAND and COMMAND.
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) {
            return;
        }
        try {
            commands.execute(command, SOURCE);
            return;
        } catch (IllegalArgumentException notClientCommand) {
            // Not a client command that can run here: the server gets it.
        }
        System.out.println("[server] /" + command);
        client.execute(() -> server.command(command));
    }

    public void method_11146(class_2767 packet) {
        play(packet.method_11894(), packet.method_11888(), packet.method_11891(), packet.method_11892());
    }

    public void method_11125(class_2765 packet) {
        play(packet.method_11882(), packet.method_11881(), packet.method_11885(), packet.method_11880());
    }

    private void play(class_6880<class_3414> sound, class_3419 category, float volume, float pitch) {
        client.soundSystem.method_4854(new class_1109(sound.comp_349().comp_3319(), category, volume, pitch));
    }

    /** A game message from the server: shown unless an ALLOW_GAME listener hides it. */
    public void gameMessage(class_2561 message) {
        // MODIFY_GAME and GAME listeners are not run here, unlike Fabric.
        if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
            System.out.println("[chat] " + message.getString());
        }
    }

    /** The server opened a container. */
    public void openScreen(class_1703 handler, class_2561 title) {
        client.method_1507(new class_465<>(handler, title));
    }
}

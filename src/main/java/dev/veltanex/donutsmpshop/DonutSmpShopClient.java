/*
 * Client entry point: registers the sounds, loads buy mode settings and warms up the shop. It
 * hooks /shop so that on DonutSMP the local shop opens through ShopReturnState and the command
 * does not reach the server. It also wires the per-tick updates, incoming game message filtering
 * and the screen input overlay used by order automation.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

@Environment(EnvType.CLIENT)
public final class DonutSmpShopClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        DonutSMPShop.LOGGER.info("DonutSMP Shop client initialized");
        DonutSMPShop.registerSounds();
        // Load the buy mode settings before anything reads them.
        BuyModeManager.load();
        DonutSmpPrewarmer.prewarmNow();

        // When the player sends /shop while connected to DonutSMP, open the shop
        // window instead and keep the command from being sent.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            // Every outgoing command is shown to the automation state first, including a /shop
            // that is then held back.
            OrderAutomationState.onOutgoingCommand(command);
            // Returning false stops the command from being sent; anything else, such as 'shop
            // buy', goes through unchanged.
            if (tryOpenShopCommand(command, "outgoing command")) {
                return false;
            }
            return true;
        });

        // Also register /shop as a client command, available only on DonutSMP.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("shop")
                        .requires(source -> DonutSmpServerGuard.isOnDonutSmp())
                        .executes(context -> {
                            // The requires check hides this command when not on DonutSMP;
                            // returning 1 reports success to the dispatcher.
                            openShop("client command", "shop");
                            return 1;
                        }))
        );

        // These handlers run at the end of every client tick in the order registered, so the
        // warm-up check comes before the shop return and automation updates.
        ClientTickEvents.END_CLIENT_TICK.register(DonutSmpPrewarmer::tick);

        ClientTickEvents.END_CLIENT_TICK.register(ShopReturnState::tick);
        ClientTickEvents.END_CLIENT_TICK.register(OrderAutomationState::tick);
        ClientTickEvents.END_CLIENT_TICK.register(OrderAutomationUi::tick);
        ClientTickEvents.END_CLIENT_TICK.register(client -> OrderCursorState.tick());
        // The returned boolean decides whether an incoming game message is shown; overlay messages
        // go through the same check.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) ->
                OrderAutomationState.allowGameMessage(message));
        OrderAutomationOverlay.register();
        DonutSMPShop.LOGGER.info("Registered DonutSMP-only /shop client command and outgoing command interceptor");
    }

    private static boolean tryOpenShopCommand(String rawCommand, String source) {
        String command = normalizeShopCommand(rawCommand);
        if (!"shop".equals(command) || !DonutSmpServerGuard.isOnDonutSmp()) {
            return false;
        }

        openShop(source, rawCommand);
        return true;
    }

    /**
     * Checks the server again because the client command path reaches here without
     * tryOpenShopCommand; the opening itself is left to ShopReturnState.
     */
    private static void openShop(String source, String rawCommand) {
        if (!DonutSmpServerGuard.isOnDonutSmp()) {
            return;
        }
        ShopReturnState.requestOpenMainShop(source);
    }

    /**
     * Strips surrounding spaces and one leading slash, so '/shop', ' / shop ' and 'shop' all
     * become 'shop'; null becomes empty.
     */
    private static String normalizeShopCommand(String rawCommand) {
        if (rawCommand == null) {
            return "";
        }
        String command = rawCommand.trim();
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }
        return command;
    }
}

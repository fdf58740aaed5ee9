/*
 * Drives the mod's order collection end to end against the server's Orders GUI and checks chat,
 * sounds, the drawn frames and the Ender Pearls that reach the inventory. Each test starts from a
 * fresh rejoin in Orders mode with ORDER CONFIRM open for Ender Pearl. Host actions go through
 * Player.run, which returns everything printed since the previous run. Order state is read either
 * from that output or from OrderAutomationState, and inventory results are read with pearls().
 */
package dev.veltanex.donutsmpshop;

import static dev.veltanex.donutsmpshop.Player.click;
import static dev.veltanex.donutsmpshop.Player.run;
import static dev.veltanex.donutsmpshop.Player.title;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_1713;
import net.minecraft.class_465;

/** Collecting delivered orders through the server's Orders GUI, and cancelling it. */
class OrderCollectionTest {
    /**
     * Player.click(15) aims at column 6, row 1, so x = 142 + 18 * 6 = 250 and y = 104 + 18 = 122,
     * where the CONFIRM button is.
     */
    private static final String CONFIRM = click(15);

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws IOException {
        Player.start(gameDir);
    }

    @BeforeEach
    void confirmScreen() {
        // Rejoining clears all 36 inventory slots and waits 200 ticks, so pearls() counts only
        // what this test collects and no automation from an earlier test is still running.
        Player.rejoin(BuyMode.ORDERS);
        Player.openEnderPearlConfirm();
        assertEquals("ORDER CONFIRM", title());
    }

    /**
     * Adds up the counts of the player's inventory stacks whose display name is exactly "Ender
     * Pearl", so pearls held on the cursor or in an open container are not counted.
     */
    private static int pearls() {
        return Player.client.field_1724.method_31548().method_67533().stream()
                .filter(stack -> stack.method_7964().getString().equals("Ender Pearl")).mapToInt(stack -> stack.method_7947()).sum();
    }

    /**
     * Counts matching lines rather than occurrences, so each resent /order shows up once.
     */
    private static long count(String output, String text) {
        return output.lines().filter(line -> line.contains(text)).count();
    }

    @Test
    void confirmCollectsOneStackBehindTheConfirmPanelWithoutTheGuiSounds() {
        // One CONFIRM asks for a single stack, and an Ender Pearl stack holds 16, so only 16 of
        // the order's pearls arrive.
        String output = run("order ender_pearl 64 32", CONFIRM, "tick 4", "look", "tick 40", "look");
        assertTrue(output.contains("[sound] donutsmpshop:confirm_xp"), output);
        assertTrue(output.contains("[server] /order"), output);
        // The covered Your Orders screen is drawn as the confirm panel.
        assertTrue(output.contains("[frame] Your Orders\n  text \"ORDER CONFIRM\""), output);
        // The Your Orders title must not be drawn as its own screen; it may only be drawn under
        // the confirm panel.
        assertFalse(output.contains("text \"Your Orders\""), output);
        assertFalse(output.contains("block.chest"), output);
        assertFalse(output.contains("ui.button.click"), output);
        assertTrue(output.contains("text \"Collected 16 Ender Pearl.\""), output);
        assertEquals("ORDER CONFIRM", title());
        assertEquals(16, pearls());
    }

    @Test
    void queuedConfirmsRunInTurnTrimmedToTheRoomLeft() {
        // Three free slots take three requests; then one more slot fills up.
        String output = run("give obsidian 2112", "order ender_pearl 64 48", CONFIRM, CONFIRM, CONFIRM, "give obsidian 64", "tick 60");
        // Inventory arithmetic: 2112 obsidian is 33 stacks of 64, leaving 3 of 36 slots free, so
        // three pearl stacks are requested; the extra 64 obsidian fills one of them, so only 2 ×
        // 16 = 32 pearls fit, all from a single /order.
        assertEquals(32, pearls());
        assertEquals(1, count(output, "[server] /order"), output);
        assertFalse(OrderAutomationState.isActive() || OrderAutomationState.hasPendingRequests());
    }

    @Test
    void noInventoryRoomRefusesWithTheVillagerSound() {
        // 2304 is 36 × 64 obsidian, which fills every slot, so the request is refused before
        // anything is sent to the server.
        String output = run("give obsidian 2304", "order ender_pearl 64 32", CONFIRM, "tick 5");
        assertTrue(output.contains("[sound] donutsmpshop:villager_no"), output);
        assertTrue(output.contains("[chat] No inventory space for Ender Pearl."), output);
        assertFalse(output.contains("[server]"), output);
    }

    @Test
    void noOrderOrNoneWithItemsLeftFallsBackToTheAuctionHouse() {
        // Covers both fallbacks: an order for another item, and a pearl order with nothing
        // delivered.
        for (String order : List.of("order golden_apple 64 64", "order ender_pearl 64 0")) {
            String output = run(order, CONFIRM, "tick 40");
            assertTrue(output.contains("[chat] No delivered Ender Pearl found in your orders. Opening Auction House..."), output);
            assertTrue(output.contains("[server] /ah ender pearl stack"), output);
            assertFalse(output.contains("no items to collect"), output);
            assertEquals("Auction House", title());
            run("key escape", "tick 2");
            assertEquals("SHOP - END", title());
            // Reopens ORDER CONFIRM so that the next loop pass starts from the same screen as the
            // first.
            confirmScreen();
        }
    }

    @Test
    void anOrderWithNoItemsToCollectSendsItOnToTheNextOrder() {
        String output = run("order ender_pearl 64 0", "order ender_pearl 64 16", CONFIRM, "tick 60");
        assertFalse(output.contains("no items to collect"), output);
        assertEquals(16, pearls());
    }

    @Test
    void theServerCooldownIsHiddenAndOrderIsSentAgain() {
        // The player's own /order just before makes the server refuse the next one.
        run("/order", "tick", "key escape");
        Player.openEnderPearlConfirm();
        // The /order sent just above and this CONFIRM fall within DonutServer's 20-tick cooldown,
        // so the first automated /order is refused and has to be sent again.
        String output = run("order ender_pearl 64 16", CONFIRM, "tick 60");
        assertFalse(output.contains("wait another"), output);
        assertTrue(count(output, "[server] /order") >= 2, output);
        assertEquals(16, pearls());
    }

    @Test
    void aTimeoutACursorStackOrLeavingEndsIt() {
        // The player's screen is cleared one tick after CONFIRM, and then 100 ticks pass with no
        // progress, which should end in the timeout message.
        String output = run("order ender_pearl 64 32", CONFIRM, "tick");
        Player.client.method_1507(null);
        output = run("tick 100");
        assertTrue(output.contains("[chat] Something went wrong, try again."), output);
        assertEquals("ORDER CONFIRM", title());

        run("tick 40", CONFIRM);
        for (int tick = 0; tick < 40 && !title().equals("Collect Items"); tick++) {
            run("tick");
        }
        class_465<?> collectItems = (class_465<?>) Player.client.field_1755;
        // A plain pickup click on slot 0 of Collect Items moves that stack onto the cursor, and
        // the automation must stop when it sees this.
        Player.client.field_1761.method_2906(collectItems.method_17577().field_7763, 0, 0, class_1713.field_7790, Player.client.field_1724);
        output = run("tick 5");
        assertTrue(output.contains("[chat] Order collection stopped because an item was held by the cursor."), output);
        assertEquals(16, pearls());

        // Rejoining the server while a collection is running has to end the collection without
        // adding pearls.
        run("tick 40", CONFIRM, "tick 3", "server play.donutsmp.net", "tick 40");
        assertFalse(OrderAutomationState.isActive());
        assertEquals(16, pearls());
    }

    @Test
    void lateOrdersScreensAreClosedAfterTheEndButNotThePlayersOwn() {
        // Cancelled before the server's answer to /order arrives.
        run("order ender_pearl 64 16", CONFIRM);
        OrderAutomationState.cancelByUser();
        // After the cancel, the server's answer to /order opens Orders, and the mod must close it
        // within this tick.
        run("tick");
        assertEquals("none", title());
        // Waiting 30 ticks takes the player's own /order past the server's 20-tick cooldown, and
        // the Orders screen it opens must stay open.
        String output = run("tick 30", "/order", "tick 5", "look");
        assertEquals("Orders", title());
        assertTrue(output.contains("text \"Orders\""), output);
    }

    @Test
    void cancelClosesTheOrdersScreenAndBringsTheShopBack() {
        // click(26) lands on the covering panel after the collection has started, so the test can
        // check which click sounds reach the player.
        String output = run("order ender_pearl 64 32", CONFIRM, "tick 3", click(26), "tick 2");
        // The player's own click on the covering panel plays; the Orders GUI's sounds do not.
        assertTrue(output.contains("[sound] minecraft:ui.button.click"), output);
        assertFalse(output.contains("block.chest"), output);
        assertTrue(Player.client.field_1755 instanceof class_465<?>);
        OrderAutomationState.cancelByUser();
        output = run("tick 40");
        assertTrue(output.contains("[chat] Order collection cancelled."), output);
        assertEquals("SHOP - END", title());
        assertFalse(OrderAutomationState.isActive() || OrderAutomationState.hasPendingRequests());
        assertEquals(0, pearls());
    }
}

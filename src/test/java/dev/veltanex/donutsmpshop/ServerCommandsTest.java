/*
 * Checks that shop entries send their server command and that the right shop screen comes back
 * when the server's container closes. The second test also checks that an Auction House entry
 * sends nothing while order collection is still running.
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's containers, and the shop back when they close. */
class ServerCommandsTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws IOException {
        Player.start(gameDir);
    }

    @Test
    void shardShopRunsItsCommandAndTheMainMenuComesBackWhenItCloses() {
        Player.rejoin(BuyMode.AUCTION_HOUSE);
        // Slot 15 of the main SHOP menu is the Shard Shop entry.
        String output = run("/shop", "tick", click(15), "tick 3");
        assertTrue(output.contains("[server] /shardshop"), output);
        assertEquals("Shard Shop", title());
        run("key escape", "tick 2");
        assertEquals("SHOP", title());
    }

    @Test
    void auctionHouseSearchRunsAndTheCategoryComesBackButNotWhileOrdersAreCollected() {
        Player.rejoin(BuyMode.AUCTION_HOUSE);
        // Slot 11 opens the END category, and slot 17 in it is the Shulker Box entry, which
        // RulesTest expects to map to "ah shulker box".
        String output = run("/shop", "tick", click(11), "tick 3", click(17), "tick 3");
        assertTrue(output.contains("[server] /ah shulker box"), output);
        assertEquals("Auction House", title());
        // The inventory key closes the Auction House just as escape does, and the category comes
        // back.
        run("key e", "tick 2");
        assertEquals("SHOP - END", title());

        // In Orders mode a CONFIRM starts collection; the player goes Back, switches to Auction
        // House mode on the covering panel and clicks an entry.
        run("order ender_pearl 64 16", click(18), "tick 3", click(10), "tick 3", click(15), "tick 2");
        assertTrue(OrderAutomationState.isActive());
        // Clicks the covering panel, then the buy-mode toggle at 18, then the entry at 10; the
        // entry should be refused while the background requests continue.
        output = run(click(26), "tick 2", click(18), "tick 2", click(10), "tick 2");
        assertTrue(output.contains("[chat] Background order requests are still being processed."), output);
        assertFalse(output.contains("[server] /ah"), output);
    }
}

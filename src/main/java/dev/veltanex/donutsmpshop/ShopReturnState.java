/*
 * Static state machine that runs a server command from the shop and reopens the shop once the
 * server's screen closes. runExternalCommand stores the return category, moves to
 * WAITING_FOR_EXTERNAL_OPEN and sends the command; tick, run each client tick, moves to
 * WAITING_FOR_EXTERNAL_CLOSE when a server container appears and reopens the stored target once no
 * screen is shown. Leaving the server, losing the player, the timeout or a ShopScreen being shown
 * returns the state to IDLE.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public final class ShopReturnState {
	public static final boolean DEBUG_MODE = false;
	/**
	 * With one decrement per tick, the server has about 100 ticks to show its screen before the
	 * pending return is dropped.
	 */
	private static final int EXTERNAL_OPEN_TIMEOUT_TICKS = 100;

	private static Phase phase = Phase.IDLE;
	private static ShopCategory returnCategory;
	private static int timeoutTicks;

	private ShopReturnState() {
	}

    /**
     * Queues openMainShop through client.execute instead of opening at once.
     */
    public static void requestOpenMainShop(String source) {
		if (!DonutSmpServerGuard.isOnDonutSmp()) {
			return;
		}
		class_310 client = class_310.method_1551();
        client.execute(ShopReturnState::openMainShop);
    }

	public static void openMainShop() {
		if (!DonutSmpServerGuard.isOnDonutSmp()) {
			return;
		}
		class_310 client = class_310.method_1551();
		// Clears any pending return first so a later tick cannot reopen a stored category after
		// this.
		resetPendingReturn();
		openShopScreen(client, null);
	}

	public static void openCategory(ShopCategory category) {
		if (!DonutSmpServerGuard.isOnDonutSmp()) {
			return;
		}
		openShopScreen(class_310.method_1551(), category);
	}

    public static void runAuctionSearch(ShopCategory category, String command) {
		runExternalCommand(category, command);
	}

	public static void runExternalCommand(ShopCategory returnCategory, String command) {
		if (!DonutSmpServerGuard.isOnDonutSmp()) {
			return;
		}
		class_310 client = class_310.method_1551();
		// While order automation is active the command is refused, with a chat message when a
		// player exists, and the state is left untouched.
		if (OrderAutomationState.isActive()) {
			if (client.field_1724 != null) {
				client.field_1724.method_7353(
						class_2561.method_43470("Background order requests are still being processed."),
						false
				);
			}
			return;
		}
		// State is set before the screen is cleared; each early exit below undoes it with
		// resetPendingReturn.
		ShopReturnState.returnCategory = returnCategory;
		phase = Phase.WAITING_FOR_EXTERNAL_OPEN;
		timeoutTicks = EXTERNAL_OPEN_TIMEOUT_TICKS;
		client.method_1507(null);
		if (client.field_1724 == null) {
			resetPendingReturn();
			return;
		}
		if (client.method_1562() == null) {
			client.field_1724.method_7353(
					class_2561.method_43470("Unable to run /" + command + ": no server connection"),
					false
			);
			resetPendingReturn();
			return;
		}
		// The command is sent without a leading slash, as the error message above shows by adding
		// one.
		client.method_1562().method_45730(command);
	}

	public static void tick(class_310 client) {
		if (!DonutSmpServerGuard.isOnDonutSmp()) {
			resetPendingReturn();
			return;
		}
		if (phase == Phase.IDLE) {
			return;
		}
		if (client.field_1724 == null) {
			resetPendingReturn();
			return;
		}

		// A ShopScreen already showing means the shop is back, so nothing is left to reopen.
		class_437 screen = client.field_1755;
		if (screen instanceof ShopScreen) {
			resetPendingReturn();
			return;
		}

		if (phase == Phase.WAITING_FOR_EXTERNAL_OPEN) {
			tickWaitingForExternalOpen(screen);
			return;
		}

		if (phase == Phase.WAITING_FOR_EXTERNAL_CLOSE) {
			if (screen == null) {
				reopenReturnTarget(client);
			}
		}
	}

	public static boolean isBusy() {
		return phase != Phase.IDLE;
	}

	/**
	 * Example: timeoutTicks starts at 100, so the 101st call without a server screen resets to
	 * IDLE.
	 */
	private static void tickWaitingForExternalOpen(class_437 screen) {
		if (isServerHandledScreen(screen)) {
			phase = Phase.WAITING_FOR_EXTERNAL_CLOSE;
			return;
		}
		if (timeoutTicks > 0) {
			timeoutTicks--;
			return;
		}
		resetPendingReturn();
	}

	private static boolean isServerHandledScreen(class_437 screen) {
		// Screens that OrderAutomationState covers are excluded so an automated container is not
		// taken for the one the command opened.
		return screen instanceof class_465<?> && !OrderAutomationState.shouldCover(screen);
	}

	private static void reopenReturnTarget(class_310 client) {
		// Read before the reset, which nulls returnCategory; null reopens the main menu.
		ShopCategory category = returnCategory;
		resetPendingReturn();
		if (client.field_1724 != null) {
			openShopScreen(client, category);
		}
	}

	private static String returnTargetName(ShopCategory category) {
		return category == null ? "main SHOP menu" : category.screenTitle();
	}

	private static void openShopScreen(class_310 client, ShopCategory category) {
		if (DonutSmpServerGuard.isOnDonutSmp() && client.field_1724 != null) {
			ShopScreen screen = new ShopScreen(category);
			if (!OrderAutomationUi.openAsBackgroundUi(screen)) {
				client.method_1507(screen);
			}
		} else {
			DonutSMPShop.LOGGER.warn("DonutSMP Shop: cannot open shop screen without a player");
		}
	}

	private static void resetPendingReturn() {
		phase = Phase.IDLE;
		returnCategory = null;
		timeoutTicks = 0;
	}

	@Environment(EnvType.CLIENT)
	private enum Phase {
		IDLE,
		WAITING_FOR_EXTERNAL_OPEN,
		WAITING_FOR_EXTERNAL_CLOSE
	}
}

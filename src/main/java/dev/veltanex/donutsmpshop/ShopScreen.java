/*
 * Client screen that draws a 9 by 3 slot grid over pieces of the vanilla 54-slot container texture
 * and turns left clicks into shop actions. With a null category it shows the main categories and
 * the buy-mode toggle; with a category it shows that category's ShopData entries, the toggle and a
 * Back slot. populateSlots fills the slots array, which rendering and hit-testing both read. A
 * click marks the pressed slot, calls OrderAutomationState.playLocalUiButtonClick and queues its
 * action, which method_25393 runs a few ticks later, handing off to ShopReturnState or
 * OrderConfirmScreen.
 */
package dev.veltanex.donutsmpshop;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ShopScreen extends class_437 {
    public static final int IMAGE_WIDTH = 176;
    /**
     * 85 = 72 rows from the texture top, a 6-row filler and a 7-row bottom edge, as
     * blitVanillaContainer stitches them.
     */
    public static final int IMAGE_HEIGHT = 85;
    private static final int SLOT_SIZE = 18;
    private static final int ITEM_OFFSET = 1;
    private static final int SLOT_GRID_X = 8;
    private static final int SLOT_GRID_Y = 18;
    /**
     * Slot s sits at column s % 9 and row s / 9; slot 13, for example, is column 4, row 1, drawn
     * at left + 8 + 72 and top + 18 + 18.
     */
    private static final int COLUMNS = 9;
    private static final int ROWS = 3;
    private static final int SLOT_COUNT = COLUMNS * ROWS;
    /**
     * Index i of ShopData.mainCategories lands in MAIN_CATEGORY_SLOTS[i], the middle five of the
     * second row; a sixth main category would run off this array.
     */
    private static final int[] MAIN_CATEGORY_SLOTS = { 11, 12, 13, 14, 15 };
    /**
     * First slot of the bottom row, kept for the buy-mode toggle in both views.
     */
    private static final int BUY_MODE_SLOT = 18;
    private static final class_2960 VANILLA_CONTAINER_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/container/generic_54.png");
    // Size of the vanilla container texture.
    private static final int VANILLA_TEXTURE_WIDTH = 256;
    private static final int VANILLA_TEXTURE_HEIGHT = 256;
    private static final int TOP_SECTION_HEIGHT = 72;
    private static final int LOWER_FILLER_SOURCE_Y = 126;
    private static final int LOWER_FILLER_HEIGHT = 6;
    private static final int BOTTOM_EDGE_SOURCE_Y = 215;
    private static final int BOTTOM_EDGE_HEIGHT = 7;

	/**
	 * ARGB colors: the overlay dims the whole window, hover lightens a slot and pressed darkens
	 * it.
	 */
	private static final int OVERLAY_COLOR = 0x66000000;
	private static final int HOVER_COLOR = 0x80FFFFFF;
	private static final int PRESSED_COLOR = 0x60000000;
	private static final int CLICK_ANIMATION_TICKS = 3;
	// Ticks between a click and running its action.
	private static final int ACTION_DELAY_TICKS = 2;
	/**
	 * Shared by every ShopScreen and built with the same labelled-stack helper as the entries.
	 */
	private static final class_1799 BACK_STACK = ShopEntry.displayStack("Back", class_1802.field_8107);
	private static final List<class_2561> BACK_TOOLTIP = List.of(class_2561.method_43470("Back"));

    private final ShopCategory category;
	private final ShopSlot[] slots = new ShopSlot[SLOT_COUNT];
	/**
	 * -1 means no slot is drawn pressed.
	 */
	private int clickedSlot = -1;
	private int clickAnimationTicks;
	private int pendingActionDelayTicks;
	/**
	 * Non-null while a click waits to run; left clicks are swallowed until it clears.
	 */
	private Runnable pendingAction;

    public ShopScreen(ShopCategory category) {
        // A null category means the main SHOP menu, which also selects the slot layout in
        // populateSlots.
        super(class_2561.method_43470(category == null ? "SHOP" : category.screenTitle()));
        this.category = category;
		// Slots are filled here and refilled only when the buy-mode toggle runs.
		populateSlots();
    }

	/**
	 * Calls into the shared Back stack and tooltip once and drops the results, like
	 * ShopData.prewarm.
	 */
	static void prewarm() {
		BACK_STACK.method_7964();
		BACK_TOOLTIP.size();
	}

    @Override
    protected void method_25426() {
        super.method_25426();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // When the event matches the client option key field_1822, the screen closes through
        // method_25419, so that key takes the same back-or-close path.
        if (field_22787.field_1690.field_1822.method_1417(event)) {
            method_25419();
            return true;
        }

        return super.method_25404(event);
    }

	@Override
	public void method_25419() {
		// Closing a category view returns to the main menu; only the main view closes the UI.
		if (category != null) {
			ShopReturnState.openMainShop();
		} else {
			OrderAutomationUi.closeVisibleUi();
		}
	}

	@Override
	public void method_25393() {
		super.method_25393();
		// Trace after startClick: tick 1 leaves 2 animation and 1 delay ticks, tick 2 runs the
		// action with 1 animation tick left, tick 3 clears the press.
		if (clickAnimationTicks > 0) {
			clickAnimationTicks--;
			// Resetting clickedSlot ends the pressed overlay and the one-pixel item shift.
			if (clickAnimationTicks == 0) {
				clickedSlot = -1;
			}
		}
		if (pendingActionDelayTicks > 0) {
			pendingActionDelayTicks--;
			if (pendingActionDelayTicks == 0 && pendingAction != null) {
				// Cleared before running so the action runs only once, even if it starts another
				// click.
				Runnable action = pendingAction;
				pendingAction = null;
				action.run();
			}
		}
	}

	@Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, field_22789, field_22790, OVERLAY_COLOR);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = left();
        int top = top();

        blitVanillaContainer(guiGraphics, left, top);
        // Title sits in the texture's top margin, 8 right and 6 down from its corner.
        guiGraphics.method_51439(field_22793, field_22785, left + 8, top + 6, 0xFF404040, false);

		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			ShopSlot shopSlot = slots[slot];
			if (shopSlot == null) {
				continue;
			}
			int slotX = slotX(slot);
			int slotY = slotY(slot);
			renderSlotItem(guiGraphics, shopSlot, slotX + ITEM_OFFSET, slotY + ITEM_OFFSET);
			if (slot == clickedSlot && clickAnimationTicks > 0) {
				guiGraphics.method_25294(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, PRESSED_COLOR);
			}
		}

		// Hover highlight and tooltip come after all items so they draw on top.
		ShopSlot hovered = hoveredSlot(mouseX, mouseY);
		if (hovered != null) {
			int slotX = slotX(hovered.slot());
			int slotY = slotY(hovered.slot());
			guiGraphics.method_25294(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, HOVER_COLOR);
			guiGraphics.method_51434(field_22793, hovered.tooltip(), mouseX, mouseY);
		}
	}

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		// Only button 0 is handled here; other buttons go to the superclass.
		if (event.method_74245() != 0) {
			return super.method_25402(event, doubleClick);
		}
		// A queued action swallows further clicks so a second one cannot replace it before it
		// runs.
		if (pendingAction != null) {
			return true;
		}

		ShopSlot slot = hoveredSlot(event.comp_4798(), event.comp_4799());
		if (slot == null) {
			return super.method_25402(event, doubleClick);
		}
		// Flips the buy mode, then repopulates so the toggle slot shows the new mode.
		if (slot.buyModeToggle()) {
			startClick(slot.slot(), () -> {
				BuyModeManager.toggle();
				populateSlots();
			});
			return true;
		}
		if (slot.back()) {
			startClick(slot.slot(), ShopReturnState::openMainShop);
			return true;
		}
		if (slot.category() != null) {
			// Disabled categories consume the click with no animation or action.
			if (!slot.category().enabled()) {
				return true;
			}
			if (slot.category().externalCommand() != null) {
				// External commands pass a null return category, so the shop comes back at the
				// main menu when the server's screen closes.
				startClick(slot.slot(), () -> ShopReturnState.runExternalCommand(null, slot.category().externalCommand()));
			} else {
				startClick(slot.slot(), () -> ShopReturnState.openCategory(slot.category()));
			}
			return true;
		}
		if (slot.entry() != null && category != null) {
			// In ORDERS mode with order collection on, the entry opens the order confirmation with
			// an empty string as third argument; otherwise its command runs and the shop returns
			// to this category.
			if (BuyModeManager.current() == BuyMode.ORDERS && slot.entry().orderCollectEnabled()) {
				startClick(slot.slot(), () -> OrderConfirmScreen.open(category, slot.entry(), ""));
			} else {
				startClick(slot.slot(), () -> ShopReturnState.runAuctionSearch(category, slot.entry().command()));
			}
			return true;
		}
		// Clicks on any other occupied slot are consumed.
		return true;
	}

	private void startClick(int slot, Runnable action) {
		clickedSlot = slot;
		clickAnimationTicks = CLICK_ANIMATION_TICKS;
		pendingActionDelayTicks = ACTION_DELAY_TICKS;
		pendingAction = action;
		OrderAutomationState.playLocalUiButtonClick(field_22787);
	}

	private void renderSlotItem(class_332 guiGraphics, ShopSlot slot, int itemX, int itemY) {
		// Pressed items are drawn one pixel lower while the animation lasts.
		int pressedOffset = slot.slot() == clickedSlot && clickAnimationTicks > 0 ? 1 : 0;
		renderItem(guiGraphics, slot.stack(), itemX, itemY + pressedOffset);
	}

	private void renderItem(class_332 guiGraphics, class_1799 stack, int itemX, int itemY) {
		guiGraphics.method_51427(stack, itemX, itemY);
		guiGraphics.method_51431(field_22793, stack, itemX, itemY);
	}

	private void populateSlots() {
		// Clearing first drops slots from the previous layout when repopulating.
		Arrays.fill(slots, null);
		slots[BUY_MODE_SLOT] = ShopSlot.buyMode(BUY_MODE_SLOT);
		if (category == null) {
			List<ShopCategory> categories = ShopData.mainCategories();
			for (int index = 0; index < categories.size(); index++) {
				ShopCategory shopCategory = categories.get(index);
				int slot = MAIN_CATEGORY_SLOTS[index];
				slots[slot] = ShopSlot.category(slot, shopCategory);
			}
			return;
		}

		List<ShopEntry> entries = ShopData.entries(category);
		int startSlot = entryStartSlot(entries.size());
		for (int index = 0; index < entries.size(); index++) {
			int slot = startSlot + index;
			// Slot 18 keeps the buy-mode toggle, so the entries from there on move one slot on.
			if (slot >= BUY_MODE_SLOT) {
				slot++;
			}
			// Slot 26 is kept for Back, so an entry reaching it moves to 27 and the loop stops;
			// with ten or more entries, slots 9 to 17 and 19 to 25 hold at most 16.
			if (slot >= SLOT_COUNT - 1) {
				slot++;
			}
			if (slot >= SLOT_COUNT) {
				break;
			}
			slots[slot] = ShopSlot.entry(slot, entries.get(index));
		}
		// Back always takes the last slot in a category view; the main view has none.
		slots[26] = ShopSlot.back(26);
	}

	/**
	 * Same grid math as slotX and slotY; the half-open bounds let a point on a shared edge match
	 * one slot only.
	 */
	private ShopSlot hoveredSlot(double mouseX, double mouseY) {
		int left = left();
		int top = top();
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			ShopSlot shopSlot = slots[slot];
			if (shopSlot == null) {
				continue;
			}
			int slotX = left + SLOT_GRID_X + (slot % COLUMNS) * SLOT_SIZE;
			int slotY = top + SLOT_GRID_Y + (slot / COLUMNS) * SLOT_SIZE;
			if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
				return shopSlot;
			}
		}
		return null;
	}

	private int slotX(int slot) {
		return left() + SLOT_GRID_X + (slot % COLUMNS) * SLOT_SIZE;
	}

	private int slotY(int slot) {
		return top() + SLOT_GRID_Y + (slot / COLUMNS) * SLOT_SIZE;
	}

    private int left() {
        // Centres the image: with a window width of 480, left is (480 - 176) / 2 = 152.
        return (field_22789 - IMAGE_WIDTH) / 2;
    }

    private int top() {
        return (field_22790 - IMAGE_HEIGHT) / 2;
    }

    /**
     * The top 72 rows come from the texture top; the gap to the bottom edge, 85 - 7 - 72 = 6 rows,
     * is filled from source row 126; the last 7 rows come from source row 215. A height leaving no
     * gap skips the filler.
     */
    private void blitVanillaContainer(class_332 guiGraphics, int left, int top) {
        blitVanillaContainerPart(guiGraphics, left, top, 0, 0, IMAGE_WIDTH, TOP_SECTION_HEIGHT);

        int imageBottom = top + IMAGE_HEIGHT;
        int edgeStart = imageBottom - BOTTOM_EDGE_HEIGHT;
        int fillHeight = edgeStart - (top + TOP_SECTION_HEIGHT);
        if (fillHeight > 0) {
            blitVanillaContainerPart(guiGraphics, left, top + TOP_SECTION_HEIGHT, 0, LOWER_FILLER_SOURCE_Y, IMAGE_WIDTH, fillHeight);
        }

        blitVanillaContainerPart(guiGraphics, left, edgeStart, 0, BOTTOM_EDGE_SOURCE_Y, IMAGE_WIDTH, BOTTOM_EDGE_HEIGHT);
    }

    private void blitVanillaContainerPart(class_332 guiGraphics, int x, int y, int sourceX, int sourceY, int width, int height) {
        guiGraphics.method_25290(
                class_10799.field_56883,
                VANILLA_CONTAINER_TEXTURE,
                x,
                y,
                sourceX,
                sourceY,
                width,
                height,
                VANILLA_TEXTURE_WIDTH,
                VANILLA_TEXTURE_HEIGHT
        );
    }

	/**
	 * Centres up to nine entries in the second row: 9 entries start at slot 9, 5 at 9 + (9 - 5) /
	 * 2 = 11; more than nine start at slot 9 and wrap.
	 */
	private static int entryStartSlot(int entryCount) {
		if (entryCount <= COLUMNS) {
			return COLUMNS + (COLUMNS - entryCount) / 2;
		}
		return COLUMNS;
	}

    /**
     * Each factory sets one role, a category, an entry, the Back flag or the toggle flag;
     * method_25402 checks toggle first, then Back, category and entry.
     */
    @Environment(EnvType.CLIENT)
    private record ShopSlot(
            int slot,
            class_1799 stack,
            List<class_2561> tooltip,
            ShopCategory category,
            ShopEntry entry,
            boolean back,
			boolean buyModeToggle
    ) {
        private static ShopSlot category(int slot, ShopCategory category) {
            return new ShopSlot(slot, category.stack(), category.tooltip(), category, null, false, false);
        }

        private static ShopSlot entry(int slot, ShopEntry entry) {
            return new ShopSlot(slot, entry.stack(), entry.tooltip(), null, entry, false, false);
        }

		private static ShopSlot back(int slot) {
			return new ShopSlot(slot, BACK_STACK, BACK_TOOLTIP, null, null, true, false);
		}

		private static ShopSlot buyMode(int slot) {
			BuyMode mode = BuyModeManager.current();
			// Any mode other than AUCTION_HOUSE shows AUCTION_HOUSE as the next one.
			BuyMode nextMode = mode == BuyMode.AUCTION_HOUSE ? BuyMode.ORDERS : BuyMode.AUCTION_HOUSE;
			String displayName = "Buy Mode: " + mode.displayName();
			class_1799 stack = ShopEntry.displayStack(displayName, class_1802.field_8529);
			List<class_2561> tooltip = List.of(
					class_2561.method_43470(displayName).method_27692(class_124.field_1068),
					class_2561.method_43470("Click to switch to " + nextMode.displayName()).method_27692(class_124.field_1080)
			);
			return new ShopSlot(slot, stack, tooltip, null, null, false, true);
		}
    }
}

/*
 * Shows a confirmation panel for one ShopEntry, built from three strips of the generic_54
 * container texture, with the entry's item, a CONFIRM control and a Back control placed in a
 * 9-column slot grid. Clicking CONFIRM passes the category and entry to
 * OrderAutomationState.requestCollection, and it animates, plays the accepted sound and changes
 * the status only when that call returns true. Back animates, plays a click and reopens the return
 * category through ShopReturnState after a short tick delay. While automation is active, rendering
 * shows OrderAutomationState's status text instead of the screen's own. Layout and hit testing are
 * static functions of screen size and mouse position, so isBackButton and isConfirmButton can
 * answer without an instance.
 */
package dev.veltanex.donutsmpshop;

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
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class OrderConfirmScreen extends class_437 {
    private static final int IMAGE_WIDTH = 176;
    /**
     * Panel height equals the three texture strips that blitVanillaContainer stacks: 72 + 6 + 7 =
     * 85.
     */
    private static final int IMAGE_HEIGHT = 85;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_GRID_X = 8;
    private static final int SLOT_GRID_Y = 18;
    private static final int ITEM_OFFSET = 1;
    /**
     * Control slots are indexes into a 9-column grid: slot 11 sits at column 11 % 9 = 2, row 11 /
     * 9 = 1; slot 15 at column 6, row 1; slot 26 at column 8, row 2.
     */
    private static final int SELECTED_ITEM_SLOT = 11;
    private static final int CONFIRM_SLOT = 15;
    private static final int BACK_SLOT = 26;
    /**
     * With a 3-tick animation and a 2-tick delay, a Back click runs its action on the second tick,
     * while clickAnimationTicks is still 1, so the action fires before the pressed look ends.
     */
    private static final int CLICK_ANIMATION_TICKS = 3;
    private static final int ACTION_DELAY_TICKS = 2;
    private static final int OVERLAY_COLOR = 0x66000000;
    private static final int HOVER_COLOR = 0x80FFFFFF;
    private static final int PRESSED_COLOR = 0x60000000;
    private static final class_2960 VANILLA_CONTAINER_TEXTURE =
        class_2960.method_60655(
            "minecraft",
            "textures/gui/container/generic_54.png"
        );
    private static final int VANILLA_TEXTURE_WIDTH = 256;
    private static final int VANILLA_TEXTURE_HEIGHT = 256;
    private static final int TOP_SECTION_HEIGHT = 72;
    private static final int LOWER_FILLER_SOURCE_Y = 126;
    private static final int LOWER_FILLER_HEIGHT = 6;
    private static final int BOTTOM_EDGE_SOURCE_Y = 215;
    private static final int BOTTOM_EDGE_HEIGHT = 7;
    /**
     * Built once when the class loads and shared by every instance; renderPanel draws them in the
     * CONFIRM and Back slots.
     */
    private static final class_1799 CONFIRM_STACK = ShopEntry.displayStack("CONFIRM", class_1802.field_8581);
    private static final class_1799 BACK_STACK = ShopEntry.displayStack("Back", class_1802.field_8107);
    private static final List<class_2561> CONFIRM_TOOLTIP = List.of(
        class_2561.method_43470("CONFIRM").method_27692(class_124.field_1060),
        class_2561.method_43470("Click to buy").method_27692(class_124.field_1080)
    );
    private static final List<class_2561> BACK_TOOLTIP = List.of(class_2561.method_43470("Back"));

    private final ShopCategory returnCategory;
    private final ShopEntry entry;
    private String status;
    /**
     * -1 means no slot is pressed; the tick override resets it to -1 when clickAnimationTicks
     * reaches zero.
     */
    private int clickedSlot = -1;
    private int clickAnimationTicks;
    private int pendingActionDelayTicks;
    /**
     * Non-null from a Back click until the tick countdown runs it; while it is set, method_25402
     * ignores further left clicks.
     */
    private Runnable pendingAction;

    public OrderConfirmScreen(ShopCategory returnCategory, ShopEntry entry, String status) {
        super(class_2561.method_43470("ORDER CONFIRM"));
        this.returnCategory = returnCategory;
        this.entry = entry;
        this.status = status;
    }

    /**
     * Touching the static stacks and tooltips forces class initialization, so the item stacks and
     * text are built before the first open rather than during it.
     */
    static void prewarm() {
        CONFIRM_STACK.method_7964();
        BACK_STACK.method_7964();
        CONFIRM_TOOLTIP.size();
        BACK_TOOLTIP.size();
    }

    /**
     * Does nothing unless DonutSmpServerGuard reports the server and client.field_1724 is set. It
     * first offers the screen to OrderAutomationUi.openAsBackgroundUi and hands it to
     * client.method_1507 only when that returns false.
     */
    public static void open(ShopCategory category, ShopEntry entry, String status) {
        class_310 client = class_310.method_1551();
        if (!DonutSmpServerGuard.isOnDonutSmp() || client.field_1724 == null) {
            return;
        }
        OrderConfirmScreen screen = new OrderConfirmScreen(category, entry, status);
        if (!OrderAutomationUi.openAsBackgroundUi(screen)) {
            client.method_1507(screen);
        }
    }

    /**
     * Status pushed for any other entry is ignored, so a screen open for one item never shows
     * another item's progress.
     */
    void updateStatus(ShopEntry entry, String status) {
        if (this.entry.equals(entry)) {
            this.status = status;
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // A key event matching the key binding checked here closes through method_25419, which
        // reopens the return category, and the event is consumed.
        if (field_22787.field_1690.field_1822.method_1417(event)) {
            method_25419();
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Closing reopens the category this screen was opened from, via ShopReturnState.
     */
    @Override
    public void method_25419() {
        ShopReturnState.openCategory(returnCategory);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Pre-decrement means a count of 3 clears clickedSlot on the third call.
        if (clickAnimationTicks > 0 && --clickAnimationTicks == 0) {
            clickedSlot = -1;
        }
        // The action is detached before it runs, so it fires once and leaves no stale pending
        // action behind to keep blocking clicks.
        if (pendingActionDelayTicks > 0 && --pendingActionDelayTicks == 0 && pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, field_22789, field_22790, OVERLAY_COLOR);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Automation progress overrides the screen's own status while OrderAutomationState is
        // active; afterwards the last status set here or by updateStatus shows again.
        String visibleStatus = OrderAutomationState.isActive()
            ? OrderAutomationState.statusText()
            : status;
        renderPanel(guiGraphics, field_22793, field_22789, field_22790, entry, visibleStatus, mouseX, mouseY, true, clickedSlot, clickAnimationTicks);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only button 0 is handled here; other buttons fall through to the superclass.
        if (event.method_74245() != 0) {
            return super.method_25402(event, doubleClick);
        }
        // Left clicks are swallowed while a delayed Back action is pending, which keeps a second
        // click from replacing it.
        if (pendingAction != null) {
            return true;
        }

        int hoveredSlot = hoveredControlSlot(field_22789, field_22790, event.comp_4798(), event.comp_4799());
        if (hoveredSlot == CONFIRM_SLOT) {
            // A rejected request leaves the status and animation untouched but still consumes the
            // click. CONFIRM sets no pendingAction, so it does not block later clicks.
            if (OrderAutomationState.requestCollection(returnCategory, entry)) {
                animateClick(CONFIRM_SLOT);
                playConfirmAcceptedSound(field_22787);
                status = "Checking your orders...";
            }
            return true;
        }
        if (hoveredSlot == BACK_SLOT) {
            startClick(BACK_SLOT, () -> ShopReturnState.openCategory(returnCategory));
            return true;
        }
        // Clicks anywhere else are consumed too, so no button-0 click reaches the superclass.
        return true;
    }

    /**
     * Shared path for delayed controls: it starts the press animation, arms the ACTION_DELAY_TICKS
     * countdown with the action, and plays the click sound at once.
     */
    private void startClick(int slot, Runnable action) {
        animateClick(slot);
        pendingActionDelayTicks = ACTION_DELAY_TICKS;
        pendingAction = action;
        playButtonSound(field_22787);
    }

    private void animateClick(int slot) {
        clickedSlot = slot;
        clickAnimationTicks = CLICK_ANIMATION_TICKS;
    }

    private static void renderPanel(
        class_332 guiGraphics,
        class_327 font,
        int screenWidth,
        int screenHeight,
        ShopEntry entry,
        String status,
        int mouseX,
        int mouseY,
        boolean interactive,
        int clickedSlot,
        int clickAnimationTicks
    ) {
        // Integer division centers the panel and floors odd leftovers: a 427-wide screen gives
        // left = (427 - 176) / 2 = 125.
        int left = (screenWidth - IMAGE_WIDTH) / 2;
        int top = (screenHeight - IMAGE_HEIGHT) / 2;

        blitVanillaContainer(guiGraphics, left, top);
        guiGraphics.method_51433(font, "ORDER CONFIRM", left + 8, top + 6, 0xFF404040, false);

        renderSlotItem(guiGraphics, font, entry.stack(), slotX(left, SELECTED_ITEM_SLOT) + ITEM_OFFSET, slotY(top, SELECTED_ITEM_SLOT) + ITEM_OFFSET,
            SELECTED_ITEM_SLOT, clickedSlot, clickAnimationTicks);
        renderSlotItem(guiGraphics, font, CONFIRM_STACK, slotX(left, CONFIRM_SLOT) + ITEM_OFFSET, slotY(top, CONFIRM_SLOT) + ITEM_OFFSET,
            CONFIRM_SLOT, clickedSlot, clickAnimationTicks);
        renderSlotItem(guiGraphics, font, BACK_STACK, slotX(left, BACK_SLOT) + ITEM_OFFSET, slotY(top, BACK_SLOT) + ITEM_OFFSET,
            BACK_SLOT, clickedSlot, clickAnimationTicks);

        // Drawn after the items so the pressed shade covers the clicked slot's item.
        if (clickedSlot >= 0 && clickAnimationTicks > 0) {
            int pressedX = slotX(left, clickedSlot);
            int pressedY = slotY(top, clickedSlot);
            guiGraphics.method_25294(pressedX, pressedY, pressedX + SLOT_SIZE, pressedY + SLOT_SIZE, PRESSED_COLOR);
        }

        // The entry name is centered 11 pixels above the panel's bottom edge; the status line is
        // centered 8 pixels below the panel.
        guiGraphics.method_25300(font, entry.displayName(), screenWidth / 2, top + IMAGE_HEIGHT - 11, 0xFF404040);
        // A null or blank status falls back to the default prompt.
        String visibleStatus = status == null || status.isBlank()
            ? "Click CONFIRM to collect from orders."
            : status;
        guiGraphics.method_25300(font, visibleStatus, screenWidth / 2, top + IMAGE_HEIGHT + 8, 0xFFFFFFFF);

        // The non-interactive path skips hover shading and tooltips; method_25394 always passes
        // true.
        if (!interactive) {
            return;
        }
        int hoveredSlot = hoveredControlSlot(screenWidth, screenHeight, mouseX, mouseY);
        if (hoveredSlot == -1) {
            return;
        }
        int hoveredX = slotX(left, hoveredSlot);
        int hoveredY = slotY(top, hoveredSlot);
        guiGraphics.method_25294(hoveredX, hoveredY, hoveredX + SLOT_SIZE, hoveredY + SLOT_SIZE, HOVER_COLOR);
        // hoveredControlSlot returns only the three control slots or -1, so the final branch is
        // reached only for BACK_SLOT.
        if (hoveredSlot == SELECTED_ITEM_SLOT) {
            guiGraphics.method_51434(font, entry.tooltip(), mouseX, mouseY);
        } else if (hoveredSlot == CONFIRM_SLOT) {
            guiGraphics.method_51434(font, CONFIRM_TOOLTIP, mouseX, mouseY);
        } else {
            guiGraphics.method_51434(font, BACK_TOOLTIP, mouseX, mouseY);
        }
    }

    /**
     * Recomputes left and top exactly as renderPanel does, so hit areas match the drawn slots. The
     * ranges are half-open, so a point on the shared edge of two touching slots matches just one:
     * with left 125 and top 100, slot 15 covers x from 241 up to 259 and y from 136 up to 154.
     */
    private static int hoveredControlSlot(int screenWidth, int screenHeight, double mouseX, double mouseY) {
        int left = (screenWidth - IMAGE_WIDTH) / 2;
        int top = (screenHeight - IMAGE_HEIGHT) / 2;
        for (int slot : new int[] {SELECTED_ITEM_SLOT, CONFIRM_SLOT, BACK_SLOT}) {
            int slotX = slotX(left, slot);
            int slotY = slotY(top, slot);
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                return slot;
            }
        }
        return -1;
    }

    public static boolean isBackButton(int screenWidth, int screenHeight, double mouseX, double mouseY) {
        return hoveredControlSlot(screenWidth, screenHeight, mouseX, mouseY) == BACK_SLOT;
    }

    public static boolean isConfirmButton(int screenWidth, int screenHeight, double mouseX, double mouseY) {
        return hoveredControlSlot(screenWidth, screenHeight, mouseX, mouseY) == CONFIRM_SLOT;
    }

    /**
     * Plays DonutSMPShop.CONFIRM_XP_SOUND through client.field_1724 with the arguments 0.65 and
     * 1.0, and does nothing when that field is null.
     */
    public static void playConfirmAcceptedSound(class_310 client) {
        if (client.field_1724 != null) {
            client.field_1724.method_5783(DonutSMPShop.CONFIRM_XP_SOUND, 0.65F, 1.0F);
        }
    }

    private static void playButtonSound(class_310 client) {
        OrderAutomationState.playLocalUiButtonClick(client);
    }

    private static void renderSlotItem(
        class_332 guiGraphics,
        class_327 font,
        class_1799 stack,
        int itemX,
        int itemY,
        int slot,
        int clickedSlot,
        int clickAnimationTicks
    ) {
        // The clicked slot's item is drawn one pixel lower while its animation runs.
        int pressedOffset = slot == clickedSlot && clickAnimationTicks > 0 ? 1 : 0;
        renderItem(guiGraphics, font, stack, itemX, itemY + pressedOffset);
    }

    private static void renderItem(class_332 guiGraphics, class_327 font, class_1799 stack, int itemX, int itemY) {
        guiGraphics.method_51427(stack, itemX, itemY);
        guiGraphics.method_51431(font, stack, itemX, itemY);
    }

    /**
     * Column is slot % 9 and row is slot / 9, each 18 pixels wide: slot 26 lands 8 + 8 * 18 = 152
     * pixels right of left and, through slotY, 18 + 2 * 18 = 54 below top.
     */
    private static int slotX(int left, int slot) {
        return left + SLOT_GRID_X + (slot % 9) * SLOT_SIZE;
    }

    private static int slotY(int top, int slot) {
        return top + SLOT_GRID_Y + (slot / 9) * SLOT_SIZE;
    }

    /**
     * Builds the 85-row panel from three strips of the texture, each placed directly under the
     * previous: the top 72 rows from source y 0, then 6 rows from source y 126, then 7 rows from
     * source y 215.
     */
    private static void blitVanillaContainer(class_332 guiGraphics, int left, int top) {
        blitVanillaContainerPart(guiGraphics, left, top, 0, 0, IMAGE_WIDTH, TOP_SECTION_HEIGHT);
        blitVanillaContainerPart(
            guiGraphics,
            left,
            top + TOP_SECTION_HEIGHT,
            0,
            LOWER_FILLER_SOURCE_Y,
            IMAGE_WIDTH,
            LOWER_FILLER_HEIGHT
        );
        blitVanillaContainerPart(
            guiGraphics,
            left,
            top + TOP_SECTION_HEIGHT + LOWER_FILLER_HEIGHT,
            0,
            BOTTOM_EDGE_SOURCE_Y,
            IMAGE_WIDTH,
            BOTTOM_EDGE_HEIGHT
        );
    }

    private static void blitVanillaContainerPart(
        class_332 guiGraphics,
        int x,
        int y,
        int sourceX,
        int sourceY,
        int width,
        int height
    ) {
        // Passes the 256 by 256 texture size so the source coordinates are read as pixels of that
        // texture.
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

}
